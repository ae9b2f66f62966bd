/*
 * Shows the mixtapes stored through SharedUtils as a list, or a placeholder when there are none,
 * and lets the user play or delete them. setupRecyclerView loads the stored list into the mixtapes
 * field and a new adapter, and runs on every view creation and every resume. Bus events trigger a
 * reload when a download finishes and a redraw when the playing state changes. A click plays the
 * item only if its local file still exists, and may ask for login first. A long click confirms,
 * then removes the item from storage, the field, the adapter and, if it is playing, from the
 * player.
 */
package fr.synonia.nrj.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.adapters.MixtapesSavedListAdapter;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.MixtapeRemovedEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.utils.SharedUtils;

import java.io.File;
import java.util.ArrayList;

public class MixtapesSavedFragment extends AbstractFragment implements MixtapesSavedListAdapter.OnItemClick {

    @BindView(R.id.mixtapesSavedRecyclerView)
    RecyclerView mixtapesSavedRecyclerView;

    @BindView(R.id.mixtapeSavedPlaceholder)
    View mixtapeSavedPlaceholder;

    private MixtapesSavedListAdapter adapter;
    /**
     * Copy of the stored list that updatePlaceholderVisibility reads; setupRecyclerView replaces
     * this reference, while refreshMixtapes empties and refills the same list.
     */
    private ArrayList<Mixtape> mixtapes = new ArrayList<>();

    public static String getTitle() {
        // Static, and built from the application context, so the tab title can be read before any
        // fragment instance is attached; the result is upper-cased.
        return BaseApplication.Companion.getContext().getString(R.string.mixtapes_saved_tab_title).toUpperCase();
    }

    public static MixtapesSavedFragment newInstance() {
        MixtapesSavedFragment fragment = new MixtapesSavedFragment();
        return fragment;
    }

    @Override
    public boolean registerBus() {
        // Returning true makes the base fragment subscribe this instance to the event bus; both
        // @Subscribe handlers below rely on it.
        return true;
    }

    @Subscribe
    public void OnDownloadFinishEvent(DownloadFinishEvent event) {
        // A finished download adds a stored mixtape, so the list and the placeholder are rebuilt
        // from storage.
        refreshMixtapes();
    }

