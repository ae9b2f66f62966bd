/*
 * Checks the rules behind the videos and the live event: when the live shows in the drawer, how a
 * refresh moves between the banner, the live screen and home, and the order of pre-roll, video and
 * post-roll in the full-screen player. The live's dates are placed around now with the live helper
 * shared with VideoJobsTest, and each case is read back from the drawer, the banner or the open
 * screen. For the player, ShadowMediaPlayer is given a three-minute media with a short
 * preparation, or an error a second in, and a state listener records what the player went through.
 * Ad breaks are ended through the same bridge helper, or left to fail so that the ad view's
 * timeout ends them.
 */
package fr.synonia.nrj.fragments;

import static fr.synonia.nrj.fragments.VideoJobsTest.HOUR;
import static fr.synonia.nrj.fragments.VideoJobsTest.adBreakEnds;
import static fr.synonia.nrj.fragments.VideoJobsTest.find;
import static fr.synonia.nrj.fragments.VideoJobsTest.live;
import static fr.synonia.nrj.fragments.VideoJobsTest.toTheEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbedex.arnage.webview.WebViewBridge;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.NRJVideoActivity;
import fr.synonia.nrj.models.Dmp;
import fr.synonia.nrj.models.MenuItem;
import fr.synonia.nrj.models.Video;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.zenrevan.nostalgie.R;
import fr.zenrevan.videoplayerwithsticky.VideoPlayerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;
import standin.StartDriver;

