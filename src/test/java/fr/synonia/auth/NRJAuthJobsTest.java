/*
 * Drives the account module end to end. Each test seeds an account or a logged-in state through
 * AuthTestBase, opens the login or profile screens via NRJAuth, then types and taps on them. It
 * waits on the main looper while the local account server answers. The checks read NRJAuth's
 * getters, the user stored in AuthSharedPref and the callback and listener records, or query the
 * server through the base's API client. The screen after the email check depends on the address: a
 * seeded one reaches the password step, an unseen one the sign-up form, and the merge tests'
 * addresses the merge screen.
 */
package fr.synonia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.auth.network.model.APIUser;
import fr.synonia.auth.setting.AuthSharedPref;
import fr.synonia.auth.ui.api.NRJAuthAccountHeaderFragment;
import fr.synonia.auth.utils.NRJAuthDateFormatter;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** The account module's jobs, driven through NRJAuth and its screens against the stand-in account API. */
public class NRJAuthJobsTest extends AuthTestBase {

    /**
     * A failed and then a successful password login on one screen, checking that only the success
     * reaches the callback and the listener.
     */
    @Test
    public void loginChecksTheEmailThenLogsInWithThePassword() throws Exception {
        // The account is seeded first, so the email check leads to the password field.
        createAccount("jeanne.moreau@example.com", COMPLETE);
        AppCompatActivity login = checkEmail("jeanne.moreau@example.com", R.id.btnLoginConnect);

        // A wrong password first. The test waits for the error message in a dialog, then dismisses
        // it before retrying.
        type(login, R.id.editLoginPassword, "mauvais1");
        click(login, R.id.btnLoginConnect);
        await(() -> app.getString(R.string.nrjauth_message_translated_04).equals(dialogMessage()));
        latestDialog().dismiss();

        type(login, R.id.editLoginPassword, PASSWORD);
        click(login, R.id.btnLoginConnect);
        // Once the login activity is finishing, the login is over.
        await(login::isFinishing);
        assertTrue(NRJAuth.INSTANCE.isLogged());
        assertEquals("jeanne.moreau@example.com", NRJAuth.INSTANCE.getUserEmail());
        // Exactly one true and one "in": the failed attempt reached neither the callback nor the
        // listener.
        assertEquals(List.of(true), loginResults);
        assertEquals(List.of("in"), loginEvents);
    }

    /**
     * Sign-up for an unseen email, then the profile form with a picked country and one
     * subscription switched on, then the saved result.
     */
    @Test
    public void signUpCreatesTheAccountThenFillsTheProfile() {
        // The unseen address leads to sign-up, with the email carried into its form.
        AppCompatActivity login = checkEmail("nouvel.auditeur@example.com", R.id.btnSignUpCreationContinue);
        assertEquals("nouvel.auditeur@example.com", textOf(login, R.id.editSignUpCreationUsername));
        type(login, R.id.editSignUpCreationPassword, PASSWORD);
        click(login, R.id.btnSignUpCreationContinue);

        // The fill step counts as ready once its subscription list has bound two rows.
        await(() -> login.findViewById(R.id.rvSignUpFillSubscriptions) != null
                && ((RecyclerView) login.findViewById(R.id.rvSignUpFillSubscriptions)).getChildCount() == 2);
        type(login, R.id.editEditInfoCivility, app.getString(R.string.nrjauth_civility_man));
        type(login, R.id.editEditInfoLastName, "Petit");
        type(login, R.id.editEditInfoFirstName, "Louis");
        // Formatted with the module's own formatter, so the text matches what the field expects.
        // 389 billion ms after the epoch falls in 1982.
        type(login, R.id.editEditInfoBirthday, new NRJAuthDateFormatter().formatToDisplayDate(389_000_000_000L));
        type(login, R.id.editEditInfoPostalCode, "13001");
        type(login, R.id.editEditInfoTown, "Marseille");
        // The country field opens a picker dialog instead of taking typed text.
        click(login, R.id.editEditInfoCountry);
        Dialog countries = latestDialog();
        ((androidx.appcompat.widget.SearchView) countries.findViewById(R.id.svCountries)).setQuery("France", false);
        // The search filters the list first, so the France row is bound for clickRow to find.
        clickRow(countries.findViewById(R.id.rvCountries), "France");
        assertEquals("France", textOf(login, R.id.editEditInfoCountry));
        ((RecyclerView) login.findViewById(R.id.rvSignUpFillSubscriptions)).getChildAt(0)
                .findViewById(R.id.switchProfileNewsletterSwitch).performClick();

        // Saving sends the profile and the switched first subscription. The asserts then read the
        // user the module stored.
        click(login, R.id.btnSignUpSave);
        await(login::isFinishing);
        assertEquals(List.of(true), loginResults);
        APIUser stored = new AuthSharedPref(app).getUser();
        assertEquals("Marseille", stored.getInfo().getCity());
        assertEquals("France", stored.getInfo().getCountryName());
        assertTrue(stored.getUserSubscriptions().get(0).getSubscribed());
        // Every profile field filled gives a completion of 100.
        assertEquals(100, NRJAuth.INSTANCE.getAccountCompletion());
    }

