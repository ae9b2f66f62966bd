/*
 * Supplies the TV vendor screens with texts, labels, QR code bitmaps and switch states, extending
 * VendorsViewModel. Methods tied to a vendor read selectedVendor.value and return an empty string
 * or null when nothing is selected. Translations come from languagesHelper. Purpose lists are
 * built by formatDataProcessings for the legal detail text, or by ItemsListUtil for the short list
 * texts. Switch handlers turn the checked flag into the numeric states 2 or 0 and then call the
 * base class toggle hooks.
 */
package io.didomi.sdk.vendors

import android.graphics.Bitmap
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.Vendor
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.events.EventsRepository
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.purpose.DataProcessingNameComparator
import io.didomi.sdk.utils.ItemsListUtil
import io.didomi.sdk.utils.QRCodeUtils
import java.util.Collections
import java.util.Locale

class TVVendorsViewModel(
    configurationRepository: ConfigurationRepository?,
    eventsRepository: EventsRepository?,
    vendorRepository: VendorRepository?,
    languagesHelper: LanguagesHelper?
) : VendorsViewModel(configurationRepository, eventsRepository, vendorRepository, languagesHelper) {

    companion object {
        /**
         * Used by both vendorIabDescriptionText and getQRCodeIabImage, so the IAB description text
         * and its QR code always point at the same URL.
         */
        const val iabLink = "https://iabtcf.com"
    }

    /**
     * Focus and navigation state stored on the view model for the TV screens; nothing in this
     * class reads or changes these three fields.
     */
    var focusedPosition = 0
    var detailFocusedPosition = 0
    var canGoToDetails = false

    /**
     * Sorts the given list in place with the name comparator, then appends each item as a newline,
     * the uppercased translated name, a blank line, the translated legal description and a
     * newline. For items A and B this gives "\nA\n\ndescA\n\nB\n\ndescB\n". Because the sort
     * mutates its argument, callers wrap repository results in a new ArrayList.
     */
    private fun formatDataProcessings(dataProcessings: List<DataProcessing>): String {
        val stringBuilder = StringBuilder()

        Collections.sort(
            dataProcessings,
            DataProcessingNameComparator(languagesHelper)
        )
        for (dataProcessing in dataProcessings) {
            stringBuilder.append("\n")
            stringBuilder.append(languagesHelper.getTranslation(dataProcessing.name).uppercase(Locale.getDefault()))
            stringBuilder.append("\n\n")
            stringBuilder.append(languagesHelper.getTranslation(dataProcessing.descriptionLegal))
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    // region text methods

    private fun buildAdditionalDataProcessingsText(): String {
        // Without a selected vendor the section text is empty rather than null, unlike the list
        // text getters below.
        val vendor = selectedVendor.value ?: return ""
        val requiredAdditionalDataProcessing =
            vendorRepository.getRequiredAdditionalDataProcessing(vendor)
        // An empty result returns early; the formatter would produce an empty string for it
        // anyway.
        if (requiredAdditionalDataProcessing.size == 0) {
            return ""
        }
        return formatDataProcessings(ArrayList(requiredAdditionalDataProcessing))
    }

    private fun buildConsentPurposesText(): String {
        val vendor = selectedVendor.value ?: return ""
        // Unlike the essential and additional cases, this list is passed without a copy, so the
        // in-place sort reorders the list the base class returned.
        val consentPurposes = getConsentPurposes(vendor)
        if (consentPurposes.size == 0) {
            return ""
        }
        return formatDataProcessings(consentPurposes)
    }

    private fun buildEssentialPurposesText(): String {
        val vendor = selectedVendor.value ?: return ""
        val essentialPurposes = vendorRepository.getEssentialPurposes(vendor)
        if (essentialPurposes.size == 0) {
            return ""
        }
        return formatDataProcessings(ArrayList(essentialPurposes))
    }

    private fun buildLegIntPurposesText(): String {
        val vendor = selectedVendor.value ?: return ""
        val legIntPurposes = getLegIntPurposes(vendor)
        if (legIntPurposes.size == 0) {
            return ""
        }
        return formatDataProcessings(legIntPurposes)
    }

    // endregion text methods

    val additionalDataProcessingListText: String?
        get() {
            // The list text getters differ from the build methods: they return null instead of ""
            // when no vendor is selected, and they format through ItemsListUtil.
            val vendor = selectedVendor.value
            if (vendor != null) {
                val dataProcessings = vendorRepository.getRequiredAdditionalDataProcessing(vendor)
                if (dataProcessings != null) {
                    return ItemsListUtil.dataProcessingsListToString(languagesHelper, dataProcessings)
                }
            }
            return null
        }

    val consentDataPurposesListText: String?
        get() {
            val vendor = selectedVendor.value
            if (vendor != null) {
                val dataProcessings = getConsentPurposes(vendor)
                if (dataProcessings != null) {
                    return ItemsListUtil.dataProcessingsListToString(languagesHelper, dataProcessings)
                }
            }
            return null
        }

    val essentialPurposesListText: String?
        get() {
            val vendor = selectedVendor.value
            // Delegates to the base class helper, which takes the vendor explicitly.
            return if (vendor != null) getEssentialPurposesListText(vendor) else null
        }

    val legIntDataPurposesListText: String?
        get() {
            val vendor = selectedVendor.value
            if (vendor != null) {
                val legIntPurposes = getLegIntPurposes(vendor)
                if (legIntPurposes != null) {
                    return ItemsListUtil.dataProcessingsListToString(languagesHelper, legIntPurposes)
                }
            }
            return null
        }

    // region Labels

    // region Vendors Labels
    val vendorsTitleLabel: String
        get() = languagesHelper.getCustomTranslationWithDefault(
            configurationRepository.appConfiguration.preferences.content.ourPartnersLabel,
            "our_partners_title"
        )

    // endregion

    // region Vendor Detail Labels
    val vendorPrivacyDescriptionText: String
        get() {
            // Substitutes the vendor's privacy policy URL for the {url} placeholder in the
            // external link translation. The result is empty when no vendor is selected or the
            // vendor has no URL.
            val vendor = selectedVendor.value
            if (vendor != null) {
                val privacyPolicyUrl = vendor.privacyPolicyUrl
                if (privacyPolicyUrl != null) {
                    val parameters = HashMap<String, String?>()
                    parameters["{url}"] = privacyPolicyUrl
                    return languagesHelper.getTranslatedText("external_link_description", parameters)
                }
            }
            return ""
        }

    val vendorIabDescriptionText: String
        get() {
            // Uses the same translation key as the vendor privacy description, filled with the IAB
            // link instead.
            val parameters = HashMap<String, String?>()
            parameters["{url}"] = iabLink
            return languagesHelper.getTranslatedText("external_link_description", parameters)
        }

    val vendorConsentLabel: String
        get() = languagesHelper.getTranslatedText("consent")

    val vendorLegIntLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest")

    val vendorReadMoreLabel: String
        get() = languagesHelper.getTranslatedText("read_more")

    /**
     * Takes the vendor as a parameter instead of reading selectedVendor, so it works for any
     * vendor in a list.
     */
    fun getVendorPrivacyPolicyLabel(vendor: Vendor): String {
        val parameters = HashMap<String, String?>()
        parameters["{vendorName}"] = vendor.name
        return languagesHelper.getTranslatedText("vendor_privacy_policy_button_title", parameters)
    }

    val vendorIabTitleLabel: String
        get() = languagesHelper.getTranslatedText("vendor_iab_transparency_button_title")

    val vendorPrivacyPolicyTitle: String
        get() = languagesHelper.getTranslatedText("vendor_privacy_policy_screen_title").uppercase(Locale.getDefault())

    val vendorsSectionTitleLabel: String
        get() = languagesHelper.getTranslatedText("our_partners_title").uppercase(Locale.getDefault())
    // endregion

    // region Quick Actions Labels
    val quickActionTitleLabel: String
        get() = languagesHelper.getTranslatedText("bulk_action_section_title").uppercase(Locale.getDefault())

    val settingsTitleLabel: String
        get() = languagesHelper.getTranslatedText("settings").uppercase(Locale.getDefault())

    val quickActionTextLabel: String
        get() = languagesHelper.getCustomTranslationWithDefault(
            configurationRepository.appConfiguration.preferences.content.bulkActionOnVendorsLabel,
            "bulk_action_on_vendors"
        )
    // endregion

    // region Legal Elements Labels
    fun getLegalSubtitleText(legalType: VendorLegalType): String {
        // The when is exhaustive over VendorLegalType, so adding a constant there requires a new
        // branch here and in getLegalDescriptionText.
        return when (legalType) {
            VendorLegalType.CONSENT -> consentDataProcessingTitle.uppercase(Locale.getDefault())
            VendorLegalType.LEGINT -> legitimateInterestDataProcessingTitle.uppercase(Locale.getDefault())
            VendorLegalType.ADDITIONAL -> additionalDataProcessingTitle.uppercase(Locale.getDefault())
            VendorLegalType.REQUIRED -> essentialPurposesTitle.uppercase(Locale.getDefault())
        }
    }

    /**
     * Each build method returns "" when no vendor is selected or its purpose list is empty, so the
     * caller gets an empty description rather than null.
     */
    fun getLegalDescriptionText(legalType: VendorLegalType): String {
        return when (legalType) {
            VendorLegalType.CONSENT -> buildConsentPurposesText()
            VendorLegalType.LEGINT -> buildLegIntPurposesText()
            VendorLegalType.ADDITIONAL -> buildAdditionalDataProcessingsText()
            VendorLegalType.REQUIRED -> buildEssentialPurposesText()
        }
    }
    // endregion

    // region Bulk Action Labels
    val vendorOnLabel: String
        get() = languagesHelper.getTranslatedText("purposes_on")

    val vendorOffLabel: String
        get() = languagesHelper.getTranslatedText("purposes_off")

    val vendorConsentOnLabel: String
        get() = languagesHelper.getTranslatedText("consent_on")

    val vendorConsentOffLabel: String
        get() = languagesHelper.getTranslatedText("consent_off")

    val vendorLegIntOnLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_on")

    val vendorLegIntOffLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_off")

    // endregion
    // endregion

    // region QR Code images

    fun getQRCodeVendorPrivacyImage(size: Int): Bitmap? {
        // Returns null when no vendor is selected or the vendor has no privacy policy URL.
        // Otherwise the URL is encoded as a square bitmap of the given size.
        val vendor = selectedVendor.value
        if (vendor != null) {
            val privacyPolicyUrl = vendor.privacyPolicyUrl
            if (privacyPolicyUrl != null) {
                return QRCodeUtils.encodeAsBitmap(privacyPolicyUrl, size)
            }
        }
        return null
    }

    fun getQRCodeIabImage(size: Int): Bitmap? {
        return QRCodeUtils.encodeAsBitmap(iabLink, size)
    }
    // endregion

    // region Switches

    fun isVendorSwitchChecked(vendor: Vendor?): Boolean {
        // Checked only when both sides allow it. Consent passes if the vendor is enabled or
        // consent does not apply to it. Legitimate interest passes if the vendor is not in the
        // disabled list or legitimate interest does not apply. Example: an enabled vendor that is
        // in disabledLegIntVendors, with legitimate interest handled, shows unchecked.
        return (vendorsInfoProvider.enabledVendors.contains(vendor)
            || !shouldHandleConsentState(vendor))
            && (!vendorsInfoProvider.disabledLegIntVendors.contains(vendor)
            || !shouldHandleLegitimateInterestState(vendor))
    }

    fun onBulkSwitchToggled(isChecked: Boolean) {
        // Toggle states: 2 = enabled, 0 = disabled
        val state = if (isChecked) 2 else 0
        // All vendors are updated before the bulk hook runs, so the notification follows the state
        // change.
        updateAllVendors(state)
        onBulkVendorSwitchWasToggled(state)
    }

    /**
     * Uses the same 2 and 0 encoding as the bulk switch, but applies it only to the selected
     * vendor's consent.
     */
    fun onDetailVendorSwitchToggled(isChecked: Boolean) {
        if (isChecked) {
            setSelectedVendorConsentState(2)
        } else {
            setSelectedVendorConsentState(0)
        }
        onVendorSwitchWasToggled()
    }

    /**
     * The switch represents objecting to legitimate interest, so the mapping is inverted: checked
     * sets state 0 and unchecked sets state 2.
     */
    fun onLegIntSwitchToggled(isChecked: Boolean) {
        if (isChecked) {
            setSelectedVendorLegIntState(0)
        } else {
            setSelectedVendorLegIntState(2)
        }
        onVendorSwitchWasToggled()
    }
// endregion

    fun resetSelectedVendor() {
        // After this, vendor-dependent getters return "" or null and the privacy QR code is null
        // until a vendor is selected again.
        selectedVendor.value = null
    }
}
