/*
 * Robolectric tests for the podcast screens' rules: grouping episodes into week menus, toggling
 * read marks with a long press and recounting them, adding statistics and consent parameters to an
 * episode URL, and holding back restricted episodes until login. Each test reaches the home screen
 * through the helpers imported from PodcastsJobsTest, opens an episodes screen (often through
 * openEpisodes), drives its views and then reads SharedUtils or NRJPlayer state. These are
 * process-wide singletons, so a test sets its login state, restriction flag and questionnaire flag
 * before opening the screen that reads them. The helpers episode and ids build the episode lists
 * for the week test and reduce them to ids for comparison.
 */
package fr.synonia.nrj.podcasts;

import static fr.synonia.nrj.podcasts.PodcastsJobsTest.episodeRows;
import static fr.synonia.nrj.podcasts.PodcastsJobsTest.laidOut;
import static fr.synonia.nrj.podcasts.PodcastsJobsTest.openPodcasts;
import static fr.synonia.nrj.podcasts.PodcastsJobsTest.unread;
import static fr.synonia.nrj.podcasts.PodcastsJobsTest.startToHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.auth.network.model.APIUser;
import fr.synonia.auth.setting.AuthSharedPref;
import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.PodcastEpisodesListActivity;
import fr.synonia.nrj.fragments.PodcastEpisodesListFragment;
import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastDate;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SettingsUtils;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StartDriver;

