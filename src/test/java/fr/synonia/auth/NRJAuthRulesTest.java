/*
 * Checks the account module's rules through its view models and shared preferences, on accounts
 * made and logged in by AuthTestBase helpers. Each test builds its own view model with the test
 * application, and with the base class's api where the model reaches the server. An observer
 * appends every posted screen status to a list, so assertions search all statuses rather than only
 * the latest one. The completion test reads NRJAuth.INSTANCE, so logIn must store the account
 * first.
 */
package fr.synonia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import fr.synonia.auth.api.NRJAuth;
import fr.synonia.auth.api.NRJAuthField;
import fr.synonia.auth.network.model.APIUserInfo;
import fr.synonia.auth.setting.AuthSharedPref;
import fr.synonia.auth.ui.editinfo.EditInfoFieldErrorStatus;
import fr.synonia.auth.ui.editinfo.EditInfoViewModel;
import fr.synonia.auth.ui.login.LoginDisplayLoginStatus;
import fr.synonia.auth.ui.login.LoginMergeStatus;
import fr.synonia.auth.ui.login.LoginSignInStatus;
import fr.synonia.auth.ui.login.LoginStatus;
import fr.synonia.auth.ui.login.LoginViewModel;
import fr.synonia.auth.ui.modifyinfo.ModifyInfoAPIReadSuccessStatus;
import fr.synonia.auth.ui.modifyinfo.ModifyInfoStatus;
import fr.synonia.auth.ui.modifyinfo.ModifyInfoViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The rules the account jobs rest on. */
public class NRJAuthRulesTest extends AuthTestBase {

    @Test
    public void theEmailCheckLeadsToLoginSignUpOrMerge() throws Exception {
        // Only this address gets an account, so the three checks below expect sign-in for the
        // unknown address, the login display for this one, and a merge for the third, which this
        // test never creates.
        createAccount("deja.inscrit@example.com", null);
        LoginViewModel model = new LoginViewModel(app, api, new AuthSharedPref(app));
        List<LoginStatus> statuses = new ArrayList<>();
        // observeForever needs no lifecycle, so every status posted from here on is kept in order
        // in the list.
        model.getScreenStatus().observeForever(statuses::add);

        model.checkEmailAvailability("libre@example.com");
        await(() -> statuses.stream().anyMatch(s -> s instanceof LoginSignInStatus));
        model.checkEmailAvailability("deja.inscrit@example.com");
        await(() -> statuses.stream().anyMatch(s -> s instanceof LoginDisplayLoginStatus));
        model.checkEmailAvailability("paul.durand@example.com");
        await(() -> statuses.stream().anyMatch(s -> s instanceof LoginMergeStatus));
    }

    @Test
    public void fieldErrorsShowOnTheirFields() {
        AppCompatActivity login = openLogin();
        TextInputLayout username = login.findViewById(R.id.tilLoginUsername);
        click(login, R.id.btnLoginContinue);
        // The empty-field error is read right after the click, while the malformed address's error
        // is awaited because it arrives later.
        assertEquals(app.getString(R.string.nrjauth_message_error_email_empty), String.valueOf(username.getError()));

        type(login, R.id.editLoginUsername, "sans-domaine@exemple");
        click(login, R.id.btnLoginContinue);
        await(() -> app.getString(R.string.nrjauth_message_translated_02).equals(String.valueOf(username.getError())));
    }

    @Test
    public void aBirthdayUnderFifteenYearsIsRefused() {
        EditInfoViewModel model = new EditInfoViewModel(app);
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        // The pattern gives a two-digit day and month and a four-digit year, separated by slashes,
        // the same layout as the fixed birthday used below.
        String birthday = String.format("%1$td/%1$tm/%1$tY", tenYearsAgo);

        assertFalse(model.checkFields(info(birthday)));
        // A refused check posts a field-error status; getValue reads it synchronously, and its
        // first field error must name the birthday.
        EditInfoFieldErrorStatus status = (EditInfoFieldErrorStatus) model.getScreenStatus().getValue();
        assertEquals(NRJAuthField.BirthDay, status.getFieldErrors().getFieldErrors().get(0).getField());
        // The same model then accepts an older birthday, so a refusal does not block later checks.
        assertTrue(model.checkFields(info("23/01/1980")));
    }

    @Test
    public void aBirthdayFifteenYearsAgoTodayIsAccepted() {
        EditInfoViewModel model = new EditInfoViewModel(app);
        Calendar fifteenYearsAgo = Calendar.getInstance();
        fifteenYearsAgo.add(Calendar.YEAR, -15);

        // With the ten-year case this puts the limit exactly at fifteen years back from today, and
        // that day itself is accepted.
        assertTrue(model.checkFields(info(String.format("%1$td/%1$tm/%1$tY", fifteenYearsAgo))));
    }

    @Test
    public void completionCountsTheRequiredProfileFields() throws Exception {
        logIn(createAccount("a.completer@example.com", null));
        assertEquals(0, NRJAuth.INSTANCE.getAccountCompletion());

        // Only first name, last name and the numeric field are set and the rest is null; this
        // partial profile gives 42 and still needs completion.
        APIUserInfo partial = new APIUserInfo("Marc", "Blanc", null, null, null, null, null, 1, null);
        new AuthSharedPref(app).updateUserInfo(partial);
        assertEquals(42, NRJAuth.INSTANCE.getAccountCompletion());
        assertTrue(NRJAuth.INSTANCE.isProfileNeedCompletion(new AuthSharedPref(app).getUser()));

        new AuthSharedPref(app).updateUserInfo(COMPLETE);
        assertEquals(100, NRJAuth.INSTANCE.getAccountCompletion());
        assertFalse(NRJAuth.INSTANCE.isProfileNeedCompletion(new AuthSharedPref(app).getUser()));
    }

    @Test
    public void theModifyScreenGetsTheCachedInfoBeforeTheServerAnswers() throws Exception {
        logIn(createAccount("en.cache@example.com", COMPLETE));
        ModifyInfoViewModel model = new ModifyInfoViewModel(app, api, new AuthSharedPref(app));
        List<ModifyInfoStatus> statuses = new ArrayList<>();
        model.getScreenStatus().observeForever(statuses::add);

        // The first status the observer receives must already be a read success carrying the
        // stored info, or the cast fails.
        assertEquals(new AuthSharedPref(app).getUser().getInfo(), ((ModifyInfoAPIReadSuccessStatus) statuses.get(0)).getInfo());
    }

    /**
     * Only the birthday varies between calls, so a refused check can only point at it.
     */
    private static APIUserInfo info(String birthday) {
        return new APIUserInfo("Léa", "Roux", birthday, null, "31000", "Toulouse", null, 2, "France");
    }
}
