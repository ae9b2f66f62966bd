package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a start of the app, Robolectric being its Android host here (README's start
 * command): the stand-in server, the launcher intent, the main looper, each activity the app
 * starts; each screen's visible texts printed and its picture saved in target/screens.
 */
@RunWith(ProvidersRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    private static final File SCREENS = new File("target/screens");

    /** The start command's run: the screens printed and saved, logcat on the standard output. */
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        SCREENS.mkdirs();
        startToHome(true);
    }

    /**
     * Starts the app from its launcher intent, as the device does, until the home screen has
     * shown: each activity the app starts is started, the main looper runs, and the user agrees to
     * the consent notice, allows what the app asks and says "not now" to other questions. Returns
     * the activity showing the home screen.
     */
    public static Activity startToHome(boolean showScreens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return startToHome(showScreens, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The same from another intent the system starts (a notification's, a shortcut's, the push service's); returns the last activity started. */
    public static Activity startToHome(boolean showScreens, Intent intent) throws Exception {
        StandInServer.start(StandInServer.PORT);
        Application app = RuntimeEnvironment.getApplication();
        // the platform player is the host's: what the media is (three minutes, ready in half a second)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        int shown = 0;
        Activity current = null;
        String lastTexts = "";
        long homeSince = 0;
        long end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end && (homeSince == 0 || System.currentTimeMillis() - homeSince < 3_000)) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, intent).setup().get();
            }
            run(500);
            String texts = current == null ? "" : texts(current.getWindow().getDecorView());
            if (showScreens && !texts.equals(lastTexts)) {
                lastTexts = texts;
                show(current.getWindow().getDecorView(), ++shown + "-" + current.getClass().getSimpleName());
            }
            startServices(app);
            answerDialog(showScreens ? ++shown : 0);
            answerPermissions(current);
            if (homeSince == 0 && homeShown(current)) homeSince = System.currentTimeMillis();
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && !app.getPackageName().equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                System.out.println("[not the app's screen] " + intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        if (homeSince == 0) throw new AssertionError("the home screen didn't show");
        return current;
    }

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();


    /** The system's part for the services the app starts: each created once, then given each start. */
    public static void startServices(Application app) throws Exception {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null || service.get().getApplication() != app) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                SERVICES.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** The instance of a service the app started, or null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = SERVICES.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** The system's part when another screen opens full screen over this activity, as on a phone: it is paused, stopped, its state saved. */
    public static void cover(Activity activity) {
        ActivityReflector life = reflector(ActivityReflector.class, activity);
        life.performPause();
        life.performStop(true, "stop()");
        life.performSaveInstanceState(new Bundle());
    }

    /** The system's part when the screen over this activity closes: it is restarted and resumed. */
    public static void uncover(Activity activity) {
        ActivityReflector life = reflector(ActivityReflector.class, activity);
        life.performRestart(true);
        life.performResume(true, "resume()");
    }

    /** The home screen: the main activity resumed with its home fragment. */
    private static boolean homeShown(Activity activity) {
        if (!(activity instanceof FragmentActivity) || !((FragmentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return false;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.isResumed()) return true;
        }
        return false;
    }

    /**
     * What a user does on a first start: agree to the consent notice, "not now" on the others (the
     * negative button of a question, the positive one of an alert: "later" for an update).
     */
    private static void answerDialog(int number) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            if (number > 0) show(dialog.getWindow().getDecorView(), number + "-dialog");
            View agree = dialog.findViewById(io.didomi.sdk.R.id.button_agree);
            if (agree != null) {
                agree.performClick();
            } else if (dialog instanceof MaterialDialog) {
                ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE).performClick();
            } else if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            run(500);
        }
    }

    /** The user allows what the app asks. */
    private static void answerPermissions(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) return;
        answered.add(request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(500);
    }

    private static final List<Object> answered = new ArrayList<>();

    /** Runs the main looper for millis, letting the app's threads and the stand-in server answer. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("[screen " + name + "] " + texts(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
