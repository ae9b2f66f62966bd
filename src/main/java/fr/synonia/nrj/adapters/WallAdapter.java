/*
 * Backs a grid of web radios with a search filter. setFilterableWebRadioses fills a master list
 * and a shown list, and WallFilter rebuilds the shown list from the master list using each radio's
 * own match rule. The grid count adds one extra slot per group of groupSize × columns cells, and
 * getItem maps grid positions back onto the shown list; a position on a group boundary shows the
 * first radio. Each cell marks favorites and the radio the player holds, runs an equalizer while
 * playing and loads the logo from the base URL given to the constructor. After each filter pass a
 * FilterFinishedEvent is posted before the grid refreshes.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FilterFinishedEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.DrawableUtils;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WallAdapter extends BaseAdapter implements Filterable {

    /**
     * The radios currently shown; publishResults replaces its contents in place.
     */
    public ArrayList<WebRadios> filteredWebRadioses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Prefix for every logo; the logo name is appended to it directly.
     */
    private final String imageBaseUrl;
    private final WallFilter filter;
    /**
     * Kept as a float for the group arithmetic in getCount and getItem.
     */
    private final float columns;
    /**
     * Master list that filtering reads from; it is only ever appended to.
     */
    private ArrayList<WebRadios> filterableWebRadioses;
    /**
     * Rows per group: 6 in small wall mode, otherwise 200, so with 4 columns a group spans 800
     * cells and extra slots are rare.
     */
    private float groupSize = 6;

    public WallAdapter(Context context, String url, int columns, boolean smallWallMode) {
        this.context = context;
        this.columns = columns;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageBaseUrl = url;
        filter = new WallFilter();

        if (!smallWallMode) {
            groupSize = 200;
        }
    }

    public int getCount() {
        if (filteredWebRadioses != null) {
            // Extra slots = floor((size − 2) / (groupSize × columns − 1)), one per group boundary
            // below the count. For example, 40 radios with 4 columns and groupSize 6 gives
            // floor(38 / 23) = 1, so the count is 41; none when empty.
            Double doubleGroups = Math.max(Math.floor((filteredWebRadioses.size() - 2) / (groupSize * columns - 1)), 0);
            int numGroups = doubleGroups.intValue();
            return Math.round(filteredWebRadioses.size() + numGroups);
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public ArrayList<WebRadios> getFilterableWebRadioses() {
        return filterableWebRadioses;
    }

    @Override
    public long getItemId(int i) {
        // Positions outside the grid give a null item and an id of 0.
        WebRadios item = getItem(i);
        return item != null ? item.getId() : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WallViewHolder holder;
        // A new view gets a holder and its own equalizer drawable, both kept in the view tag and
        // reused when the view is recycled.
        if (view == null) {
            holder = new WallViewHolder();

            view = inflater.inflate(R.layout.griditem_wallradio, viewGroup, false);

            holder.radioImageView = (ImageView) view.findViewById(R.id.wallRadioImageView);
            holder.favoriteImageView = (ImageView) view.findViewById(R.id.wallFavoriteImageView);
            holder.equalizerImageView = (ImageView) view.findViewById(R.id.wallEqualizerImageView);
            holder.wallOverlay = view.findViewById(R.id.wallOverlay);

            holder.equalizeAnimation = DrawableUtils.getEqualizeAnimationDrawable();
            holder.equalizerImageView.setImageDrawable(holder.equalizeAnimation);

            view.setTag(holder);
        } else {
            holder = (WallViewHolder) view.getTag();
        }

        WebRadios item = getItem(position);
        // For a null item the recycled view keeps its previous content.
        if (item != null) {
            holder.favoriteImageView.setVisibility(SharedUtils.getInstance(context).isFavorite(item) ? View.VISIBLE : View.INVISIBLE);

            Media media = NRJPlayer.getInstance().getCurrentMedia();
            // The overlay marks the radio the player holds, matched by radio id; the equalizer
            // also needs the playing state to equal 3.
            if (media instanceof WebRadios && ((WebRadios) media).getRadioId() == item.getRadioId()) {
                holder.wallOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.wallOverlay.setVisibility(View.GONE);
            }
            if (media instanceof WebRadios && ((WebRadios) media).getRadioId() == item.getRadioId() &&
                    NRJPlayer.getInstance().getPlayingState() == 3) {
                WebRadios theRadio = (WebRadios) media;
                // A radio color of -1 falls back to the application default color for the tint.
                if (theRadio.getColor() != -1) {
                    holder.equalizeAnimation.setColorFilter(theRadio.getColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.equalizeAnimation.setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                }
                holder.equalizeAnimation.start();
                holder.equalizerImageView.setVisibility(View.VISIBLE);
            } else {
                // Stopping matters on recycled views, whose shared drawable may still be running
                // from a previous radio.
                holder.equalizeAnimation.stop();
                holder.equalizerImageView.setVisibility(View.INVISIBLE);
            }

            // Spaces in the logo name become %20 before the name is appended to the base URL.
            String wallRadioImageUrl = String.format(Locale.getDefault(), "%s%s", imageBaseUrl, item.getLogo().replace(" ", "%20"));
            // The placeholder shows until the logo arrives, and noFade avoids a fade-in each time
            // a recycled cell is bound again.
            PicassoUtils.with(context).load(wallRadioImageUrl).placeholder(R.drawable.placeholder_wall).noFade().into(holder.radioImageView);
        }

        return view;
    }

    /**
     * Appends to both lists rather than replacing them, so each call adds to what earlier calls
     * loaded; a null argument only makes sure both lists exist and skips the refresh.
     */
    public void setFilterableWebRadioses(ArrayList<WebRadios> webRadioses) {
        if (filterableWebRadioses == null) {
            filterableWebRadioses = new ArrayList<WebRadios>();
        }

        if (this.filteredWebRadioses == null) {
            this.filteredWebRadioses = new ArrayList<>();
        }

        if (webRadioses != null) {
            this.filterableWebRadioses.addAll(webRadioses);
            this.filteredWebRadioses.addAll(webRadioses);
            notifyDataSetChanged();
        }
    }

    /**
     * With S = groupSize × columns, a position that is a multiple of S returns the first shown
     * radio; any other position p maps to index p − p/S. With groupSize 6 and 4 columns, S = 24:
     * position 25 gives 24 and position 5 gives 5. Positions at or beyond getCount return null.
     */
    @Override
    public WebRadios getItem(int position) {
        int numItems = getCount();
        if (numItems > 0 && position < numItems) {
            WebRadios item;
            if ((position % (groupSize * columns)) == 0) {
                item = this.filteredWebRadioses.get(0);
            } else {
                position = position - position / ((int) groupSize* (int) columns);
                item = this.filteredWebRadioses.get(position);
            }
            return item;
        }
        return null;
    }

    /**
     * Filtre la liste d'entrées selon la recherche via saisie clavier
     */
    private class WallFilter extends Filter {

        /**
         * Runs on the Filter's worker thread and reads only the master list, building a new list;
         * a null prefix gives an empty result. setFilterableWebRadioses must have run first.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            ArrayList<WebRadios> filterList = new ArrayList<WebRadios>();
            final int count = filterableWebRadioses.size();

            if (prefix != null) {
                String prefixString = prefix.toString();
                for (int i = 0; i < count; i++) {
                    WebRadios webradios = filterableWebRadioses.get(i);
                    boolean match = webradios.match(prefixString);
                    if (match) {
                        filterList.add(webradios);
                    }
                }
            }

            results.values = filterList;
            results.count = filterList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence prefix, FilterResults results) {
            filteredWebRadioses.clear();
            filteredWebRadioses.addAll((ArrayList<WebRadios>) results.values);

            BaseApplication.Companion.getEventBus().post(new FilterFinishedEvent());

            notifyDataSetChanged();
        }
    }

    /**
     * Stored in each view's tag by getView; the animation drawable belongs to that view and is
     * reused across binds.
     */
    public static class WallViewHolder {

        public ImageView favoriteImageView;
        public View wallOverlay;

        ImageView radioImageView;
        ImageView equalizerImageView;
        AnimationDrawable equalizeAnimation;
    }

}
