/*
 * A view model for the TV purposes screen, built on PurposesViewModel. It supplies translated
 * labels, many of them upper-cased with the default locale, and tells the screen whether each
 * purpose switch should show as on. Switch toggles go to the base class's enable and disable
 * methods, and each ends with onPurposeSwitchWasToggled. It also keeps a cursor over the
 * additional data processing list, and tab or bulk actions emit preference click events through
 * triggerEvent.
 */
package io.didomi.sdk.purpose

import android.content.Context
import io.didomi.sdk.ConsentRepository
import io.didomi.sdk.ContextHelper
import io.didomi.sdk.LanguagesHelper
import io.didomi.sdk.Purpose
import io.didomi.sdk.VendorRepository
import io.didomi.sdk.config.ConfigurationRepository
import io.didomi.sdk.events.EventsRepository
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.models.DataProcessing
import java.util.Collections
import java.util.Locale

class TVPurposesViewModel (
    configurationRepository: ConfigurationRepository?, eventsRepository: EventsRepository?,
    vendorRepository: VendorRepository?,
    languagesHelper: LanguagesHelper?,
    consentRepository: ConsentRepository?,
    contextHelper: ContextHelper?) : PurposesViewModel(
    configurationRepository, eventsRepository, vendorRepository,
    languagesHelper, consentRepository, contextHelper
) {
    /**
     * Only declared here; no read or write of it appears in this class.
     */
    var canGoToDetails: Boolean = false
    /**
     * Moves in step with currentDataProcessingIndex, one position per successful move call.
     */
    var focusedPosition:Int = 0
    /**
     * -1 means no data processing entry is selected yet; the first successful
     * moveDataProcessingNext makes it 0.
     */
    var currentDataProcessingIndex: Int = -1

    override fun getEssentialPurposeText(): String? = languagesHelper.getTranslation("essential_purpose_label")

    /**
     * Uses the configured purposes title label when there is one, falling back to the
     * "view_all_purposes" translation, then upper-cases the result.
     */
    val dataUsageInfoLabel: String
        get() = languagesHelper.getCustomTranslationWithDefault(configurationRepository.getAppConfiguration().getPreferences().getContent().getPurposesTitleLabel(), "view_all_purposes").uppercase(Locale.getDefault())

    val purposeMixedLabel: String
        get() = languagesHelper.getTranslatedText("purposes_mixed")

    val purposeOnLabel: String
        get() = languagesHelper.getTranslatedText("purposes_on")

    val purposeOffLabel: String
        get() = languagesHelper.getTranslatedText("purposes_off")

    val purposeSettingsLabel: String
        get() = languagesHelper.getTranslatedText("settings").uppercase(Locale.getDefault())

    val purposesSectionTitleLabel: String
        get() = languagesHelper.getTranslatedText("section_title_on_purposes").uppercase(Locale.getDefault())

    val quickActionTitleLabel: String
        get() = languagesHelper.getTranslatedText("bulk_action_section_title").uppercase(Locale.getDefault())

    /**
     * Configured bulk action label, with the "bulk_action_on_purposes" translation as fallback;
     * unlike the title labels, it is not upper-cased.
     */
    val quickActionTextLabel: String
        get() = languagesHelper.getCustomTranslationWithDefault(configurationRepository.getAppConfiguration().getPreferences().getContent().getBulkActionLabel(), "bulk_action_on_purposes")

    val purposeLegIntOnLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_on")

    val purposeLegIntOffLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest_status_off")

    val purposeLegIntLabel: String
        get() = languagesHelper.getTranslatedText("object_to_legitimate_interest")

    val purposeLegalDescriptionLabel: String
        get() = languagesHelper.getTranslatedText("purpose_legal_description").uppercase(Locale.getDefault())

    val purposeReadMoreLabel: String
        get() = languagesHelper.getTranslatedText("read_more")

    val purposeConsentOnLabel: String
        get() = languagesHelper.getTranslatedText("consent_on")

    val purposeConsentOffLabel: String
        get() = languagesHelper.getTranslatedText("consent_off")


    val additionalDataProcessingSectionLabel: String
        get() = languagesHelper.getTranslation("additional_data_processing").uppercase(Locale.getDefault())

    val additionalDataProcessingSubtitleLabel: String
        get() = languagesHelper.getTranslation("list_of_additional_data_processing_on_purposes")

    /**
     * Maps each required additional data processing entry from the vendor repository to its
     * translated text, which additionalDataProcessingList uses as its sort input.
     */
    internal fun getAdditionalDataProcessingTranslations(): Map<DataProcessing, String> {
        val dataProcessingList = vendorRepository.getRequiredAdditionalDataProcessing()
        return getDataProcessingTranslations(dataProcessingList)
    }

    val additionalDataProcessingList: List<DataProcessing>
        get() {
            val dataProcessingList = vendorRepository.getRequiredAdditionalDataProcessing()
            return getSortedDataProcessingList(dataProcessingList, getAdditionalDataProcessingTranslations())
        }

    /**
     * Checked agrees to every consent purpose except essentials, unchecked disagrees to them all;
     * either way listeners are then notified.
     */
    public fun onBulkSwitchToggled(isChecked: Boolean) {
        if (isChecked) {
            agreeToAllPurposes()
        } else {
            disagreeToAllPurposes()
        }
        onPurposeSwitchWasToggled()
    }

    /**
     * Under V2, false is returned only when the purpose is not enabled and
     * shouldHandleConsentState(purpose) is true. For example, a purpose absent from
     * enabledPurposes whose consent state is not handled shows as on. Outside V2, only enabled
     * purposes show as on.
     */
    fun isPurposeSwitchChecked(purpose: Purpose): Boolean {
        if (configurationRepository.shouldUseV2()) {
            if (!enabledPurposes.contains(purpose) && shouldHandleConsentState(purpose)) {
                if (!disabledPurposes.contains(purpose)) {
                    shouldHandleConsentState(purpose)
                }
                return false
            }
        } else if (!enabledPurposes.contains(purpose)) {
            disabledPurposes.contains(purpose)
            return false
        }
        return true
    }

    fun onPurposeSwitchToggled(purpose: Purpose, isChecked: Boolean) {
        if (isChecked) {
            onEnablePurposeClicked(purpose)
        } else {
            onDisablePurposeClicked(purpose)
        }
        onPurposeSwitchWasToggled()
    }

    override fun sortByCategoriesIfNeeded(purposes: List<Purpose?>, categories: List<PurposeCategory?>) {
        // Sorts the given list in place by category order, so the list must be mutable at runtime.
        Collections.sort(purposes, PurposeCategoryComparator(categories))
    }

    public override fun preparePurposesForPresentation(context: Context?, newPurposes: Set<Purpose?>): List<Purpose> {
        // Stores the new set as requiredPurposes before delegating, so the one-argument overload
        // works on this set.
        this.requiredPurposes = newPurposes
        return preparePurposesForPresentation(context);
    }

    public fun moveDataProcessingNext(): Boolean {
        // With 3 entries, the index goes from -1 to 0, 1 and then 2; at 2 the check 2 >= 2 stops
        // it. With an empty list, -1 >= -1 returns false at once.
        if (currentDataProcessingIndex >= additionalDataProcessingList.size - 1) {
            return false
        } else {
            ++focusedPosition
            currentDataProcessingIndex++
            return true
        }
    }

    public fun moveDataProcessingPrevious(): Boolean {
        // Stops at index 0, so backward moves never return the cursor to -1.
        if (currentDataProcessingIndex <= 0) {
            return false
        } else {
            currentDataProcessingIndex--
            --focusedPosition
            return true
        }
    }

    // States passed to the selected purpose: 2 when enabled, 0 when disabled
    fun onLegIntSwitchToggled(isChecked: Boolean) {
        // The switch means objecting, so checked disables the legitimate interest and stores state
        // 0.
        if (isChecked) {
            disableLegitimatePurpose(selectedPurpose.value)
            setSelectedPurposeLegIntState(0)
        } else {
            enableLegitimatePurpose(selectedPurpose.value)
            setSelectedPurposeLegIntState(2)
        }
        onPurposeSwitchWasToggled()
    }

    fun onDetailPurposeSwitchToggled(isChecked: Boolean) {
        if (isChecked) {
            // Not inverted: checked enables consent for the selected purpose and stores state 2.
            enablePurpose(selectedPurpose.value)
            setSelectedPurposeConsentState(2)
        } else {
            disablePurpose(selectedPurpose.value)
            setSelectedPurposeConsentState(0)
        }
        onPurposeSwitchWasToggled()
    }

    fun onDataUsageInfoTabSelected() {
        // Only emits the tab-view event; no state changes here.
        triggerEvent(PreferencesClickViewPurposesEvent())
    }

    fun onPartnersTabSelected() {
        triggerEvent(PreferencesClickViewVendorsEvent())
    }

    /**
     * If disabling throws DidomiNotReadyException, the disagree event is skipped and the trace is
     * printed, but onBulkSwitchToggled still calls onPurposeSwitchWasToggled.
     */
    private fun disagreeToAllPurposes() {
        try {
            disableAllConsentPurposesExceptEssentials()
            triggerEvent(PreferencesClickDisagreeToAllPurposesEvent())
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors disagreeToAllPurposes: the agree event fires only after enabling completes without
     * DidomiNotReadyException.
     */
    private fun agreeToAllPurposes() {
        try {
            enableAllConsentPurposesExceptEssentials()
            triggerEvent(PreferencesClickAgreeToAllPurposesEvent())
        } catch (e: DidomiNotReadyException) {
            e.printStackTrace()
        }
    }


}
