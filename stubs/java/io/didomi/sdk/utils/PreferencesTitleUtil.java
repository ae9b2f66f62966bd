package io.didomi.sdk.utils;

import android.view.View;
import android.widget.TextView;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.R;
import io.didomi.sdk.config.ConfigurationRepository;

/**
 * Stand-in for the consent SDK's title of the preferences screens, from the configuration.
 */
public class PreferencesTitleUtil {
    public static String getPreferencesTitle(ConfigurationRepository configurationRepository, LanguagesHelper languagesHelper) {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getPreferences().getContent().getTitle(), "preferences_title");
    }

    public static void displayPreferencesTitle(View view, String title) {
        TextView titleView = view.findViewById(R.id.preferences_title);
        titleView.setText(title);
    }
}