    /**
     * An address whose account belongs to another brand is merged with its password, then the
     * filled form is saved.
     */
    @Test
    public void anAccountOfAnotherBrandIsMergedThenFilled() {
        // This address leads to the merge screen, and the test waits for one of its brand images
        // to show.
        AppCompatActivity login = checkEmail("claire.martin@example.com", R.id.btnSignUpMerge);
        awaitView(login, R.id.imgBrand3);
        assertEquals("claire.martin@example.com", textOf(login, R.id.editSignUpMergeEmail));

        type(login, R.id.editSignUpMergePassword, "soleil75");
        click(login, R.id.btnSignUpMerge);
        // Waits until save is enabled. By then the form holds the merged account's last name.
        await(() -> login.findViewById(R.id.btnSignUpSave) != null && login.findViewById(R.id.btnSignUpSave).isEnabled());
        assertEquals("Martin", textOf(login, R.id.editEditInfoLastName));
        click(login, R.id.btnSignUpSave);
        await(login::isFinishing);
        assertEquals("Claire Martin", NRJAuth.INSTANCE.getUserFullName());
        assertEquals(List.of(true), loginResults);
    }

    /**
     * The forgotten-password link on the merge screen carries the email over and sends the reset.
     */
    @Test
    public void forgottenPasswordFromTheMergeScreenSendsTheResetMessage() {
        AppCompatActivity login = checkEmail("paul.durand@example.com", R.id.txtSignUpMergeForgottenPassword);
        click(login, R.id.txtSignUpMergeForgottenPassword);
        assertEquals("paul.durand@example.com", textOf(login, R.id.editForgottenPassword));

        click(login, R.id.btnForgottenPasswordReset);
        // Success shows up as the reset-succeeded message in a dialog.
        await(() -> app.getString(R.string.nrjauth_message_reset_succeeded).equals(dialogMessage()));
    }

    /**
     * A logged-in user without a profile goes through header, profile, a subscription, info, email
     * and password changes, each checked after the server answers.
     */
    @Test
    public void profileShowsTheUserAndChangesInfoEmailPasswordAndSubscriptions() throws Exception {
        // Logged in with no info, so the header starts at 0 completion.
        logIn(createAccount("profil@example.com", null));
        NRJAuthAccountHeaderFragment header = new NRJAuthAccountHeaderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, header).commitNow();
        assertEquals(app.getString(R.string.nrjauth_header_completion, 0), textOf(host, R.id.txtAccountHeaderUserCompletion));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the header takes one tap per 2 s, counted from boot
        header.requireView().performClick();
        // Tapping the header asks the host to start the profile activity.
        AppCompatActivity profile = startedActivity();
        awaitView(profile, R.id.rvProfileData);
        RecyclerView rows = profile.findViewById(R.id.rvProfileData);
        // Waits until the profile rows, including the subscription rows, have bound before
        // touching them.
        await(() -> withText(rows, "Jeux et cadeaux") != null);
        assertEquals("profil@example.com", textOf(profile, R.id.txtProfileSubtitle));
        assertEquals("0 %", textOf(profile, R.id.txtProfileCompletionPercent));

        rows.getChildAt(1).findViewById(R.id.switchProfileNewsletterSwitch).performClick();
        // The switch change is saved to the stored user, and the await reads it back from there.
        await(() -> new AuthSharedPref(app).getUser().getUserSubscriptions().get(1).getSubscribed());

