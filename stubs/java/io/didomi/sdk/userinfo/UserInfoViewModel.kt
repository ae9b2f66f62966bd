package io.didomi.sdk.userinfo

import androidx.lifecycle.ViewModel
import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.ContextHelper
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.user.UserRepository
import io.didomi.sdk.utils.PreferencesTitleUtil

/**
 * Stand-in for the consent SDK's model of the user info sheet: the identifiers a user gives the
 * publisher to ask about their consent (user id, consent string, SDK version).
 */
internal class UserInfoViewModel(
    private val configurationRepository: ConfigurationRepository,
    private val consentRepository: ConsentRepository,
    private val contextHelper: ContextHelper,
    private val languagesHelper: LanguagesHelper,
    private val userRepository: UserRepository
) : ViewModel() {
    val appTitle: String
        get() = PreferencesTitleUtil.getPreferencesTitle(configurationRepository, languagesHelper)

    val contentTitle: String
        get() = languagesHelper.getTranslation("user_information_title")

    val contentText: String
        get() = listOf(
            "${languagesHelper.getTranslation("user_id")}: ${userRepository.userId}",
            "${languagesHelper.getTranslation("consent_string")}: ${consentRepository.getConsentString() ?: ""}",
            "SDK: ${contextHelper.getSDKVersionName()}"
        ).joinToString("\n")

    val copiedLabel: String
        get() = languagesHelper.getTranslation("user_information_copied")
}
