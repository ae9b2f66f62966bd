/*
 * Lists the episodes of one podcast in a RecyclerView. In portrait layouts only, it adds a header
 * row at position 0 showing the podcast title, the selected episode's thumbnail and a blurred copy
 * of that thumbnail as background. The is_port boolean resource drives getItemCount,
 * getItemViewType and getItem together, so positions after the header shift by one. Episode rows
 * are dimmed once read and show a tinted equalizer while that episode plays. The header image
 * follows selectedEpisode, which starts as the podcast's first episode and is changed through
 * updateSelectedEpisode.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.holders.PodcastEpisodeViewHolder;
import fr.synonia.nrj.models.holders.PodcastHeaderViewHolder;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

public class PodcastEpisodesListAdapter extends RecyclerArrayAdapter<PodcastEpisode, RecyclerView.ViewHolder> {
    private final Context context;
    private final Podcast podcast;
    private PodcastEpisode selectedEpisode;
    private OnItemClick onItemClickListener;
    private OnItemLongClick onItemLongClickListener;
    private Target target;
    private PodcastHeaderViewHolder headerHolder;

    /**
     * The podcast must have at least one episode, because get(0) throws on an empty list.
     */
    public PodcastEpisodesListAdapter(Context context, Podcast podcast) {
        this.context = context;
        this.podcast = podcast;

        this.selectedEpisode = podcast.getEpisodes().get(0);
    }

    /**
     * Portrait adds one slot for the header, so 3 episodes give 4 rows; in landscape the count
     * equals the number of episodes.
     */
    @Override
    public int getItemCount() {
        return items.size() + ((context.getResources().getBoolean(R.bool.is_port)) ? 1 : 0);
    }

    /**
     * Type 0 is the header, used only at position 0 in portrait; every other row is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (context.getResources().getBoolean(R.bool.is_port)) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners receive the position captured at bind time, including 0 for the header in
        // portrait.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> onItemClickListener.OnItemClickListener(holder.itemView, position));
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(view -> {
                onItemLongClickListener.OnItemLongClickListener(holder.itemView, position);
                return true;
            });
        }
        if (holder instanceof PodcastHeaderViewHolder) {
            // The thumbnail is requested twice: once into the header image view, and once into the
            // target that builds the blurred background.
            PicassoUtils.with(context).load(selectedEpisode.getThumbnail()).into(((PodcastHeaderViewHolder)holder).podcastHeaderImageView);
            ((PodcastHeaderViewHolder)holder).podcastNameTextView.setText(podcast.getTitle());
            ((PodcastHeaderViewHolder)holder).podcastNameTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // Kept in a field because Picasso holds targets weakly. The target is built once and
            // applies the background to the most recently bound header holder.
            headerHolder = (PodcastHeaderViewHolder) holder;
            if (target == null) {
                target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        headerHolder.podcastHeader.setBackground(new BitmapDrawable(context.getResources(), blur(context, bitmap)));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        headerHolder.podcastHeader.setBackground(ContextCompat.getDrawable(context, R.drawable.blurry_placeholder));
                    }
                };
            }
            PicassoUtils.with(context).load(selectedEpisode.getThumbnail()).into(target);
        } else if (holder instanceof PodcastEpisodeViewHolder) {
            // Episodes already marked as read are drawn at 60 percent opacity; alpha is set in
            // both cases because holders are recycled.
            if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isPodcastRead(getItem(position))) {
                ((PodcastEpisodeViewHolder)holder).itemView.setAlpha(0.6F);
            } else {
                ((PodcastEpisodeViewHolder)holder).itemView.setAlpha(1F);
            }
            ((PodcastEpisodeViewHolder)holder).podcastTitleTextView.setText(getItem(position).getTitle());

            Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
            // Playing state 3 means the player is playing
            if (currentMedia instanceof PodcastEpisode && ((PodcastEpisode) currentMedia).getUrl().equals(getItem(position).getUrl()) && NRJPlayer.getInstance().getPlayingState() == 3) {
                ((PodcastEpisodeViewHolder)holder).podcastEqualizerAnimationDrawable.setColorFilter(BaseApplication.Companion.getCurrentColor(), PorterDuff.Mode.SRC_ATOP);
                ((PodcastEpisodeViewHolder)holder).podcastEqualizerAnimationDrawable.start();
                ((PodcastEpisodeViewHolder)holder).podcastPlayerAnimate.setVisibility(View.VISIBLE);
            } else {
                ((PodcastEpisodeViewHolder)holder).podcastEqualizerAnimationDrawable.stop();
                ((PodcastEpisodeViewHolder)holder).podcastPlayerAnimate.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than 0 falls back to an episode row.
        switch (type) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_podcast_header, parent, false);
                return new PodcastHeaderViewHolder(headerView);
            case 1: default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_podcast, parent, false);
                return new PodcastEpisodeViewHolder(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener)  {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClick onItemLongClickListener)  {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Only stores the episode; the header shows it the next time row 0 is bound, so the caller has
     * to trigger that rebind.
     */
    public void updateSelectedEpisode(PodcastEpisode selectedEpisode) {
        this.selectedEpisode = selectedEpisode;
    }

    /**
     * Maps list positions to episodes. In portrait, the header at position 0 maps to the first
     * episode and position n maps to items[n-1], so position 2 gives items[1]. In landscape the
     * position is used directly.
     */
    @Override
    public PodcastEpisode getItem(int position) {
        if (context.getResources().getBoolean(R.bool.is_port)) {
            if (position == 0) {
                return items.get(0);
            } else {
                return items.get(position - 1);
            }
        } else {
            return items.get(position);
        }
    }

    /**
     * Ids are plain positions, so an item's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClick {
        void OnItemClickListener(View view, int position);
    }

    public interface OnItemLongClick {
        void OnItemLongClickListener(View view, int position);
    }

    /**
     * Shrinks the bitmap by the sampling factor without filtering, then blurs it with
     * RenderScript's intrinsic Gaussian blur at radius 25, the largest that intrinsic accepts. For
     * example, a 500 by 300 image becomes 20 by 12 before blurring, which keeps the blur cheap and
     * makes it strong once the result is stretched over the header background.
     */
    public static Bitmap blur(Context c, Bitmap originalBitmap) {
        float radius = 25F;
        float sampling = 25F;

        int width = Math.round(originalBitmap.getWidth() * (1 / sampling));
        int height = Math.round(originalBitmap.getHeight() * (1 / sampling));

        Bitmap inputBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
        // A copy of the input serves as the output, so the blur reads and writes separate buffers.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(BaseApplication.Companion.getContext());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        // Runs the blur into the output allocation and copies it back into outputBitmap; every
        // RenderScript object is destroyed before returning.
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }
}