    /**
     * Click on an item: plays it, asking for login first when the menu is restricted
     */
    @Override
    public void OnItemClickListener(View view, int position) {
        // Login is asked for only when app infos exist, their menu is flagged by
        // hasThematicRestrictedMenu, and the user is not yet logged in; any other case plays at
        // once.
        if (BaseApplication.getInfos() != null &&
                BaseApplication.getInfos().hasThematicRestrictedMenu() &&
                !SharedUtils.getInstance(getActivity()).isLoggedIn()) {
            NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), user -> {
                // The callback runs after the login flow ends, so the login state is checked
                // again; if the user is still not logged in, nothing is played.
                if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
                    Mixtape item = this.adapter.getItem(position);
                    // Playback needs a non-null, non-empty local path whose file exists on disk;
                    // for example an empty path, or a file deleted outside the app, shows the
                    // "file removed" dialog instead.
                    if (item.getLocalUrl() != null && item.getLocalUrl().length() > 0 && new File(item.getLocalUrl()).exists()) {
                        NRJPlayer.getInstance().play(item);
                    } else {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.title(R.string.error_title);
                        builder.content(R.string.mixtapes_file_removed);
                        builder.positiveText(android.R.string.ok);
                        // Any exception thrown while showing the dialog is swallowed, so a failed
                        // dialog does not crash the click handler.
                        try {
                            builder.show();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                // The callback must return a value; null is returned and nothing here reads it.
                return null;
            });

        } else {
            Mixtape item = this.adapter.getItem(position);
            if (item.getLocalUrl() != null && item.getLocalUrl().length() > 0 && new File(item.getLocalUrl()).exists()) {
                NRJPlayer.getInstance().play(item);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.error_title);
                builder.content(R.string.mixtapes_file_removed);
                builder.positiveText(android.R.string.ok);
                try {
                    builder.show();
                } catch (Exception e) {
                    // do nothing
                }
            }

        }
    }

    /**
     * Long click on an item: asks to confirm its removal
     */
    @Override
    public void OnItemLongClickListener(View view, final int position) {

        final Mixtape item = this.adapter.getItem(position);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.confirm_remove_mixtape);
        builder.content(getString(R.string.confirm_remove_mixtape_content, item.getTitle()));
        builder.positiveText(R.string.confirm);
        builder.negativeText(R.string.cancel);
        builder.onPositive((materialDialog, dialogAction) -> {
            // Removal goes through storage, the field and the adapter in turn;
            // updatePlaceholderVisibility must run after mixtapes.remove, because it reads that
            // list, so deleting the last item shows the placeholder.
            SharedUtils.getInstance(BaseApplication.Companion.getContext()).removeMixtape(item);
            mixtapes.remove(item);
            adapter.remove(item);

            BaseApplication.Companion.getEventBus().post(new MixtapeRemovedEvent());
            updatePlaceholderVisibility();

            Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
            // If the player's current media is a mixtape with the same local path as the deleted
            // one, playback switches to the media from BaseApplication.getPremium().
            if (currentMedia instanceof Mixtape && ((Mixtape) currentMedia).getLocalUrl().equals(item.getLocalUrl()))
                NRJPlayer.getInstance().play(BaseApplication.getPremium());

            Tag.create()
                    .setLevel2(R.integer.NRJLevelOffline)
                    .setChapter(R.string.NRJClickChapterOffline)
                    .sendClick(getString(R.string.NRJClickActionMixtapeDelete));
        });

        try {
            builder.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Global event bus
     */
    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        // Redraws every row so that each one reflects the new playing state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mixtapes_saved;
    }

    /**
     * Resume function
     */
    @Override
    public void onResume() {
        super.onResume();
        // Running setup again on each resume reloads the list from storage and attaches a new
        // adapter, picking up any change made while the fragment was hidden.
        setupRecyclerView();
        FirebaseCrashlytics.getInstance().log(MixtapesSavedFragment.class.getSimpleName());
    }

    /**
     * Init function
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView();
    }

    /**
     * Init adapter and data listener
     */
    private void setupRecyclerView() {
        // Tablets get a two-column grid and phones a single-column list.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mixtapesSavedRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            mixtapesSavedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        mixtapesSavedRecyclerView.setHasFixedSize(true);
        mixtapes = SharedUtils.getInstance(getActivity()).getMixtapes();
        updatePlaceholderVisibility();
        this.adapter = new MixtapesSavedListAdapter(getActivity());
        // Cleared before filling so that the adapter holds exactly the list just loaded.
        this.adapter.clear();
        this.adapter.addAll(mixtapes);
        // The adapter is attached to the RecyclerView before this fragment is set as its click
        // listener.
        this.mixtapesSavedRecyclerView.setAdapter(this.adapter);
        // Register a listener to be called when an item in the RecyclerView is clicked.
        this.adapter.setOnItemClickListener(this);
    }

    private void refreshMixtapes() {
        mixtapes.clear();
        // Refills the same list object in place rather than replacing it, then mirrors it into the
        // existing adapter; this needs setupRecyclerView to have run first, so that the adapter
        // exists.
        mixtapes.addAll(SharedUtils.getInstance(getActivity()).getMixtapes());
        adapter.clear();
        adapter.addAll(mixtapes);
        updatePlaceholderVisibility();
    }

    private void updatePlaceholderVisibility() {
        // The placeholder replaces the list when there are no mixtapes, and is hidden as soon as
        // there is at least one.
        if (mixtapes.isEmpty()) {
            mixtapesSavedRecyclerView.setVisibility(View.GONE);
            mixtapeSavedPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mixtapesSavedRecyclerView.setVisibility(View.VISIBLE);
            mixtapeSavedPlaceholder.setVisibility(View.GONE);
        }
    }
}
