/*
 * Drives the consent SDK through its phone screens under Robolectric, offline, and checks both
 * what it stores and what it shows. Each test starts from startApp, which initializes the SDK,
 * counts hideNotice events in closed and lets the notice appear on a plain activity. The helpers
 * find dialogs by fragment tag and click views. After each click they idle the main looper, so
 * fragment changes settle before an assertion. Stored choices are read back by decoding the
 * IABTCF_TCString preference with the IAB TCF decoder, and assertShowsNoTextKey is shared with the
 * television test.
 */
package io.didomi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iabtcf.decoder.TCString;

import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.switchlibrary.RMTristateSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent jobs on a phone, as the app drives them (initialize, setupUI, a hideNotice listener,
 * showPreferences from Settings) and as a user taps the notice and preferences screens.
 */
@RunWith(ProvidersRobolectricTestRunner.class)
public class ConsentNoticeTest {
    /**
     * Number of hideNotice events seen by the listener added in startApp; each test that closes
     * the notice expects exactly 1.
     */
    private final int[] closed = {0};
    /**
     * Replaced on each startApp call, so notice() and screen() always look at the latest activity.
     */
    private AppCompatActivity activity;
    private SharedPreferences preferences;

    @Before
    public void startApp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // offline: nothing leaves the machine (the vendor list refresh and API events wait for the network)
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The SDK writes its IABTCF_* values here, and consent() decodes them from here.
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        Didomi didomi = Didomi.getInstance();
        didomi.initialize(application, "api-key");
        didomi.addEventListener(new EventListener() {
            @Override
            public void hideNotice(HideNoticeEvent event) {
                closed[0]++;
            }
        });
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // setupUI needs an activity that has already been set up; it is what puts the notice on
        // screen.
        didomi.setupUI(activity);
        // Idling lets the notice fragment be added before a test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment notice() {
        // Null once the notice is closed; the tests use this to check that it went away.
        return activity.getSupportFragmentManager().findFragmentByTag(ConsentNoticeBottomFragment.TAG);
    }

    private View screen(String tag) {
        // A missing tag gives a NullPointerException, and a fragment with no dialog makes
        // requireDialog throw, so the screen must be showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog().getWindow().getDecorView();
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after the click runs the posted fragment changes and events, so the next screen
        // or stored value is there when asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TCString consent() {
        return TCString.decode(preferences.getString("IABTCF_TCString", null));
    }

    @Test
    public void agreeStoresEveryPurposeAndVendorAndClosesTheNotice() {
        click(notice().requireView(), R.id.button_agree);

        // Agree sets purposes 1, 2 and 7 and vendors 1 and 2, all that the configuration holds.
        assertEquals("{1, 2, 7} {1, 2}", consent().getPurposesConsent() + " " + consent().getVendorConsent());
        assertEquals(1, closed[0]);
        assertNull(notice());
    }

    @Test
    public void disagreeStoresTheRefusalAndClosesTheNotice() {
        click(notice().requireView(), R.id.button_disagree);

        assertNull(notice());
        assertEquals(1, closed[0]);
        // The notice's refusal leaves both consent sets empty.
        assertEquals("{} {}", consent().getPurposesConsent() + " " + consent().getVendorConsent());
        // the notice's refusal leaves the legitimate interest (denyAppliesToLI off)
        assertEquals("{7}", consent().getPurposesLITransparency().toString());
    }

    @Test
    public void partnersSaveEachVendorAsChosen() {
        click(notice().requireView(), R.id.button_vendors_link);
        View vendors = screen(VendorsFragment.TAG);
        assertShowsNoTextKey(vendors);
        RecyclerView list = vendors.findViewById(R.id.vendors_recycler_view);
        // The tap counts step each row's switch; after these taps, saving and agreeing must leave
        // vendor 1 as the only vendor with consent.
        tap(list, R.id.vendor_item_title, "Mesure d'audience", R.id.vendor_item_switch, 2);
        tap(list, R.id.vendor_item_title, "Régie audio", R.id.vendor_item_switch, 1);
        click(vendors, R.id.button_save);
        // Saving the vendors leads to the purposes screen, whose agree button gives every purpose
        // and closes the flow once.
        click(screen(PurposesFragment.TAG), R.id.button_agree);

        assertEquals("{1, 2, 7} {1}", consent().getPurposesConsent() + " " + consent().getVendorConsent());
        assertEquals(1, closed[0]);
    }

    @Test
    public void preferencesSaveEachPurposeAsChosenAndTheNoticeIsNotShownAgain() throws Exception {
        click(notice().requireView(), R.id.button_learn_more_link);
        View purposes = screen(PurposesFragment.TAG);
        assertShowsNoTextKey(purposes);
        RecyclerView list = purposes.findViewById(R.id.purposes_view);
        tap(list, R.id.purpose_item_title, "Stocker des informations sur un appareil", R.id.purpose_item_switch, 1);
        tap(list, R.id.purpose_item_title, "Publicités standards", R.id.purpose_item_switch, 2);
        tap(list, R.id.purpose_item_title, "Mesurer la performance des publicités", R.id.purpose_item_switch, 1);
        tap(list, R.id.purpose_item_title, "Données de géolocalisation précises", R.id.purpose_item_switch, 2);
        click(purposes, R.id.button_save);

        // Only purposes 1 and 7 end up consented, and no special feature is opted in.
        assertEquals("{1, 7} {}", consent().getPurposesConsent() + " " + consent().getSpecialFeatureOptIns());
        assertEquals(1, closed[0]);
        // A second startApp stands for a new launch: a fresh activity and setupUI with the stored
        // choice still in preferences. It also adds a second listener.
        startApp();
        assertNull(notice());
    }

    @Test
    public void settingsReopensThePreferencesWithTheStoredChoices() throws Exception {
        click(notice().requireView(), R.id.button_agree);

        Didomi.getInstance().showPreferences(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RMTristateSwitch allPurposes = screen(PurposesFragment.TAG).findViewById(R.id.switch_all_purposes);
        // STATE_RIGHT on the all-purposes switch is how this screen shows that every purpose is
        // already given.
        assertEquals(RMTristateSwitch.STATE_RIGHT, allPurposes.getState());
    }

    /** Each text shown is a text of the configuration, not a key such as "save_11a80ec3" or "OUR_PRIVACY_POLICY". */
    static void assertShowsNoTextKey(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Fails on two or more lowercase-or-digit parts joined by underscores, or the same in
            // upper case. A text with a space, mixed case or no underscore, such as OK, passes,
            // and the text itself is the failure message.
            assertFalse(text, text.matches("[a-z0-9]+(_[a-z0-9]+)+|[A-Z0-9]+(_[A-Z0-9]+)+"));
        }
        // The loop condition is false at once for a view that is not a group, so a leaf view is
        // only checked by the test above.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertShowsNoTextKey(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void tap(RecyclerView list, int titleId, String title, int switchId, int times) {
        // Only rows the RecyclerView has laid out are child views, so a row out of sight is never
        // found. A title with no row is skipped without failing, and each row with an equal title
        // is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(titleId)).getText())) {
                for (int tap = 0; tap < times; tap++) {
                    // The taps run back to back, with no idle between them.
                    row.findViewById(switchId).performClick();
                }
            }
        }
    }
}
