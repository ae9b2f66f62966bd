package io.didomi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.iabtcf.decoder.TCString;

import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ProvidersRobolectricTestRunner.class)
public class TVConsentTest {

    @Test
    public void onATelevisionTheNoticeAndPreferencesAreTheTVScreens() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Didomi didomi = Didomi.getInstance();
        didomi.initialize(application, "api-key");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        didomi.setupUI(activity);

        Intent noticeIntent = shadowOf(activity).getNextStartedActivity();
        TVNoticeDialogActivity notice = Robolectric.buildActivity(TVNoticeDialogActivity.class, noticeIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment noticeFragment = notice.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.CONSENT_POPUP");
        ConsentNoticeTest.assertShowsNoTextKey(noticeFragment.requireView());
        noticeFragment.requireView().findViewById(R.id.button_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TCString consent = TCString.decode(PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_TCString", null));
        assertEquals("{1, 2, 7}", consent.getPurposesConsent().toString());

        didomi.showPreferences(activity);
        Intent preferencesIntent = shadowOf(activity).getNextStartedActivity();
        TVPreferencesDialogActivity preferences = Robolectric.buildActivity(TVPreferencesDialogActivity.class, preferencesIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preferences.getSupportFragmentManager().findFragmentByTag("io.didomi.dialog.PURPOSES"));
        ConsentNoticeTest.assertShowsNoTextKey(preferences.getWindow().getDecorView());
    }
}
