package fr.synonia.nrj.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;

import com.obleno.sdk.OblenoSDK;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.PlayingEvent;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.zenrevan.nostalgie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import standin.AudienceApi;
import standin.StartDriver;

/** Jobs 8 and 9 of issue 14: the analytics the screens and plays send, the ad parameters of the stream URLs. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class AnalyticsAdsTest {

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static boolean signalled(String key, String value) {
        return AudienceApi.SIGNALS.stream().anyMatch(signal -> value.equals(signal.get(key)));
    }

    @Test
    public void aScreenAndAPlaySendTheirHitsAndSignals() throws Exception {
        AudienceApi.SIGNALS.clear();
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        ListView menu = main.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);  // Podcasts
        NRJPlayer.getInstance().play(BaseApplication.getRadioById(401));
        // the player service's report that it plays (the playing itself is tested by the playback tests)
        BaseApplication.Companion.getEventBus().post(new PlayingEvent(PlaybackStateCompat.STATE_PLAYING));
        StartDriver.run(2000);

        // the radio's play: its audio hit (AT Internet) and the start of listening signal (audience)
        assertTrue(logged("ATInternet", "nostalgie::webradio::NOSTALGIE_ANNEES_80"));
        assertTrue(AudienceApi.SIGNALS.toString(), AudienceApi.SIGNALS.stream().anyMatch(signal ->
                "1".equals(signal.get("c_multimediaSt")) && "Nostalgie Années 80".equals(signal.get("c_multimediaWebNom"))));
        // the screen's hit and its code name
        assertTrue(logged("ATInternet", "type=screen&p=" + main.getString(R.string.NRJPagePodcasts)));
        assertTrue(signalled("c_navMenu", "Podcasts"));
        assertTrue(signalled("c_navNomSite", main.getString(R.string.adb_appname)));
    }

    @Test
    public void aRadioStreamUrlCarriesTheAppsAdParametersAndTheHomeBannerIsRegistered() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        // the audience server's segments of the start's signals are kept by now; a radio then plays
        NRJPlayer.getInstance().play(BaseApplication.getRadioById(401));
        StartDriver.run(1000);

        WebRadios radio = (WebRadios) NRJPlayer.getInstance().getCurrentMedia();
        String played = radio.getUrls().get(0).getUrl();
        Uri url = Uri.parse(played);
        assertEquals("app_nostalgie_android", url.getQueryParameter("origine"));
        assertEquals("segment:[7101],[7201]", url.getQueryParameter("awparams"));
        assertEquals("n80", url.getQueryParameter("aw_0_1st.station"));
        assertFalse(url.getQueryParameter("aw_0_req.userConsent").isEmpty());
        assertTrue(logged("OblenoSDK", "{url=" + played + "}"));
        assertTrue(OblenoSDK.instance.companionManager.views.stream().anyMatch(view -> view.get() == main.findViewById(R.id.oblenoCompanionView)));
    }
}
