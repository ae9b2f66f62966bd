/*
 * Looks up the header views of a podcast list once per holder and exposes them as public fields
 * for the adapter to fill: the header image, the podcast name and the ConstraintLayout around the
 * image.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;

public class PodcastHeaderViewHolder extends RecyclerView.ViewHolder {

    public ImageView podcastHeaderImageView;
    public TextView podcastNameTextView;
    public ConstraintLayout podcastHeader;

    public PodcastHeaderViewHolder(View v) {
        super(v);

        // The casts assume the layout defines these ids with these view types; a missing id gives
        // null and a wrong type a ClassCastException.
        podcastHeaderImageView = (ImageView) v.findViewById(R.id.podcastHeaderImageView);
        podcastNameTextView = (TextView) v.findViewById(R.id.podcast_name_tv);
        podcastHeader = (ConstraintLayout) v.findViewById(R.id.podcast_image_container);
    }

}
