package com.sollevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevel.sdk.ui.R;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.player.NRJPlayer;
import fr.synonia.nrj.services.player.NRJPlayerService;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StartDriver;

/** The navigation app (a host that can't run here) as the SDK stand-in lets a test play it. */
@RunWith(ProvidersRobolectricTestRunner.class)
public class NavigationAppTest {

    /** The navigation app installed, in the first version the SDK supports. */
    public static void installNavigationApp(Application app) {
        PackageInfo navigationApp = new PackageInfo();
        navigationApp.packageName = "com.sollevel";
        navigationApp.versionCode = 1021549;
        navigationApp.applicationInfo = new ApplicationInfo();
        navigationApp.applicationInfo.packageName = "com.sollevel";
        shadowOf(app.getPackageManager()).installPackage(navigationApp);
    }

    @Test
    public void theNavigationAppStartsTheSdkAndTheHomeScreenBarFollowsItsNavigation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installNavigationApp(app);
        StandInServer.start(StandInServer.PORT);

        // the navigation app starts the player service with the SDK's init action, then connects
        app.startService(new Intent(WazeAudioSdk.ACTION_INIT).setClassName(app, NRJPlayerService.class.getName()));
        StartDriver.startServices(app);
        StartDriver.run(1500);
        WazeAudioSdk sdk = NRJPlayer.getInstance().getWazeAudioSdk();
        assertSame(sdk, WazeSdk.instance.get());
        assertEquals("Nos radios", BaseApplication.Companion.getWazeGroups().get(0).getGroupeName());
        sdk.connectHost();

        // the app opened: its home screen shows the navigation bar
        Activity main = StartDriver.startToHome(false);
        View bar = main.findViewById(fr.zenrevan.nostalgie.R.id.wazeNavigationBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wazeNavBarGeneralLayout).getVisibility());

        // a navigation starts: the bar shows its instruction, distance, street and exit
        sdk.navigation().onNavigationStatusChanged(true);
        sdk.navigation().onInstructionUpdated(WazeSdkConstants.WazeInstructions.ROUNDABOUT_RIGHT);
        sdk.navigation().onRoundaboutExitUpdated(2);
        sdk.navigation().onInstructionDistanceUpdated("200 m", 0);
        sdk.navigation().onStreetNameChanged("Rue de Rivoli");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.findViewById(R.id.wazeNavBarGeneralLayout).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wazeNavBarNavigationLayout).getVisibility());
        assertEquals(R.drawable.big_directions_roundabout_r,
                shadowOf(((ImageView) bar.findViewById(R.id.wazeNavBarInstruction)).getDrawable()).getCreatedFromResId());
        assertEquals("2", ((TextView) bar.findViewById(R.id.wazeNavBarRoundaboutExitNumber)).getText().toString());
        assertEquals("200 m", ((TextView) bar.findViewById(R.id.wazeNavBarDistance)).getText().toString());
        assertEquals("Rue de Rivoli", ((TextView) bar.findViewById(R.id.wazeNavBarStreetName)).getText().toString());
        // with traffic on the left, the roundabout icon is its mirror
        sdk.navigation().onTrafficSideUpdated(false);
        sdk.navigation().onInstructionUpdated(WazeSdkConstants.WazeInstructions.ROUNDABOUT_RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.big_directions_roundabout_r_lhs,
                shadowOf(((ImageView) bar.findViewById(R.id.wazeNavBarInstruction)).getDrawable()).getCreatedFromResId());

        // the navigation app goes away: the bar is back to its start state
        sdk.disconnect();
        assertEquals(View.GONE, bar.findViewById(R.id.wazeNavBarNavigationLayout).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wazeNavBarGeneralLayout).getVisibility());
    }
}
