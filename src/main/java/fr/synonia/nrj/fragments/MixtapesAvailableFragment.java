/*
 * Shows the downloadable mixtapes in a list, or a two-column grid on tablets, filled from the
 * catalogue held in BaseApplication and kept current through bus events. onViewCreated builds the
 * adapter from whatever catalogue is already loaded and marks the downloads whose tasks are still
 * in the application's task map. onMixtapesEvent and onMixtapeRemovedEvent later replace the
 * adapter contents. A row click plays a saved mixtape. A download click goes through login and
 * then the storage permission before it starts a MixtapeDownloaderAsynctask, which is stored in
 * the shared map keyed by mixtape URL. A stop click cancels that task and removes its entry, while
 * progress, finish and cancel events reach the adapter by URL.
 */
package fr.synonia.nrj.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.MixtapesAvailableListAdapter;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadProgressEvent;
import fr.synonia.nrj.models.events.MixtapeRemovedEvent;
import fr.synonia.nrj.models.events.MixtapesEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.MixtapeDownloaderAsynctask;
import fr.synonia.nrj.utils.DateUtils;
import fr.synonia.nrj.utils.SharedUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class MixtapesAvailableFragment extends AbstractFragment implements MixtapesAvailableListAdapter.OnItemClick {

    @BindView(R.id.mixtapesAvailableTitleTextView)
    TextView mixtapesAvailableTitleTextView;
    @BindView(R.id.mixtapesAvailableRecyclerView)
    RecyclerView mixtapesAvailableRecyclerView;

    private MixtapesAvailableListAdapter adapter;
    /**
     * The list handed to the adapter; it starts empty so onViewCreated can add it even before any
     * catalogue is loaded, and onMixtapesEvent makes it point at the application's own list rather
     * than a copy.
     */
    private ArrayList<Mixtape> mixtapes = new ArrayList<>();

    public static String getTitle() {
        // Static and read through the application context, so it can be called before any instance
        // of the fragment exists; the label is upper-cased.
        return BaseApplication.Companion.getContext().getString(R.string.mixtapes_available_tab_title).toUpperCase();
    }

    public static MixtapesAvailableFragment newInstance() {
        return new MixtapesAvailableFragment();
    }

    @Subscribe
    public void OnDownloadCancelEvent(DownloadCancelEvent event) {
        // A cancel is passed on as 100 of 100, the same values the finish handler sends, so the
        // adapter gets a cancelled download in the same state as a completed one.
        adapter.downloadProgressChanged(event.getMixtapeUrl(), 100, 100);
    }

    @Override
    public void OnDownloadClickListener(View view, int position) {
        // Held in a final local so the login callback below can still reach the same mixtape after
        // the login screen returns.
        final Mixtape mixtape = adapter.getItem(position);
        if (SharedUtils.getInstance(getActivity()).isLoggedIn()) {
            downloadMixtape(mixtape);
        }else {
            // The callback checks the stored login state again rather than relying on its
            // argument, so the download starts only when a login was actually recorded; it returns
            // null because the callback type must return a value.
            NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), isLoggedIn -> {
                if (SharedUtils.getInstance(requireContext()).isLoggedIn()) {
                    downloadMixtape(mixtape);
                }
                return null;
            });
        }
    }

    @Subscribe
    public void OnDownloadFinishEvent(DownloadFinishEvent event) {
        adapter.downloadProgressChanged(event.getMixtapeUrl(), 100, 100);
    }

    @Subscribe
    public void OnDownloadProgressEvent(DownloadProgressEvent event) {
        adapter.downloadProgressChanged(event.getMixtapeUrl(), event.getProgress(), event.getMax());
    }

    @Override
    public void OnItemClickListener(View view, int position) {
        Mixtape mixtape= adapter.getItem(position);
        // Rows that are not saved do nothing; for a saved one, the stored copy looked up by URL is
        // played, not the adapter's list entry.
        if(SharedUtils.getInstance(getActivity()).isMixtapeSaved(mixtape)){
            mixtape= SharedUtils.getInstance(getActivity()).getMixtape(mixtape.getUrl());
            NRJPlayer.getInstance().play(mixtape);
        }
    }

    @Override
    public void OnStopDownloadClickListener(View view, int position) {
        Mixtape mixtape = adapter.getItem(position);
        // Does nothing when no task is registered for the URL; cancel(true) may interrupt the
        // running task, and removing the entry stops onViewCreated from marking this mixtape as
        // still downloading.
        if (BaseApplication.getMixtapesAsyncTasks().containsKey(mixtape.getUrl())) {
            BaseApplication.getMixtapesAsyncTasks().get(mixtape.getUrl()).cancel(true);
            BaseApplication.getMixtapesAsyncTasks().remove(mixtape.getUrl());
        }
    }

    @Subscribe
    public void onMixtapeRemovedEvent(MixtapeRemovedEvent event) {
        // When a catalogue is loaded, its list is copied into a fresh list; if not, the current
        // list is shown again, and the full refresh is requested explicitly.
        if (BaseApplication.getMixtapes() != null) {
            mixtapes = new ArrayList<>();
            mixtapes.addAll(BaseApplication.getMixtapes().getMixtapes());
        }
        adapter.clear();
        adapter.addAll(mixtapes);
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMixtapesEvent(MixtapesEvent event) {
        // Ignored until a catalogue exists; the title and adapter are checked for null because
        // this event can arrive before the views or the adapter are set up in onViewCreated.
        if (BaseApplication.getMixtapes() != null) {
            mixtapes= BaseApplication.getMixtapes().getMixtapes();
            if(mixtapesAvailableTitleTextView != null) {
                try {
                    // If the catalogue date fails to parse, the exception is swallowed and the
                    // title keeps its previous text.
                    Date date= DateUtils.mixtapesParseDateFormat.parse(BaseApplication.getMixtapes().getDate());
                    String title= getString(R.string.mixtape_date_title, DateUtils.mixtapesDateFormat.format(date));
                    mixtapesAvailableTitleTextView.setText(title);
                } catch (ParseException ignored) {}
            }
            if(adapter != null){
                adapter.clear();
                adapter.addAll(mixtapes);
            }
        }
    }

    @Subscribe
    public void onPlayingStateChangeEvent(final PlayingStateChangeEvent event) {
        // The event's content is not read; any playing-state change redraws every row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log(MixtapesAvailableFragment.class.getSimpleName());
        // Every row is redrawn each time the fragment comes back to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup recycler view
        mixtapesAvailableRecyclerView.setItemAnimator(null);
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mixtapesAvailableRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            mixtapesAvailableRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        mixtapesAvailableRecyclerView.setHasFixedSize(true);

        // collect the mixtapes and set the date title
        if (BaseApplication.getMixtapes() != null
            && BaseApplication.getMixtapes().getMixtapes() != null
            && !BaseApplication.getMixtapes().getMixtapes().isEmpty()) {
            // Only a non-null, non-empty catalogue is copied; otherwise the field keeps its
            // current, possibly empty, list.
            mixtapes = new ArrayList<>(BaseApplication.getMixtapes().getMixtapes());
            if (mixtapesAvailableTitleTextView != null) {
                try {
                    Date date = DateUtils.mixtapesParseDateFormat.parse(BaseApplication.getMixtapes().getDate());
                    String title = getString(R.string.mixtape_date_title, DateUtils.mixtapesDateFormat.format(date));
                    mixtapesAvailableTitleTextView.setText(title);
                } catch (ParseException ignored) {
                }
            }
        }

        // setup adapter and listener
        adapter = new MixtapesAvailableListAdapter(getActivity());
        // The adapter is filled before it is attached, and the listener is set after that, so
        // clicks reach this fragment's handlers.
        adapter.clear();
        adapter.addAll(mixtapes);
        mixtapesAvailableRecyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // show downloads that are still running
        for (String key : BaseApplication.getMixtapesAsyncTasks().keySet()) {
            // Running tasks are marked at 0 of 100 because their real progress is not known here;
            // the next progress event for the same URL replaces it.
            adapter.downloadProgressChanged(key, 0, 100);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mixtapes_available;
    }

    @Override
    public boolean registerBus() {
        return true;
    }

    /**
     * The permission stream's subscription result is not kept, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private void downloadMixtape(Mixtape mixtape){
        RxPermissions permissions = new RxPermissions(getActivity());
        permissions.request(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                Tag.create()
                        .setLevel2(R.integer.NRJLevelOffline)
                        .setChapter(R.string.NRJChapterDownload)
                        .sendClick(mixtape.getTitle());
                // executeOnExecutor with the thread pool lets several downloads run at once
                // instead of one after another on the default serial executor; storing under the
                // URL replaces any earlier task kept for the same mixtape.
                AsyncTask<Void, Long, Boolean> mixtapeDownloaderAsynctask = new MixtapeDownloaderAsynctask(mixtape).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                BaseApplication.getMixtapesAsyncTasks().put(mixtape.getUrl(), mixtapeDownloaderAsynctask);
            }else {
                MaterialDialog.Builder mixtapesDownloadActionsDialogBuilder = new MaterialDialog.Builder(getActivity());
                mixtapesDownloadActionsDialogBuilder
                        .title(R.string.error_title)
                        .content(R.string.error_permission_storage)
                        .positiveText(android.R.string.ok);

                try {
                    // Any exception thrown while showing the permission error dialog is swallowed.
                    mixtapesDownloadActionsDialogBuilder.show();
                } catch (Exception ignored) { }
            }
        });
    }
}
