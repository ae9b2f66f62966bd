/*
 * Drives the app from the launcher to MainActivity through StartDriver.startToHome, then checks
 * that the home screen shows radio 400 playing, its claim and the title of the song the player
 * reports. A second test clicks every drawer entry and checks which fragment lands in
 * R.id.container. It then turns off three AppInfos menu flags and calls refreshMenuItems, which
 * rebuilds the drawer from those flags: 10 entries become 7.
 */
package fr.synonia.nrj.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.fragments.AlarmFragment;
import fr.synonia.nrj.fragments.ApplicationsFragment;
import fr.synonia.nrj.fragments.EditorialFragment;
import fr.synonia.nrj.fragments.FrequenciesFragment;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.fragments.LiveFragment;
import fr.synonia.nrj.fragments.MenuFragment;
import fr.synonia.nrj.fragments.MixtapesFragment;
import fr.synonia.nrj.fragments.PodcastsFragment;
import fr.synonia.nrj.fragments.SettingsFragment;
import fr.synonia.nrj.fragments.VideoFragment;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;
import fr.zenrevan.nostalgie.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StartDriver;

@RunWith(ProvidersRobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherLeadsToTheHomeScreenWithThePremiumRadioAndItsSong() throws Exception {
        Activity home = StartDriver.startToHome(false);

        assertEquals(MainActivity.class, home.getClass());
        // the premium radio of the stand-in's setup plays, its claim and song now playing shown
        assertEquals(400, ((WebRadios) NRJPlayer.getInstance().getCurrentMedia()).getRadioId());
        assertEquals("Les plus grands tubes", ((TextView) home.findViewById(R.id.claim)).getText().toString());
        String title = ((TextView) home.findViewById(R.id.title)).getText().toString();
        assertFalse(title.isEmpty());
        // The title is read from the player's current metadata rather than fixed, so it must be
        // non-empty and equal to what the player reports.
        assertEquals(NRJPlayer.getInstance().getCurrentMetaData().getTitle(), title);
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTheAppInfosFlagsChooseTheItems() throws Exception {
        MainActivity main = (MainActivity) StartDriver.startToHome(false);
        ListView menu = main.findViewById(R.id.menuListView);
        // the stand-in's layout turns every menu on but marketing; the live event is on air
        List<Class<? extends Fragment>> screens = Arrays.asList(HomeFragment.class, LiveFragment.class, PodcastsFragment.class,
                VideoFragment.class, MixtapesFragment.class, EditorialFragment.class, AlarmFragment.class,
                FrequenciesFragment.class, ApplicationsFragment.class, SettingsFragment.class);
        // The adapter must hold exactly the ten listed screens, in the list's order, since each
        // index is clicked and matched against it.
        assertEquals(screens.size(), menu.getAdapter().getCount());
        // Going backwards makes the first click land on the last screen, and the loop ends on
        // index 0, HomeFragment.
        for (int i = screens.size() - 1; i >= 0; i--) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // Idling the main looper commits the fragment transaction the click posted, so
            // findFragmentById returns the new screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens.get(i), main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }

        // The infos object is application-wide state, so these flag changes stay in effect after
        // this test.
        AppInfos infos = BaseApplication.Companion.getInfos();
        infos.setPodcastsMenu(false);
        infos.setVideosMenu(false);
        infos.setFrequenciesMenu(false);
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).refreshMenuItems();
        // Three flags turned off remove three entries: 10 minus 3 leaves 7.
        assertEquals(screens.size() - 3, menu.getAdapter().getCount());
    }
}
