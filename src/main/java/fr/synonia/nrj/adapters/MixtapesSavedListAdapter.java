/*
 * Feeds a RecyclerView with mixtapes stored on the device, held in the reverse of the order in
 * which addAll receives them. Each row shows title, duration, date, radio name and artwork. Each
 * row also gets its own play/pause controller, which an animated equalizer replaces while that
 * mixtape is the one playing. Taps and long presses go to the listener set with
 * setOnItemClickListener.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.MixtapeSavedViewHolder;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.PicassoUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MixtapesSavedListAdapter extends RecyclerArrayAdapter<Mixtape, RecyclerView.ViewHolder> {
    private final Context context;
    private OnItemClick onItemClickListener;

    public MixtapesSavedListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reverses the incoming list in place, adds it, then reverses it back, so the adapter holds
     * the items in reverse while the caller's list ends up in its first order; for example, [A, B,
     * C] is stored as C, B, A. Collections that are not lists are added in their own iteration
     * order.
     */
    @Override
    public void addAll(Collection<? extends Mixtape> collection) {
        if (collection instanceof List<?>) {
            Collections.reverse((List<?>) collection);
        }

        super.addAll(collection);

        if (collection instanceof List<?>) {
            Collections.reverse((List<?>) collection);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (onItemClickListener != null) {
            // The live adapter position is read at tap time; taps on rows without a position are
            // ignored.
            holder.itemView.setOnClickListener(view -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClickListener.OnItemClickListener(holder.itemView, holder.getAdapterPosition());
            });
            // Returning true consumes the long press even when no position is found, so no plain
            // click fires after it.
            holder.itemView.setOnLongClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClickListener.OnItemLongClickListener(holder.itemView, holder.getAdapterPosition());
                return true;
            });
        }

        float duration;
        MixtapeSavedViewHolder mixtapeSavedViewHolder = (MixtapeSavedViewHolder) holder;
        Mixtape mixtape = getItem(position);
        // A recycled holder keeps its previous controller, which is destroyed before a new one is
        // bound to this mixtape.
        if (mixtapeSavedViewHolder.getPlayPauseButtonController() != null) {
            mixtapeSavedViewHolder.getPlayPauseButtonController().destroy();
        }
        mixtapeSavedViewHolder.setPlayPauseButtonController(new PlayPauseButtonController(context, mixtapeSavedViewHolder.mixtapeSavedPlayPauseControlLayout, mixtape, R.drawable.ic_play_small, R.drawable.ic_pause_small, true));
        mixtapeSavedViewHolder.mixtapeSavedTitle.setText(mixtape.getTitle());

        // Duration is divided by 60 and rounded to a whole number; for example, 3630 gives 60.5,
        // which rounds to 61.
        duration = (float) Math.round((double) mixtape.getDuration() / 60D);
        mixtapeSavedViewHolder.mixtapeSavedDuration.setText(context.getString(R.string.mixtapes_duration, duration));
        // The picture address is passed as it is here, without the space encoding used in the
        // available list.
        if (mixtape.getPicture() != null && mixtape.getPicture().length() > 0) {
            PicassoUtils.with(context).load(mixtape.getPicture()).into(mixtapeSavedViewHolder.mixtapeSavedImageView);
        }
        if (mixtape.getDate() != null) {
            mixtapeSavedViewHolder.mixtapeSavedDate.setText(DateUtils.mixtapesDateFormat.format(mixtape.getDate()));
        }

        WebRadios radio = BaseApplication.getRadioById(mixtape.getRadioId());
        if (radio != null && radio.getName() != null) {
            mixtapeSavedViewHolder.mixtapeSavedRadioTitle.setText(radio.getName());
        }

        // The row is first reset to its idle state, with play/pause shown and the equalizer hidden
        // and stopped; the check below switches to the equalizer only for the mixtape playing now.
        mixtapeSavedViewHolder.mixtapeSavedPlayPauseControlLayout.setVisibility(View.VISIBLE);

        mixtapeSavedViewHolder.mixtapeSavedEqualizer.setVisibility(View.GONE);
        mixtapeSavedViewHolder.mixtapeSavedEqualizerAnimationDrawable.stop();
        Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
        // Playing states 1 and 2 are the paused states
        if (currentMedia != null && currentMedia instanceof Mixtape && ((Mixtape) currentMedia).getUrl().equals(mixtape.getUrl())
                && (NRJPlayer.getInstance().getPlayingState() != 1 && NRJPlayer.getInstance().getPlayingState() != 2)) {
            mixtapeSavedViewHolder.mixtapeSavedEqualizer.setVisibility(View.VISIBLE);
            mixtapeSavedViewHolder.mixtapeSavedEqualizerAnimationDrawable.start();
            mixtapeSavedViewHolder.mixtapeSavedPlayPauseControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_mixtape_saved, parent, false);
        return new MixtapeSavedViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Destroys the controller when the row leaves the screen; binding the holder again creates a
     * new one.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((MixtapeSavedViewHolder) holder).getPlayPauseButtonController().destroy();
    }

    @Override
    public Mixtape getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are plain positions, so an item's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Callbacks receive the row view and the live adapter position of the tapped or long-pressed
     * row.
     */
    public interface OnItemClick {
        void OnItemClickListener(View view, int position);

        void OnItemLongClickListener(View view, int position);
    }
}
