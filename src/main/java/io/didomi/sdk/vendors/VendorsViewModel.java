/*
 * Backs the vendor preference screens: it lists the required vendors sorted by name, builds the
 * texts shown for each vendor, and records the user's agree or disagree choices. Choices live in
 * four sets held by vendorsInfoProvider: enabled and disabled vendors for consent, and enabled and
 * disabled vendors for legitimate interest. Switch handlers and bulk updates write those sets, and
 * the status and all-enabled or all-disabled checks read them back. shouldUseV2 decides which of
 * the two legal bases apply to a vendor. The selected vendor and its switch states are exposed
 * through LiveData, and device storage disclosures are completed on a background executor before a
 * loaded flag is posted.
 */
package io.didomi.sdk.vendors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiExecutor;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.R;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.common.ButtonThemeHelper;
import io.didomi.sdk.common.PurposeAndVendorViewModelUtils;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.Event;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.models.DeviceStorageDisclosures;
import io.didomi.sdk.utils.ItemsListUtil;
import io.didomi.sdk.utils.PreferencesTitleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Switch positions throughout are 0 for disagree, 1 for the middle or unset state and 2 for agree,
 * which matches the disagree and agree events fired for positions 0 and 2.
 */
public class VendorsViewModel extends ViewModel {

    /**
     * Holds the four selection sets that every enable, disable, unset and status method here reads
     * or mutates, so their contents are the single source of the user's choices.
     */
    protected VendorsInfoProvider vendorsInfoProvider = VendorsInfoProvider.Companion.getInstance();
    protected MutableLiveData<Vendor> selectedVendor = new MutableLiveData<>();
    /**
     * True only while initializeSelectedVendorStates pushes stored states into the LiveData below,
     * so observers can tell these updates apart from user input through isInitializingVendorData.
     */
    private boolean initializingVendorData = false;
    /**
     * Each of these holds a switch position (0, 1 or 2) for the vendor currently shown in the
     * detail view.
     */
    private MutableLiveData<Integer> selectedVendorConsentState = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedVendorLegIntState = new MutableLiveData<>();
    /**
     * Set synchronously from setSelectedVendor and posted from the background task in
     * completeDeviceStorageDisclosures.
     */
    private MutableLiveData<Boolean> selectedVendorDeviceStorageDisclosuresLoaded = new MutableLiveData<>();
    protected ConfigurationRepository configurationRepository;
    protected VendorRepository vendorRepository;
    private EventsRepository eventsRepository;
    protected LanguagesHelper languagesHelper;

    /**
     * A private copy of the repository's required vendors, sorted by name, which the bulk checks
     * and updateAllVendors iterate over.
     */
    private List<Vendor> allRequiredVendors;

    private boolean vendorsInitialized;
    /**
     * Null until shouldHandleAllVendorsState first runs; after that it caches the result for the
     * lifetime of this view model.
     */
    private Boolean allVendorsState;
    /**
     * Read once in the constructor; combined with isIABVendor() it picks the tagged name display
     * and the disclaimer key.
     */
    private boolean iabEnabled;
    private int themeColor;
    private GradientDrawable highlightBackground;
    private int highlightTextColor;
    private int linkColor;
    private boolean linkColorSet;

    public VendorsViewModel(
            ConfigurationRepository configurationRepository,
            EventsRepository eventsRepository,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper
    ) {
        this.configurationRepository = configurationRepository;
        this.vendorRepository = vendorRepository;
        this.eventsRepository = eventsRepository;
        this.languagesHelper = languagesHelper;
        // The repository's vendors are copied into a new list so that the sort below does not
        // reorder the repository's own collection.
        this.allRequiredVendors = new ArrayList<>(this.vendorRepository.getAllRequiredVendors());
        // Case-insensitive ordering, so a name in lower case sorts among upper-case names instead
        // of after them all.
        Collections.sort(this.allRequiredVendors, VendorsViewModel::compareVendorNames);

        // Theme-derived colors and the highlight drawable are computed once here; a later change
        // to the theme in configuration is not seen by the getters.
        applyTheme(configurationRepository.getAppConfiguration().getTheme());
        this.iabEnabled = configurationRepository.getAppConfiguration().getApp().getVendors().getIab().isEnabled();
    }

