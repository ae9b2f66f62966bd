/*
 * Shared set-up and helpers for the account module's Robolectric tests. Before each test it starts
 * the local account server, gives NRJAuth a tracker and a login listener, builds a host activity,
 * and creates an API client pointed at the module's own base URL. Tests seed accounts through that
 * client, open the module's screens from the host, and drive them with the type, click and await
 * helpers. Those helpers pump the paused main looper because the API answers on other threads.
 * loginResults and loginEvents record what the callback and listener received, in order.
 */
package fr.synonia.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.atinternet.tracker.Tracker;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.auth.network.ServiceBuilder;
import fr.synonia.auth.network.api.AccountApi;
import fr.synonia.auth.network.model.APIParamCreateUser;
import fr.synonia.auth.network.model.APIParamUser;
import fr.synonia.auth.network.model.APIUser;
import fr.synonia.auth.network.model.APIUserInfo;
import fr.synonia.auth.setting.AuthSharedPref;
import fr.synonia.auth.ui.api.NRJAuthActivity;
import fr.synonia.auth.utils.NrjAuthLoginListener;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/**
 * The account module as the app sets it up (site 4, the stand-in server on this machine), a host
 * activity to open its screens from, and what a user does on them.
 */
@RunWith(ProvidersRobolectricTestRunner.class)
public abstract class AuthTestBase {

    /**
     * createAccount gives this password to every account it makes, so tests can log in with it.
     */
    protected static final String PASSWORD = "motdepasse";
    /**
     * A profile with all its fields filled, passed to createAccount when a test needs a filled-in
     * account.
     */
    protected static final APIUserInfo COMPLETE = new APIUserInfo("Jeanne", "Moreau", "23/01/1980", "5 quai Voltaire",
            "69002", "Lyon", "0611223344", 2, "France");

    /**
     * Set afresh before each test by setUpModule.
     */
    protected Application app;
    protected AppCompatActivity host;
    protected AccountApi api;
    /** What the login callback heard, and the login listener's events. */
    protected final List<Boolean> loginResults = new ArrayList<>();
    protected final List<String> loginEvents = new ArrayList<>();

    @Before
    public void setUpModule() throws Exception {
        // The server has to be listening before the module or the API client send any request.
        StandInServer.start(StandInServer.PORT);
        app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> configuration = new HashMap<>();
        configuration.put("site", "600000");
        NRJAuth.INSTANCE.setTracker(new Tracker(app, configuration), false, "nostalgie", null);
        // Records each log-in and log-out as it happens, so tests can check which fired and in
        // what order.
        NRJAuth.INSTANCE.setLoginListener(new NrjAuthLoginListener() {
            @Override public void onLogIn() { loginEvents.add("in"); }
            @Override public void onLogOut() { loginEvents.add("out"); }
        });
        // A plain activity taken through its set-up lifecycle, so the module can start its screens
        // from it.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Uses the module's own base URL, so accounts seeded here live on the same server the
        // screens talk to.
        api = ServiceBuilder.Companion.build(AccountApi.class, NRJAuth.INSTANCE.getBaseUrl(), new OkHttpClient());
    }

    /** An account of site 4 made through the account API, its infos filled when given. */
    protected APIUser createAccount(String email, APIUserInfo info) throws Exception {
        // Synchronous: execute blocks until the server replies. Site 4 and version "1.1" go with
        // every API call in these tests.
        APIUser user = api.createUser(4, new APIParamCreateUser("app", "radio", new APIParamUser(email, PASSWORD)), "1.1")
                .execute().body();
        // This reply is ignored. The getUser that follows shows whatever the server stored.
        if (info != null) api.updateUserInfo(4, info, user.getApiToken(), "1.1").execute();
        // Reads the user back, so the returned object carries the token and the server's view
        // after the update.
        return api.getUser(4, user.getApiToken(), "1.1").execute().body();
    }

    protected void logIn(APIUser user) {
        // Logs in by writing the user straight into the module's stored preferences, skipping the
        // screens and the login listener.
        new AuthSharedPref(app).setUser(user);
    }

    protected AppCompatActivity openLogin() {
        // The callback is a Kotlin function type, so the lambda has to return Unit.
        NRJAuth.INSTANCE.login(host, logged -> {
            loginResults.add(logged);
            return Unit.INSTANCE;
        });
        // login only asks the host to start an activity. Under Robolectric that activity has to be
        // built by hand.
        return startedActivity();
    }

    /** Opens the login screens and checks this email, until the screen it leads to shows the view. */
    protected AppCompatActivity checkEmail(String email, int shownId) {
        AppCompatActivity login = openLogin();
        type(login, R.id.editLoginUsername, email);
        click(login, R.id.btnLoginContinue);
        // The email check goes through the server, so the next screen is waited for rather than
        // assumed.
        awaitView(login, shownId);
        return login;
    }

    /** The module's activity the host just asked for, started. */
    protected AppCompatActivity startedActivity() {
        // Pops the intent the host last queued, so each call consumes one start request.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(NRJAuthActivity.class, intent).setup().get();
    }

    /** Runs the main looper until done holds (the account calls answer on other threads). */
    protected static void await(BooleanSupplier done) {
        // A ten-second limit. Past it, the assert fails the test with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 10_000;
        // Advances the paused main looper by 20 ms and runs the tasks due by then, before the
        // first check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A real sleep gives the background threads time to post their replies to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void awaitView(AppCompatActivity activity, int id) {
        // Checks both: a view can exist before it is visible, and isShown also needs every
        // ancestor visible.
        await(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
    }

    protected static void type(AppCompatActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(AppCompatActivity activity, int id) {
        // idle runs only the tasks already due. Replies from other threads are left to await.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String textOf(AppCompatActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The first view under root showing this text. */
    protected static View withText(View root, String text) {
        // contentEquals accepts any CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            // Depth-first, children in order, so the match returned is the first one in that
            // traversal.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row of the list that shows this text, once the list shows it. */
    protected static void clickRow(RecyclerView list, String text) {
        // Rows may bind later, so this waits until some row shows the text.
        await(() -> withText(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Looks only at the direct children, the rows, and has no break, so every row holding
            // the text is clicked.
            if (withText(list.getChildAt(i), text) != null) list.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        // The most recent dialog shown anywhere in the process. It may be one an earlier step left
        // behind.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        Dialog dialog = latestDialog();
        // Returns null when no dialog has been shown yet, so await can poll it before the dialog
        // appears.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
