/*
 * Plain holder, not a RecyclerView.ViewHolder, that keeps the image and unread-count text views
 * found in a given view, so callers avoid repeating findViewById lookups.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenrevan.nostalgie.R;

public class PodcastsViewHolder {

    public ImageView podcastsImageView;
    public TextView podcastsNumUnreadTextView;

    public PodcastsViewHolder(View v) {
        podcastsImageView = (ImageView) v.findViewById(R.id.podcastsImageView);
        podcastsNumUnreadTextView = (TextView) v.findViewById(R.id.podcastsNumUnreadTextView);
    }

}
