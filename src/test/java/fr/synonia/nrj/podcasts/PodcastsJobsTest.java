/*
 * Runs the app's podcast screens end to end under Robolectric. The podcasts list is opened from a
 * home card or from the side menu, the episodes screen from a deep link or a row click, and an
 * episode is played and then sought from the home screen. Activities the app starts are only
 * recorded by Robolectric, so each test takes the recorded intent, builds that activity itself and
 * hands results back by hand. The RecyclerViews are measured and laid out by laidOut() before
 * their rows are read, and StartDriver.run or looper idling lets delayed work and server answers
 * arrive. The static helpers find rows, texts and the week drop-down.
 */
package fr.synonia.nrj.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.urbanairship.UAirship;

import fr.synonia.nrj.activities.CardActivity;
import fr.synonia.nrj.activities.FormActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StartDriver;

/** The podcast jobs of the app against the stand-in server: the list, the episodes by week, playing one. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class PodcastsJobsTest {

    @Test
    public void thePodcastsCardOpensTheProgrammesWithTheFeaturedOneFirstAndTheUnreadCounts() throws Exception {
        MainActivity main = startToHome();
        // Marks 3 episodes of programme 11 and 1 of programme 40 as read; the unread counts
        // asserted below depend on these.
        SharedUtils.getInstance(main).setReadPodcastNumberByValue(11, 3);
        SharedUtils.getInstance(main).setReadPodcastNumberByValue(40, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a card takes a click two seconds on
        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        // Scrolling to each position and laying the list out again makes findViewByPosition return
        // that card. Only the card titled "Podcasts" is clicked, and the loop keeps going
        // afterwards.
        for (int p = 0; p < cards.getAdapter().getItemCount(); p++) {
            cards.scrollToPosition(p);
            View card = laidOut(cards).getLayoutManager().findViewByPosition(p);
            if (text(card, R.id.title).equals("Podcasts")) card.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        // The started CardActivity is built from the recorded intent, because Robolectric does not
        // launch it.
        Activity screen = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list comes 800 ms on
        StartDriver.run(1000);
        RecyclerView list = laidOut(screen.findViewById(R.id.podcastsRecyclerView));

        // the geo module's podcast of the premium radio (400: "Nostalgie Info", 4 episodes) first, two columns wide
        assertEquals(4, list.getAdapter().getItemCount());
        // A span size of 2 makes the featured first item take both columns of the grid.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertEquals("3", unread(list, 0));
        assertEquals("6", unread(list, 1));
        assertEquals("1", unread(list, 2)); // 4 episodes, 3 read
        assertEquals("3", unread(list, 3));
    }

    @Test
    public void anEpisodeToPlayOpensOnItsWeekAndPlaysAndTheDropDownChangesTheWeek() throws Exception {
        MainActivity main = startToHome();
        // a push's link: the app starts again and the home screen opens its card (HomeFragment.openCard, PODCASTDETAIL)
        SharedUtils.getInstance(main).validateForm(true); // the questionnaire answered before: the episodes screen is the last one
        // The link asks to play episode 1103. Delivering it records an activity start, whose
        // intent is given to startToHome for the app's second start.
        UAirship.shared().deliverDeepLink("deeplink://podcast_episodes/play/fr/4/11/1103");
        PodcastEpisodesListActivity screen = (PodcastEpisodesListActivity) StartDriver.startToHome(false, shadowOf(main.getApplication()).getNextStartedActivity());
        StartDriver.startServices(main.getApplication());
        StartDriver.run(1000);
        assertEquals(episodeRows(screen).getChildAt(0), screen.findViewById(R.id.podcast_image_container)); // the one header: the list's first row

        // one episode a week: the third is two weeks old, its week is chosen and it plays
        assertEquals(1103, ((PodcastEpisode) NRJPlayer.getInstance().getCurrentMedia()).getId());
        assertEquals("Jean Vallée, la route du sud", episodeTitles(screen));
        RecyclerView weeks = openDropDown(screen);
        assertEquals(4, weeks.getAdapter().getItemCount());
        // The drop-down lists four weeks, and the third (index 2) is the one shown in the date
        // title and set in bold.
        assertEquals(weekName(weeks, 2), text(screen, R.id.date_title));
        assertEquals(Typeface.BOLD, ((TextView) weeks.getChildAt(2)).getTypeface().getStyle());

        // Picking the first week shows this week's label and its episode.
        weeks.getChildAt(0).performClick();
        StartDriver.run(300);
        assertEquals(main.getString(R.string.this_week_text), text(screen, R.id.date_title));
        assertEquals("Claire Fontaine, la voix du bal", episodeTitles(screen));
    }

    @Test
    public void anEpisodePlaysWithItsStatisticsSeeksOnTheHomeScreenAndIsMarkedRead() throws Exception {
        MainActivity main = startToHome();
        RecyclerView list = openPodcasts(main);
        list.getChildAt(1).performClick(); // "Le Matin Nostalgie", 6 episodes every 2 days
        // The intent is kept because the result is later delivered to MainActivity against it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        PodcastEpisodesListActivity screen = Robolectric.buildActivity(PodcastEpisodesListActivity.class, intent).setup().get();
        StartDriver.run(1000);
        episodeRows(screen).getChildAt(1).performClick();

        // the questionnaire is due: "later", then the episode plays
        Intent form = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        FormActivity formScreen = Robolectric.buildActivity(FormActivity.class, form).setup().get();
        formScreen.findViewById(R.id.formLaterButton).performClick();
        // Robolectric does not pass results between activities, so the form's result code and
        // intent are handed to the episodes screen here.
        shadowOf(screen).receiveResult(form, shadowOf(formScreen).getResultCode(), shadowOf(formScreen).getResultIntent());
        StartDriver.startServices(main.getApplication());
        StartDriver.run(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the player's progress, each second

        PodcastEpisode episode = (PodcastEpisode) NRJPlayer.getInstance().getCurrentMedia();
        assertEquals(1001, episode.getId());
        // Reads the "__SOURCE__" entry from the session metadata, through a controller on the
        // player service's session token.
        String played = new MediaControllerCompat(main, StartDriver.service(NRJPlayerService.class).getSessionToken()).getMetadata().getString("__SOURCE__");
        // Dots and the question mark are escaped, and the consent value after userConsent must be
        // at least one character.
        assertTrue(played, played.matches(".*/media/audio/podcast-1\\.mp3\\?episode=1001&odstat1=intern&odstat2=application"
                + "&odstat3=app_nostafr&odstat4=android_7\\.0\\.1&origine=app_nostalgie_android&aw_0_req\\.userConsent=.+"));
        // 3 is PlaybackStateCompat.STATE_PLAYING.
        assertEquals(3, NRJPlayer.getInstance().getPlayingState());
        assertEquals(180_000, NRJPlayer.getInstance().getDuration()); // the platform player's

        // the mini player leads to the home screen, where the seek bar moves the episode to its end
        screen.findViewById(R.id.miniPlayer).performClick();
        // Clicking the mini player finishes the episodes screen, and MainActivity then receives
        // RESULT_OK for the saved intent.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        StartDriver.run(1000);
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.seekToolbar).getVisibility());
        SeekBar bar = main.findViewById(R.id.seekBar);
        assertEquals(180_000, bar.getMax());
        // Drives the bar as a drag would, start, progress, stop, so the listener seeks to 178 000
        // of 180 000 ms. The three seconds of idling then play past the end.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(178_000);
        drag.onStopTrackingTouch(bar);
        StartDriver.startServices(main.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StartDriver.run(500);

        // played to its end: one fewer unread in the programmes, and its row dimmed in the programme reopened
        RecyclerView programmes = openPodcasts(main);
        // "Le Matin Nostalgie" had 6 unread episodes; playing one to its end leaves 5.
        assertEquals("5", unread(programmes, 1));
        programmes.getChildAt(1).performClick();
        screen = Robolectric.buildActivity(PodcastEpisodesListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        StartDriver.run(1000);
        // The played episode's row is drawn at an alpha of 0.6.
        assertEquals(0.6f, episodeRows(screen).getChildAt(1).getAlpha(), 0.001);
    }

    static MainActivity startToHome() throws Exception {
        return (MainActivity) StartDriver.startToHome(false);
    }

    static RecyclerView openPodcasts(MainActivity main) throws Exception {
        ListView menu = main.findViewById(R.id.menuListView);
        // Clicks menu entry 2, passing a view built by the adapter along with the position and id.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        StartDriver.run(1000);
        return laidOut(main.findViewById(R.id.podcastsRecyclerView));
    }

    static RecyclerView episodeRows(Activity screen) {
        return laidOut(screen.findViewById(R.id.podcastsRecyclerView));
    }

    /** The titles of the rows below the header, joined by ", ". */
    static String episodeTitles(Activity screen) {
        RecyclerView rows = episodeRows(screen);
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i < rows.getChildCount(); i++) {
            titles.append(i > 1 ? ", " : "").append(text(rows.getChildAt(i), R.id.podcastEpisodeTextView));
        }
        return titles.toString();
    }

    static RecyclerView openDropDown(Activity screen) {
        screen.findViewById(R.id.datePickerLinearLayout).performClick();
        // The drop-down opens in a PopupWindow, and its list is taken from the latest one the
        // shadow recorded.
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        return laidOut(popup.getContentView().findViewById(R.id.menu_recycler));
    }

    static String weekName(RecyclerView weeks, int index) {
        return ((TextView) weeks.getChildAt(index)).getText().toString();
    }

    static String unread(RecyclerView list, int index) {
        return text(list.getChildAt(index), R.id.podcastsNumUnreadTextView);
    }

    static String text(Object root, int id) {
        // Looks the id up in an Activity or a View. Any other root fails the cast.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Measures at exactly 1080 × 4000 and lays out over the same box. Before this the list has
        // no child views, and only rows that fit the height become children for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
