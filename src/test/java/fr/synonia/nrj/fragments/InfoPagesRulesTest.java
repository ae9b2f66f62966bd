/*
 * Checks the rules behind the frequencies page and the update check by driving the real app.
 * Frequency tests open pages through InfoPagesJobsTest.open after setting the location on the
 * shared BaseApplication companion. The update test polls a fresh SplashActivity for an update
 * dialog. Because the location and preprod flag are static, reset restores them after every test.
 */
package fr.synonia.nrj.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SplashActivity;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StartDriver;

/** The rules under the frequencies screen and the update check: nearest city, search filter, postponement. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class InfoPagesRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Restores the static state the tests change; -1 for both coordinates is the unknown location
     * that theTitleNamesTheNearestCityOnlyWhenTheLocationIsKnown relies on.
     */
    @After
    public void reset() {
        BaseApplication.Companion.setIsPreprod(false);
        BaseApplication.Companion.setLatitude(-1);
        BaseApplication.Companion.setLongitude(-1);
    }

    /**
     * Lists the cities of the adapter's items in display order, so assertions also check ordering.
     */
    private static List<String> cities(ListView list) {
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) cities.add(((Frequency) list.getAdapter().getItem(i)).getCity());
        return cities;
    }

    @Test
    public void theTitleNamesTheNearestCityOnlyWhenTheLocationIsKnown() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        // Unknown location: the page shows the plain "Fréquences" title.
        BaseApplication.Companion.setLatitude(-1);
        BaseApplication.Companion.setLongitude(-1);
        InfoPagesJobsTest.open(main, MenuFragment.MENU_ITEM_FREQUENCIES);
        assertEquals("Fréquences", main.getSupportActionBar().getTitle().toString());

        // Going home first makes the next open rebuild the page, so it reads the new coordinates.
        InfoPagesJobsTest.open(main, MenuFragment.MENU_ITEM_HOME);
        BaseApplication.Companion.setLatitude(43.9);    // Montauban: Toulouse is nearer than Bordeaux
        BaseApplication.Companion.setLongitude(1.35);
        InfoPagesJobsTest.open(main, MenuFragment.MENU_ITEM_FREQUENCIES);
        assertEquals("Nostalgie Toulouse 100.9", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theSearchKeepsTheCitiesHoldingTheTextWhateverItsCase() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        FrequenciesFragment screen = (FrequenciesFragment) InfoPagesJobsTest.open(main, MenuFragment.MENU_ITEM_FREQUENCIES);
        ListView list = main.findViewById(R.id.frequenciesListView);
        TextView none = main.findViewById(R.id.placeHolderTextView);

        // Matching ignores case and looks for the text anywhere in the name: "LLE" is in both
        // "Lille" and "Marseille", and in no other city.
        screen.onQueryTextChange("LLE");
        StartDriver.run(500);
        assertEquals(List.of("Lille", "Marseille"), cities(list));
        assertEquals(View.GONE, none.getVisibility());

        screen.onQueryTextChange("nantes");
        StartDriver.run(500);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Aucun résultat", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());

        // An empty query brings back all six cities in alphabetical order and hides the
        // placeholder.
        screen.onQueryTextChange("");
        StartDriver.run(500);
        assertEquals(List.of("Bordeaux", "Lille", "Lyon", "Marseille", "Paris", "Toulouse"), cities(list));
        assertEquals(View.GONE, none.getVisibility());
    }

    /**
     * Starts the splash screen and polls every 250 ms for a showing AlertDialog, returning the
     * first one found or null after millis; 8_000 means 32 polls.
     */
    private AlertDialog updateDialogWithin(long millis) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (long waited = 0; waited < millis; waited += 250) {
            StartDriver.run(250);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void aPostponedOptionalUpdateIsNotOfferedButARequiredOneIs() throws Exception {
        standin.StandInServer.start(standin.StandInServer.PORT);
        // The last date is set one day (86_400_000 ms) ahead, so an optional update counts as
        // postponed and no dialog appears within 8 s.
        SharedUtils.getInstance(app).setUpdateLastDate(System.currentTimeMillis() + 86_400_000L);
        assertEquals(null, updateDialogWithin(8_000));

        // With preprod on, the required update is shown even though the stored date still lies a
        // day ahead.
        BaseApplication.Companion.setIsPreprod(true);
        AlertDialog required = updateDialogWithin(30_000);
        assertEquals(app.getString(R.string.mandatory_update), org.robolectric.Shadows.shadowOf(required).getTitle().toString());
    }
}
