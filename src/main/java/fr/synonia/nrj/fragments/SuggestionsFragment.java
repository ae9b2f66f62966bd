/*
 * Shows the suggestions tab: a list of the current mood's radios and of the highlighted selection,
 * both read from BaseApplication state when the view is created. setupViews fills the adapter and
 * registers the radio ids with MetadatasWorker. It keeps the registered map in the favorites field
 * so the map can be replaced or released in onDestroy. A tap plays or pauses a radio, asking for
 * login first when the thematic menu is restricted, and a long press toggles its favorite state.
 * Bus events for favorites, playback state and playlist changes redraw the whole list on the UI
 * thread.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.WallGenreActivity;
import fr.synonia.nrj.adapters.SuggestionAdapter;
import fr.synonia.nrj.ads.AdRepart;
import fr.synonia.nrj.analytics.ADBMobileService;
import fr.synonia.nrj.analytics.Tag;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.TipsEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.MetadatasWorker;
import fr.synonia.nrj.utils.AdsUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionsFragment extends AbstractFragment implements SuggestionAdapter.OnItemClickListener, Miniplayer {
    @BindView(fr.synonia.nrj.R.id.suggestionRecyclerView)
    RecyclerView suggestionRecyclerView;

    private SuggestionAdapter adapter;
    /**
     * Ids registered with MetadatasWorker for favorite suggestions, each mapped to false when
     * registered, and null until a list is subscribed. The same map instance is what gets
     * unsubscribed, so the field is replaced only after the old map is released.
     */
    private HashMap<Integer, Boolean> favorites;
    @BindView(R.id.banner)
    ViewGroup banner;


    /**
     * Called from onViewCreated, so the bound views already exist here. Any earlier subscription
     * is dropped first. When both lists are present, they are merged into one map, and onDestroy
     * unsubscribes that one.
     */
    private void setupViews() {
        // Releases a map left from an earlier view, so a recreated view does not leave two
        // registrations behind.
        if (favorites != null) {
            MetadatasWorker.unsubscribeSuggestionFavorite(favorites);
            favorites = null;
        }
        // The highlighted selection is subscribed only when a genre id is set, while the adapter
        // below shows that list whenever infos carry it.
        if (BaseApplication.Companion.getGenreId() != null && BaseApplication.getInfos() != null) {
            subscribeFavorites(BaseApplication.getInfos().getHighlightedSelectionWebRadios());
        }
        if (BaseApplication.getMood() != null && BaseApplication.getMood().getWebRadioses() != null) {
            subscribeFavorites(BaseApplication.getMood().getWebRadioses());
        }

        // The list does not scroll on its own, leaving scrolling to an enclosing scrolling parent,
        // and its size is treated as unaffected by adapter changes.
        suggestionRecyclerView.setNestedScrollingEnabled(false);
        suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        suggestionRecyclerView.setHasFixedSize(true);
        adapter = new SuggestionAdapter(getActivity(), this);
        adapter.setClickListener(this);
        suggestionRecyclerView.setAdapter(adapter);
        // Mood rows are handed to the adapter even when the mood's radio list is null, unlike the
        // subscription above.
        if (BaseApplication.getMood() != null) {
            adapter.setMoodsTitle(BaseApplication.getMood().getLabel());
            adapter.setMoods(BaseApplication.getMood());
        }
        if (BaseApplication.getInfos() != null && BaseApplication.getInfos().getHighlightedSelectionWebRadios() != null) {
            adapter.setNewRadios(BaseApplication.getInfos().getHighlightedSelectionWebRadios());
            adapter.setNewRadiosTitle(BaseApplication.getInfos().getHighlightedSelectionLabel());
        }
    }

    /**
     * Uses the application context, so it works before any fragment exists; toUpperCase without a
     * locale uses the default locale.
     */
    public static String getTitle() {
        return BaseApplication.Companion.getContext().getString(fr.synonia.nrj.R.string.suggestions_tab_title).toUpperCase();
    }

    /**
     * A null list returns early and leaves any current registration in place. Otherwise the old
     * keys and the new ids go into a fresh map with every value reset to false, the old map is
     * unsubscribed and the new one subscribed. Example: favorites {1, 2} and radioIds [2, 3] give
     * {1=false, 2=false, 3=false}, with 2 stored once because map keys are unique.
     */
    private void subscribeFavorites(ArrayList<Integer> radioIds) {
        if (radioIds == null)
            return;
        HashMap<Integer, Boolean> merged = new HashMap<>();
        if (favorites != null) {
            for (Integer id : favorites.keySet()) {
                merged.put(id, false);
            }
            MetadatasWorker.unsubscribeSuggestionFavorite(favorites);
        }
        favorites = merged;
        for (Integer id : radioIds) {
            favorites.put(id, false);
        }
        MetadatasWorker.subscribeFavoriteSuggestion(getActivity(), favorites);
    }

    /**
     * The argument bundle stays empty, because all content comes from BaseApplication when the
     * view is created.
     */
    public static SuggestionsFragment newInstance() {
        Bundle args = new Bundle();
        SuggestionsFragment fragment = new SuggestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void OnItemClick(View view, WebRadios media) {
        // The playlist passed to the player is always built from the mood's radios, whichever row
        // was tapped. Ids that getRadioById cannot resolve are skipped, and this local list hides
        // the favorites field.
        Media currentMedia = NRJPlayer.getInstance().getCurrentMedia();
        ArrayList<WebRadios> favorites = new ArrayList<>();
        if (BaseApplication.getMood() != null && BaseApplication.getMood().getWebRadioses() != null) {
            for (Integer id : BaseApplication.getMood().getWebRadioses()) {
                WebRadios radio = BaseApplication.getRadioById(id);
                if (radio != null)
                    favorites.add(radio);
            }
        }
        // 3 is the playing state
        if (currentMedia instanceof WebRadios && ((WebRadios) currentMedia).getRadioId() == media.getRadioId() && NRJPlayer.getInstance().getPlayingState() == 3) {
            // Tapping the radio that is already current and playing pauses it instead of
            // restarting it.
            NRJPlayer.getInstance().pause();
        } else if (BaseApplication.getInfos() != null && BaseApplication.getInfos().hasThematicRestrictedMenu() && !SharedUtils.getInstance(getActivity()).isLoggedIn()) {
            NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), ignored -> {
                if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()) {
                    NRJPlayer.getInstance().play(media, favorites);
                }
                return null;
            });
        } else {
            NRJPlayer.getInstance().play(media, favorites);
        }

    }


    @Override
    public void OnItemLongClick(View v, WebRadios radios) {
        // Premium radios cannot be toggled here, and a detached fragment exits because every
        // branch needs an activity.
        if (radios.isPremium() || getActivity() == null)
            return;

        // Removing a favorite asks for confirmation first, while adding one happens at once.
        if (SharedUtils.getInstance(getActivity()).isFavorite(radios)) {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
            dialog.title(fr.synonia.nrj.R.string.confirm_remove_fav_title)
                    .content(getString(fr.synonia.nrj.R.string.confirm_remove_fav, radios.getName()))
                    .positiveText(fr.synonia.nrj.R.string.confirm)
                    .negativeText(fr.synonia.nrj.R.string.cancel)
                    .onPositive((materialDialog, dialogAction) -> {
                        // When toggleFavorite returns false, the login flow runs and the toggle is
                        // retried once, only if the user is then logged in.
                        if (!SharedUtils.getInstance(getActivity()).toggleFavorite(radios)){
                            NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), ignored -> {
                                if (SharedUtils.getInstance(BaseApplication.Companion.getContext()).isLoggedIn()){
                                    SharedUtils.getInstance(requireActivity()).toggleFavorite(radios);
                                }
                                return null;
                            });
                        }
                    });
            try {
                dialog.show();
            } catch (Exception e) {
            }
        } else {
            if (!SharedUtils.getInstance(getActivity()).toggleFavorite(radios)){
                NRJAuth.INSTANCE.login((AppCompatActivity) requireActivity(), ignored -> {
                    if (SharedUtils.getInstance(requireContext()).isLoggedIn()){
                        SharedUtils.getInstance(requireActivity()).toggleFavorite(radios);
                    }
                    return null;
                });
            }
        }
        // Redraws every row after either branch. In the dialog branch this runs before the user
        // answers, and the toggle itself happens later inside onPositive.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Screen and page analytics are sent once per fragment creation, not on each resume. The
        // genre title is added as a custom criterion only for a non-empty genre id.
        ADBMobileService.getmInstance().setScreenName("Suggestions");
        Tag tag = Tag.create().
                setLevel2(fr.synonia.nrj.R.integer.NRJLevelHome).
                setPage(fr.synonia.nrj.R.string.NRJPageHighlights);

        if (BaseApplication.Companion.getGenreId() != null && BaseApplication.Companion.getGenreId().length() > 0) {
            tag.setCustomCriteria(BaseApplication.getGenreTitle());
        }
        tag.send();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating this tab's own menu.
        menu.clear();
        inflater.inflate(fr.synonia.nrj.R.menu.menu_wall_white, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("on distroy", "HTTP 200  suggestion");
        // Releases the map registered by setupViews or subscribeFavorites; a null field means
        // nothing is registered.
        if (favorites != null) {
            Log.d("on distroy", "HTTP 200 unsibscribe");
            MetadatasWorker.unsubscribeSuggestionFavorite(favorites);
        }

    }

    @Subscribe
    public void onFavoriteChangeEvent(FavoriteChangeEvent event) {
        if (getActivity() == null)
            return;
        // runOnUiThread makes the redraw happen on the UI thread whatever thread posted the event;
        // a detached fragment ignores the event.
        getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Posts a WALL tip event with false, logs the click and opens WallGenreActivity.
        // startActivityForResult is called on the activity, so request code 9999 returns to the
        // activity's onActivityResult, not to this fragment.
        if (item.getItemId() == fr.synonia.nrj.R.id.action_wall) {
            BaseApplication.Companion.getEventBus().post(new TipsEvent(TipsEvent.Type.WALL, false));

            Tag.create().
                    setLevel2(fr.synonia.nrj.R.integer.NRJLevelMiscLinks).
                    setChapter(fr.synonia.nrj.R.string.NRJClickChapterWall).
                    sendClick("suggestion");

            Intent i = new Intent(requireContext(), WallGenreActivity.class);
            requireActivity().startActivityForResult(i, 9999);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Pause", "HTTP 200  suggestion");
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());

    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent event) {
        requireActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner ad is set up again on every resume.
        AdsUtils.initAd(getActivity(), banner, AdRepart.TYPE_BANNER_HOME);
        FirebaseCrashlytics.getInstance().log(SuggestionsFragment.class.getSimpleName());
        Log.d("on resume", "HTTP 200  suggestion");
        // Asks MetadatasWorker to refresh metadata for BaseApplication.getCurrentSg() each time
        // the tab comes back.
        MetadatasWorker.updateMetaData(BaseApplication.getCurrentSg());
        SharedUtils instance = SharedUtils.getInstance(requireContext());
        // Posts the WALL tip event with true while tips are on and the wall tip is unchecked, the
        // counterpart of the false event sent from the wall menu item.
        if (instance.isTips() && !instance.isWallTipChecked()) {
            BaseApplication.Companion.getEventBus().post(new TipsEvent(TipsEvent.Type.WALL, true));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public boolean implementsMiniplayer(Context context) {
        // Returns true for any context.
        return true;
    }


    @Override
    public boolean registerBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return fr.synonia.nrj.R.layout.fragment_suggestions_page;
    }

}
