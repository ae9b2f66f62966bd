/*
 * Walks browsing flows through real activities, each one built from the intent the previous screen
 * started for a result. Results are handed back by hand, innermost screen first. The helpers share
 * one pattern: open finds and builds the started activity, row lays out a list so a position has a
 * view, and playing and next read and advance NRJPlayer's queue. Card screens are built straight
 * from a hand-made Card, or reached through the home carousel. Media and images come from
 * StandInServer on the local address.
 */
package fr.synonia.nrj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.fragments.AlarmFragment;
import fr.synonia.nrj.fragments.ApplicationsFragment;
import fr.synonia.nrj.fragments.FavoritesFragment;
import fr.synonia.nrj.fragments.FrequenciesFragment;
import fr.synonia.nrj.fragments.MixtapesFragment;
import fr.synonia.nrj.fragments.PodcastsFragment;
import fr.synonia.nrj.fragments.SettingsFragment;
import fr.synonia.nrj.fragments.SuggestionsFragment;
import fr.synonia.nrj.fragments.VideoFragment;
import fr.synonia.nrj.fragments.WallFragment;
import fr.synonia.nrj.fragments.WebViewFragment;
import fr.synonia.nrj.models.Card;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandInServer;
import standin.StartDriver;

/** Browsing radios against the stand-in server: the wall, favourites, suggestions, cards, the questionnaire. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class BrowsingJobsTest {

    /** Home, logged out (the layout has the account menu), the questionnaire already answered. */
    static MainActivity home() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        // Marks the questionnaire as answered and empties the favourites, so each test starts from
        // a known list.
        SharedUtils.getInstance(main).validateForm(true);
        SharedUtils.getInstance(main).setFavorites(new ArrayList<>());
        return main;
    }

    /** Builds the activity the caller started for a result, after checking its class. */
    static <T extends Activity> T open(Activity caller, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult started;
        // Starts for other classes, or with no component, are consumed and skipped until one of
        // the wanted class is found.
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null || !type.getName().equals(started.intent.getComponent().getClassName()));
        // setup runs the full create, start and resume sequence, and StartDriver.run(1200) follows
        // before the activity is returned.
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        StartDriver.run(1200);
        return activity;
    }

    /** Hands the result the child set back to the caller that started it. */
    static void back(Activity caller, Activity child) {
        // The child must already have called finish. Its own intent, result code and result data
        // go to the caller's onActivityResult, so a nested chain is handed back innermost first,
        // as in back(genres, wall) then back(main, genres).
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static View row(RecyclerView list, int position) {
        // An exact 4000 by 4000 layout binds holders for every position that fits in that area;
        // for a position outside it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int playing() {
        // The cast fails when the current media is not a radio.
        return ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId();
    }

    /** The radio after the one playing in the queue it was played with. */
    static int next() {
        // Each call moves the player forward, so repeated calls walk along the queue: favourites
        // 1, 2 and then 400 in the favourites test.
        NRJPlayer.getInstance().skipToNext();
        return playing();
    }

    static Fragment shown(CardActivity card) {
        return card.getSupportFragmentManager().findFragmentById(R.id.cardContainer);
    }

    static CardActivity card(Activity caller, String type) throws Exception {
        // The type serves as both the id and the label, and the image URL points at the card image
        // for that type on the local server.
        Card card = new Card(type, "", type, null, "http://127.0.0.1:" + StandInServer.PORT + "/media/img/cards/" + type + "_hd.png", false, "D4145A");
        Intent intent = new Intent(caller, CardActivity.class).putExtra(CardActivity.EXTRA_CARD, card);
        return shows(Robolectric.buildActivity(CardActivity.class, intent).setup().get());
    }

    /** The card's screen, added 800 ms after the card opens. */
    static CardActivity shows(CardActivity card) throws Exception {
        // Idling 900 ms passes the 800 ms delay, and StartDriver.run(1000) then lets the added
        // screen load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        StartDriver.run(1000);
        return card;
    }

    /** The home carousel's card of that type (after the live card, when the live event is on air). */
    static View carousel(MainActivity main, Card.Action action) {
        // a device up for more than the 2 s the carousel waits between taps (the clock starts at 0 here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        List<Card> served = BaseApplication.getInfos().getCards();
        for (int i = 0; i < served.size(); i++) {
            if (served.get(i).getAction() != action) continue;
            // The adapter can hold leading items beyond the served cards, so the served index is
            // shifted by the difference. For example, 6 adapter items, 5 served cards and a match
            // at i = 2 give position 3.
            cards.scrollToPosition(cards.getAdapter().getItemCount() - served.size() + i);
            return row(cards, cards.getAdapter().getItemCount() - served.size() + i);
        }
        // Reached only when no served card has that action.
        throw new AssertionError("no card " + action);
    }

    @Test
    public void theWallPlaysTheRadioPickedInAGenreAndItsMixtapeButtonOpensMixtapes() throws Exception {
        MainActivity main = home();
        shadowOf(main).clickMenuItem(R.id.action_wall);
        WallGenreActivity genres = open(main, WallGenreActivity.class);
        RecyclerView genreList = genres.findViewById(R.id.wallGenreRecyclerView);
        // header, the two genres of the layout, footer
        assertEquals(4, genreList.getAdapter().getItemCount());
        assertEquals("Années 80", ((TextView) row(genreList, 1).findViewById(R.id.genreTextView)).getText().toString());
        row(genreList, 1).findViewById(R.id.genreButton).performClick();

        WallActivity wall = open(genres, WallActivity.class);
        GridView grid = wall.findViewById(R.id.gridview_wall);
        // the premium radio first, then the genre's other radio
        assertEquals(400, ((WebRadios) grid.getAdapter().getItem(0)).getRadioId());
        assertEquals(401, ((WebRadios) grid.getAdapter().getItem(1)).getRadioId());
        // a long press while logged out asks to log in; with no account menu it toggles the favourite
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, 1, 1);
        // getNextStartedActivity consumes that start, so the next check begins from an empty
        // queue.
        assertEquals("fr.synonia.auth.ui.api.NRJAuthActivity", shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
        BaseApplication.getInfos().setAccountMenu(false);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, 1, 1);
        assertTrue(SharedUtils.getInstance(main).isFavorite(BaseApplication.getRadioById(401)));

        // The radio at grid position 1 is only played once both results are passed back, wall to
        // genres and then genres to main.
        grid.performItemClick(grid, 1, 1);
        back(genres, wall);
        back(main, genres);
        assertEquals(401, playing());

        shadowOf(main).clickMenuItem(R.id.action_wall);
        genres = open(main, WallGenreActivity.class);
        genreList = genres.findViewById(R.id.wallGenreRecyclerView);
        // The footer's mixtape area closes the genre screen with a result that switches the home
        // screen to mixtapes, shown after StartDriver.run(500).
        row(genreList, 3).findViewById(R.id.genreMixtapeLayout).performClick();
        back(main, genres);
        StartDriver.run(500);
        assertEquals(MixtapesFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void favouritesShowThePremiumFirstPlayWithTheirQueueAndAskBeforeRemoving() throws Exception {
        MainActivity main = home();
        BaseApplication.getInfos().setAccountMenu(false);
        SharedUtils.getInstance(main).setFavorites(new ArrayList<>(Arrays.asList("403")));
        SharedUtils.getInstance(main).addFavorite(BaseApplication.getRadioById(401));
        CardActivity card = card(main, "favoris");
        assertEquals(FavoritesFragment.class, shown(card).getClass());
        RecyclerView list = card.findViewById(R.id.favoritesRecyclerView);
        // Only 403 and 401 are added, yet three rows are listed and getFavorites holds three
        // entries, with the premium radio in row 0.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Les plus grands tubes", ((TextView) row(list, 0).findViewById(R.id.favoriteClaim)).getText().toString());
        // the song playing now on the favourite radio
        StartDriver.run(2000);
        assertFalse(((TextView) row(list, 2).findViewById(R.id.favoriteTitle)).getText().toString().isEmpty());

        List<String> favourites = SharedUtils.getInstance(main).getFavorites();
        row(list, 1).performClick();
        // Row positions match the order of getFavorites, so tapping row 1 plays favourites[1] with
        // the favourites as its queue.
        assertEquals(Integer.parseInt(favourites.get(1)), playing());
        assertEquals(Integer.parseInt(favourites.get(2)), next());
        assertEquals(400, next());

        row(list, 2).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The long press only opens the dialog; nothing is removed until its positive button is
        // pressed.
        assertEquals(3, SharedUtils.getInstance(main).getFavorites().size());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(SharedUtils.getInstance(main).getFavorites().contains(favourites.get(2)));
        assertEquals(2, list.getAdapter().getItemCount());

        // the wall from the favourites' toolbar: the radio picked there plays
        shadowOf(card).clickMenuItem(R.id.action_wall);
        WallGenreActivity genres = open(card, WallGenreActivity.class);
        // Row 3's all-radios button leads to the full grid, where position 2 is radio 402.
        row(genres.findViewById(R.id.wallGenreRecyclerView), 3).findViewById(R.id.wallGenreAllRadiosButton).performClick();
        WallActivity wall = open(genres, WallActivity.class);
        GridView grid = wall.findViewById(R.id.gridview_wall);
        grid.performItemClick(grid, 2, 2);
        back(genres, wall);
        back(card, genres);
        assertEquals(402, playing());
    }

    @Test
    public void theFavouritePlayingNowShowsItsEqualizerAlsoWithoutAColor() throws Exception {
        MainActivity main = home();
        BaseApplication.getInfos().setAccountMenu(false);
        WebRadios rock = BaseApplication.getRadioById(403);
        // A null colour covers the case the test name gives: the equaliser must show without a
        // radio colour.
        rock.setColor(null);
        SharedUtils.getInstance(main).setFavorites(new ArrayList<>(Arrays.asList("403")));
        NRJPlayer.getInstance().play(rock);
        // Four rounds of starting services and running 500 ms let the play request reach the
        // player before the card opens.
        for (int i = 0; i < 4; i++) {
            StartDriver.startServices(main.getApplication());
            StartDriver.run(500);
        }
        CardActivity card = card(main, "favoris");
        RecyclerView list = card.findViewById(R.id.favoritesRecyclerView);
        // isShown needs the view and all its parents to be visible; row 1 is the playing rock
        // radio, after the premium row.
        assertTrue(row(list, 1).findViewById(R.id.favoriteEqualizer).isShown());
    }

    @Test
    public void suggestionsPlayTheMoodOrTheNewRadiosAsTheQueueAndALongPressMakesAFavourite() throws Exception {
        MainActivity main = home();
        BaseApplication.getInfos().setAccountMenu(false);
        carousel(main, Card.Action.SUGGESTIONS).performClick();
        CardActivity card = shows(open(main, CardActivity.class));
        assertEquals(SuggestionsFragment.class, shown(card).getClass());
        RecyclerView list = card.findViewById(R.id.suggestionRecyclerView);

        // the highlighted selection (401, 403): the tapped one plays, the selection is the queue
        row(list, 1).findViewById(R.id.newRadiosButton2).performClick();
        assertEquals(403, playing());
        assertEquals(401, next());

        // the mood of the hour: its first radio plays with the mood as the queue
        List<Integer> mood = BaseApplication.getMood().getWebRadioses();
        ((android.view.ViewGroup) row(list, 3).findViewById(R.id.moodRowContainer)).getChildAt(0).performClick();
        assertEquals((int) mood.get(0), playing());
        assertEquals((int) mood.get(1), next());

        // With the account menu off, a long press on a new radio adds it as a favourite without
        // asking to log in.
        row(list, 1).findViewById(R.id.newRadiosButton1).performLongClick();
        assertTrue(SharedUtils.getInstance(main).isFavorite(BaseApplication.getRadioById(401)));
    }

    @Test
    public void eachCardShowsTheScreenItsTypeNames() throws Exception {
        MainActivity main = home();
        // types and screens match by index: the card of types[i] must show screens.get(i).
        String[] types = {"apps", "radios", "mixtapes", "podcasts", "frec", "favoris", "videos", "suggestions", "settings", "webview"};
        List<Class<?>> screens = Arrays.asList(ApplicationsFragment.class, WallFragment.class, MixtapesFragment.class, PodcastsFragment.class,
                FrequenciesFragment.class, FavoritesFragment.class, VideoFragment.class, SuggestionsFragment.class, SettingsFragment.class, WebViewFragment.class);
        for (int i = 0; i < types.length; i++) {
            CardActivity card = card(main, types[i]);
            assertEquals(screens.get(i), shown(card).getClass());
            // The card title repeats the type, except for "radios" and "frec", whose title is
            // empty.
            assertEquals(types[i].equals("radios") || types[i].equals("frec") ? "" : types[i],
                    ((TextView) card.findViewById(R.id.cardTitle)).getText().toString());
        }
        // the alarm card of the carousel opens its screen in the home activity
        carousel(main, Card.Action.ALARM).performClick();
        StartDriver.run(500);
        assertEquals(AlarmFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void theQuestionnaireShownOnTheWallIsAnsweredPostedAndTheRadioReturned() throws Exception {
        MainActivity main = home();
        // The capping is reset before the wall is built, and the grid click below then starts
        // FormActivity.
        BrowsingRulesTest.resetCapping(main);
        WallActivity wall = Robolectric.buildActivity(WallActivity.class, new Intent(main, WallActivity.class)).setup().get();
        GridView grid = wall.findViewById(R.id.gridview_wall);
        grid.performItemClick(grid, 2, 2);
        FormActivity form = open(wall, FormActivity.class);
        View fields = form.findViewById(R.id.formContainer);
        ((EditText) fields.findViewWithTag("email")).setText("lea@example.com");
        ((EditText) fields.findViewWithTag("age")).setText("42");
        ArrayList<View> views = new ArrayList<>();
        fields.findViewsWithText(views, "Rock", View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) views.get(0)).setChecked(true);
        answerRadio(fields, 1);
        form.findViewById(R.id.formValidateButton).performClick();
        StartDriver.run(1500);

        // the stand-in accepts the post only with every question answered; the form closes on its answer
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(SharedUtils.getInstance(main).hasValidateForm());
        back(wall, form);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        // The wall answers with the radio tapped before the questionnaire, position 2, radio 402.
        assertEquals(402, ((WebRadios) shadowOf(wall).getResultIntent().getParcelableExtra(WallFragment.EXTRA_RADIO)).getRadioId());
    }

    /** Opens the questionnaire's drop-down and picks the option at index. */
    static void answerRadio(View fields, int index) {
        // The first clickable TextView in tree order that is neither an EditText nor a CheckBox is
        // taken as the drop-down; clicking it opens a PopupMenu, and the item at the zero-based
        // index is passed to that menu's click listener.
        for (View v : collect(fields)) {
            if (v instanceof TextView && !(v instanceof EditText) && !(v instanceof CheckBox) && v.isClickable()) {
                v.performClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
                return;
            }
        }
        // Reached when the form has no such view.
        throw new AssertionError("no drop-down");
    }

    static List<View> collect(View root) {
        // Lists the root first, then each child's subtree in child order, so the result is a
        // depth-first pre-order walk.
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(collect(((android.view.ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
