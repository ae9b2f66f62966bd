/*
 * Shows a grid of MediaItem entries with artwork, title and artist, styled after whatever the
 * player is currently playing. Each getView asks NRJPlayer for the current media and picks the
 * artwork source, the visibility of the next label and the overlay color from its type: web radio,
 * podcast episode or mixtape. The items list given to the constructor is kept as is and is not
 * modified by this class.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.MediaItem;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.ListeningViewHolder;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.PicassoUtils;

import java.util.ArrayList;

public class ListeningGridAdapter extends BaseAdapter {

    private ArrayList<MediaItem> items;

    /**
     * The caller's list object is stored, so later changes to it show up on the next refresh.
     */
    public ListeningGridAdapter(ArrayList<MediaItem> items) {
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListeningViewHolder viewHolder;
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_listening, parent, false);
            viewHolder = new ListeningViewHolder(view);
            // Only newly inflated rows get the grey background; recycled rows keep the background
            // they already have.
            view.setBackgroundResource(R.color.highlight_grey);
            view.setTag(viewHolder);
        } else {
            if (convertView.getTag() instanceof ListeningViewHolder) {
                view = convertView;
                viewHolder = (ListeningViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_listening, parent, false);
                viewHolder = new ListeningViewHolder(view);
                view.setBackgroundResource(R.color.highlight_grey);
                view.setTag(viewHolder);
            }
        }

        MediaItem mediaItem = (MediaItem) getItem(position);
        // Read again for every row, so the styling follows the media playing at the time each row
        // is bound.
        Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();

        // Cancels any pending load for this image view and clears the old picture, so earlier
        // artwork cannot land in a recycled row; if no case below sets an image, the view stays
        // empty.
        PicassoUtils.with(BaseApplication.Companion.getContext()).cancelRequest(viewHolder.radioImageView);
        viewHolder.radioImageView.setImageDrawable(null);
        if (currentMedia instanceof WebRadios) {
            // Web radios show each item's own album image, skipped when the URL is null or empty;
            // both loaded images are resized to a logo_width square.
            if (mediaItem.getAlbumImageUrl() != null && mediaItem.getAlbumImageUrl().length() > 0) {
                PicassoUtils.with(BaseApplication.Companion.getContext())
                      .load(mediaItem.getAlbumImageUrl())
                      .resizeDimen(R.dimen.logo_width, R.dimen.logo_width)
                      .into(viewHolder.radioImageView);
            }

        } else if (currentMedia instanceof PodcastEpisode) {
            // Podcast episodes always show the fixed podcast logo, whatever the item.
            viewHolder.radioImageView.setImageResource(R.drawable.ic_logo_podcast);

        } else if (currentMedia instanceof Mixtape) {
            // Mixtapes show the logo of the radio matching the mixtape's radio id, and no image
            // when no radio is found.
            int radioId = ((Mixtape) currentMedia).getRadioId();
            WebRadios radio = BaseApplication.getRadioById(radioId);

            if (radio != null) {
                PicassoUtils.with(BaseApplication.Companion.getContext())
                      .load(BaseApplication.Companion.getRadioPicsurl(radio.getLogo()))
                      .resizeDimen(R.dimen.logo_width, R.dimen.logo_width)
                      .into(viewHolder.radioImageView);
            }
        }

        viewHolder.titleTextView.setText(mediaItem.getTitle());
        viewHolder.artistTextView.setText(mediaItem.getArtist());

        // Only the first cell shows the next label, and only while a web radio is playing.
        if (position == 0 && currentMedia instanceof WebRadios) {
            viewHolder.nextTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nextTextView.setVisibility(View.INVISIBLE);
        }

        viewHolder.overlay.setVisibility(View.VISIBLE);

        if (currentMedia instanceof WebRadios) {
            WebRadios radio = (WebRadios) currentMedia;
            // A radio color of -1 falls back to the application default color.
            if (radio.getColor() != -1) {
                viewHolder.overlay.setBackgroundColor(radio.getColor());
            } else {
                viewHolder.overlay.setBackgroundColor(BaseApplication.getDefaultColor());
            }
        } else {
            // Media other than web radios use the podcast color
            viewHolder.overlay.setBackgroundColor(view.getContext().getResources().getColor(R.color.podcast_color));
        }

        return view;
    }

}