        // Opens the info editor from its row. The done icon marks that screen as shown.
        clickRow(rows, app.getString(R.string.nrjauth_profile_modify_my_info));
        awaitView(profile, R.id.imgModifyInfoDone);
        type(profile, R.id.editEditInfoCivility, app.getString(R.string.nrjauth_civility_woman));
        type(profile, R.id.editEditInfoLastName, "Profil");
        type(profile, R.id.editEditInfoFirstName, "Anne");
        type(profile, R.id.editEditInfoPostalCode, "33000");
        type(profile, R.id.editEditInfoTown, "Bordeaux");
        type(profile, R.id.editEditInfoCountry, "France");
        // Converts the API's day/month/year form into the display form the field expects.
        type(profile, R.id.editEditInfoBirthday, new NRJAuthDateFormatter().wsDateToDisplayDate("02/02/1992"));
        click(profile, R.id.imgModifyInfoDone);
        awaitView(profile, R.id.rvProfileData);
        // Completion changes only after the server replies, so it is awaited rather than asserted
        // at once.
        await(() -> NRJAuth.INSTANCE.getAccountCompletion() == 100);
        assertEquals("Anne Profil", textOf(profile, R.id.txtProfileTitle));

        clickRow(profile.findViewById(R.id.rvProfileData), app.getString(R.string.nrjauth_profile_modify_my_email));
        type(profile, R.id.editModifyEmailNewEmail, "anne.profil@example.com");
        click(profile, R.id.btnModifyEmail);
        awaitView(profile, R.id.rvProfileData);
        assertEquals("anne.profil@example.com", NRJAuth.INSTANCE.getUserEmail());

        clickRow(profile.findViewById(R.id.rvProfileData), app.getString(R.string.nrjauth_profile_change_password));
        type(profile, R.id.editModifyPasswordNewPassword1, "nouveau1");
        type(profile, R.id.editModifyPasswordNewPassword2, "nouveau1");
        click(profile, R.id.btnModifyPassword);
        awaitView(profile, R.id.rvProfileData);
        // Checks the new password against the server itself, using the changed email, not through
        // the module's state.
        assertEquals(200, api.login(4, "anne.profil@example.com", "nouveau1", "1.1").execute().code());
    }

    @Test
    public void disconnectLogsOutAndClosesTheProfile() throws Exception {
        confirmOnProfile("deconnexion@example.com", R.id.btnProfileDisconnect);
        // Only "out": the log-in here wrote preferences directly, so no "in" was recorded.
        assertEquals(List.of("out"), loginEvents);
    }

    @Test
    public void deleteRemovesTheAccountAndLogsOut() throws Exception {
        confirmOnProfile("suppression@example.com", R.id.txtProfileDelete);
        // The server's 200 on the availability check shows the email is free again.
        assertEquals(200, api.checkEmailAvailability(4, "suppression@example.com", "1.1").execute().code());
    }

    /** Opens the profile of a new account, taps the button and confirms: the profile closes, logged out. */
    private void confirmOnProfile(String email, int button) throws Exception {
        logIn(createAccount(email, COMPLETE));
        NRJAuth.INSTANCE.displayProfile(host);
        AppCompatActivity profile = startedActivity();
        awaitView(profile, button);
        click(profile, button);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(profile::isFinishing);
        assertFalse(NRJAuth.INSTANCE.isLogged());
    }

    /**
     * The terms link on the sign-up screen shows the terms title and loads the configured URL in a
     * web view.
     */
    @Test
    public void termsOpenFromSignUp() {
        AppCompatActivity login = openLogin();
        click(login, R.id.txtLoginCreateAccount);
        click(login, R.id.txtSignUpCreationTerms);
        assertEquals(app.getString(R.string.ref_nrjauth_cgu_webview_title), textOf(login, R.id.txtTermsTitle));
        // Robolectric's web view renders nothing. Its shadow only records the last URL it was
        // asked to load.
        assertEquals(app.getString(R.string.ref_nrjauth_cgu_webview_url),
                shadowOf((WebView) login.findViewById(R.id.wvTerms)).getLastLoadedUrl());
    }
}
