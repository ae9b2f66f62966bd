/*
 * Holds the views of one podcast episode row in a RecyclerView: the title text and an equalizer
 * image whose animation drawable is kept in a public field, so the adapter can drive the
 * animation.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.R;
import fr.synonia.nrj.utils.DrawableUtils;

public class PodcastEpisodeViewHolder extends RecyclerView.ViewHolder {

    public TextView podcastTitleTextView;
    public ImageView podcastPlayerAnimate;
    public AnimationDrawable podcastEqualizerAnimationDrawable;

    public PodcastEpisodeViewHolder(View v) {
        super(v);

        podcastTitleTextView = (TextView) v.findViewById(R.id.podcastEpisodeTextView);
        podcastPlayerAnimate = (ImageView) v.findViewById(R.id.podcastEpisodeEqualizer);

        // The field has no initializer, so it is still null here; each holder therefore stores the
        // drawable from DrawableUtils and sets it on its equalizer image.
        if (podcastEqualizerAnimationDrawable == null) {
            podcastEqualizerAnimationDrawable = DrawableUtils.getEqualizeAnimationDrawable();
            podcastPlayerAnimate.setImageDrawable(podcastEqualizerAnimationDrawable);
        }
    }

}
