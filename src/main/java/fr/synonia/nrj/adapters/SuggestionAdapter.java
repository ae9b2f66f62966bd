/*
 * Feeds a RecyclerView with a fixed suggestion layout. Position 0 is a header, position 1 is a
 * block of new radios, position 2 is a second header, and each position from 3 onward is one row
 * of mood radios holding up to `columns` cells built by hand. Titles, the new-radio id list and
 * the mood are pushed in through setters; the title setters refresh their own header, while
 * setMoods and setNewRadios leave refreshing to the caller. Each mood cell resolves its radio id
 * through BaseApplication, asks the player which radio is current, checks favorites and loads logo
 * and cover art with Picasso. The new-radios block gets a fresh controller on every bind, and that
 * controller is destroyed when its holder is recycled.
 */
package fr.synonia.nrj.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.SuggestionHeaderViewHolder;
import fr.synonia.nrj.models.holders.SuggestionMoodsViewHolder;
import fr.synonia.nrj.models.holders.SuggestionNewRadiosViewHolder;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.ui.controllers.SuggestionNewRadiosViewController;
import fr.synonia.nrj.utils.DrawableUtils;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the radio ids shown in the mood rows; when it is null or its id list is empty, no
     * mood rows exist.
     */
    private Mood mood;
    /**
     * Cells per mood row, set only in the constructor; it drives both the row count in
     * getItemCount and the cell index in onBindViewHolder.
     */
    private int columns = 3;
    private String moodsTitle;
    /**
     * Handed unchanged to each controller created when position 1 is bound.
     */
    private ArrayList<Integer> newRadios;
    private String newRadiosTitle;
    private final Activity activity;
    /**
     * Passed to every SuggestionNewRadiosViewController built in onBindViewHolder.
     */
    private Fragment fragment;
    /**
     * Read at bind time, so cells bound before setClickListener get no click handlers until they
     * are bound again.
     */
    private OnItemClickListener itemClickListener;

    /**
     * On tablets, resources choose 5 columns in portrait and 7 in landscape; phones and a null
     * activity keep the default of 3.
     */
    public SuggestionAdapter(Activity activity, Fragment fragment) {
        super();
        this.activity = activity;
        this.fragment = fragment;
        if (activity != null) {
            if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                if (activity.getResources().getBoolean(R.bool.is_port)) {
                    columns = 5;
                } else {
                    columns = 7;
                }
            }
        }
    }

    /**
     * The type depends on position alone: 0 and 2 are headers (type 0), 1 is the new-radios block
     * (type 1), and every later position is a mood row (type 2). These numbers must match the
     * cases in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 2) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Mood rows are the ceiling of radio count over columns: 10 radios with 3 columns give
     * ceil(3.33) = 4 rows, so the count is 7. Without a mood only the three fixed items remain.
     */
    @Override
    public int getItemCount() {
        int moodSize = 0;
        if (mood != null && mood.getWebRadioses() != null && mood.getWebRadioses().size() > 0) {
            moodSize = Math.max(1, (int) Math.ceil(((float) mood.getWebRadioses().size()) / ((float) columns)));
        }
        // +3 = header + suggestNewRadios + header Moods
        return 3 + moodSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 0, 1 or 2 falls through and returns null.
        switch (viewType) {
            case 0:
                View headersView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_suggestions_header, viewGroup, false);
                SuggestionHeaderViewHolder headersViewHolder = new SuggestionHeaderViewHolder(headersView);
                return headersViewHolder;

            case 1:
                View newRadios = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_suggestions_new_radios, viewGroup, false);
                SuggestionNewRadiosViewHolder suggestionNewRadiosViewHolder = new SuggestionNewRadiosViewHolder(newRadios);
                return suggestionNewRadiosViewHolder;

            case 2:
                View moodsView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_suggestions_moods, viewGroup, false);
                SuggestionMoodsViewHolder suggestionMoodsViewHolder = new SuggestionMoodsViewHolder(moodsView);
                return suggestionMoodsViewHolder;

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Header text is hidden first so a recycled header never keeps the other header's title;
        // it is shown only when the title for its position is non-empty.
        if (viewHolder instanceof SuggestionHeaderViewHolder) {
            SuggestionHeaderViewHolder suggestionHeaderViewHolder = (SuggestionHeaderViewHolder) viewHolder;
            TextView headerTextView = suggestionHeaderViewHolder.suggestionsHeaderTitleTextView;
            if (headerTextView != null) {
                headerTextView.setVisibility(View.GONE);
                if (position == 0) {
                    if (!TextUtils.isEmpty(newRadiosTitle)) {
                        headerTextView.setVisibility(View.VISIBLE);
                        headerTextView.setText(newRadiosTitle);
                    }
                } else if (position == 2) {
                    if (!TextUtils.isEmpty(moodsTitle)) {
                        headerTextView.setVisibility(View.VISIBLE);
                        headerTextView.setText(moodsTitle);
                    }
                }
            }
        } else if (viewHolder instanceof SuggestionNewRadiosViewHolder) {
            // A fresh controller is built on every bind and stored on the holder so onViewRecycled
            // can destroy it.
            SuggestionNewRadiosViewController suggestionNewRadiosViewController = new SuggestionNewRadiosViewController(fragment, viewHolder.itemView);
            suggestionNewRadiosViewController.setNewRadios(newRadios);
            ((SuggestionNewRadiosViewHolder) viewHolder).setController(suggestionNewRadiosViewController);
        } else if (viewHolder instanceof SuggestionMoodsViewHolder) {
            SuggestionMoodsViewHolder suggestionMoodsViewHolder = (SuggestionMoodsViewHolder) viewHolder;
            final LinearLayout moodLinearLayout = suggestionMoodsViewHolder.moodRowContainer;
            // clear static views ... /Recycled ....
            moodLinearLayout.removeAllViews();
            // Row Item
            for (int i = 0; i < columns; i++) {
                // Without a mood or id list the row stays empty and binding stops here.
                if (mood != null && (mood != null && mood.getWebRadioses() != null)) {

                    // The row offset times the width, plus the column: position 4 with 3 columns
                    // and i = 1 gives cell 4, the fifth radio.
                    int cellId = (position - 3) * columns + i;
                    // Once past the last id the method returns, so the final row may hold fewer
                    // than `columns` cells.
                    if (mood != null && mood.getWebRadioses().size() > cellId) {

                        Integer radioId = mood.getWebRadioses().get(cellId);
                        final WebRadios currentRadio = BaseApplication.getRadioById(radioId);
                        // An id that BaseApplication cannot resolve adds no cell, so later radios
                        // in that row move left while the row still stops at the same cell index.
                        if (currentRadio != null) {
                            final RelativeLayout rowItem = (RelativeLayout) LayoutInflater.from(moodLinearLayout.getContext()).inflate(R.layout.inc_suggestion_mood, moodLinearLayout, false);
                            ImageView moodImageView = rowItem.findViewById(R.id.moodImageView);
                            ImageView moodRadioImageView = rowItem.findViewById(R.id.moodRadioImageView);
                            ImageView moodFavoriteImageView = rowItem.findViewById(R.id.moodFavoriteImageView);
                            ImageView moodEqualizerImageView = rowItem.findViewById(R.id.moodEqualizerImageView);
                            View moodOverlay = rowItem.findViewById(R.id.moodOverlay);

                            // The equalizer drawable is attached first; its tint and running state
                            // are set below.
                            AnimationDrawable equalizeAnimationDrawable = DrawableUtils.getEqualizeAnimationDrawable();
                            moodEqualizerImageView.setImageDrawable(equalizeAnimationDrawable);

                            // The overlay marks the radio the player currently holds, matched by
                            // radio id; the equalizer also needs the playing state to equal 3.
                            Media media = NRJPlayer.getInstance().getCurrentMedia();
                            if (media instanceof WebRadios && ((WebRadios) media).getRadioId() == currentRadio.getRadioId()) {
                                moodOverlay.setVisibility(View.VISIBLE);
                            } else {
                                moodOverlay.setVisibility(View.GONE);
                            }
                            if (media instanceof WebRadios && ((WebRadios) media).getRadioId() == currentRadio.getRadioId() &&
                                    NRJPlayer.getInstance().getPlayingState() == 3) {

                                WebRadios theRadio = (WebRadios) media;
                                // A radio color of -1 falls back to the application default color
                                // for the tint.
                                if (theRadio.getColor() != -1) {
                                    equalizeAnimationDrawable.setColorFilter(theRadio.getColor(), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    equalizeAnimationDrawable.setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                                }
                                equalizeAnimationDrawable.start();
                                moodEqualizerImageView.setVisibility(View.VISIBLE);
                            } else {
                                // Otherwise the animation is stopped and the icon is made
                                // INVISIBLE rather than GONE, so the cell layout keeps its space.
                                equalizeAnimationDrawable.stop();
                                moodEqualizerImageView.setVisibility(View.INVISIBLE);
                            }

                            // The favorite badge is shown or hidden on each bind, because the cell
                            // view is rebuilt every time.
                            SharedUtils sharedUtils = SharedUtils.getInstance(BaseApplication.Companion.getContext());
                            if (sharedUtils.isFavorite(currentRadio)) {
                                moodFavoriteImageView.setVisibility(View.VISIBLE);
                            } else {
                                moodFavoriteImageView.setVisibility(View.GONE);
                            }

                            // BaseApplication turns the logo name into a full URL before Picasso
                            // loads it.
                            PicassoUtils.with(BaseApplication.Companion.getContext())
                                    .load(BaseApplication.Companion.getRadioPicsurl(currentRadio.getLogo()))
                                    .into(moodRadioImageView);

                            // Cover art from the radio's current playlist metadata is loaded into
                            // the mood image only when a non-empty cover name exists; otherwise
                            // the layout's own image stays.
                            Playlist playlistForRadioId = MetadatasWorker.getPlaylistForRadioId(currentRadio.getRadioId(), null);
                            if (playlistForRadioId != null) {
                                if (playlistForRadioId.getCurrentMetadata() != null) {
                                    if (playlistForRadioId.getCurrentMetadata().getCoverImage().length() > 0) {
                                        String metadataCoverUrl = BaseApplication.getSongPicsUrl(playlistForRadioId.getCurrentMetadata().getCoverImage());
                                        PicassoUtils.with(BaseApplication.Companion.getContext())
                                                .load(metadataCoverUrl)
                                                .resizeDimen(R.dimen.suggestion_mood_imageview_size, R.dimen.suggestion_mood_imageview_size)
                                                .into(moodImageView);
                                    }
                                }
                            }

                            // The lambdas below capture currentRadio, so each cell reports its own
                            // radio.
                            moodLinearLayout.addView(rowItem);
                            if (itemClickListener != null) {
                                rowItem.setOnClickListener(view -> itemClickListener.OnItemClick(view, currentRadio));
                                // Returning true consumes the long press, so no ordinary click
                                // follows it.
                                rowItem.setOnLongClickListener(view -> {
                                    itemClickListener.OnItemLongClick(view, currentRadio);
                                    return true;
                                });
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Destroys the controller attached in onBindViewHolder and clears the reference; this relies
     * on each recycled new-radios holder having been bound first.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof SuggestionNewRadiosViewHolder) {
            SuggestionNewRadiosViewHolder suggestionNewRadiosViewHolder = (SuggestionNewRadiosViewHolder) holder;
            suggestionNewRadiosViewHolder.getController().destroy();
            suggestionNewRadiosViewHolder.setController(null);
        }
    }

    public void setClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Sends no change notification; the caller must refresh the adapter before the new mood rows
     * appear.
     */
    public void setMoods(Mood mood) {
        this.mood = mood;
    }

    /**
     * Refreshes only the moods header at position 2.
     */
    public void setMoodsTitle(String title) {
        moodsTitle = title;
        notifyItemChanged(2);
    }

    /**
     * Takes effect the next time position 1 is bound; nothing is refreshed here.
     */
    public void setNewRadios(ArrayList<Integer> newRadios) {
        this.newRadios = newRadios;
    }

    /**
     * Refreshes only the new-radios header at position 0.
     */
    public void setNewRadiosTitle(String title) {
        this.newRadiosTitle = title;
        notifyItemChanged(0);
    }

    /**
     * Both callbacks receive the tapped cell view and the radio resolved for it.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, WebRadios webRadios);
        void OnItemLongClick(View view, WebRadios webRadios);
    }

}
