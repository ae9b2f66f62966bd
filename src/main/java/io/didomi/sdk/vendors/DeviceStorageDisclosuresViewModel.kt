/*
 * Backs a screen that lists one vendor's device storage disclosures and shows a selected
 * disclosure in detail, turning raw fields into translated labels. setupData must run before the
 * list, count or title methods, because vendorName and disclosures are lateinit. isInitialized
 * reports whether setupData has run. Selection is held as an index plus the disclosure found at
 * that index, and the next/previous methods move it. Theme colours are computed once at
 * construction from the app configuration.
 */
package io.didomi.sdk.vendors

import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.ViewModel
import io.didomi.sdk.DateHelper
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.common.ButtonThemeHelper
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.models.DeviceStorageDisclosure
import io.didomi.sdk.models.DeviceStorageDisclosures
import io.didomi.sdk.utils.ItemsListUtil
import io.didomi.sdk.utils.PreferencesTitleUtil

open class DeviceStorageDisclosuresViewModel internal constructor(
    private val configurationRepository: ConfigurationRepository,
    private val vendorRepository: VendorRepository,
    private val languagesHelper: LanguagesHelper
) : ViewModel() {

    var themeColor: Int
    var regularBackground: GradientDrawable?
    var regularTextColor: Int
    /**
     * Null until an index is selected, and null whenever the selected index falls outside the
     * list. canDisplayDisclosureDetail relies on this.
     */
    var selectedDisclosure: DeviceStorageDisclosure? = null
        private set
    var selectedIndex = 0
        private set
    lateinit var vendorName: String
    private lateinit var disclosures: DeviceStorageDisclosures

    init {
        val theme = configurationRepository.appConfiguration.theme
        themeColor = ButtonThemeHelper.calculateThemeColor(theme)
        regularBackground = ButtonThemeHelper.calculateRegularBackground(theme)
        regularTextColor = ButtonThemeHelper.calculateRegularTextColor(theme)
    }

    fun canDisplayDisclosureDetail(): Boolean {
        return selectedDisclosure != null
    }

    fun getAppTitle() = PreferencesTitleUtil.getPreferencesTitle(configurationRepository, languagesHelper)

    /**
     * Joins a non-empty domain and, for a positive max age, a duration label, using ", ". For
     * example, domain "a.com" with 0 seconds gives "a.com", and with neither present the result is
     * an empty string, not null.
     */
    open fun getDisclosureDescription(disclosure: DeviceStorageDisclosure): String? {
        return listOf(
            disclosure.domain?.takeIf { it.isNotEmpty() },
            disclosure.maxAgeSeconds?.takeIf { it > 0 }?.let {
                DateHelper.getDurationLabel(languagesHelper, it)
            }
        ).filterNotNull()
            .joinToString(", ")
    }

    fun getDisclosureDetailsTitle() =
        languagesHelper.getTranslatedText(
            "vendors_data_storage", mapOf(
                "{vendorName}" to vendorName
            )
        )

    /**
     * Zero when the disclosures list is null.
     */
    fun getDisclosuresCount() = disclosures.disclosures?.count() ?: 0

    fun getDisclosuresList() = disclosures.disclosures

    fun getDomainLabel(disclosure: DeviceStorageDisclosure): String? {
        return disclosure.domain
    }

    fun getDomainSectionTitle() = languagesHelper.getTranslatedText("domain")

    fun getExpirationLabel(disclosure: DeviceStorageDisclosure): String? {
        // Null for a missing, zero or negative max age, so the expiration value can be left out.
        return disclosure.maxAgeSeconds?.takeIf { it > 0 }?.let {
            languagesHelper.getTranslatedText(
                "period_after_data_is_stored",
                mapOf(
                    "{humanizedStorageDuration}" to DateHelper.getDurationLabelWithSecondsIfNeeded(languagesHelper, it)
                )
            )
        }
    }

    fun getExpirationSectionTitle() = languagesHelper.getTranslatedText("expiration")

    fun getItemAtPosition(position: Int): DeviceStorageDisclosure? {
        return disclosures.disclosures?.getOrNull(position)
    }

    fun getNameLabel(disclosure: DeviceStorageDisclosure): String? {
        return disclosure.identifier
    }

    fun getNameSectionTitle() = languagesHelper.getTranslatedText("name")

    fun getNextButtonLabel() = languagesHelper.getTranslatedText("next_storage")

    fun getPreviousButtonLabel() = languagesHelper.getTranslatedText("previous_storage")

    open fun getPurposesLabel(disclosure: DeviceStorageDisclosure): String? {
        // Purpose ids the repository cannot resolve are dropped. A null purposes list gives null
        // rather than an empty label.
        return disclosure.purposes?.mapNotNull {
            vendorRepository.getPurposeByIabId(it)
        }?.let {
            ItemsListUtil.dataProcessingsListToString(languagesHelper, it)
        }
    }

    fun getPurposesSectionTitle() = languagesHelper.getTranslatedText("used_for_purposes")

    fun getTypeLabel(disclosure: DeviceStorageDisclosure): String? {
        // Maps the raw type to a translation key. Any other value, including null, yields null.
        return when (disclosure.type) {
            "cookie" -> "cookie_storage"
            "app" -> "app_storage"
            "web" -> "web_storage"
            else -> null
        }?.let {
            languagesHelper.getTranslatedText(it)
        }
    }

    fun getTypeSectionTitle() = languagesHelper.getTranslatedText("type")

    /**
     * Only vendorName is checked. setupData assigns it together with disclosures, so it stands for
     * both.
     */
    fun isInitialized() = this::vendorName.isInitialized

    fun selectNextDisclosure() {
        setSelectedIndex(selectedIndex + 1)
    }

    fun selectPreviousDisclosure() {
        setSelectedIndex(selectedIndex - 1)
    }

    /**
     * There is no range check: an out-of-range index is stored while selectedDisclosure becomes
     * null. With 3 items at index 2, next gives index 3 and null, and previous then returns to
     * index 2.
     */
    fun setSelectedIndex(value: Int) {
        selectedDisclosure = getItemAtPosition(value)
        selectedIndex = value
    }

    /**
     * Does not reset selectedIndex or selectedDisclosure, so a selection made against earlier data
     * keeps its index.
     */
    fun setupData(vendorName: String, disclosures: DeviceStorageDisclosures) {
        this.vendorName = vendorName
        this.disclosures = disclosures
    }
}