    private static int compareVendorNames(Vendor vendor1, Vendor vendor2) {
        return vendor1.getName().compareToIgnoreCase(vendor2.getName());
    }

    /**
     * Runs on the executor thread started by loadVendorDeviceStorageDisclosures, so the flag is
     * set with postValue, which is the LiveData call allowed off the main thread.
     */
    private void completeDeviceStorageDisclosures(Vendor vendor) {
        this.configurationRepository.completeVendorDeviceStorageDisclosures(vendor);
        this.selectedVendorDeviceStorageDisclosuresLoaded.postValue(true);
    }

    private void applyTheme(AppConfiguration.Theme theme) {
        this.themeColor = ButtonThemeHelper.calculateThemeColor(theme);
        this.highlightBackground = ButtonThemeHelper.calculateHighlightBackground(theme);
        this.highlightTextColor = ButtonThemeHelper.calculateHighlightTextColor(theme);
        this.linkColor = ButtonThemeHelper.calculateLinkColor(theme);
        this.linkColorSet = ButtonThemeHelper.isLinkColorSet(theme);
    }

    /**
     * Stops at the first vendor that has a consent or legitimate interest state to handle; with no
     * required vendors it returns false.
     */
    private boolean shouldHandleAnyVendorState() {
        for (Vendor vendor : this.allRequiredVendors) {
            if (shouldHandleState(vendor)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false as soon as one vendor has a handled basis that is not in the matching disabled
     * set. Vendors with no handled basis are skipped, so an empty vendor list gives true.
     */
    public boolean allVendorsDisabled() {
        for (Vendor vendor : this.allRequiredVendors) {
            boolean disabledVendor = shouldHandleConsentState(vendor) && !vendorsInfoProvider.getDisabledVendors().contains(vendor);
            boolean disabledLegIntVendor = shouldHandleLegitimateInterestState(vendor) && !vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor);
            if (disabledVendor || disabledLegIntVendor) {
                return false;
            }
        }

        return true;
    }

    /**
     * Consent counts as enabled only when the vendor is in the enabled consent set. Legitimate
     * interest counts as enabled whenever the vendor is absent from the disabled set, so a vendor
     * never touched there still passes.
     */
    public boolean allVendorsEnabled() {
        for (Vendor vendor : this.allRequiredVendors) {
            boolean enabledVendor = shouldHandleConsentState(vendor) && !vendorsInfoProvider.getEnabledVendors().contains(vendor);
            // Uses the disabled set here rather than the enabled set, matching how
            // getVendorSwitchStatus treats legitimate interest as agreed unless explicitly
            // disabled.
            boolean enabledLegIntVendor = shouldHandleLegitimateInterestState(vendor) && vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor);
            if (enabledVendor || enabledLegIntVendor) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removing from one set and adding to the other keeps a vendor from sitting in both the
     * enabled and disabled consent sets.
     */
    public void disableVendor(Vendor vendor) {
        vendorsInfoProvider.getEnabledVendors().remove(vendor);
        vendorsInfoProvider.getDisabledVendors().add(vendor);
    }

    /**
     * Same pattern for legitimate interest: the vendor leaves the enabled set and enters the
     * disabled set.
     */
    public void disableVendorLegInt(Vendor vendor) {
        vendorsInfoProvider.getEnabledLegIntVendors().remove(vendor);
        vendorsInfoProvider.getDisabledLegIntVendors().add(vendor);
    }

    public void enableVendor(Vendor vendor) {
        vendorsInfoProvider.getEnabledVendors().add(vendor);
        vendorsInfoProvider.getDisabledVendors().remove(vendor);
    }

    public void enableVendorLegInt(Vendor vendor) {
        vendorsInfoProvider.getDisabledLegIntVendors().remove(vendor);
        vendorsInfoProvider.getEnabledLegIntVendors().add(vendor);
    }

    public String getAdditionalDataProcessingText(Vendor vendor) {
        Set<DataProcessing> additionalDataProcessing = this.vendorRepository.getRequiredAdditionalDataProcessing(vendor);
        return ItemsListUtil.dataProcessingsListToString(this.languagesHelper, additionalDataProcessing);
    }

    public String getAdditionalDataProcessingTitle() {
        return languagesHelper.getTranslation("additional_data_processing");
    }

    /**
     * Returns the internal sorted list itself, so a caller that modifies it also changes what the
     * bulk checks and updates iterate over.
     */
    public List<Vendor> getAllRequiredVendors() {
        return allRequiredVendors;
    }

    /**
     * For example, with 12 required vendors this yields the translated label followed by " (12)".
     */
    public String getAllVendorsText() {
        return languagesHelper.getTranslation("all_partners") + " (" + this.allRequiredVendors.size() + ")";
    }

    public String getAppTitle() {
        return PreferencesTitleUtil.getPreferencesTitle(this.configurationRepository, languagesHelper);
    }

    public boolean getCanCloseWhenConsentIsMissing() {
        return this.configurationRepository.getAppConfiguration().getPreferences().getCanCloseWhenConsentIsMissing();
    }

    /**
     * Returns null when none of the vendor's consent purpose ids resolve to a known purpose;
     * otherwise returns a two-item array of the section title and the joined purpose names.
     */
    @Nullable
    public String[] getConsentDataProcessingDescription(Vendor vendor) {
        List<Purpose> consentPurposes = getConsentPurposes(vendor);

        if (consentPurposes.size() == 0) {
            return null;
        }

        return new String[] {
                getConsentDataProcessingTitle(),
                ItemsListUtil.dataProcessingsListToString(this.languagesHelper, consentPurposes)
        };
    }

    public String getConsentDataProcessingTitle() {
        return this.languagesHelper.getTranslation("data_processing_based_consent");
    }

    /**
     * Ids for which getPurpose returns null are skipped, so the result can be shorter than the
     * vendor's id list, or empty.
     */
    protected List<Purpose> getConsentPurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();

        for (String purposeId : vendor.getPurposeIds()) {
            Purpose purpose = getPurpose(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }

        return purposes;
    }

    /**
     * The translated duration text has its {vendorName} and {humanizedStorageDuration}
     * placeholders filled. The other-means-of-storage sentence is appended only when the vendor
     * uses non-cookie access.
     */
    public String getCookieDisclaimer(Vendor vendor) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("{vendorName}", vendor.getName());

        Long cookieDuration = vendor.getCookieMaxAgeSeconds();
        String cookieDisclaimer = vendor.getUsesNonCookieAccess()
                ? languagesHelper.getTranslatedText("other_means_of_storage")
                : null;

        // With no cookie duration, the result is just the other-means text, or null when the
        // vendor also has no non-cookie access.
        if (cookieDuration == null) {
            return cookieDisclaimer;
        }

        String disclaimer;
        // A positive duration, e.g. 3600 seconds, uses the storage-duration text with a humanized
        // label plus a trailing period; zero or a negative value uses the browsing-session text
        // instead.
        if (cookieDuration > 0L) {
            placeholders.put("{humanizedStorageDuration}", DateHelper.getDurationLabelWithSecondsIfNeeded(languagesHelper, cookieDuration));
            disclaimer = languagesHelper.getTranslatedText("vendor_storage_duration", placeholders) + ".";
        } else {
            disclaimer = languagesHelper.getTranslatedText("browsing_session_storage_duration", placeholders);
        }

        // Joins the two sentences with one space, e.g. "<duration sentence>. <other-means
        // sentence>".
        if (cookieDisclaimer != null) {
            disclaimer = String.format("%s %s", disclaimer, cookieDisclaimer);
        }

        return disclaimer;
    }

    public String getCookieSectionTitle() {
        return languagesHelper.getTranslation("device_storage");
    }

    /**
     * These four getters hand back the provider's sets directly; adding to or removing from the
     * result changes the stored choices.
     */
    public Set<Vendor> getDisabledVendorsConsent() {
        return this.vendorsInfoProvider.getDisabledVendors();
    }

    public Set<Vendor> getDisabledVendorsLegInt() {
        return this.vendorsInfoProvider.getDisabledLegIntVendors();
    }

    public Set<Vendor> getEnabledVendorsConsent() {
        return this.vendorsInfoProvider.getEnabledVendors();
    }

    public Set<Vendor> getEnabledVendorsLegInt() {
        return this.vendorsInfoProvider.getEnabledLegIntVendors();
    }


    public String getEssentialPurposesListText(Vendor vendor) {
        Set<Purpose> essentialPurposes = this.vendorRepository.getEssentialPurposes(vendor);
        return ItemsListUtil.dataProcessingsListToString(this.languagesHelper, essentialPurposes);
    }

    public String getEssentialPurposesTitle() {
        return this.languagesHelper.getTranslation("required_data_processing");
    }

    public GradientDrawable getHighlightBackground() {
        return highlightBackground;
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    public boolean getIsLinkColorSet() {
        return this.linkColorSet;
    }

    protected List<Purpose> getLegIntPurposes(Vendor vendor) {
        List<Purpose> purposes = new ArrayList<>();

        for (String purposeId : vendor.getLegIntPurposeIds()) {
            Purpose purpose = getPurpose(purposeId);
            if (purpose != null) {
                purposes.add(purpose);
            }
        }

        return purposes;
    }

    /**
     * Same shape as the consent variant: null when no legitimate interest purpose ids resolve,
     * otherwise the title and the joined purpose names.
     */
    @Nullable
    public String[] getLegitimateInterestDataProcessingDescription(Vendor vendor) {
        List<Purpose> legIntPurposes = getLegIntPurposes(vendor);

        if (legIntPurposes.size() == 0) {
            return null;
        }

        return new String[] {
                getLegitimateInterestDataProcessingTitle(),
                ItemsListUtil.dataProcessingsListToString(this.languagesHelper, legIntPurposes)
        };
    }

    public String getLegitimateInterestDataProcessingTitle() {
        return this.languagesHelper.getTranslation("data_processing_based_legitimate_interest");
    }

    public int getLinkColor() {
        return this.linkColor;
    }

    /**
     * Both isIABVendor() and the configured iab flag must be true for the iab disclaimer key;
     * otherwise the non-iab key is used with only the name and policy URL placeholders.
     */
    public String getPrivacyPolicyDisclaimer(Vendor vendor) {
        boolean shouldUseIabMode = vendor.isIABVendor() && this.iabEnabled;

        String policyKey = shouldUseIabMode ? "iab_vendor_disclaimer" : "non_iab_vendor_disclaimer";

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("{name}", vendor.getName());
        placeholders.put("{policyUrl}", vendor.getPrivacyPolicyUrl());

        // The extra policy URL placeholder is supplied only for the iab key, since the non-iab
        // text is filled from the name and policy URL alone.
        if (shouldUseIabMode) {
            placeholders.put("{IABPolicyUrl}", "https://iabeurope.eu/transparency-consent-framework/");
        }

        return this.languagesHelper.getTranslation(policyKey, placeholders);
    }

    protected Purpose getPurpose(String id) {
        return this.vendorRepository.getPurpose(id);
    }

    public String getSaveButtonLabel() {
        return this.languagesHelper.getTranslation("save_11a80ec3");
    }

    public MutableLiveData<Vendor> getSelectedVendor() {
        return selectedVendor;
    }

    public MutableLiveData<Integer> getSelectedVendorConsentState() {
        return selectedVendorConsentState;
    }

    public MutableLiveData<Boolean> getSelectedVendorDeviceStorageDisclosuresLoaded() {
        return selectedVendorDeviceStorageDisclosuresLoaded;
    }

    public MutableLiveData<Integer> getSelectedVendorLegIntState() {
        return selectedVendorLegIntState;
    }

    /**
     * The configured custom text goes through translation and is then parsed as HTML, so markup in
     * the configuration shows as styled text.
     */
    public Spanned getSubText() {
        return Html.fromHtml(
                languagesHelper.getCustomTranslation(
                        this.configurationRepository.getAppConfiguration().getPreferences().getContent().getSubTextVendors()));
    }

    public Spanned getText() {
        return Html.fromHtml(
                languagesHelper.getCustomTranslation(
                        this.configurationRepository.getAppConfiguration().getPreferences().getContent().getTextVendors()));
    }

    public AppConfiguration.Theme getTheme() {
        return this.configurationRepository.getAppConfiguration().getTheme();
    }

    public int getThemeColor() {
        return themeColor;
    }

    public String getTitle() {
        return this.languagesHelper.getTranslation("select_partners");
    }

    /**
     * For an iab vendor with the iab flag on, the result is a spannable string of the name, a
     * space and the tag text. Other vendors get the plain name.
     */
    public CharSequence getVendorNameWithTag(Context context, Vendor vendor, Bitmap iabLogo, Bitmap tagBackground) {
        boolean shouldUseIabMode = vendor.isIABVendor() && this.iabEnabled;

        String vendorName = vendor.getName();

        if (shouldUseIabMode) {
            SpannableString spannableVendor = new SpannableString(
                    vendorName + " " + context.getResources().getString(R.string.didomi_iab_tag));

            // The logo image replaces the single space after the name. For a 4-character name the
            // span covers index 4 to 5.
            spannableVendor.setSpan(
                    new ImageSpan(context, iabLogo),
                    vendorName.length(),
                    vendorName.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The tag background image covers everything after the space, from index 5 to the end
            // for a 4-character name, so the tag text is drawn as an image.
            spannableVendor.setSpan(
                    new ImageSpan(context, tagBackground),
                    vendorName.length() + 1,
                    spannableVendor.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableVendor;
        } else {
            return vendorName;
        }
    }

    /**
     * Returns 2 when consent is agreed or not handled and legitimate interest is not disabled or
     * not handled. A vendor with no handled basis at all also gets 2.
     */
    public int getVendorSwitchStatus(Vendor vendor) {
        boolean isEnabled = (vendorsInfoProvider.getEnabledVendors().contains(vendor) || !shouldHandleConsentState(vendor)) &&
                (!vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor) || !shouldHandleLegitimateInterestState(vendor));
        if (isEnabled) {
            return 2;
        }

        // Returns 0 when every handled basis is disabled. Anything else gives 1, e.g. consent
        // neither enabled nor disabled, or consent enabled while legitimate interest is disabled.
        boolean isDisabled = (vendorsInfoProvider.getDisabledVendors().contains(vendor) || !shouldHandleConsentState(vendor)) &&
                (vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor) || !shouldHandleLegitimateInterestState(vendor));
        if (isDisabled) {
            return 0;
        }

        return 1;
    }

    /**
     * Position 1 clears the consent choice and fires no event; positions 0 and 2 fire the disagree
     * or agree event with the vendor id.
     */
    public void handleVendorConsentSwitchChanged(Vendor vendor, int switchPosition) {
        switch (switchPosition) {
            case 0:
                disableVendor(vendor);
                triggerEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
                break;
            case 1:
                unsetVendor(vendor);
                break;
            case 2:
                enableVendor(vendor);
                triggerEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
        }
    }

    /**
     * Legitimate interest has no middle state here, so position 1 changes nothing and fires no
     * event.
     */
    public void handleVendorLegIntSwitchChanged(Vendor vendor, int switchPosition) {
        switch (switchPosition) {
            case 0:
                disableVendorLegInt(vendor);
                triggerEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
                break;
            case 2:
                enableVendorLegInt(vendor);
                triggerEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
        }
    }

    /**
     * Applies a position to each basis the vendor has, without firing any event, unlike
     * onGlobalVendorSwitchChanged.
     */
    public void handleVendorSwitchChanged(Vendor vendor, int switchPosition) {
        switch (switchPosition) {
            case 0:
                if (shouldHandleConsentState(vendor)) {
                    disableVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    disableVendorLegInt(vendor);
                }
                break;
            // The middle position clears consent but enables legitimate interest, so the vendor's
            // legitimate interest is agreed by default.
            case 1:
                if (shouldHandleConsentState(vendor)) {
                    unsetVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    enableVendorLegInt(vendor);
                }
                break;
            case 2:
                if (shouldHandleConsentState(vendor)) {
                    enableVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    enableVendorLegInt(vendor);
                }
        }
    }

    /**
     * A null LiveData value, before any vendor is selected, is treated as not loaded.
     */
    public boolean hasLoadedVendorDeviceStorageDisclosures() {
        Boolean value = selectedVendorDeviceStorageDisclosuresLoaded.getValue();
        return value != null && value;
    }

    /**
     * Only the first call has any effect. Later calls are ignored even if they pass different
     * sets, and a null argument leaves that set as it is.
     */
    public void initVendorsIfNeeded(Set<Vendor> initialEnabledVendors,
                                    Set<Vendor> initialDisabledVendors,
                                    Set<Vendor> initialEnabledLegIntVendors,
                                    Set<Vendor> initialDisabledLegIntVendors) {
        if (!this.vendorsInitialized) {
            if (initialEnabledVendors != null) {
                setEnabledVendorsConsent(initialEnabledVendors);
            }
            // Runs after the enabled consent set is stored, and removes its vendors from that set,
            // so a vendor passed in both consent sets ends up disabled.
            if (initialDisabledVendors != null) {
                setDisabledVendorsConsent(initialDisabledVendors);
            }
            if (initialEnabledLegIntVendors != null) {
                // The legitimate interest sets are passed on as given, while the consent setters
                // wrap theirs in a new HashSet.
                setEnabledVendorsLegInt(initialEnabledLegIntVendors);
            }
            if (initialDisabledLegIntVendors != null) {
                setDisabledVendorsLegInt(initialDisabledLegIntVendors);
            }
            this.vendorsInitialized = true;
        }
    }

    /**
     * Pushes the stored choices for one vendor into the selected-state LiveData while
     * initializingVendorData is true, then resets the flag.
     */
    public void initializeSelectedVendorStates(Vendor vendor) {
        int selectedVendorLegIntState;

        initializingVendorData = true;

        // Legitimate interest has only two states here: 0 when the vendor is in the disabled set,
        // 2 otherwise.
        selectedVendorLegIntState = vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor) ? 0 : 2;

        setSelectedVendorLegIntState(selectedVendorLegIntState);

        // Consent defaults to the middle position 1 when the vendor is in neither consent set; the
        // disabled set is checked first.
        int consentPosition = 1;
        if (vendorsInfoProvider.getDisabledVendors().contains(vendor)) {
            consentPosition = 0;
        } else if (vendorsInfoProvider.getEnabledVendors().contains(vendor)) {
            consentPosition = 2;
        }

        setSelectedVendorConsentState(consentPosition);

        initializingVendorData = false;
    }

    public boolean isInitializingVendorData() {
        return initializingVendorData;
    }

    /**
     * The disclosures are completed off the calling thread; observers learn the result through the
     * loaded flag, which is posted when the work ends.
     */
    public void loadVendorDeviceStorageDisclosures(Vendor vendor) {
        DidomiExecutor.getInstance().execute(() -> completeDeviceStorageDisclosures(vendor));
    }

    /**
     * Listener called when the user clicks on the "Select all vendors" switch.
     *
     * @param position the new position in which the switch is set
     */
    public void onBulkVendorSwitchWasToggled(int position) {
        // Only fires the matching bulk agree or disagree event, and nothing for position 1; the
        // selection sets are changed separately by updateAllVendors.
        switch (position) {
            case 0:
                triggerEvent(new PreferencesClickDisagreeToAllVendorsEvent());
                break;
            case 2:
                triggerEvent(new PreferencesClickAgreeToAllVendorsEvent());
        }

        // The UI-action notification is sent for every position, including 1.
        onVendorSwitchWasToggled();
    }

    /**
     * Listener called when the user clicks on the switch of a particular vendor.
     *
     * @param vendor   the vendor in question
     * @param position the new position in which the switch is set
     */
    public void onGlobalVendorSwitchChanged(Vendor vendor, int position) {
        // Applies the position to every handled basis of the vendor and fires an event, unlike
        // handleVendorSwitchChanged.
        switch (position) {
            case 0:
                if (shouldHandleConsentState(vendor)) {
                    disableVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    disableVendorLegInt(vendor);
                }

                triggerEvent(new PreferencesClickVendorDisagreeEvent(vendor.getId()));
                break;
            // Position 1 clears consent and enables legitimate interest.
            case 1:
                boolean needsDisabled = shouldHandleConsentState(vendor);
                if (needsDisabled) {
                    unsetVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    enableVendorLegInt(vendor);
                    // The agree event is fired only when consent is not handled and legitimate
                    // interest is, so the middle position on such a vendor counts as agreeing.
                    if (!needsDisabled) {
                        triggerEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
                    }
                }
                break;
            case 2:
                if (shouldHandleConsentState(vendor)) {
                    enableVendor(vendor);
                }
                if (shouldHandleLegitimateInterestState(vendor)) {
                    enableVendorLegInt(vendor);
                }

                triggerEvent(new PreferencesClickVendorAgreeEvent(vendor.getId()));
        }
    }

    /**
     * If the SDK instance is not ready, the exception is printed and swallowed, so the toggle
     * still proceeds without the notification.
     */
    public void onVendorSwitchWasToggled() {
        try {
            Didomi.getInstance().getApiEventsRepository().triggerUIActionVendorChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a new HashSet copy of the argument, then removes those vendors from the enabled
     * consent set so the two sets stay disjoint.
     */
    public void setDisabledVendorsConsent(Set<Vendor> vendors) {
        vendorsInfoProvider.setDisabledVendors(new HashSet<>(vendors));
        for (Vendor vendor : vendorsInfoProvider.getDisabledVendors()) {
            vendorsInfoProvider.getEnabledVendors().remove(vendor);
        }
    }

    /**
     * Unlike the consent setters, this does not remove the vendors from the opposite legitimate
     * interest set.
     */
    public void setDisabledVendorsLegInt(Set<Vendor> vendors) {
        vendorsInfoProvider.setDisabledLegIntVendors(vendors);
    }

    /**
     * Mirrors setDisabledVendorsConsent: stores a new HashSet copy and removes the same vendors
     * from the disabled consent set.
     */
    public void setEnabledVendorsConsent(Set<Vendor> vendors) {
        vendorsInfoProvider.setEnabledVendors(new HashSet<>(vendors));
        for (Vendor vendor : vendorsInfoProvider.getEnabledVendors()) {
            vendorsInfoProvider.getDisabledVendors().remove(vendor);
        }
    }

    public void setEnabledVendorsLegInt(Set<Vendor> vendors) {
        vendorsInfoProvider.setEnabledLegIntVendors(vendors);
    }

    /**
     * Uses setValue, so it must be called on the main thread. The loaded flag starts from whether
     * the vendor's disclosures are already complete.
     */
    public void setSelectedVendor(Vendor vendor) {
        selectedVendor.setValue(vendor);
        selectedVendorDeviceStorageDisclosuresLoaded.setValue(vendor.isDeviceStorageDisclosureComplete());
    }

    public void setSelectedVendorConsentState(Integer selectedVendorConsentState) {
        this.selectedVendorConsentState.setValue(selectedVendorConsentState);
    }

    public void setSelectedVendorLegIntState(Integer selectedVendorLegIntState) {
        this.selectedVendorLegIntState.setValue(selectedVendorLegIntState);
    }

    /**
     * The cookie section is shown when a duration exists or the vendor uses non-cookie access, the
     * same inputs getCookieDisclaimer reads.
     */
    public boolean shouldDisplayCookieSection(Vendor vendor) {
        return vendor.getCookieMaxAgeSeconds() != null || vendor.getUsesNonCookieAccess();
    }

    /**
     * Needs a non-null disclosures object whose list is present and has at least one entry.
     */
    public boolean shouldDisplayDeviceStorageDisclosuresList(Vendor vendor) {
        DeviceStorageDisclosures disclosures = vendor.getDeviceStorageDisclosures();
        return disclosures != null && disclosures.getDisclosures() != null && !disclosures.getDisclosures().isEmpty();
    }

    /**
     * Computed on first call and cached in allVendorsState, so later changes to the vendor list or
     * configuration are not reflected.
     */
    public boolean shouldHandleAllVendorsState() {
        if (this.allVendorsState == null) {
            this.allVendorsState = shouldHandleAnyVendorState();
        }

        return this.allVendorsState;
    }

    /**
     * Without version 2 every vendor has a consent state. With version 2 only vendors listing at
     * least one consent purpose do.
     */
    public boolean shouldHandleConsentState(Vendor vendor) {
        return !shouldUseV2() || !vendor.getPurposeIds().isEmpty();
    }

    /**
     * Legitimate interest applies only with version 2, and only to vendors listing at least one
     * legitimate interest purpose.
     */
    public boolean shouldHandleLegitimateInterestState(Vendor vendor) {
        return shouldUseV2() && !vendor.getLegIntPurposeIds().isEmpty();
    }

    public boolean shouldHandleState(Vendor vendor) {
        return shouldHandleConsentState(vendor) || shouldHandleLegitimateInterestState(vendor);
    }

    public boolean shouldHideDidomiLogo() {
        return this.configurationRepository.getAppConfiguration().getApp().shouldHideDidomiLogo();
    }

    /**
     * Checks version 2 through the configuration repository directly, then requires at least one
     * required additional data processing item.
     */
    public boolean shouldShowAdditionalDataProcessing(Vendor vendor) {
        return this.configurationRepository.shouldUseV2() && this.vendorRepository.getRequiredAdditionalDataProcessing(vendor).size() > 0;
    }

    public boolean shouldShowDismissButton(boolean hasUnsavedChanges) {
        return PurposeAndVendorViewModelUtils.shouldShowDismissButton(
                this.configurationRepository,
                hasUnsavedChanges);
    }

    public boolean shouldShowEssentialPurposes(Vendor vendor) {
        return !vendor.getEssentialPurposeIds().isEmpty();
    }

    public boolean shouldUseV2() {
        return this.configurationRepository.getAppConfiguration().getApp().getVendors().getIab().shouldUseVersion(2);
    }

    public void triggerEvent(Event event) {
        this.eventsRepository.triggerEvent(event);
    }

    /**
     * Removes the vendor from both consent sets, which is what getVendorSwitchStatus and
     * initializeSelectedVendorStates read as the middle position.
     */
    public void unsetVendor(Vendor vendor) {
        vendorsInfoProvider.getEnabledVendors().remove(vendor);
        vendorsInfoProvider.getDisabledVendors().remove(vendor);
    }

    /**
     * Clears all four sets first, so any earlier per-vendor choice is discarded, including for
     * vendors outside the required list.
     */
    public void updateAllVendors(int position) {
        vendorsInfoProvider.getEnabledVendors().clear();
        vendorsInfoProvider.getDisabledVendors().clear();
        vendorsInfoProvider.getEnabledLegIntVendors().clear();
        vendorsInfoProvider.getDisabledLegIntVendors().clear();

        for (Vendor vendor : this.allRequiredVendors) {
            // For consent, 0 disables and 2 enables, while 1 leaves the vendor in neither set,
            // i.e. unset.
            if (shouldHandleConsentState(vendor)) {
                if (position == 0) {
                    vendorsInfoProvider.getDisabledVendors().add(vendor);
                } else if (position == 2) {
                    vendorsInfoProvider.getEnabledVendors().add(vendor);
                }
            }

            // For legitimate interest, every position other than 0 enables, so a bulk update to 1
            // enables legitimate interest for each vendor that has it.
            if (shouldHandleLegitimateInterestState(vendor)) {
                if (position == 0) {
                    vendorsInfoProvider.getDisabledLegIntVendors().add(vendor);
                } else {
                    vendorsInfoProvider.getEnabledLegIntVendors().add(vendor);
                }
            }
        }
    }

    /**
     * Checks the consent enabled set only; legitimate interest is not considered.
     */
    public boolean vendorIsEnabled(Vendor vendor) {
        return vendorsInfoProvider.getEnabledVendors().contains(vendor);
    }

}
