/*
 * Runs the consent screens on a device in television mode, where the SDK starts activities instead
 * of adding dialog fragments. Robolectric records a started activity without launching it. Each
 * test therefore takes the intent with getNextStartedActivity, builds TVNoticeDialogActivity or
 * TVPreferencesDialogActivity from it, and idles the main looper. Choices are made by clicking
 * rows found by title and pressing save, then checked by decoding the stored IABTCF_TCString. The
 * notice and preferences windows are also scanned for untranslated text keys.
 */
package io.didomi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iabtcf.decoder.TCString;

import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(ProvidersRobolectricTestRunner.class)
public class TVConsentTest {

    @Test
    public void onATelevisionTheNoticeAndPreferencesAreTheTVScreens() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Didomi didomi = Didomi.getInstance();
        // startOnATelevision sets the UI mode and initializes the SDK; setupUI then starts the
        // notice activity instead of adding a fragment.
        AppCompatActivity activity = startOnATelevision();
        didomi.setupUI(activity);

        // Robolectric only records this intent; building the activity from it is what shows the
        // notice.
        Intent noticeIntent = shadowOf(activity).getNextStartedActivity();
        TVNoticeDialogActivity notice = Robolectric.buildActivity(TVNoticeDialogActivity.class, noticeIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment noticeFragment = notice.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CONSENT_POPUP");
        ConsentNoticeTest.assertShowsNoTextKey(noticeFragment.requireView());
        noticeFragment.requireView().findViewById(R.id.button_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TCString consent = TCString.decode(PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_TCString", null));
        // Agree on the television notice gives purposes 1, 2 and 7, as on the phone.
        assertEquals("{1, 2, 7}", consent.getPurposesConsent().toString());

        didomi.showPreferences(activity);
        // showPreferences also only records an intent; the preferences activity is built from it
        // by hand.
        Intent preferencesIntent = shadowOf(activity).getNextStartedActivity();
        TVPreferencesDialogActivity preferences = Robolectric.buildActivity(TVPreferencesDialogActivity.class, preferencesIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preferences.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.PURPOSES"));
        ConsentNoticeTest.assertShowsNoTextKey(preferences.getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void onATelevisionTurningOffOnePartnerAfterAllKeepsTheOthers() throws Exception {
        TVPreferencesDialogActivity preferences = openPreferencesOnATelevision();
        // Focusing the partners tab and then idling brings up the vendor list looked up next; no
        // click is made.
        preferences.findViewById(R.id.tab_partners).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView vendors = preferences.findViewById(R.id.vendors_recycler_view);
        // Accept all first, then turn one row off; the saved vendor consent must keep only vendor
        // 1.
        tapRow(vendors, "Tout accepter ou refuser");
        tapRow(vendors, "Mesure d'audience");
        preferences.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{1}", savedConsent().getVendorConsent().toString());
    }

    @Test
    public void onATelevisionTheAllPurposesSwitchGivesEveryPurpose() throws Exception {
        TVPreferencesDialogActivity preferences = openPreferencesOnATelevision();
        shadowOf(Looper.getMainLooper()).idle();
        // The all-purposes row alone, once saved, gives purposes 1, 2 and 7.
        tapRow(preferences.findViewById(R.id.purposes_recycler_view), "Tout accepter ou refuser");
        preferences.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{1, 2, 7}", savedConsent().getPurposesConsent().toString());
    }

    private static AppCompatActivity startOnATelevision() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Television mode is set before the SDK initializes and before the activity is built, so
        // both happen on a television.
        shadowOf((UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Didomi.getInstance().initialize(application, "api-key");
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static TVPreferencesDialogActivity openPreferencesOnATelevision() throws Exception {
        AppCompatActivity activity = startOnATelevision();
        Didomi.getInstance().showPreferences(activity);
        // Built from the intent showPreferences recorded; callers idle the looper themselves
        // before using its views.
        return Robolectric.buildActivity(TVPreferencesDialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static TCString savedConsent() {
        // Decodes the TC string the last save wrote to default shared preferences.
        return TCString.decode(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("IABTCF_TCString", null));
    }

    private static void tapRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows in both lists use purpose_item_title for their title; a row without that view
            // gives null and is skipped.
            TextView titleView = list.getChildAt(i).findViewById(R.id.purpose_item_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                // The row itself takes the click, not a switch inside it.
                list.getChildAt(i).performClick();
            }
        }
        // One idle after all clicks lets the list's changes settle before the next lookup or save.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
