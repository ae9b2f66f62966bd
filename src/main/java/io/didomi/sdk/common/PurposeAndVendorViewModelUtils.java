/*
 * Decides whether a purposes or vendors screen shows its dismiss button.
 */
package io.didomi.sdk.common;

import io.didomi.sdk.Log;
import io.didomi.sdk.config.ConfigurationRepository;

public class PurposeAndVendorViewModelUtils {
    public static boolean shouldShowDismissButton(ConfigurationRepository configurationRepository, boolean shouldDismiss) {
        if (configurationRepository == null) {
            Log.e("configurationRepository shouldn't be null.");
            return false;
        }

        // The button shows when the configuration allows closing without consent or the caller
        // asks for it. A null repository always hides it.
        return configurationRepository.getAppConfiguration().getPreferences().getCanCloseWhenConsentIsMissing() || shouldDismiss;
    }
}
