package io.didomi.sdk.purpose

import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.events.EventsRepository
import java.util.Locale

/**
 * Stand-in for the consent SDK's TV model of an additional data processing: the mobile one with
 * the header of the TV screen.
 */
internal class TVDataProcessingDetailsViewModel(
    configurationRepository: ConfigurationRepository,
    eventsRepository: EventsRepository,
    languagesHelper: LanguagesHelper
) : DataProcessingDetailsViewModel(configurationRepository, eventsRepository, languagesHelper) {
    val additionalDataProcessingHeaderLabel: String
        get() = languagesHelper.getTranslation("additional_data_processing").uppercase(Locale.getDefault())
}
