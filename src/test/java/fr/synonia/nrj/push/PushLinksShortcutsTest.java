/*
 * Tests of three ways into the app: a Firebase data message becoming a notification that opens the
 * app, Airship deep links routed by DeepLinkManager to a radio, a card or a web page, and the
 * launcher's dynamic and static shortcuts. Each test first reaches home through StartDriver, then
 * triggers the entry point. It follows the intent that results back into StartDriver.startToHome
 * to see which activity opens and what plays. startedByTheApp picks the app's own started activity
 * out of everything recorded, and cardOfShortcut rebuilds a static shortcut's intent from the
 * shortcuts XML resource.
 */
package fr.synonia.nrj.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;

import com.urbanairship.UAirship;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.CardActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;
import fr.synonia.nrj.models.Card;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.DeepLinkManager;
import fr.zenrevan.nostalgie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import standin.StartDriver;

/** Jobs 5-7 of issue 14: a push's notification, a push's deep link, the launcher's shortcuts. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class PushLinksShortcutsTest {

    /**
     * The application whose shadow records every activity started and notification posted during a
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The activity the app asked the system to start last (others', such as the permission screen, left aside). */
    private Intent startedByTheApp() {
        // Drains the recorded started activities and keeps the last one whose component is in this
        // app's package. It returns null if none was.
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) last = i;
        }
        return last;
    }

    @Test
    public void aDataMessageShowsANotificationThatOpensTheApp() throws Exception {
        StartDriver.startToHome(false);
        // The intent as FCM delivers a data message: action RECEIVE, the sender and message id,
        // then the payload's title, message and PushRequestId fields.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("google.message_id", "0:1")
                .putExtra("title", "Nostalgie").putExtra("message", "Les tubes de l'été").putExtra("PushRequestId", "req-7");
        // handleIntent gives the intent straight to a freshly created service, without any real
        // delivery.
        Robolectric.buildService(NRJFirebaseMessagingService.class).create().get().handleIntent(message);

        // The test reads the notification posted under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Les tubes de l'été", shadowOf(shown).getContentText());
        assertEquals(R.drawable.ic_small_notification, shown.getSmallIcon().getResId());  // notify() refuses a notification without one
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("req-7", opens.getStringExtra("PushRequestId"));
        // Opening that intent reaches MainActivity with the message text still in its extras.
        MainActivity main = (MainActivity) StartDriver.startToHome(false, opens);
        assertEquals("Les tubes de l'été", main.getIntent().getStringExtra(NRJFirebaseMessagingService.EXTRA_NOTIFICATION_MESSAGE));
    }

    @Test
    public void aSecondPushBeforeTheFirstIsOpenedOpensTheAppWithTheSecondMessage() throws Exception {
        StartDriver.startToHome(false);
        // Two messages with distinct message ids, so neither is skipped as a repeat of the other.
        for (String text : new String[] {"Premier message", "Second message"}) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("from", "1234567890").putExtra("google.message_id", "0:" + text)
                    .putExtra("title", "Nostalgie").putExtra("message", text);
            Robolectric.buildService(NRJFirebaseMessagingService.class).create().get().handleIntent(message);
        }

        // The second post replaced the first under id 0. Its PendingIntent has to carry the second
        // message's extras, not the stale ones from the first.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Second message", opens.getStringExtra(NRJFirebaseMessagingService.EXTRA_NOTIFICATION_MESSAGE));
    }

    @Test
    public void aPushLinkToARadioReopensTheHomeScreenAndPlaysThatRadio() throws Exception {
        StartDriver.startToHome(false);
        // deliverDeepLink returns true when the app's handler accepted the link.
        assertTrue(UAirship.shared().deliverDeepLink(DeepLinkManager.DEEPLINK_RADIO + "402"));

        // The link restarts the app through SplashActivity. startedByTheApp skips activities that
        // belong to other packages.
        Intent link = startedByTheApp();
        assertEquals(SplashActivity.class.getName(), link.getComponent().getClassName());
        // From the splash intent, startup ends on MainActivity with radio 402 playing.
        assertEquals(MainActivity.class, StartDriver.startToHome(false, link).getClass());
        assertEquals(402, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
    }

    @Test
    public void eachKindOfLinkGivesItsCard() throws Exception {
        StartDriver.startToHome(false);
        // The path segments humour/12/34 are rearranged into the card type. The play form adds the
        // fourth segment as episodeId.
        assertEquals("podcasts_api/humour/12/apifd_34", DeepLinkManager.INSTANCE.redirectByDeepLink("deeplink://podcast_episodes/humour/12/34").getType());
        assertEquals("podcasts_api/humour/12/apifd_34/episodeId/56",
                DeepLinkManager.INSTANCE.redirectByDeepLink("deeplink://podcast_episodes/play/humour/12/34/56").getType());
        assertEquals("one_video_77", DeepLinkManager.INSTANCE.redirectByDeepLink("deeplink://video/play/77").getType());
        // A plain https link becomes a webview card carrying the same URL.
        Card web = DeepLinkManager.INSTANCE.redirectByDeepLink("https://example.org/jeu");
        assertEquals("webview", web.getType());
        assertEquals("https://example.org/jeu", web.getUrl());
        // a radio the app doesn't have: the premium radio plays
        NRJPlayer.getInstance().play(BaseApplication.getRadioById(401));
        DeepLinkManager.INSTANCE.redirectByDeepLink(DeepLinkManager.DEEPLINK_RADIO + "999");
        assertEquals(BaseApplication.getPremium(), NRJPlayer.getInstance().getCurrentMedia());
    }

    @Test
    public void theShortcutsOpenTheirCardsAndThePlayShortcutNamesTheLastRadio() throws Exception {
        StartDriver.startToHome(false);
        // The first dynamic shortcut is "play", labelled with the name of the radio that is
        // current.
        ShortcutInfo play = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("play", play.getId());
        assertEquals(((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getName(), play.getShortLabel().toString());

        assertEquals("radios", cardOfShortcut("wall"));
        assertEquals("suggestions", cardOfShortcut("suggestion"));
        assertEquals("favoris", cardOfShortcut("favorite"));
    }

    /** The card the launcher's static shortcut opens, its intent as res/xml/shortcuts.xml declares it. */
    private String cardOfShortcut(String id) throws Exception {
        // Every shortcut tag resets the intent: a new Intent when its id matches, null otherwise.
        // Intent and extra tags of other shortcuts are therefore ignored.
        Intent shortcut = null;
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        String ns = "http://schemas.android.com/apk/res/android";
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) shortcut = id.equals(xml.getAttributeValue(ns, "shortcutId")) ? new Intent() : null;
            if (shortcut != null && xml.getName().equals("intent")) shortcut.setAction(xml.getAttributeValue(ns, "action"))
                    .setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            // Extras are read as ints, with -1 when the value is not an int.
            if (shortcut != null && xml.getName().equals("extra")) shortcut.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeIntValue(ns, "value", -1));
            // Stops once the matching shortcut has its shortcut_key extra, so later shortcuts
            // cannot overwrite the intent.
            if (shortcut != null && shortcut.hasExtra("shortcut_key")) break;
        }
        Activity shown = StartDriver.startToHome(false, shortcut);
        assertEquals(CardActivity.class, shown.getClass());
        // The card that CardActivity was opened with, carried as EXTRA_CARD.
        return ((Card) shown.getIntent().getParcelableExtra("EXTRA_CARD")).getType();
    }
}
