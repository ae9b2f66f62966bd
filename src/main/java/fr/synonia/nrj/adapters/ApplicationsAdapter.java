/*
 * Binds a list of App items to rows that show the app icon and an open or download label,
 * depending on whether the app's package is installed on the device. Row clicks go to an optional
 * listener set through setOnItemClickListener, which receives the row view and its position.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.holders.AppViewHolder;
import fr.synonia.nrj.utils.ApplicationUtils;
import fr.synonia.nrj.utils.PicassoUtils;

/**
 * Adapter for displaying applications list
 */
public class ApplicationsAdapter extends RecyclerArrayAdapter<App, RecyclerView.ViewHolder> {

    /**
     * May stay null; rows then get no click handler from this adapter.
     */
    private ApplicationsAdapter.OnItemClick itemClickListener;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The lambda captures the position at bind time, and that value is what the listener
        // receives.
        if (itemClickListener != null)
            holder.itemView.setOnClickListener(view -> itemClickListener.OnItemClickListener(holder.itemView, position));

        if (holder instanceof AppViewHolder) {

            App app = getItem(position);

            // The app's url value is passed to the installed check: when installed the row reads
            // open, otherwise download.
            if (ApplicationUtils.isPackageInstalled(app.getUrl())) {
                ((AppViewHolder) holder).openOrDownloadTextView.setText(R.string.application_open);
            } else {
                ((AppViewHolder) holder).openOrDownloadTextView.setText(R.string.application_download);
            }

            // The icon is loaded asynchronously from the app's icon value into the holder's image
            // view, using the application context.
            PicassoUtils.with(BaseApplication.Companion.getContext()).load(app.getIcon()).into(((AppViewHolder) holder).appIconImageView);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_applications, parent, false);
        return new AppViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Called with the clicked row view and the position captured when that row was bound.
     */
    public interface OnItemClick {
        void OnItemClickListener(View view, int position);
    }

}
