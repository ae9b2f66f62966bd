/*
 * Feeds a RecyclerView with mixtapes that can be downloaded, one row per mixtape. Each row shows
 * one of three things: a download button, a live progress bar, or, once the mixtape is saved on
 * the device, a play/pause control or an animated equalizer. Progress comes in through
 * downloadProgressChanged, which records a DownloadStatus keyed by row position and asks for that
 * row to be redrawn. onBindViewHolder then reads that map to pick the row's state. Taps on the row
 * and on the download and stop buttons go to the OnItemClick listener, which must be set with
 * setListener before rows are bound for any of them to react.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.MixtapeAvailableViewHolder;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.ui.controllers.PlayPauseButtonController;
import fr.synonia.nrj.utils.PicassoUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.util.HashMap;

public class MixtapesAvailableListAdapter extends RecyclerArrayAdapter<Mixtape, RecyclerView.ViewHolder> {
    /**
     * Download progress per row, keyed by adapter position rather than by URL; a row with no entry
     * is not downloading, so removing an entry is what turns its progress display off.
     */
    private HashMap<Integer, DownloadStatus> downloadStatuses = new HashMap<>();
    private final Context context;
    private OnItemClick onItemClickListener;

    /**
     * Bytes received so far and bytes expected for one download; onBindViewHolder turns the pair
     * into a percentage.
     */
    public static class DownloadStatus {
        private int progress;
        private int max;

        /**
         * Builds a status from both counts in one call, as downloadProgressChanged needs for each
         * event.
         */
        public static DownloadStatus newInstance(int progress, int max) {
            DownloadStatus downloadStatus = new DownloadStatus();
            downloadStatus.setProgress(progress);
            downloadStatus.setMax(max);
            return downloadStatus;
        }

        public int getMax() {
            return max;
        }

        public int getProgress() {
            return progress;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    public MixtapesAvailableListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scans items in order and returns the position of the first mixtape whose URL equals the
     * given one, or -1 when none matches; the cost grows with the list length.
     */
    private int indexOfUrl(String url) {
        for (Mixtape mixtape : items) {
            if (mixtape.getUrl().equals(url)) {
                return items.indexOf(mixtape);
            }
        }
        return -1;
    }

    /**
     * Called for each progress event of a download. While the byte counts differ, the row gets a
     * fresh DownloadStatus; once they are equal the entry is dropped, so the next bind shows the
     * idle or saved state. For example, 512 of 2048 stores (512, 2048), while 2048 of 2048 removes
     * the entry.
     */
    public void downloadProgressChanged(String url, int totalBytesSend, int totalBytesExpectedToSend) {
        int index = indexOfUrl(url);
        if (totalBytesSend != totalBytesExpectedToSend) {
            downloadStatuses.put(index, DownloadStatus.newInstance(totalBytesSend, totalBytesExpectedToSend));
        } else {
            downloadStatuses.remove(index);
        }

        // Rebinds only this row, so the bar reflects the new numbers without redrawing the whole
        // list.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the row's full state on every bind because holders are recycled between mixtapes,
     * so each view changed in one branch below is reset in the others.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        float duration;
        final Mixtape mixtape = getItem(position);
        final MixtapeAvailableViewHolder mixtapeAvailableViewHolder = (MixtapeAvailableViewHolder) holder;

        if (onItemClickListener != null) {
            // Row taps are forwarded only for mixtapes already saved; the live adapter position is
            // read at tap time because the bound position can be stale after inserts or removals.
            holder.itemView.setOnClickListener(view -> {
                if (SharedUtils.getInstance(context).isMixtapeSaved(mixtape) && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.OnItemClickListener(holder.itemView, holder.getAdapterPosition());
                }
            });
            // Switches the row to an indeterminate bar at 0 percent at once, before any progress
            // event arrives, then hands the position to the listener that starts the download.
            mixtapeAvailableViewHolder.mixtapeAvailableDownloadButton.setOnClickListener(view -> {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                mixtapeAvailableViewHolder.mixtapeAvailableDownloadButton.setVisibility(View.GONE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setVisibility(View.VISIBLE);
                mixtapeAvailableViewHolder.mixtapeAvailableRadioTitle.setVisibility(View.INVISIBLE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setIndeterminate(true);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressText.setText(context.getString(R.string.mixtapes_download_percent, 0F));
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setMax(100);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setProgress(0);
                mixtapeAvailableViewHolder.mixtapeAvailableStopButton.setVisibility(View.VISIBLE);
                onItemClickListener.OnDownloadClickListener(holder.itemView, holder.getAdapterPosition());
            });
            mixtapeAvailableViewHolder.mixtapeAvailableStopButton.setOnClickListener(view -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClickListener.OnStopDownloadClickListener(holder.itemView, holder.getAdapterPosition());
            });
        }

        // Tints the stop icon with the default app color on each bind, so recycled rows share the
        // same tint.
        mixtapeAvailableViewHolder.mixtapeAvailableStopButton.getDrawable().setColorFilter(BaseApplication.getDefaultColor(), PorterDuff.Mode.SRC_ATOP);

        // A recycled holder still carries the controller of its previous mixtape, so that
        // controller is destroyed before a new one bound to this mixtape is attached.
        if (mixtapeAvailableViewHolder.getPlayPauseButtonController() != null) {
            mixtapeAvailableViewHolder.getPlayPauseButtonController().destroy();
        }
        mixtapeAvailableViewHolder.setPlayPauseButtonController(new PlayPauseButtonController(context, mixtapeAvailableViewHolder.mixtapeAvailablePlayPauseControlLayout, mixtape, R.drawable.ic_play_small, R.drawable.ic_pause_small, true));
        // Hidden by default; only the saved branch below can show it.
        mixtapeAvailableViewHolder.mixtapeAvailablePlayPauseControlLayout.setVisibility(View.GONE);
        mixtapeAvailableViewHolder.mixtapeAvailableTitle.setText(mixtape.getTitle());

        // Duration is divided by 60 and rounded to a whole number; for example, 3630 gives 60.5,
        // which rounds to 61.
        duration = (float) Math.round((double) mixtape.getDuration() / 60D);
        mixtapeAvailableViewHolder.mixtapeAvailableDuration.setText(context.getString(R.string.mixtapes_duration, duration));
        if (mixtape.getPicture() != null && mixtape.getPicture().length() > 0) {
            // Spaces in the picture address are percent-encoded before loading; no request is made
            // for a null or empty picture.
            PicassoUtils.with(context).load(mixtape.getPicture().replace(" ", "%20")).into(mixtapeAvailableViewHolder.mixtapeAvailableImageView);
        }

        WebRadios radio = BaseApplication.getRadioById(mixtape.getRadioId());
        if (radio != null && radio.getName() != null) {
            mixtapeAvailableViewHolder.mixtapeAvailableRadioTitle.setText(radio.getName());
        }

        // Three states: not saved and downloading, not saved and idle, or saved.
        if (!SharedUtils.getInstance(context).isMixtapeSaved(mixtape)) {
            mixtapeAvailableViewHolder.mixtapeAvailableEqualizer.setVisibility(View.GONE);

            // Downloading: the row shows a determinate bar, the percentage text and the stop
            // button in place of the download button.
            if (downloadStatuses.containsKey(position)) {
                mixtapeAvailableViewHolder.mixtapeAvailableDownloadButton.setVisibility(View.GONE);
                mixtapeAvailableViewHolder.mixtapeAvailableRadioTitle.setVisibility(View.INVISIBLE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setVisibility(View.VISIBLE);
                // The determinate bar uses its own height dimension; the other branches restore
                // the indeterminate height.
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.mixtape_available_progress_height);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setIndeterminate(false);

                double total = (double) downloadStatuses.get(position).getMax();
                double progress = (double) downloadStatuses.get(position).getProgress();

                // Percentage of bytes received; for example, 512 of 2048 gives 25.0. The bar gets
                // the truncated int, while the text is formatted from the double.
                double percentage = progress * 100D / total;

                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setMax(100);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setProgress((int) percentage);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressText.setVisibility(View.VISIBLE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressText.setText(context.getString(R.string.mixtapes_download_percent, percentage));
                mixtapeAvailableViewHolder.mixtapeAvailableStopButton.setVisibility(View.VISIBLE);
            } else {
                mixtapeAvailableViewHolder.mixtapeAvailableRadioTitle.setVisibility(View.INVISIBLE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setVisibility(View.GONE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.mixtape_available_progress_indeterminate_height);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setIndeterminate(true);
                mixtapeAvailableViewHolder.mixtapeAvailableStopButton.setVisibility(View.GONE);
                mixtapeAvailableViewHolder.mixtapeAvailableProgressText.setVisibility(View.GONE);
                mixtapeAvailableViewHolder.mixtapeAvailableDownloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Saved: download controls are hidden and the play/pause control is shown, unless this
            // mixtape is the one playing now, in which case the equalizer replaces it.
            mixtapeAvailableViewHolder.mixtapeAvailableRadioTitle.setVisibility(View.VISIBLE);
            mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setVisibility(View.GONE);
            mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.mixtape_available_progress_indeterminate_height);
            mixtapeAvailableViewHolder.mixtapeAvailableProgressBar.setIndeterminate(true);
            mixtapeAvailableViewHolder.mixtapeAvailableStopButton.setVisibility(View.GONE);
            mixtapeAvailableViewHolder.mixtapeAvailableProgressText.setVisibility(View.GONE);
            mixtapeAvailableViewHolder.mixtapeAvailableDownloadButton.setVisibility(View.GONE);
            mixtapeAvailableViewHolder.mixtapeAvailablePlayPauseControlLayout.setVisibility(View.VISIBLE);

            mixtapeAvailableViewHolder.mixtapeAvailableEqualizer.setVisibility(View.GONE);
            // The animation is stopped first, so a recycled row that showed the equalizer does not
            // keep animating.
            mixtapeAvailableViewHolder.mixtapeEqualizerAnimationDrawable.stop();
            Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
            // Playing states 1 and 2 are the paused states
            if (currentMedia != null && currentMedia instanceof Mixtape && ((Mixtape) currentMedia).getUrl().equals(mixtape.getUrl())
                    && (NRJPlayer.getInstance().getPlayingState() != 1 && NRJPlayer.getInstance().getPlayingState() != 2)) {
                mixtapeAvailableViewHolder.mixtapeAvailableEqualizer.setVisibility(View.VISIBLE);
                mixtapeAvailableViewHolder.mixtapeEqualizerAnimationDrawable.start();
                mixtapeAvailableViewHolder.mixtapeAvailablePlayPauseControlLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only one view type exists, so every row is inflated from the same layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_mixtape_available, parent, false);
        return new MixtapeAvailableViewHolder(itemView);
    }

    /**
     * Must be called before rows are bound; onBindViewHolder attaches click handlers only while a
     * listener is present.
     */
    public void setListener(OnItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Destroys the row's controller when it leaves the screen; onBindViewHolder creates a fresh
     * one when the holder is bound again.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((MixtapeAvailableViewHolder) holder).getPlayPauseButtonController().destroy();
    }

    /**
     * Each callback receives the row view and the live adapter position; the receiver resolves the
     * mixtape through getItem.
     */
    public interface OnItemClick {
        void OnItemClickListener(View view, int position);
        void OnDownloadClickListener(View view, int position);
        void OnStopDownloadClickListener(View view, int position);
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

    /**
     * A single view type, which matches onCreateViewHolder ignoring its type argument.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