/** The rules the podcast jobs rest on: weeks, read marks, the episode URL, the login gate and the questionnaire. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class PodcastsRulesTest {

    @Test
    public void episodesAreGroupedByWeekAndTheChosenWeekIsListedWhenTheProgrammeFilters() throws Exception {
        MainActivity main = startToHome();
        PodcastEpisodesListActivity screen = openEpisodes(main, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        // Exactly seven days back always falls in the previous Monday-based week, whatever today's
        // weekday is, so these episodes land under "Semaine précédente".
        String weekAgo = format.format(new Date(System.currentTimeMillis() - 7 * 24 * 3600_000L));
        Podcast podcast = new Podcast();
        // Episode 1 is this week, episodes 2 and 4 are last week at different hours, episode 3 has
        // an unparsable date and episode 5 is in June 2001. The ids are mixed so the grouping
        // cannot rely on input order.
        podcast.setEpisodes(new ArrayList<>(Arrays.asList(episode(1, today + "T10:00:00"), episode(2, weekAgo + "T18:00:00"),
                episode(3, "not a date"), episode(4, weekAgo + "T06:00:00"), episode(5, "2001-06-13T10:00:00"))));
        // With the filter on, generatePodcastMenu keeps only the selected week's episodes, as the
        // episode-list checks below show.
        screen.setFilter(true);

        // An empty title means no week is asked for, so the first dated week, this one, is
        // selected.
        PodcastEpisodesListActivity.SelectedPodcasts weeks = screen.generatePodcastMenu(podcast, "");
        // a week a title, the first dated one chosen; an unreadable date has none; the Monday of an older week, with its year
        String old = "Semaine du 11 " + new DateFormatSymbols().getMonths()[5] + " 2001";
        List<PodcastDate> menu = weeks.getMenuTitles();
        assertEquals(Arrays.asList("Cette semaine", "Semaine précédente", old), menu.stream().map(PodcastDate::getTitle).collect(Collectors.toList()));
        assertEquals(Arrays.asList(true, false, false), menu.stream().map(PodcastDate::getSelected).collect(Collectors.toList()));
        // weeksOld counts whole weeks back from now: 0 for this week and 1 for last week.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(menu.get(0).getWeeksOld(), menu.get(1).getWeeksOld()));
        // The older week's key is its Monday as yyyyMMdd, not the episode's own day.
        assertEquals("20010611", menu.get(2).getDate());
        assertEquals(Arrays.asList(1), ids(weeks.getEpisodes()));
        // Passing a menu title selects that week. Episodes 2 and 4 come back in their input order,
        // not by hour.
        assertEquals(Arrays.asList(2, 4), ids(screen.generatePodcastMenu(podcast, "Semaine précédente").getEpisodes()));
        // Runs the pending work so the screen's list and date picker reflect the menu just
        // generated.
        StartDriver.run(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.datePickerLinearLayout).getVisibility());
        // The adapter holds one row besides the episodes, hence the minus one. The two rows are
        // last week's episodes, the menu most recently generated.
        assertEquals(2, episodeRows(screen).getAdapter().getItemCount() - 1);

        // a programme that doesn't filter lists every episode, dated or not, with no picker
        screen.setFilter(false);
        // Without the filter, all five episodes are listed, the undated one too, and the picker is
        // hidden.
        screen.generatePodcastMenu(podcast, "");
        StartDriver.run(300);
        assertEquals(View.GONE, screen.findViewById(R.id.datePickerLinearLayout).getVisibility());
        assertEquals(5, episodeRows(screen).getAdapter().getItemCount() - 1);
        // the list's section headers: the day, with the year when it isn't this one
        PodcastEpisodesListFragment list = (PodcastEpisodesListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.podcastEpisodeListContainer);
        // Weekday index 4 is Wednesday. The header upper-cases the weekday and the month and
        // appends 2001 because it is not the current year.
        assertEquals("Podcasts du " + new DateFormatSymbols().getWeekdays()[4].toUpperCase() + " 13 "
                + new DateFormatSymbols().getMonths()[5].toUpperCase() + " 2001", list.generatePodcastItemTitle("2001-06-13T10:00:00"));
    }

    @Test
    public void aLongPressTogglesTheReadMarkAndTheListAndTheProgrammeCountTheReadEpisodes() throws Exception {
        MainActivity main = startToHome();
        SharedUtils shared = SharedUtils.getInstance(main);
        RecyclerView list = openPodcasts(main);
        // The click starts the episodes screen for a result. The next line builds that screen from
        // the intent it started.
        list.getChildAt(3).performClick(); // "Slow Time", 3 episodes
        PodcastEpisodesListActivity screen = Robolectric.buildActivity(PodcastEpisodesListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        StartDriver.run(1000);
        // Each long press marks a row's episode as read, so two presses leave programme 12 with a
        // count of 2.
        episodeRows(screen).getChildAt(1).performLongClick();
        episodeRows(screen).getChildAt(3).performLongClick();
        assertEquals(2, (int) shared.getPodcastReadedNumber(12));
        // A read row is dimmed to 0.6 alpha.
        assertEquals(0.6f, episodeRows(screen).getChildAt(1).getAlpha(), 0.001);
        // A second long press on the same row removes its mark. The count drops to 1, the row
        // returns to full alpha, and one read mark remains stored.
        episodeRows(screen).getChildAt(1).performLongClick();
        assertEquals(1, (int) shared.getPodcastReadedNumber(12));
        assertEquals(1f, episodeRows(screen).getChildAt(1).getAlpha(), 0.001);
        assertEquals(1, shared.getReadPodcasts().size());

        // back to the programmes: the counts follow, the featured programme's too
        shared.setReadPodcastNumberByValue(40, 1);
        screen.finish();
        // Pauses the main activity, then resumes it through Activity's performResume(boolean,
        // String) by reflection, so its resume-time refresh of the counts runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        StartDriver.run(300);
        // Row 3 shows 3 episodes minus 1 read, that is "2". Row 0 reflects the count stored for
        // programme 40.
        assertEquals("2", unread(laidOut(list), 3));
        assertEquals("3", unread(laidOut(list), 0));

        // a stored count that went wrong is counted again from the marks when the programme opens
        shared.setReadPodcastNumberByValue(12, 5);
        openEpisodes(main, 12);
        assertEquals(1, (int) shared.getPodcastReadedNumber(12));
    }

    @Test
    public void theEpisodeUrlGetsTheStatisticsParametersItLacksAndTheConsent() {
        // An empty consent string adds no userConsent parameter. The missing parameters odstat1 to
        // odstat4 and origine are appended in that fixed order.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IABTCF_TCString", "").commit();
        assertEquals("http://h/e.mp3?odstat1=intern&odstat2=application&odstat3=app_nostafr&odstat4=android_7.0.1&origine=app_nostalgie_android",
                SettingsUtils.addStatToPodcastUrl("http://h/e.mp3"));
        // what the URL has already is kept
        assertEquals("http://h/e.mp3?odstat1=rss&origine=web&odstat2=application&odstat3=app_nostafr&odstat4=android_7.0.1",
                SettingsUtils.addStatToPodcastUrl("http://h/e.mp3?odstat1=rss&origine=web"));
        // A non-empty consent string is appended last, as aw_0_req.userConsent=<value>.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IABTCF_TCString", "CP1").commit();
        assertTrue(SettingsUtils.addStatToPodcastUrl("http://h/e.mp3").endsWith("&aw_0_req.userConsent=CP1"));
        // A userConsent already present in the URL is kept as it is and not added twice. The other
        // parameters follow it with "&".
        assertEquals("http://h/e.mp3?aw_0_req.userConsent=X&odstat1=intern&odstat2=application&odstat3=app_nostafr&odstat4=android_7.0.1"
                + "&origine=app_nostalgie_android", SettingsUtils.addStatToPodcastUrl("http://h/e.mp3?aw_0_req.userConsent=X"));
        // A null URL gives an empty string, not an exception.
        assertEquals("", SettingsUtils.addStatToPodcastUrl(null));
    }

    @Test
    public void restrictedPodcastsPlayOnlyOnceLoggedInAndAValidatedQuestionnaireIsNotAskedAgain() throws Exception {
        MainActivity main = startToHome();
        new AuthSharedPref(main).signOut();
        // Restricts podcasts with no user stored, so playing an episode must first pass through
        // login.
        BaseApplication.getInfos().setPodcastRestricted(true);
        // Marks the questionnaire as validated, which is why no questionnaire screen is expected
        // after login.
        SharedUtils.getInstance(main).validateForm(true);
        PodcastEpisodesListActivity screen = openEpisodes(main, 12);
        NRJPlayer.getInstance().stop();
        // Records the player's current media to show that the click while logged out plays
        // nothing.
        Object before = NRJPlayer.getInstance().getCurrentMedia();

        // While logged out, the click opens the login activity and leaves the player unchanged.
        episodeRows(screen).getChildAt(1).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals("fr.synonia.auth.ui.api.NRJAuthActivity", login.getComponent().getClassName());
        assertEquals(before, NRJPlayer.getInstance().getCurrentMedia());

        new AuthSharedPref(main).setUser(new Gson().fromJson("{\"id\":7,\"email\":\"lea@example.com\",\"api_token\":\"t7\"}", APIUser.class));
        // Reporting a successful login plays the episode that was clicked, id 1201.
        NRJAuth.INSTANCE.setSuccessLogin();
        assertEquals(1201, ((PodcastEpisode) NRJPlayer.getInstance().getCurrentMedia()).getId());
        assertNull(shadowOf(screen).getNextStartedActivity()); // no questionnaire
        // Leaves the session signed out for whatever runs next in this process.
        new AuthSharedPref(main).signOut();
    }

    /** The episodes of a stand-in programme, as the podcast list opens them. */
    static PodcastEpisodesListActivity openEpisodes(MainActivity main, int id) throws Exception {
        // Builds a podcast from only its link, the base URL plus api/fr/4/episodes_<id>.json. It
        // is passed as PODCAST_EXTRA, as the podcast list passes it, and the screen then runs for
        // 1000 ms so it can load the episodes.
        Podcast podcast = new Podcast();
        podcast.setLink(main.getString(R.string.mts_podcast_base_url) + "api/fr/4/episodes_" + id + ".json");
        PodcastEpisodesListActivity screen = Robolectric.buildActivity(PodcastEpisodesListActivity.class,
                new Intent(main, PodcastEpisodesListActivity.class).putExtra("PODCAST_EXTRA", podcast)).setup().get();
        StartDriver.run(1000);
        return screen;
    }

    static PodcastEpisode episode(int id, String date) {
        PodcastEpisode episode = new PodcastEpisode();
        episode.setId(id);
        episode.setTitle("e" + id);
        episode.setUrl("http://h/" + id + ".mp3");
        episode.setPublicationDate(date);
        episode.setThumbnail(null);
        return episode;
    }

    /**
     * Reduces episodes to their ids, in list order, so grouping results compare as plain lists.
     */
    static List<Integer> ids(List<PodcastEpisode> episodes) {
        return episodes.stream().map(PodcastEpisode::getId).collect(Collectors.toList());
    }
}
