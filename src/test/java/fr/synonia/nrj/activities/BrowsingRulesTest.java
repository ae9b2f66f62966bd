/*
 * Tests the browsing rules under Robolectric: the wall screen's search filter, the WallAdapter
 * that repeats the premium radio, the order of the favourites kept by SharedUtils, and the
 * questionnaire form with its "later" capping. SharedUtils is one instance for the whole JVM, so
 * its state carries over from one test to the next. That is why resetCapping must run before any
 * test that needs the questionnaire to be due. Activities are built with Robolectric, and
 * StartDriver.run advances the clock so that posted or delayed work finishes before the asserts
 * read the views.
 */
package fr.synonia.nrj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.WallAdapter;
import fr.synonia.nrj.fragments.WallFragment;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.ui.form.FormGeneratorCreateView;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StartDriver;

/** The rules browsing rests on: the wall's search, the favourites' order, the questionnaire's checks and capping. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class BrowsingRulesTest {

    /** No questionnaire answered, postponed or due later (SharedUtils is the JVM's, as a process's). */
    static void resetCapping(Context context) throws Exception {
        // Takes the shared instance, the same object every other test and the app itself read, so
        // the reset reaches them all.
        SharedUtils su = SharedUtils.getInstance(context);
        // Marks the form as not answered and sets the count of "later" uses to zero, so a pick on
        // the wall asks the questionnaire again.
        su.validateForm(false);
        su.setCapping(0);
        // The preferences field is private, so reflection reaches it; the last_capping key is
        // removed outright, and commit writes it at once, before the next step of the test reads
        // it.
        Field prefs = SharedUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(su)).edit().remove("last_capping").commit();
    }

    /**
     * Builds a fresh WallActivity from an explicit intent; setup() runs it through create, start
     * and resume, so its views and its fragment exist on return.
     */
    static WallActivity wall(Activity main) {
        return Robolectric.buildActivity(WallActivity.class, new Intent(main, WallActivity.class)).setup().get();
    }

    @Test
    public void theSearchKeepsTheRadiosWhoseNameHoldsTheTextAnyCase() throws Exception {
        // The grid starts with the four radios the home screen loads; this count is the baseline
        // the empty query must restore.
        WallActivity wall = wall(BrowsingJobsTest.home());
        WallFragment fragment = (WallFragment) wall.getSupportFragmentManager().findFragmentById(R.id.container);
        GridView grid = wall.findViewById(R.id.gridview_wall);
        TextView placeholder = wall.findViewById(R.id.placeHolderTextView);
        assertEquals(4, grid.getAdapter().getCount());

        // Upper-case "ROCK" still matches "Nostalgie Rock", which shows the match ignores case and
        // looks anywhere in the name.
        fragment.onQueryTextChange("ROCK");
        // Lets the filter publish its result to the adapter before the count is read.
        StartDriver.run(300);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Nostalgie Rock", ((fr.synonia.nrj.models.WebRadios) grid.getAdapter().getItem(0)).getName());
        assertEquals(View.GONE, placeholder.getVisibility());

        // No radio name holds "zouk", so the adapter empties and the placeholder text becomes
        // visible.
        fragment.onQueryTextChange("zouk");
        StartDriver.run(300);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals("Aucun résultat", placeholder.getText().toString());

        // An empty query clears the filter and brings back all four radios.
        fragment.onQueryTextChange("");
        StartDriver.run(300);
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void theWallRepeatingThePremiumShowsEveryRadioWhenTheyFillWholeGroups() {
        // 48 radios on 4 columns: two whole groups of 24 cells, each opening on the premium radio
        ArrayList<WebRadios> radios = new ArrayList<>();
        // Ids 400 to 447 give exactly 48 radios, which on 4 columns fills the two groups of 24
        // described above.
        for (int id = 400; id < 448; id++) {
            WebRadios radio = new WebRadios();
            radio.setRadioId(id);
            radios.add(radio);
        }
        WallAdapter adapter = new WallAdapter(RuntimeEnvironment.getApplication(), "", 4, true);
        adapter.setFilterableWebRadioses(radios);

        // A set ignores the premium radio's repeated cells, so whatever getCount reports, 48
        // distinct ids prove that no radio was dropped to make room for the repeats.
        Set<Integer> shown = new HashSet<>();
        for (int position = 0; position < adapter.getCount(); position++) shown.add(adapter.getItem(position).getRadioId());
        assertEquals(48, shown.size());
    }

    @Test
    public void thePremiumRadioIsAlwaysTheFirstFavouriteAndOthersNeedALogin() throws Exception {
        MainActivity main = BrowsingJobsTest.home();
        SharedUtils su = SharedUtils.getInstance(main);
        // The list is set without "400", yet it reads back with "400" first and four entries: 3
        // given plus the premium radio.
        su.setFavorites(new ArrayList<>(Arrays.asList("403", "402", "401")));
        assertEquals("400", su.getFavorites().get(0));
        assertEquals(4, su.getFavorites().size());
        // Removing the premium radio has no effect; it stays at the head of the list.
        su.removeFavorite(BaseApplication.getRadioById(400));
        assertEquals("400", su.getFavorites().get(0));
        // logged out with an account menu: a radio's favourite doesn't change, the premium's toggles
        assertFalse(su.toggleFavorite(BaseApplication.getRadioById(402)));
        assertTrue(su.isFavorite(BaseApplication.getRadioById(402)));
        // Toggling the premium radio returns true, and it is still first afterwards.
        assertTrue(su.toggleFavorite(BaseApplication.getRadioById(400)));
        assertEquals("400", su.getFavorites().get(0));
    }

    @Test
    public void theQuestionnaireWantsEveryAnswerAndLaterPostponesItUpToTheCapping() throws Exception {
        MainActivity main = BrowsingJobsTest.home();
        resetCapping(main);
        SharedUtils su = SharedUtils.getInstance(main);
        WallActivity wall = wall(main);
        GridView grid = wall.findViewById(R.id.gridview_wall);

        // a missing answer: an alert, nothing posted, the form stays
        grid.performItemClick(grid, 1, 1);
        // A click on the second cell opens the questionnaire, because resetCapping left it due;
        // only the email field is filled before validating.
        FormActivity form = BrowsingJobsTest.open(wall, FormActivity.class);
        ((android.widget.EditText) form.findViewById(R.id.formContainer).findViewWithTag("email")).setText("lea@example.com");
        form.findViewById(R.id.formValidateButton).performClick();
        StartDriver.run(500);
        // The missing answers raise a MaterialDialog alert, and the form neither finishes nor
        // records itself as validated.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(form.isFinishing());
        assertFalse(su.hasValidateForm());

        // later: counted, postponed for 30 minutes, and the radio is still returned
        long before = System.currentTimeMillis();
        form.findViewById(R.id.formLaterButton).performClick();
        assertEquals(FormActivity.RESULT_LATER, shadowOf(form).getResultCode());
        assertEquals(1, su.getCapping());
        // The delay is the stored postpone date minus the time read before the click, so it must
        // lie between 1,800,000 ms and 1,860,000 ms; the extra minute absorbs the time the test
        // itself takes.
        long delay = su.getLastCapping().getTime() - before;
        assertTrue(delay >= 30 * 60_000L && delay < 31 * 60_000L);
        BrowsingJobsTest.back(wall, form);
        // Although the user chose "later", the wall still finishes with RESULT_OK and hands back
        // the radio.
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());

        // while postponed, a pick returns the radio without the questionnaire
        wall = wall(main);
        grid = wall.findViewById(R.id.gridview_wall);
        // With the postpone date still in the future, the pick finishes the wall at once and no
        // form is opened.
        grid.performItemClick(grid, 1, 1);
        assertTrue(wall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());

        // once due again with "later" used up to the capping, only validate or close are offered;
        // closing keeps the wall open with nothing chosen
        resetCapping(main);
        // Setting the capping to the form's cappingNoThanks value means "later" has been used up,
        // so only validate and close remain.
        su.setCapping(BaseApplication.Companion.getForm().getCappingNoThanks());
        wall = wall(main);
        grid = wall.findViewById(R.id.gridview_wall);
        grid.performItemClick(grid, 1, 1);
        form = BrowsingJobsTest.open(wall, FormActivity.class);
        assertEquals(View.GONE, form.findViewById(R.id.formLaterButton).getVisibility());
        form.findViewById(R.id.formCloseButton).performClick();
        BrowsingJobsTest.back(wall, form);
        // Closing the form leaves the wall open, so no radio is returned.
        assertFalse(wall.isFinishing());
    }

    @Test
    public void aStyleCheckedThenUncheckedLeavesTheAnswerToTheStylesCheckedAfter() throws Exception {
        MainActivity main = BrowsingJobsTest.home();
        resetCapping(main);
        WallActivity wall = wall(main);
        GridView grid = wall.findViewById(R.id.gridview_wall);
        grid.performItemClick(grid, 1, 1);
        FormActivity form = BrowsingJobsTest.open(wall, FormActivity.class);
        View fields = form.findViewById(R.id.formContainer);
        ArrayList<View> rock = new ArrayList<>(), slows = new ArrayList<>();
        // The checkboxes are found by their label text; get(0) takes the first match for each
        // label.
        fields.findViewsWithText(rock, "Rock", View.FIND_VIEWS_WITH_TEXT);
        fields.findViewsWithText(slows, "Slows", View.FIND_VIEWS_WITH_TEXT);
        ((CheckBox) rock.get(0)).setChecked(true);
        ((CheckBox) rock.get(0)).setChecked(false);
        ((CheckBox) slows.get(0)).setChecked(true);

        // the answer the form posts holds Slows' id (2) alone
        Field generator = FormActivity.class.getDeclaredField("formGenerator");
        // formGenerator is private; reflection reads the values the form would post, and after the
        // uncheck only Slows remains in "styles".
        generator.setAccessible(true);
        assertEquals("2", ((FormGeneratorCreateView) generator.get(form)).getValues().get("styles"));
    }
}
