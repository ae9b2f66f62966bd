/*
 * Supplies the TV consent notice screen with its texts and actions, on top of the shared consent
 * notice view model. Labels come from the notice configuration and are resolved through the
 * languages helper. The app's privacy policy URL feeds both a description text and a QR code
 * bitmap. A privacy policy click raises an event, and dismissal is recorded in the UI state
 * repository.
 */
package io.didomi.sdk.notice

import android.graphics.Bitmap
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.events.EventsRepository
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent
import io.didomi.sdk.ui.UIStateRepository
import io.didomi.sdk.utils.QRCodeUtils
import java.util.Locale

class TVConsentNoticeViewModel(
    configurationRepository: ConfigurationRepository,
    eventsRepository: EventsRepository,
    languagesHelper: LanguagesHelper,
    private val uiStateRepository: UIStateRepository
) :
    ConsentNoticeViewModel(configurationRepository, eventsRepository, languagesHelper) {

    override fun getPartnersButtonLabel(): String?
        {
            val noticeContent = configurationRepository.appConfiguration.notice.content
            // Passes the configured partners label with "our_partners_title" as its default key.
            return languagesHelper.getCustomTranslationWithDefault(
                noticeContent.partnersButtonLabel, "our_partners_title"
            )
        }

    val ourPrivacyPolicyText: String
        get() {
            val noticeContent = configurationRepository.appConfiguration.notice.content
            // Uppercased with the device default locale, not the language chosen for the notice.
            return languagesHelper.getCustomTranslationWithDefault(
                noticeContent.privacyButtonLabel,
                "our_privacy_policy"
            ).uppercase(Locale.getDefault())
        }

    val externalLinkDescriptionText: String
        get() {
            val app = configurationRepository.getAppConfiguration().app
            // The privacy policy URL is passed under the "{url}" key.
            return languagesHelper.getTranslatedText(
                "external_link_description",
                mapOf("{url}" to app.privacyPolicyURL)
            )
        }

    fun getQRCodeImage(size: Int): Bitmap? {
        val app = configurationRepository.getAppConfiguration().app
        // Encodes the same URL as the description text; size goes straight to the encoder, and the
        // result may be null.
        return QRCodeUtils.encodeAsBitmap(app.privacyPolicyURL, size)
    }

    fun onPrivacyPolicyButtonClicked() {
        triggerEvent(NoticeClickPrivacyPolicyEvent())
    }

    fun onNoticeDismissed() {
        // Set on the shared repository, so every other holder of it sees the notice as hidden.
        uiStateRepository.noticeWasHidden = true
    }
}