/** The rules the videos and the live event rest on: the live window, the order of ad breaks and content. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class VideoRulesTest {

    @Test
    public void theLiveWindowComesFromTheDates() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        ListView menu = main.findViewById(R.id.menuListView);
        MenuFragment drawer = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // the drawer names the live from its promo start to its end, not before, not after
        long[][] windows = {{HOUR, 2 * HOUR, 3 * HOUR}, {-HOUR, HOUR, 2 * HOUR}, {-2 * HOUR, -HOUR, HOUR}, {-3 * HOUR, -2 * HOUR, -HOUR}};
        List<Boolean> named = new ArrayList<>();
        for (long[] dates : windows) {
            BaseApplication.Companion.setLiveVideo(live(dates[0], dates[1], dates[2]));
            // The drawer rebuilds its items from the live set just before, and the loop below
            // looks for the live item among them.
            drawer.refreshMenuItems();
            boolean live = false;
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                live |= MenuFragment.MENU_ITEM_LIVE.equals(((MenuItem) menu.getAdapter().getItem(i)).getId());
            }
            named.add(live);
        }
        // The item shows from the promo start to the end: false before the promo, true during the
        // promo and during the live, false after.
        assertEquals(Arrays.asList(false, true, true, false), named);

        // in the promo window a refresh brings the banner, which leads to the live screen
        BaseApplication.Companion.setLiveVideo(live(-HOUR, HOUR, 2 * HOUR));
        BaseApplication.Companion.getEventBus().post(new LiveRefreshEvent());
        StartDriver.run(300);
        assertEquals("Ce soir : le concert des légendes en direct !", ((TextView) main.findViewById(R.id.liveMarquee)).getText().toString());
        main.findViewById(R.id.constraintLiveLayout).performClick();
        StartDriver.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LiveFragment);
        // once the live has ended, a refresh leaves its screen for the first one
        BaseApplication.Companion.setLiveVideo(live(-3 * HOUR, -2 * HOUR, -HOUR));
        BaseApplication.Companion.getEventBus().post(new LiveRefreshEvent());
        StartDriver.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void aVideoPlaysBetweenItsPrerollAndItsPostrollAndAFailedAdLetsItPlay() throws Exception {
        StandInServer.start(StandInServer.PORT);
        // Every media lasts 180,000 ms and takes 500 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        List<String> heard = new ArrayList<>();
        // Keeps only PLAY and END, and not one that repeats the last entry, so the list shows the
        // order of states between the markers the test adds.
        VideoPlayerManager.Companion.getInstance().addStateListener(data -> {
            String state = data.getState().name();
            if ((state.equals("PLAY") || state.equals("END")) && !state.equals(heard.isEmpty() ? null : heard.get(heard.size() - 1))) heard.add(state);
        });
        // a grid video: pre-roll, the video, post-roll
        NRJVideoActivity video = Robolectric.buildActivity(NRJVideoActivity.class, fullScreen(502, false)).setup().get();
        StartDriver.run(500);
        View ads = video.findViewById(R.id.videoAdsLayout);
        heard.add("pre-roll");
        adBreakEnds(ads, "1001");
        toTheEnd();
        heard.add("post-roll");
        adBreakEnds(ads, "1002");
        // The player plays only after the pre-roll and ends before the post-roll.
        assertEquals(Arrays.asList("pre-roll", "PLAY", "END", "post-roll"), heard);
        assertTrue(video.isFinishing());

        // the header's video going on full screen: it had its pre-roll inline, so none here
        heard.clear();
        video = Robolectric.buildActivity(NRJVideoActivity.class, fullScreen(501, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("PLAY"), heard);
        assertEquals(View.GONE, video.findViewById(R.id.videoAdsLayout).getVisibility());

        // an ad that fails ends its break as one that ran would
        video = Robolectric.buildActivity(NRJVideoActivity.class, fullScreen(503, false)).setup().get();
        StartDriver.run(500);
        ads = video.findViewById(R.id.videoAdsLayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        WebViewBridge page = (WebViewBridge) shadowOf(find(ads, WebView.class)).getJavascriptInterface("NativeInterface");
        page.exec("State", "init", "", "[]");
        // The error is sent as a JSON array holding its message, the way the page passes
        // arguments.
        page.exec("Ad", "AdError", "", "[\"no ad\"]");
        // the page is no longer heard; the ad view's dispose timeout (5 s) ends the break
        StartDriver.run(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(VideoPlayerManager.Companion.getInstance().getExoPlayer().getPlayWhenReady());
    }

    @Test
    public void aVideoThatBrokeOffPlaysWhenOpenedAgain() throws Exception {
        StandInServer.start(StandInServer.PORT);
        // the first reading of the video breaks off a second into it
        boolean[] breaksOff = {true};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(180_000, 500);
            if (breaksOff[0]) info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        });
        List<String> heard = new ArrayList<>();
        // Records every state, so the last one shows how the first reading ended.
        VideoPlayerManager.Companion.getInstance().addStateListener(data -> heard.add(data.getState().name()));
        NRJVideoActivity video = Robolectric.buildActivity(NRJVideoActivity.class, fullScreen(504, false)).setup().get();
        StartDriver.run(500);
        adBreakEnds(video.findViewById(R.id.videoAdsLayout), "1001");
        // Two seconds of play is past the error at one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("ERROR", heard.get(heard.size() - 1));

        // the user goes back and opens the same video again: after its pre-roll it plays
        video.onBackPressed();
        breaksOff[0] = false;
        heard.clear();
        video = Robolectric.buildActivity(NRJVideoActivity.class, fullScreen(504, false)).setup().get();
        StartDriver.run(500);
        adBreakEnds(video.findViewById(R.id.videoAdsLayout), "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(heard.toString(), heard.contains("PLAY"));
    }

    /**
     * Builds the intent for the full-screen player on the video with this id on the local server;
     * header marks a video coming from the list's header, which then has no pre-roll.
     */
    private static Intent fullScreen(int id, boolean header) {
        String url = "http://127.0.0.1:8947/media/video/" + id + ".mp4";
        Video video = new Video(id, 10, "Vidéo " + id, "", 0, "Clip", "", url, "", new Dmp("nostalgie", "video"));
        return NRJVideoActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), url, video).putExtra(NRJVideoActivity.EXTRA_IS_HEADER, header);
    }
}
