/*
 * Picks the UI provider on each call: TV dialog activities when the context helper reports Android
 * TV, otherwise mobile fragments driven by the app configuration.
 */
package io.didomi.sdk.ui

import io.didomi.sdk.ContextHelper
import io.didomi.sdk.config.AppConfiguration

internal class UIProviderFactory(
    private val contextHelper: ContextHelper,
    private val appConfiguration: AppConfiguration
) {

    fun createUIProvider(): UIProvider {
        return if (contextHelper.isAndroidTV()) TVUIProvider() else MobileUIProvider(appConfiguration)
    }
}
