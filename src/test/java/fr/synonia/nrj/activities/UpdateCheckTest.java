/*
 * Starts SplashActivity against the local server that StandInServer serves and waits for the
 * update check's AlertDialog. With preprod off, the dialog carries the optional-update title, and
 * the postpone date is stored about seven days ahead. With preprod on, it carries the mandatory
 * title, and its negative button starts an ACTION_VIEW intent whose data names the app's package.
 * The @After method turns preprod off again, because that flag lives on the application's
 * companion object and would otherwise carry into the next test.
 */
package fr.synonia.nrj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.synonia.nrj.utils.SharedUtils;
import fr.zenrevan.nostalgie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StartDriver;

/** The update check of the start, against the stand-in's version documents (prod: 7.1.0 is out; preprod: 7.1.0 is required). */
@RunWith(ProvidersRobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Polls up to 120 rounds of 250 ms, 30 seconds of run time, before failing with "no update
     * dialog".
     */
    private AlertDialog updateDialog() throws Exception {
        StandInServer.start(StandInServer.PORT);
        // nothing postponed yet (SharedUtils is a singleton of the JVM, as of a process)
        SharedUtils.getInstance(RuntimeEnvironment.getApplication()).setUpdateLastDate(-1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 120; i++) {
            StartDriver.run(250);
            // Every shown dialog is checked, and isShowing skips ones already dismissed, so the
            // first live AlertDialog is returned.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no update dialog");
    }

    @Test
    public void aNewerVersionIsOfferedAndPostponedForSevenDays() throws Exception {
        AlertDialog dialog = updateDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.optional_update), shadowOf(dialog).getTitle().toString());
        // The stored date minus now must fall in (518,400,000, 604,800,000] ms, that is, more than
        // six and at most seven days; the upper bound holds because the date was stored before now
        // was read.
        long week = SharedUtils.getInstance(RuntimeEnvironment.getApplication()).getUpdateLastDate() - System.currentTimeMillis();
        assertTrue(week > 6 * 86_400_000L && week <= 7 * 86_400_000L);
    }

    @After
    public void prod() {
        BaseApplication.Companion.setIsPreprod(false);
    }

    @Test
    public void aRequiredVersionOpensTheStoreAndLeaves() throws Exception {
        BaseApplication.Companion.setIsPreprod(true);
        AlertDialog dialog = updateDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mandatory_update), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives the click's handler time to start the store activity before it is read.
        StartDriver.run(100);
        // Takes the next intent the application started, which must be the ACTION_VIEW to the
        // app's store page.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("fr.zenrevan.nostalgie"));
    }
}
