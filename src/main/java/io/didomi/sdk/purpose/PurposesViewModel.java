/*
 * Keeps the consent choices that a preferences screen edits and turns them into list rows, labels
 * and theme colours. Choices live in four purpose sets: consent enabled, consent disabled,
 * legitimate interest enabled and legitimate interest disabled. They are seeded from the stored
 * consent token and trimmed to the required purposes. Vendor choices are not held here: they live
 * in the VendorsInfoProvider instance taken from getInstance(). Toggle and bulk methods mutate
 * these sets and fire events. The agree, disagree and save paths fill in unselected vendors, push
 * every set through saveConsent, then hide the notice and preferences. Much of the logic branches
 * on shouldUseV2; outside V2 only the consent sets take part.
 */
package io.didomi.sdk.purpose;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.didomi.sdk.ConsentRepository;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.Didomi;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.adapters.DisplayItem;
import io.didomi.sdk.common.ButtonThemeHelper;
import io.didomi.sdk.common.ColorHelper;
import io.didomi.sdk.common.PurposeAndVendorViewModelUtils;
import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.Event;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.utils.PreferencesTitleUtil;
import io.didomi.sdk.vendors.VendorsInfoProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * View model used to populate the purposes list and the purpose detail
 */
public class PurposesViewModel extends ViewModel {

    /**
     * Protected so that subclasses can read configuration. shouldUseV2 is asked of this repository
     * on every call and is not cached, so every V2 branch follows its current answer.
     */
    protected ConfigurationRepository configurationRepository;
    /**
     * Taken from getInstance() instead of being injected. Every enabled or disabled vendor set,
     * for both consent and legitimate interest, is read and changed through this provider, so
     * vendor choices live outside this view model.
     */
    private VendorsInfoProvider vendorsInfoProvider = VendorsInfoProvider.Companion.getInstance();
    private ConsentRepository consentRepository;
    private EventsRepository eventsRepository;
    protected VendorRepository vendorRepository;
    private AppConfiguration appConfiguration;
    private ContextHelper contextHelper;

    /**
     * A purpose in neither set counts as "no choice" (state 1). Bulk methods replace these sets
     * with new HashSets instead of clearing them, so a set obtained earlier from a getter stops
     * tracking later changes.
     */
    private Set<Purpose> enabledPurposes;
    private Set<Purpose> disabledPurposes;
    /**
     * These start empty and only hold purposes in V2, where updateLegitimatePurposeSets and the
     * legitimate interest methods fill them from requiredPurposesLegInt.
     */
    private Set<Purpose> enabledLegitimatePurposes = new HashSet<>();
    private Set<Purpose> disabledLegitimatePurposes = new HashSet<>();

    /**
     * Snapshots taken when a category or purpose detail screen loads. The matching close handler
     * copies them back, so edits made on a detail screen are dropped if the user closes it.
     */
    private InitialPurposesHolder categoryInitialPurposes;
    private InitialPurposesHolder purposeInitialPurposes;

    /**
     * In V2 this holds only the vendors that require consent. Otherwise it holds all required
     * vendors. It is the base set for the consent vendor fill-in methods.
     */
    private Set<Vendor> requiredVendorsConsent;
    /**
     * Assigned only inside the V2 branch of the constructor, so outside V2 it stays null. The
     * legitimate interest vendor methods therefore return early when it is null.
     */
    private Set<Vendor> requiredVendorsLegInt;

    protected LanguagesHelper languagesHelper;

    /**
     * Replaced by preparePurposesForPresentation(Context, Set), after which lookups such as
     * getPurposeById and filterRequiredPurposes work against the new set.
     */
    protected Set<Purpose> requiredPurposes;
    /**
     * Read once at construction. getCategoryById searches only this list, while
     * getConfiguredPurposeCategories reads the configuration again on each call.
     */
    protected List<PurposeCategory> requiredCategories;
    /**
     * Both stay empty outside V2, which makes isLegitimatePurpose false for every purpose and
     * makes the "not requiring consent" checks true for every purpose.
     */
    private Set<Purpose> requiredPurposesConsent = new HashSet<>();
    private Set<Purpose> requiredPurposesLegInt = new HashSet<>();

    /**
     * Selection holders that detail screens observe. They are set by the setters and cleared by
     * resetSelectedPurpose.
     */
    protected MutableLiveData<Purpose> selectedPurpose = new MutableLiveData<>();
    protected MutableLiveData<PurposeCategory> selectedCategory = new MutableLiveData<>();
    /**
     * Each holds 0 (disabled), 1 (no choice) or 2 (enabled). resetSelectedPurpose sets the two
     * purpose states back to null.
     */
    private MutableLiveData<Integer> selectedPurposeConsentState = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedPurposeLegIntState = new MutableLiveData<>();
    private MutableLiveData<Integer> selectedCategoryState = new MutableLiveData<>();

    /**
     * Computed together in updateTheme from the configured theme and then only returned by the
     * getters, so a change to the theme needs another updateTheme call.
     */
    private AppConfiguration.Theme theme;
    private int themeColor;
    private int highlightBackgroundColor;
    private int regularBackgroundColor;
    private int highlightTextColor;
    private int regularTextColor;
    private int linkColor;
    private boolean linkColorSet;

    /**
     * Becomes true once a linked category's icon resolves to a drawable resource. It is reset at
     * the start of each categorised preparePurposesForPresentation pass.
     */
    private boolean shouldAddRoomForIcon = false;

    /**
     * Both feed shouldSuggestScrolling. The scroll flag is set only from outside, through
     * setHasScrolledToTheBottom.
     */
    private boolean hasScrolledToTheBottom = false;
    private boolean disableButtonsUntilScroll = false;

    /**
     * The order of steps matters. requiredPurposes must be assigned before filterRequiredPurposes
     * runs, because that method keeps only members of it. requiredPurposesLegInt must be assigned
     * before updateLegitimatePurposeSets, which splits that set.
     */
    public PurposesViewModel(
            ConfigurationRepository configurationRepository,
            EventsRepository eventsRepository,
            VendorRepository vendorRepository,
            LanguagesHelper languagesHelper,
            ConsentRepository consentRepository,
            ContextHelper contextHelper) {
        this.configurationRepository = configurationRepository;
        this.eventsRepository = eventsRepository;
        this.vendorRepository = vendorRepository;
        this.languagesHelper = languagesHelper;
        this.consentRepository = consentRepository;
        this.appConfiguration = configurationRepository.getAppConfiguration();
        this.contextHelper = contextHelper;

        this.requiredPurposes = vendorRepository.getRequiredPurposes();
        this.requiredCategories = getConfiguredPurposeCategories();
        // For example, in V2 a vendor needing only legitimate interest is left out of this set,
        // while outside V2 getAllRequiredVendors would include it.
        this.requiredVendorsConsent = configurationRepository.shouldUseV2() ? vendorRepository.getRequiredVendorsConsent() : vendorRepository.getAllRequiredVendors();
        // Token purposes that are not required are dropped here. A purpose stored as enabled but
        // no longer required therefore never appears in the sets that are saved.
        this.enabledPurposes = filterRequiredPurposes(consentRepository.getConsentToken().getEnabledPurposes().values());
        this.disabledPurposes = filterRequiredPurposes(consentRepository.getConsentToken().getDisabledPurposes().values());

        disableButtonsUntilScroll = appConfiguration.getPreferences().getDisableButtonsUntilScroll();

        // The return values are discarded; only whatever these calls do inside the repository has
        // an effect here.
        vendorRepository.getRequiredFeatures();
        vendorRepository.getRequiredSpecialPurposes();

        if (configurationRepository.shouldUseV2()) {
            this.requiredPurposesConsent = vendorRepository.getRequiredPurposesConsent();
            this.requiredPurposesLegInt = vendorRepository.getRequiredPurposesLegInt();
            updateLegitimatePurposeSets();

            this.requiredVendorsLegInt = vendorRepository.getRequiredVendorsLegInt();
            // Fresh copies of the token's legitimate interest vendor maps overwrite the provider's
            // sets. Choices already held in the provider for those sets are replaced.
            vendorsInfoProvider.setEnabledLegIntVendors(new HashSet<>(consentRepository.getConsentToken().getEnabledLegIntVendors().values()));
            vendorsInfoProvider.setDisabledLegIntVendors(new HashSet<>(consentRepository.getConsentToken().getDisabledLegIntVendors().values()));
        }

        // Reads the theme from the configuration again rather than from the appConfiguration
        // field, then derives every cached colour from it.
        updateTheme(configurationRepository.getAppConfiguration().getTheme());
    }

    /**
     * Orders by translated display name with String.compareTo, which is case sensitive: "Zeta"
     * sorts before "alpha" because uppercase letters have lower code points. Both items need an
     * entry in the map.
     */
    private static int compareDataProcessingNames(Map<DataProcessing, String> dataProcessingNames, DataProcessing dp1, DataProcessing dp2) {
        return dataProcessingNames.get(dp1).compareTo(dataProcessingNames.get(dp2));
    }

    /**
     * Appends the names to the caller's builder, separated by ", ", and records each name's
     * character range. It then builds the spannable from the finished text and attaches one click
     * span per range. Example: starting from "X " (length 2) with names "A" and "Bc", the text is
     * "X A, Bc" and the ranges are (2,3) and (5,7). The builder is left mutated, and the caller
     * relies on that for its bold span.
     */
    @NotNull
    private Spannable createClickableDataProcessingText(StringBuilder sb, List<DataProcessing> sortedDataProcessings, Map<DataProcessing, String> dataProcessingNames, @Nullable ClickableDataProcessingCallback callback) {
        // Point is used only as a (start, end) pair. Spans can only be attached after the final
        // string exists, because SpannableString is built from the completed text.
        final Map<ClickableSpan, Point> spanMap = new HashMap<>();
        boolean first = true;
        for (final DataProcessing dataProcessing : sortedDataProcessings) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            String dataProcessingName = dataProcessingNames.get(dataProcessing);
            int start = sb.length();
            sb.append(dataProcessingName);
            // With a null callback the names are still appended but no spans are recorded, so the
            // result is plain text.
            if (callback != null) {
                spanMap.put(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Captures this loop's item, so each span reports its own data processing
                        // when tapped.
                        callback.additionalDataProcessingClicked(dataProcessing);
                    }
                }, new Point(start, sb.length()));
            }
        }

        Spannable spanText = new SpannableString(sb.toString());

        Set<Map.Entry<ClickableSpan, Point>> entries = spanMap.entrySet();
        for (Map.Entry<ClickableSpan, Point> entry : entries) {
            Point p = entry.getValue();
            // Each span covers exactly one name, from x up to y exclusive, and never the
            // separators.
            spanText.setSpan(entry.getKey(), p.x, p.y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    /**
     * Returns null for a null purpose. The icon comes from the category linked in
     * preparePurposesForPresentation, and is an empty string when no category has been linked yet.
     */
    private DisplayItem.PurposeDisplayItem createPurposeDisplayItem(Purpose purpose) {
        if (null == purpose) {
            return null;
        }

        return new DisplayItem.PurposeDisplayItem(
                purpose.getId(),
                purpose.getCategory() != null ? purpose.getCategory().getIcon() : "",
                getPurposeName(purpose),
                getPurposeSwitchStatus(purpose),
                DisplayItem.PurposeItemType.Purpose,
                purpose.isEssential());
    }

    /**
     * Returns null for a null category. The switch state and the essential flag are both derived
     * from the category's purpose children.
     */
    private DisplayItem.PurposeDisplayItem createCategoryDisplayItem(PurposeCategory purposeCategory) {
        if (null == purposeCategory) {
            return null;
        }

        return new DisplayItem.PurposeDisplayItem(
                purposeCategory.getId(),
                purposeCategory.getIcon() != null ? purposeCategory.getIcon() : "",
                getCategoryName(purposeCategory),
                getCategorySwitchStatus(purposeCategory),
                DisplayItem.PurposeItemType.Category,
                isCategoryEssential(purposeCategory));
    }

    /**
     * Converts an {@link Collection} of purposes (enabled or disabled) to only those purposes
     * that are also included in {@link PurposesViewModel#requiredPurposes}
     */
    private Set<Purpose> filterRequiredPurposes(Collection<Purpose> purposes) {
        Set<Purpose> result = new HashSet<>();
        for (Purpose purpose : purposes) {
            // If requiredPurposes is null the result is always empty.
            if (null != requiredPurposes && requiredPurposes.contains(purpose)) {
                result.add(purpose);
            }
        }
        return result;
    }

    /**
     * If the SDK is not ready, the exception is printed and ignored, so callers carry on as if the
     * notice had been hidden.
     */
    private void hideNotice() {
        try {
            Didomi.getInstance().hideNotice();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * 2 enables every non-essential consent purpose and all legitimate interest purposes. 0
     * disables the same groups. 1 clears every consent choice but still enables legitimate
     * interest, so a "reset" leaves legitimate interest switched on. Any other value changes
     * nothing.
     */
    private void applyBulkConsentState(int state) {
        switch (state) {
            case 2:
                enableAllConsentPurposesExceptEssentials();
                enableAllLegitimatePurposes();
                break;
            case 0:
                disableAllConsentPurposesExceptEssentials();
                disableAllLegitimatePurposes();
                break;
            case 1:
                mixAllConsentPurposes();
                enableAllLegitimatePurposes();
                break;
        }
    }

    /**
     * Handles linking a purpose to a category, if needed
     */
    private void linkPurposeToCategory(Purpose purpose, PurposeCategory category, Context context, ContextHelper contextHelper) {
        // Purposes with a null or empty id are never linked. A match calls setCategory on the
        // shared Purpose object itself, so the link stays on that object after this call returns.
        if (null != purpose.getId() && !purpose.getId().isEmpty()) {
            if (purpose.getId().equals(category.getPurposeId())) {
                purpose.setCategory(category);
                updateShouldAddRoomForIcon(category, context, contextHelper);
            }
        }
    }

    /**
     * Stores the theme for the background drawable getters and caches each colour. The highlight
     * colours use this class's calculators and the rest use ButtonThemeHelper.
     */
    private void updateTheme(AppConfiguration.Theme theme) {
        this.theme = theme;
        themeColor = ButtonThemeHelper.calculateThemeColor(theme);
        highlightBackgroundColor = calculateHighlightBackgroundColor(theme);
        regularBackgroundColor = ButtonThemeHelper.calculateRegularBackgroundColor(theme);
        highlightTextColor = calculateHighlightTextColor(theme);
        regularTextColor = ButtonThemeHelper.calculateRegularTextColor(theme);
        linkColor = ButtonThemeHelper.calculateLinkColor(theme);
        linkColorSet = ButtonThemeHelper.isLinkColorSet(theme);
    }

    private void updateShouldAddRoomForIcon(PurposeCategory category, Context context, ContextHelper contextHelper) {
        // A resource id of 0 means the icon name matched no drawable. Once the flag is true, later
        // categories skip the lookup.
        if (!shouldAddRoomForIcon && contextHelper.getImageResourceId(context, category.getIcon()) != 0) {
            shouldAddRoomForIcon = true;
        }

    }

    /**
     * Returns an integer value depending on the current user consent state of a purpose. The return values are:
     *
     * '0' corresponds to disabled purpose;
     * '1' corresponds to neither enabled nor disabled purpose (user did not make any choice yet for this purpose);
     * '2' corresponds to enabled purpose;
     **/
    private int getPurposeConsentState(Purpose purpose) {
        // The disabled set is checked first, so a purpose that is in both sets reads as 0.
        return disabledPurposes.contains(purpose) ? 0 : enabledPurposes.contains(purpose) ? 2 : 1;
    }

    /**
     * Only children of type Purpose whose id matches a required purpose produce rows. Duplicates
     * are skipped with List.contains, so this depends on how PurposeDisplayItem defines equality.
     */
    private List<DisplayItem.PurposeDisplayItem> createChildDisplayItems(PurposeCategory parentPurposeCategory) {
        List<DisplayItem.PurposeDisplayItem> result = new ArrayList<>();

        if (null == parentPurposeCategory) {
            return result;
        }

        for (PurposeCategory purposeCategory : parentPurposeCategory.getChildren()) {
            DisplayItem.PurposeDisplayItem categoryDisplayItem = createPurposeDisplayItem(getPurposeForCategory(purposeCategory));
            if (categoryDisplayItem != null && !result.contains(categoryDisplayItem)) {
                result.add(categoryDisplayItem);
            }
        }

        return result;
    }

    /**
     * If the SDK is not ready, the exception is printed and ignored, just as in hideNotice.
     */
    private void hidePreferences() {
        try {
            Didomi.getInstance().hidePreferences();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any non-Purpose category type, and also for a purpose id that is not among
     * requiredPurposes.
     */
    private Purpose getPurposeForCategory(PurposeCategory purposeCategory) {
        if (purposeCategory.getType() == PurposeCategory.Type.Purpose) {
            return getPurposeById(purposeCategory.getPurposeId());
        } else {
            return null;
        }
    }

    /**
     * Reads from the live configuration on every call, so it can differ from the
     * requiredCategories list captured in the constructor.
     */
    private List<PurposeCategory> getConfiguredPurposeCategories() {
        return configurationRepository.getAppConfiguration().getPreferences().getPurposeCategories();
    }

    /**
     * Resets the consent state of a purpose and enables its legitimate interest state, where applicable.
     */
    private void resetPurposeState(Purpose purpose) {
        // Outside V2 this only clears the consent choice. In V2 a legitimate interest purpose is
        // set back to enabled, which is the default for that basis.
        if (shouldHandleConsentState(purpose)) {
            unsetPurpose(purpose);
        }
        if (shouldHandleLegitimateInterestState(purpose)) {
            enableLegitimatePurpose(purpose);
        }
    }

    /**
     * Looks only at direct children, and keeps only the ids that resolve to required purposes.
     * Nested grandchildren and unknown ids add nothing.
     */
    private Set<String> getPurposeIdsForCategory(PurposeCategory category) {
        Set<String> result = new HashSet<>();

        for (PurposeCategory childCategory : category.getChildren()) {
            Purpose purpose = getPurposeForCategory(childCategory);
            if (null != purpose) {
                result.add(purpose.getId());
            }
        }

        return result;
    }

    /**
     * If no legitimate interest purpose is defined in the consent token, all legitimate interest purposes are considered "enabled"
     */
    private void updateLegitimatePurposeSets() {
        // Example: the required legitimate interest purposes are {A, B, C} and the token disables
        // {B, D}. The result is enabled {A, C} and disabled {B}; D is ignored because it is not
        // required.
        if (consentRepository.getConsentToken().noLegitimatePurposesDefined()) {
            enabledLegitimatePurposes = new HashSet<>(requiredPurposesLegInt);
            disabledLegitimatePurposes = new HashSet<>();
        } else {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>();
            Set<Purpose> disabledPreviously = new HashSet<>(consentRepository.getConsentToken().getDisabledLegitimatePurposes().values());
            for (Purpose purpose : requiredPurposesLegInt) {
                if (disabledPreviously.contains(purpose)) {
                    disabledLegitimatePurposes.add(purpose);
                } else {
                    enabledLegitimatePurposes.add(purpose);
                }

            }
        }
    }

    public boolean areAllPurposesConsentEnabled() {
        // Compares sizes only. Example: 5 required purposes, 1 of them essential, give 4, so
        // exactly 4 enabled purposes returns true. The set members are not compared.
        return consentRepository.removeEssentialPurposes(new HashSet<>(requiredPurposes)).size() == enabledPurposes.size();
    }

    /**
     * Returns true if every purpose within the category is either enabled, disabled, essential
     * or not requiring consent.
     *
     * @param purposeCategory the purposeCategory  being checked
     * @return true if all purposes of the category are defined
     */
    public boolean areAllPurposesDefinedForCategory(PurposeCategory purposeCategory) {
        if (null == purposeCategory) {
            return false;
        }

        // An empty category gives 0 == 0 and returns true. Each id here came from
        // getPurposeForCategory, so it resolves to a required purpose again.
        Set<String> purposeIds = getPurposeIdsForCategory(purposeCategory);
        int definedPurposesCount = 0;

        for (String purposeId : purposeIds) {
            Purpose purpose = getPurposeById(purposeId);
            // A purpose counts as defined when it has an explicit choice, is essential, or needs
            // no consent. Outside V2, requiredPurposesConsent is empty, so every purpose passes
            // the last test.
            if (getEnabledPurposes().contains(purpose) || getDisabledPurposes().contains(purpose) || purpose.isEssential() || !requiredPurposesConsent.contains(purpose)) {
                definedPurposesCount++;
            }
        }
        return (definedPurposesCount == purposeIds.size());
    }

    public boolean areAllPurposesDisabled() {
        // This is a size check that includes essential purposes, so it is true only when the
        // disabled set is as large as the whole required set and all legitimate interest purposes
        // are disabled.
        return requiredPurposes.size() == disabledPurposes.size() &&
                requiredPurposesLegInt.size() == disabledLegitimatePurposes.size();
    }

    public boolean areAllPurposesDisabledWithoutEssentials() {
        // Same as above, except essential purposes are removed from the required count first.
        // Example: 4 required with 1 essential needs 3 disabled purposes.
        return consentRepository.removeEssentialPurposes(new HashSet<>(requiredPurposes)).size() == disabledPurposes.size() &&
                requiredPurposesLegInt.size() == disabledLegitimatePurposes.size();
    }

    public int calculateHighlightBackgroundColor(AppConfiguration.Theme theme) {
        String colorRaw = theme.getButtonsThemeConfig().getHighlight().getBackgroundColor();
        // If the background is not configured, Color.alpha(1) is used. It takes the top 8 bits of
        // 1, so the result is 0, a fully transparent colour.
        return null != colorRaw ? ColorHelper.parseColor(colorRaw) : Color.alpha(1);
    }

    public int calculateHighlightTextColor(AppConfiguration.Theme theme) {
        AppConfiguration.Theme.ButtonsThemeConfig.ButtonTheme highlight = theme.getButtonsThemeConfig().getHighlight();
        // If the text colour is not configured, "#000000" is parsed, giving opaque black.
        return ColorHelper.parseColor(null != highlight.getTextColor() ? highlight.getTextColor() : "#000000");
    }

    /**
     * Builds configured category rows first, then appends required purposes that no category
     * covered. Example: categories [Purpose p1, Category c with children p2 and p3] plus required
     * purposes {p1, p2, p3, p4} give rows p1, c, p4.
     */
    public List<DisplayItem.PurposeDisplayItem> createPurposesDisplayItems(Context context) {
        List<DisplayItem.PurposeDisplayItem> result = new ArrayList<>();

        // Create a first set of display items that correspond to categories defined in the app configuration
        List<PurposeCategory> purposeCategories = getConfiguredPurposeCategories();
        Set<String> purposeIdsWithCategories = new HashSet<>();
        for (PurposeCategory purposeCategory : purposeCategories) {
            DisplayItem.PurposeDisplayItem purposeCategoryDisplayItem = null;

            if (purposeCategory.getType() == PurposeCategory.Type.Purpose) {
                Purpose purpose = getPurposeById(purposeCategory.getPurposeId());
                if (null != purpose) {
                    // Create a display item for a standalone purpose
                    purposeCategoryDisplayItem = createPurposeDisplayItem(purpose);
                    // Add it to the set of purposes already included in categories
                    purposeIdsWithCategories.add(purposeCategory.getPurposeId());
                }
            } else {
                // Retrieve all purposes in this category, and skip it if there are no purposes included
                Set<String> purposesInCategory = getPurposeIdsForCategory(purposeCategory);
                // A category whose children resolve to no required purpose is left out entirely,
                // with no empty row.
                if (purposesInCategory.isEmpty()) {
                    continue;
                }
                // Otherwise, add it to the set of purposes already included in categories
                purposeIdsWithCategories.addAll(purposesInCategory);
                // Create a display item for this category
                purposeCategoryDisplayItem = createCategoryDisplayItem(purposeCategory);
            }

            if (null != purposeCategoryDisplayItem) {
                result.add(purposeCategoryDisplayItem);
            }
        }

        // Create a second set of display items that correspond to purposes for which no category
        // is defined in the app configuration
        List<Purpose> purposes = preparePurposesForPresentation(context);
        for (Purpose purpose : purposes) {
            if (!purposeIdsWithCategories.contains(purpose.getId())) {
                result.add(createPurposeDisplayItem(purpose));
            }
        }

        return result;
    }

    /**
     * Builds the rows shown inside a category's detail screen; a null category gives an empty
     * list.
     */
    public List<DisplayItem.PurposeDisplayItem> createPurposesDisplayItemsForCategory(PurposeCategory purposeCategory) {
        return createChildDisplayItems(purposeCategory);
    }

    public void disableAll() {
        // Disables every required purpose, including essential ones. Vendors: the disabled set
        // becomes a copy of the required consent vendors, minus any that are already enabled, so
        // enabled vendor choices remain and the enabled set is untouched.
        disabledPurposes = new HashSet<>(requiredPurposes);
        enabledPurposes = new HashSet<>();
        vendorsInfoProvider.setDisabledVendors(new HashSet<>(requiredVendorsConsent));
        vendorsInfoProvider.getDisabledVendors().removeAll(vendorsInfoProvider.getEnabledVendors());
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void disableAllConsentPurposes() {
        enabledPurposes = new HashSet<>();
        // In V2 the repository is queried again here instead of reading the cached
        // requiredPurposesConsent field.
        disabledPurposes = configurationRepository.shouldUseV2() ? new HashSet<>(vendorRepository.getRequiredPurposesConsent()) : new HashSet<>(requiredPurposes);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void disableAllConsentPurposesExceptEssentials() {
        enabledPurposes = new HashSet<>();
        disabledPurposes = configurationRepository.shouldUseV2() ? new HashSet<>(vendorRepository.getRequiredPurposesConsent()) : new HashSet<>(requiredPurposes);
        // removeEssentialPurposes receives a copy, and its result becomes the new disabled set.
        disabledPurposes = consentRepository.removeEssentialPurposes(new HashSet<>(disabledPurposes));
    }

    public void disableAllLegitimatePurposes() {
        // Outside V2 both sets are simply emptied, because legitimate interest is not tracked
        // there.
        if (configurationRepository.shouldUseV2()) {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>(requiredPurposesLegInt);
        } else {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>();
        }
    }

    /**
     * triggers when disagree & continue is clicked
     */
    @VisibleForTesting
    public void disableAllVendorLegIntUnselected() {

        // Outside V2 this set is null, so the method does nothing.
        if (requiredVendorsLegInt == null) {
            return;
        }

        // disable all vendors that were not enabled
        for (Vendor vendor : requiredVendorsLegInt) {
            // Vendors with no legitimate interest choice become disabled. Vendors that were
            // already disabled stay disabled, because this method only adds.
            if (!vendorsInfoProvider.getEnabledLegIntVendors().contains(vendor)) {
                vendorsInfoProvider.getDisabledLegIntVendors().add(vendor);
            }
        }
    }

    /**
     * Disables all required vendors that were not enabled
     */
    @VisibleForTesting
    public void disableAllVendorUnselected() {
        // required vendors that were not enabled
        HashSet<Vendor> disabledVendors = new HashSet<>(requiredVendorsConsent);
        // Takes the required consent vendors minus the enabled ones and adds that difference to
        // the disabled set. Vendors that were disabled before remain disabled.
        disabledVendors.removeAll(vendorsInfoProvider.getEnabledVendors());
        vendorsInfoProvider.getDisabledVendors().addAll(disabledVendors);
    }

    /**
     * Disables a legitimate purpose if it is actually a legitimate purpose
     */
    public void disableLegitimatePurpose(Purpose purpose) {
        // Does nothing outside V2, and does nothing for purposes that are not in
        // requiredPurposesLegInt.
        if (configurationRepository.shouldUseV2() && isLegitimatePurpose(purpose)) {
            enabledLegitimatePurposes.remove(purpose);
            disabledLegitimatePurposes.add(purpose);
        }
    }

    public void disablePurpose(Purpose purpose) {
        // No guard applies here, so any purpose can be moved, whether or not it requires consent.
        enabledPurposes.remove(purpose);
        disabledPurposes.add(purpose);
    }

    /**
     * Depending on the version of the standard used, disables a purpose and/or a legitimate interest purpose
     */
    protected void disablePurposeIfApplicable(@NotNull Purpose purpose) {
        // Each basis is handled separately, so a V2 purpose that has both consent and legitimate
        // interest is disabled on both.
        if (shouldHandleConsentState(purpose)) {
            disablePurpose(purpose);
        }
        if (shouldHandleLegitimateInterestState(purpose)) {
            disableLegitimatePurpose(purpose);
        }
    }

    public void disableVendor(Vendor vendor) {
        // Only adds to the disabled set; the vendor is not removed from the enabled set.
        vendorsInfoProvider.getDisabledVendors().add(vendor);
    }

    @VisibleForTesting
    public void enableAll() {
        // Enables every required purpose, including essential ones. Required consent vendors are
        // added to the enabled set and removed from the disabled set.
        enabledPurposes = new HashSet<>(requiredPurposes);
        disabledPurposes = new HashSet<>();
        vendorsInfoProvider.getEnabledVendors().addAll(requiredVendorsConsent);
        vendorsInfoProvider.getDisabledVendors().removeAll(requiredVendorsConsent);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void enableAllConsentPurposes() {
        // Unlike the ExceptEssentials variant, essential purposes are kept in the enabled set.
        enabledPurposes = configurationRepository.shouldUseV2() ? new HashSet<>(vendorRepository.getRequiredPurposesConsent()) : new HashSet<>(requiredPurposes);
        disabledPurposes = new HashSet<>();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void enableAllConsentPurposesExceptEssentials() {
        enabledPurposes = configurationRepository.shouldUseV2() ? new HashSet<>(vendorRepository.getRequiredPurposesConsent()) : new HashSet<>(requiredPurposes);
        // removeEssentialPurposes works on a copy, and its result becomes the enabled set.
        enabledPurposes = consentRepository.removeEssentialPurposes(new HashSet<>(enabledPurposes));
        disabledPurposes = new HashSet<>();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void enableAllLegitimatePurposes() {
        // In V2 every required legitimate interest purpose becomes enabled. Outside V2 both sets
        // are emptied.
        if (configurationRepository.shouldUseV2()) {
            enabledLegitimatePurposes = new HashSet<>(requiredPurposesLegInt);
            disabledLegitimatePurposes = new HashSet<>();
        } else {
            enabledLegitimatePurposes = new HashSet<>();
            disabledLegitimatePurposes = new HashSet<>();
        }
    }

    public void enableAllVendorLegInt() {
        // All legitimate interest refusals are cleared first. Then each required consent vendor
        // that declares at least one legitimate interest purpose id is enabled; vendors with no
        // such ids are left out.
        vendorsInfoProvider.getDisabledLegIntVendors().clear();
        for (Vendor vendor : requiredVendorsConsent) {
            if (!vendor.getLegIntPurposeIds().isEmpty()) {
                vendorsInfoProvider.getEnabledLegIntVendors().add(vendor);
            }
        }
    }

    /**
     * Enables all legitimate interest vendors that were not disabled
     */
    @VisibleForTesting
    public void enableAllVendorLegIntUnselected() {
        // Outside V2 this set is null, so nothing is enabled.
        if (requiredVendorsLegInt == null) {
            return;
        }

        for (Vendor vendor : requiredVendorsLegInt) {
            // Vendors that were explicitly disabled keep that choice. Every other required
            // legitimate interest vendor is enabled.
            if (!vendorsInfoProvider.getDisabledLegIntVendors().contains(vendor)) {
                vendorsInfoProvider.getEnabledLegIntVendors().add(vendor);
            }
        }
    }

    /**
     * Enables all required vendors that were not disabled
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void enableAllVendorUnselected() {
        // required vendors that were not disabled
        HashSet<Vendor> enabledVendors = new HashSet<>(requiredVendorsConsent);
        // Takes the required consent vendors minus the disabled ones and adds them to the enabled
        // set, so explicit refusals are kept.
        enabledVendors.removeAll(vendorsInfoProvider.getDisabledVendors());
        vendorsInfoProvider.getEnabledVendors().addAll(enabledVendors);
    }

    /**
     * Enables a legitimate purpose if it is actually a legitimate purpose
     */
    public void enableLegitimatePurpose(Purpose purpose) {
        // Outside V2, or for a purpose with no legitimate interest basis, this does nothing.
        if (configurationRepository.shouldUseV2() && isLegitimatePurpose(purpose)) {
            enabledLegitimatePurposes.add(purpose);
            disabledLegitimatePurposes.remove(purpose);
        }
    }

    public void enablePurpose(Purpose purpose) {
        // No guard applies here, unlike enablePurposeIfApplicable.
        enabledPurposes.add(purpose);
        disabledPurposes.remove(purpose);
    }

    /**
     * Depending on the version of the standard used, enables a purpose and/or a legitimate interest purpose
     */
    protected void enablePurposeIfApplicable(@NotNull Purpose purpose) {
        // Outside V2 only consent is enabled. In V2 each basis the purpose declares is enabled.
        if (shouldHandleConsentState(purpose)) {
            enablePurpose(purpose);
        }
        if (shouldHandleLegitimateInterestState(purpose)) {
            enableLegitimatePurpose(purpose);
        }
    }

    public void enableVendor(Vendor vendor) {
        // Only adds to the enabled set; the vendor is not removed from the disabled set.
        vendorsInfoProvider.getEnabledVendors().add(vendor);
    }

    /**
     * Checks whether the user made a choice for all the required purposes
     */
    public boolean enabledPlusDisabledEqualRequired() {
        boolean equalContent = true;

        // V2 example: 3 purposes need consent and 1 is enabled and 2 disabled, and 2 legitimate
        // interest purposes with both enabled, so the result is true. Outside V2, essential ids
        // are added to the count: 5 required, 1 essential, 2 enabled and 2 disabled gives 5, so
        // the result is true.
        if (configurationRepository.shouldUseV2()) {
            equalContent = ((getEnabledPurposes().size() + getDisabledPurposes().size() == requiredPurposesConsent.size())
                    && (getEnabledLegitimatePurposes().size() + getDisabledLegitimatePurposes().size() == requiredPurposesLegInt.size()));
        } else {
            equalContent = getEnabledPurposes().size() + getDisabledPurposes().size() + consentRepository.getRequiredEssentialPurposesIds().size() == requiredPurposes.size();
        }

        return (equalContent);
    }

    public Spannable getAdditionalDataProcessingText(@Nullable ClickableDataProcessingCallback callback) {
        // The prefix and a space come first. dataProcessingTextStart marks where the list of names
        // begins.
        final StringBuilder sb = new StringBuilder(languagesHelper.getTranslation("list_of_additional_data_processing_on_purposes"))
                .append(" ");

        int dataProcessingTextStart = sb.length();

        // The names are translated once, and the same map drives both the sort and the text, so
        // the order matches what is displayed.
        Set<DataProcessing> requiredAdditionalDataProcessingSet = vendorRepository.getRequiredAdditionalDataProcessing();

        Map<DataProcessing, String> dataProcessingNames = getDataProcessingTranslations(requiredAdditionalDataProcessingSet);
        List<DataProcessing> sortedDataProcessings = getSortedDataProcessingList(requiredAdditionalDataProcessingSet, dataProcessingNames);

        final Spannable spanText = createClickableDataProcessingText(sb, sortedDataProcessings, dataProcessingNames, callback);

        // sb was extended inside createClickableDataProcessingText, so sb.length() here is the
        // full text length. The bold span therefore covers the whole list of names but not the
        // prefix.
        spanText.setSpan(new StyleSpan(Typeface.BOLD), dataProcessingTextStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public String getAgreeButtonLabel() {
        // Uses the configured custom agree text when there is one, otherwise the default
        // translation key.
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getPreferences().getContent().getAgreeToAll(),
                "agree_to_all_5b7ca45d"
        );
    }

    public String getAllPurposesText() {
        return languagesHelper.getTranslation("bulk_action_on_purposes_mobile");
    }

    public boolean getCanCloseWhenConsentIsMissing() {
        return configurationRepository.getAppConfiguration().getPreferences().getCanCloseWhenConsentIsMissing();
    }

    /**
     * A linear search over requiredCategories compares only top-level ids, so child categories are
     * not found. Returns null when nothing matches.
     */
    public PurposeCategory getCategoryById(String purposeCategoryId) {
        PurposeCategory purposeCategory = null;

        List<PurposeCategory> purposeCategories = requiredCategories;

        for (PurposeCategory pc : purposeCategories) {
            if (pc.getId().equals(purposeCategoryId)) {
                purposeCategory = pc;
                break;
            }
        }

        return purposeCategory;
    }

    public String getCategoryDescription(PurposeCategory purposeCategory) {
        return languagesHelper.getCustomTranslation(purposeCategory.getDescription());
    }

    public String getCategoryName(PurposeCategory purposeCategory) {
        return languagesHelper.getCustomTranslation(purposeCategory.getName());
    }

    /**
     * Returns an integer value depending on the current user consent state of a category. The return values are:
     *
     * '0' corresponds to disabled purposes;
     * '1' corresponds to neither enabled nor disabled purposes (unknown category, or mixed/no states);
     * '2' corresponds to enabled purposes;
     *
     * The states of the non-essential purposes of the category are collected in a set. If the set holds
     * exactly one state, that state is returned, otherwise '1' is returned.
     */
    public int getCategorySwitchStatus(String purposeCategoryId) {
        // An unknown id returns 1 at once, as does any category not found at the top level of
        // requiredCategories.
        PurposeCategory purposeCategory = getCategoryById(purposeCategoryId);
        if (null == purposeCategory) {
            return 1;
        }

        // Collects the distinct states of the non-essential purpose children. Example: children in
        // states {2, 2} give the set {2}, so the result is 2. States {2, 0} give 1, and a category
        // whose children are all essential gives an empty set and so 1.
        Set<Integer> pS = new HashSet<>();

        for (PurposeCategory subcategory : purposeCategory.getChildren()) {
            Purpose purpose = getPurposeForCategory(subcategory);
            if (null != purpose && !purpose.isEssential()) {
                pS.add(getPurposeSwitchStatus(purpose));
            }
        }

        int size = pS.size();
        if (size != 1) {
            return 1;
        } else {
            return (Integer) pS.toArray()[0];
        }
    }

    public String getConsentToggleText() {
        // Both strings are looked up. The opt-in wording is returned only when the selected
        // purpose is a special feature.
        String consent = languagesHelper.getTranslatedText("consent");
        String optIn = languagesHelper.getTranslatedText("opt_in");

        return isSpecialFeature() ? optIn : consent;
    }

    public ContextHelper getContextHelper() {
        return contextHelper;
    }

    public String getDataProcessingDescription(DataProcessing dataProcessing) {
        // Both description getters translate the key stored on the data processing and return the
        // translation.
        return languagesHelper.getTranslation(dataProcessing.getDescription());
    }

    public String getDataProcessingDescriptionLegal(DataProcessing dataProcessing) {
        return languagesHelper.getTranslation(dataProcessing.getDescriptionLegal());
    }

    public String getDataProcessingName(DataProcessing dataProcessing) {
        return languagesHelper.getTranslation(dataProcessing.getName());
    }

    @NotNull
    protected Map<DataProcessing, String> getDataProcessingTranslations(Collection<DataProcessing> dps) {
        Map<DataProcessing, String> dataProcessingNames = new HashMap<>();
        for (DataProcessing dp : dps) {
            dataProcessingNames.put(dp, languagesHelper.getTranslation(dp.getTranslationKeyForName()));
        }
        return dataProcessingNames;
    }

    public boolean getDisableButtonsUntilScroll() {
        return disableButtonsUntilScroll;
    }

    /**
     * These getters return the fields themselves, not copies, so a caller that changes a returned
     * set changes the view model's state.
     */
    public Set<Purpose> getDisabledLegitimatePurposes() {
        return disabledLegitimatePurposes;
    }

    public Set<Purpose> getDisabledPurposes() {
        return disabledPurposes;
    }

    /**
     * These return the provider's sets directly, so changes made through them reach the provider.
     */
    public Set<Vendor> getDisabledVendorsConsent() {
        return vendorsInfoProvider.getDisabledVendors();
    }

    public Set<Vendor> getDisabledVendorsLegInt() {
        return vendorsInfoProvider.getDisabledLegIntVendors();
    }

    public String getDisagreeButtonLabel() {
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getPreferences().getContent().getDisagreeToAll(), "disagree_to_all_c0355616");
    }

    public Set<Purpose> getEnabledLegitimatePurposes() {
        return enabledLegitimatePurposes;
    }

    public Set<Purpose> getEnabledPurposes() {
        return enabledPurposes;
    }

    public Set<Vendor> getEnabledVendorsConsent() {
        return vendorsInfoProvider.getEnabledVendors();
    }

    public Set<Vendor> getEnabledVendorsLegInt() {
        return vendorsInfoProvider.getEnabledLegIntVendors();
    }

    public String getEssentialPurposeText() {
        // The translated label is upper-cased using the default locale.
        return languagesHelper.getTranslation("essential_purpose_label").toUpperCase();
    }

    public GradientDrawable getHighlightBackground() {
        // Builds a new drawable on each call from the cached theme and the highlight colour.
        return ButtonThemeHelper.calculateHighlightBackground(theme, highlightBackgroundColor);
    }

    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    public boolean getIsLinkColorSet() {
        return linkColorSet;
    }

    public String getLegitimateInterestToggleText() {
        return languagesHelper.getTranslatedText("legitimate_interest");
    }

    public int getLinkColor() {
        return linkColor;
    }

    /**
     * A linear search over requiredPurposes. Returns null when the id is not required, and callers
     * treat that as "not shown".
     */
    public Purpose getPurposeById(String purposeId) {
        Purpose purpose = null;

        for (Purpose p : requiredPurposes) {
            if (p.getId().equals(purposeId)) {
                purpose = p;
                break;
            }
        }

        return purpose;
    }

    public String getPurposeDescription(Purpose purpose) {
        return languagesHelper.getTranslation(purpose.getDescription());
    }

    public String getPurposeDescriptionLegal() {
        // Expects a selected purpose. It reads getValue() without a null check.
        return languagesHelper.getTranslation(getSelectedPurpose().getValue().getDescriptionLegal());
    }

    public String getPurposeName(Purpose purpose) {
        return languagesHelper.getTranslation(purpose.getName());
    }

    public int getPurposeSwitchStatus(Purpose purpose) {
        // In V2 a basis the purpose does not use counts as satisfied. Example: a purpose with
        // consent enabled but legitimate interest disabled is neither all enabled nor all
        // disabled, so it returns 1. A purpose with only legitimate interest, enabled, returns 2.
        if (configurationRepository.shouldUseV2()) {
            if ((enabledPurposes.contains(purpose) || !shouldHandleConsentState(purpose)) && (enabledLegitimatePurposes.contains(purpose) || !shouldHandleLegitimateInterestState(purpose))) {
                return 2;
            } else if ((disabledPurposes.contains(purpose) || !shouldHandleConsentState(purpose)) && (disabledLegitimatePurposes.contains(purpose) || !shouldHandleLegitimateInterestState(purpose))) {
                return 0;
            } else {
                return 1;
            }
        } else {
            // Outside V2, enabled is checked before disabled, so a purpose in both sets reads as 2
            // here but as 0 in getPurposeConsentState.
            if (enabledPurposes.contains(purpose)) {
                return 2;
            } else if (disabledPurposes.contains(purpose)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * An unknown id returns 1, the "no choice" state.
     */
    public int getPurposeSwitchStatus(String purposeId) {
        Purpose purpose = getPurposeById(purposeId);
        if (null == purpose) {
            return 1;
        }
        return getPurposeSwitchStatus(purpose);
    }

    public String getPurposesMessageText() {
        // Uses the configured message text, or falls back to the default translation key.
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getPreferences().getContent().getText(),
                "preferences_message");
    }

    public GradientDrawable getRegularBackground() {
        // Builds a new drawable on each call from the cached theme and the regular background
        // colour.
        return ButtonThemeHelper.calculateRegularBackground(theme, regularBackgroundColor);
    }

    public int getRegularTextColor() {
        return regularTextColor;
    }

    public Set<Vendor> getRequiredVendorsConsent() {
        return requiredVendorsConsent;
    }

    public Set<Vendor> getRequiredVendorsLegInt() {
        // Null outside V2, since the constructor assigns it only in the V2 branch.
        return requiredVendorsLegInt;
    }

    public String getSaveButtonDescriptionText() {
        return languagesHelper.getTranslation("disabled_save_button_description");
    }

    public String getSaveButtonLabel() {
        // Uses the configured save text, or falls back to the default translation key.
        return languagesHelper.getCustomTranslationWithDefault(
                configurationRepository.getAppConfiguration().getPreferences().getContent().getSave(),
                "save_11a80ec3");
    }

    public String getScrollIndicatorText() {
        return languagesHelper.getTranslation("disable_buttons_until_scroll_indicator").toUpperCase();
    }

    public MutableLiveData<PurposeCategory> getSelectedCategory() {
        return selectedCategory;
    }

    public MutableLiveData<Integer> getSelectedCategoryState() {
        return selectedCategoryState;
    }

    public LiveData<Purpose> getSelectedPurpose() {
        return selectedPurpose;
    }

    public MutableLiveData<Integer> getSelectedPurposeConsentState() {
        return selectedPurposeConsentState;
    }

    public MutableLiveData<Integer> getSelectedPurposeLegIntState() {
        return selectedPurposeLegIntState;
    }

    public boolean getShouldAddRoomForIcon() {
        return shouldAddRoomForIcon;
    }

    public boolean getShowWhenConsentIsMissing() {
        return configurationRepository.getAppConfiguration().getPreferences().getShowWhenConsentIsMissing();
    }

    @NotNull
    protected List<DataProcessing> getSortedDataProcessingList(Set<DataProcessing> requiredAdditionalDataProcessingSet, Map<DataProcessing, String> dataProcessingNames) {
        List<DataProcessing> sortedDataProcessings = new ArrayList<>(requiredAdditionalDataProcessingSet);
        Collections.sort(sortedDataProcessings, (dp1, dp2) -> compareDataProcessingNames(dataProcessingNames, dp1, dp2));
        return sortedDataProcessings;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public String getTitle() {
        // The title is resolved by PreferencesTitleUtil from the configuration and translations.
        return PreferencesTitleUtil.getPreferencesTitle(configurationRepository, languagesHelper);
    }

    public String getVendorsViewLabel() {
        return languagesHelper.getTranslation("view_our_partners").toUpperCase();
    }

    public String getViewAllText() {
        // The translated label is upper-cased, then a space and a rightwards arrow are added.
        return languagesHelper.getTranslation("view_all_partners").toUpperCase() + " \u2192";
    }

    public String getYouAllowText() {
        return languagesHelper.getTranslation("you_allow");
    }

    public void initializeSelectedCategoryState(PurposeCategory purposeCategory) {
        // Goes through the category's id, so a category that is not a top-level entry of
        // requiredCategories starts in state 1.
        setSelectedCategoryState(getCategorySwitchStatus(purposeCategory));
    }

    public void initializeSelectedPurposeStates(Purpose purpose) {
        // The legitimate interest state is 0 only when the purpose is explicitly disabled, and 2
        // otherwise. This holds even for purposes that have no legitimate interest basis.
        setSelectedPurposeLegIntState(disabledLegitimatePurposes.contains(purpose) ? 0 : 2);
        setSelectedPurposeConsentState(getPurposeConsentState(purpose));
    }

    public boolean isAnyPurposeEnabled() {
        // True as soon as either enabled set has a member. It feeds the vendor fill-in choice in
        // updateVendorsAndSaveConsent.
        return (enabledPurposes.size() != 0 || enabledLegitimatePurposes.size() != 0);
    }

    public boolean isCategoryEssential(PurposeCategory purposeCategory) {
        if (null == purposeCategory) {
            return false;
        }

        boolean essential = false;

        // Non-purpose children are skipped. The result is true only if at least one purpose child
        // exists and every purpose child is essential. Example: children [essential,
        // non-essential] give false, and a category with no purpose children gives false.
        for (PurposeCategory value : purposeCategory.getChildren()) {
            Purpose purpose = getPurposeForCategory(value);
            if (null != purpose) {
                if (purpose.isEssential()) {
                    essential = true;
                } else {
                    essential = false;
                    break;
                }
            }
        }

        return essential;
    }

    public boolean isLegitimatePurpose(Purpose purpose) {
        // Membership in requiredPurposesLegInt decides this, so it is always false outside V2.
        return requiredPurposesLegInt.contains(purpose);
    }

    public boolean isLegitimatePurposeEnabled(Purpose purpose) {
        return enabledLegitimatePurposes.contains(purpose);
    }

    public boolean isSelectedPurposeDefined() {
        boolean ret = false;

        Purpose purpose = getSelectedPurpose().getValue();
        // True when the selected purpose has an explicit consent choice or needs no consent. With
        // no selection the result is false.
        if (purpose != null) {
            if (getEnabledPurposes().contains(purpose) ||
                    getDisabledPurposes().contains(purpose) ||
                    !requiredPurposesConsent.contains(purpose)) {
                ret = true;
            }
        }

        return ret;
    }

    public boolean isSelectedPurposeEssential() {
        Purpose essentialPurpose = getSelectedPurpose().getValue();
        return essentialPurpose != null && essentialPurpose.isEssential();
    }

    /**
     * Returns true if the currently selected Purpose is a special feature, false otherwise.
     *
     * @return whether the purpose is a special feature.
     */
    public boolean isSpecialFeature() {
        // False when nothing is selected, so the toggle text falls back to the consent wording.
        return selectedPurpose != null && selectedPurpose.getValue() != null && selectedPurpose.getValue().isSpecialFeature();
    }

    public void loadEnabledVendors() {

        // Asks the SDK for each required consent vendor's stored status. A null status, including
        // when the SDK is not ready, leaves that vendor untouched. Because enableVendor and
        // disableVendor only add, a vendor already in the opposite set stays there too.
        for (Vendor requiredVendorConsent : requiredVendorsConsent) {

            Boolean userStatus = null;
            try {
                userStatus = Didomi.getInstance().getUserConsentStatusForVendor(requiredVendorConsent.getId());
            } catch (DidomiNotReadyException e) {
                e.printStackTrace();
            }
            if (userStatus != null) {
                if (userStatus) {
                    enableVendor(requiredVendorConsent);
                } else {
                    disableVendor(requiredVendorConsent);
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void mixAllConsentPurposes() {
        // Both sets are emptied, so every consent purpose reads as "no choice".
        enabledPurposes = new HashSet<>();
        disabledPurposes = new HashSet<>();
    }

    public boolean noPurposeIsDefined() {
        boolean noPurposesDefined = true;

        if (configurationRepository.shouldUseV2()) {
            // In V2 an enabled legitimate interest set that is empty or holds every required
            // purpose still counts as undefined, because full enablement is the default that
            // updateLegitimatePurposeSets produces. Example: 3 required legitimate interest
            // purposes with 3 enabled and nothing else set gives true.
            noPurposesDefined = (
                    getEnabledPurposes().size() == 0 &&
                    getDisabledPurposes().size() == 0 &&
                    (getEnabledLegitimatePurposes().size() == 0 || getEnabledLegitimatePurposes().size() == requiredPurposesLegInt.size()) &&
                    getDisabledLegitimatePurposes().size() == 0);
        } else {
            noPurposesDefined = (getEnabledPurposes().size() == 0 && getDisabledPurposes().size() == 0);
        }

        return noPurposesDefined;
    }

    public void onAgreeAllButtonClicked() {
        try {
            // Vendors are filled in before the purposes are set and before saving. Explicit vendor
            // refusals survive, while essential purposes are included, because
            // enableAllConsentPurposes keeps them.
            enableAllVendorUnselected();
            enableAllVendorLegIntUnselected();

            enableAllConsentPurposes();
            enableAllLegitimatePurposes();

            // The user saved their choices, so we can save consent and hide the notice and preferences
            saveConsent();

            // If saveConsent throws, the event and both hide calls are skipped, and the exception
            // is only printed.
            triggerEvent(new PreferencesClickAgreeToAllEvent());

            hideNotice();
            hidePreferences();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onBulkPurposesSwitchWasToggled(int switchState) {
        // The event fires before the state changes. A value other than 0, 1 or 2 fires nothing and
        // changes nothing.
        if (switchState == 0) {
            triggerEvent(new PreferencesClickDisagreeToAllPurposesEvent());
        } else if (switchState == 2) {
            triggerEvent(new PreferencesClickAgreeToAllPurposesEvent());
        } else if (switchState == 1) {
            triggerEvent(new PreferencesClickResetAllPurposesEvent());
        }

        applyBulkConsentState(switchState);
    }

    public void onCategoryDetailScreenCloseClicked() {
        // When no snapshot was taken, nothing is restored. Otherwise the holder's sets themselves
        // become the live sets. Only the purpose selection is cleared here, not the selected
        // category.
        if (categoryInitialPurposes != null) {
            enabledPurposes = categoryInitialPurposes.getEnabledPurposes();
            disabledPurposes = categoryInitialPurposes.getDisabledPurposes();
            enabledLegitimatePurposes = categoryInitialPurposes.getEnabledLegitimatePurposes();
            disabledLegitimatePurposes = categoryInitialPurposes.getDisabledLegitimatePurposes();
        }
        resetSelectedPurpose();
    }

    public void onCategoryDetailScreenLoaded() {
        // Copies are stored, so changes made while the detail screen is open do not touch the
        // snapshot.
        categoryInitialPurposes = new InitialPurposesHolder(
                new HashSet<>(enabledPurposes),
                new HashSet<>(disabledPurposes),
                new HashSet<>(enabledLegitimatePurposes),
                new HashSet<>(disabledLegitimatePurposes));
    }

    public void onCategorySwitchToggled(PurposeCategory purposeCategory, int switchState) {
        // State 1 fires no category event. State 0 falls into the empty default branch, which has
        // no effect.
        switch (switchState) {
            case 2:
                triggerEvent(new PreferencesClickCategoryAgreeEvent(purposeCategory.getId()));
                break;
            case 0:
                triggerEvent(new PreferencesClickCategoryDisagreeEvent(purposeCategory.getId()));
            default:
        }

        // Each non-essential direct child purpose goes through onPurposeSwitchToggled, so
        // per-purpose click events and one API change event fire for every child.
        for (PurposeCategory category : purposeCategory.getChildren()) {
            Purpose purpose = getPurposeForCategory(category);
            if (null != purpose && !purpose.isEssential()) {
                onPurposeSwitchToggled(purpose, switchState);
            }
        }
    }

    protected void onDisablePurposeClicked(@NotNull Purpose purpose) {
        // The state changes first and the disagree event fires after it.
        disablePurposeIfApplicable(purpose);
        triggerEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
    }

    public void onDisagreeAllButtonClicked() {
        try {
            // Consent vendors without a choice are disabled. Whether legitimate interest is also
            // refused depends on the denyAppliesToLI preference; when it is off, legitimate
            // interest purposes and vendors are enabled. Outside V2 the legitimate interest vendor
            // calls do nothing.
            disableAllVendorUnselected();

            disableAllConsentPurposes();
            if (appConfiguration.getPreferences().getDenyAppliesToLI()) {
                disableAllLegitimatePurposes();
                disableAllVendorLegIntUnselected();
            } else {
                enableAllLegitimatePurposes();
                enableAllVendorLegIntUnselected();
            }

            // The user saved their choices, so we can save consent and hide the notice and preferences
            saveConsent();

            // As in onAgreeAllButtonClicked, a failed save skips the event and both hide calls.
            triggerEvent(new PreferencesClickDisagreeToAllEvent());

            hideNotice();
            hidePreferences();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onDismissButtonClicked() {
        // Only the preferences are hidden; nothing is saved, so unsaved choices stay only in this
        // view model.
        hidePreferences();
    }

    protected void onEnablePurposeClicked(@NotNull Purpose purpose) {
        // The state changes first and the agree event fires after it.
        enablePurposeIfApplicable(purpose);
        triggerEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
    }

    /**
     * Processes a user decision about a purpose
     *
     * @param state the purpose consent state. Authorized values are 0 (disabled purpose), 1 (no choice for the given purpose), 2 (enabled purpose)
     */
    public void onPurposeConsentChanged(@NotNull Purpose purpose, int state) {
        // There is no shouldHandleConsentState check, so callers must only pass purposes whose
        // consent switch is shown. Values other than 0, 1 and 2 are ignored.
        switch (state) {
            case 0:
                disablePurpose(purpose);
                break;
            case 1:
                unsetPurpose(purpose);
                break;
            case 2:
                enablePurpose(purpose);
                break;
        }
    }

    public void onPurposeDetailConsentSwitchToggled(Purpose purpose, int switchState) {
        onPurposeConsentChanged(purpose, switchState);
        // State 1 unsets the purpose without a click event, but the selected state and the API
        // event are still updated.
        if (switchState == 2) {
            triggerEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
        } else if (switchState == 0) {
            triggerEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
        }
        setSelectedPurposeConsentState(switchState);

        try {
            Didomi.getInstance().getApiEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onPurposeDetailLegIntSwitchToggled(Purpose purpose, int switchState) {
        // The events fire inside onPurposeLegIntChanged. A state of 1 changes nothing there, yet
        // the selected legitimate interest state is still set to 1.
        onPurposeLegIntChanged(purpose, switchState);
        setSelectedPurposeLegIntState(switchState);

        try {
            Didomi.getInstance().getApiEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onPurposeDetailScreenCloseClicked() {
        // If no snapshot exists, the current sets are kept. The consent state is recomputed from
        // the restored sets before resetSelectedPurpose sets it to null, so observers receive both
        // values in turn.
        if (purposeInitialPurposes != null) {
            enabledPurposes = purposeInitialPurposes.getEnabledPurposes();
            disabledPurposes = purposeInitialPurposes.getDisabledPurposes();
            enabledLegitimatePurposes = purposeInitialPurposes.getEnabledLegitimatePurposes();
            disabledLegitimatePurposes = purposeInitialPurposes.getDisabledLegitimatePurposes();
        }

        Purpose purpose = getSelectedPurpose().getValue();
        if (purpose != null) {
            setSelectedPurposeConsentState(getPurposeConsentState(purpose));
        }
        resetSelectedPurpose();
    }

    public void onPurposeDetailScreenLoaded() {
        // Copies are stored, as in onCategoryDetailScreenLoaded.
        purposeInitialPurposes = new InitialPurposesHolder(
                new HashSet<>(enabledPurposes),
                new HashSet<>(disabledPurposes),
                new HashSet<>(enabledLegitimatePurposes),
                new HashSet<>(disabledLegitimatePurposes));
    }

    /**
     * Processes a user decision about a legitimate interest purpose
     *
     * @param state the purpose consent state. Authorized values are 0 (disabled purpose), 1 (no choice for the given purpose),
     *              2 (enabled purpose)
     */
    public void onPurposeLegIntChanged(@NotNull Purpose purpose, int state) {
        // State 1 is ignored. For 0 and 2 the event fires even when disableLegitimatePurpose or
        // enableLegitimatePurpose changed nothing, for example outside V2.
        if (state == 0) {
            disableLegitimatePurpose(purpose);
            triggerEvent(new PreferencesClickPurposeDisagreeEvent(purpose.getId()));
        } else if (state == 2) {
            enableLegitimatePurpose(purpose);
            triggerEvent(new PreferencesClickPurposeAgreeEvent(purpose.getId()));
        }
    }

    public void onPurposeSwitchToggled(Purpose purpose, int switchState) {
        // State 1 calls resetPurposeState, which fires no click event. The API change event below
        // fires for every state.
        switch (switchState) {
            case 0:
                onDisablePurposeClicked(purpose);
                break;
            case 1:
                resetPurposeState(purpose);
                break;
            case 2:
                onEnablePurposeClicked(purpose);
                break;
        }

        onPurposeSwitchWasToggled();
    }

    protected void onPurposeSwitchWasToggled() {
        // Notifies the SDK's API events repository; if the SDK is not ready, the exception is
        // printed and ignored.
        try {
            Didomi.getInstance().getApiEventsRepository().triggerUIActionPurposeChangedEvent();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    public void onSaveButtonClicked() {

        // updateVendorsAndSaveConsent catches its own failures, so the event and both hide calls
        // run even if nothing was saved.
        updateVendorsAndSaveConsent();

        triggerEvent(new PreferencesClickSaveChoicesEvent());

        hideNotice();
        hidePreferences();
    }

    public void onViewCancelled() {
        // Hides the preferences without saving, just as the dismiss button does.
        hidePreferences();
    }

    public void resetSelectedPurpose() {
        // Clears the selected purpose and both of its states, but leaves the selected category as
        // it is.
        selectedPurpose.setValue(null);
        selectedPurposeConsentState.setValue(null);
        selectedPurposeLegIntState.setValue(null);
    }

    @VisibleForTesting
    public void saveConsent() throws DidomiNotReadyException {
        // The eight sets are passed as they are, in the order enabled then disabled for purposes,
        // legitimate interest purposes, consent vendors and legitimate interest vendors. Throws
        // when the SDK is not ready, which lets the callers skip their events and hide calls.
        Didomi.getInstance().setUserStatusFromObjects(
                getEnabledPurposes(),
                getDisabledPurposes(),
                getEnabledLegitimatePurposes(),
                getDisabledLegitimatePurposes(),
                getEnabledVendorsConsent(),
                getDisabledVendorsConsent(),
                getEnabledVendorsLegInt(),
                getDisabledVendorsLegInt(),
                true
        );
    }

    public void setHasScrolledToTheBottom(boolean hasScrolledToTheBottom) {
        this.hasScrolledToTheBottom = hasScrolledToTheBottom;
    }

    public void setSelectedCategory(PurposeCategory purposeCategory) {
        selectedCategory.setValue(purposeCategory);
    }

    public void setSelectedCategoryState(Integer state) {
        selectedCategoryState.setValue(state);
    }

    public void setSelectedPurpose(Purpose purpose) {
        selectedPurpose.setValue(purpose);
    }

    public void setSelectedPurposeConsentState(Integer state) {
        selectedPurposeConsentState.setValue(state);
    }

    public void setSelectedPurposeLegIntState(Integer state) {
        selectedPurposeLegIntState.setValue(state);
    }

    public boolean shouldBeCancelable() {
        // Example: showWhenConsentIsMissing true with canCloseWhenConsentIsMissing false is the
        // only combination that returns false.
        AppConfiguration.Preferences preferences = configurationRepository.getAppConfiguration().getPreferences();
        // Not cancelable only when the screen is shown for missing consent and may not be closed.
        return !preferences.getShowWhenConsentIsMissing() || preferences.getCanCloseWhenConsentIsMissing();
    }

    /**
     * Returns true if both the consent and the legitimate interest states of the purpose are handled,
     * so that a separator is displayed between their switches
     */
    public boolean shouldDisplaySwitchesSeparator(@NotNull Purpose purpose) {
        return shouldHandleConsentState(purpose) && shouldHandleLegitimateInterestState(purpose);
    }

    public boolean shouldHandleConsentState(@NotNull Purpose purpose) {
        // Outside V2 every purpose is handled on consent. In V2 only purposes flagged isConsent
        // are.
        return !shouldUseV2() || purpose.isConsent();
    }

    public boolean shouldHandleLegitimateInterestState(@NotNull Purpose purpose) {
        // Always false outside V2, which disables every legitimate interest branch that checks it.
        return shouldUseV2() && purpose.isLegitimateInterest();
    }

    public boolean shouldHideDidomiLogo(boolean forceHide) {
        AppConfiguration appConfiguration = configurationRepository.getAppConfiguration();
        // The configured app flag hides the logo on its own. Otherwise forceHide hides it only
        // when the screen is shown for missing consent.
        return appConfiguration.getApp().shouldHideDidomiLogo() || (forceHide && appConfiguration.getPreferences().getShowWhenConsentIsMissing());
    }

    public boolean shouldShowAdditionalDataProcessing() {
        // Outside V2 this is always false, whatever the repository returns.
        return configurationRepository.shouldUseV2() && vendorRepository.getRequiredAdditionalDataProcessing().size() > 0;
    }

    public boolean shouldShowDescriptionLegal() {
        // Depends on a selected purpose through getPurposeDescriptionLegal.
        return !TextUtils.isEmpty(getPurposeDescriptionLegal());
    }

    /**
     * Shows dismiss button if conditions are met
     *
     * @param forceHide true if we want to force hide the button
     */
    public boolean shouldShowDismissButton(boolean forceHide) {
        // The decision is delegated to PurposeAndVendorViewModelUtils, with the same repository
        // and the forceHide flag passed through.
        return PurposeAndVendorViewModelUtils.shouldShowDismissButton(configurationRepository, forceHide);
    }

    public Boolean shouldSuggestScrolling() {
        // All four conditions must hold. Example: scroll gating is on, the user has not reached
        // the bottom, not every purpose has a choice, and nothing is defined, so the result is
        // true. Any single explicit choice makes noPurposeIsDefined false and ends the suggestion.
        return (getDisableButtonsUntilScroll() && !hasScrolledToTheBottom && !enabledPlusDisabledEqualRequired() && noPurposeIsDefined());
    }

    public boolean shouldUseV2() {
        return configurationRepository.shouldUseV2();
    }

    public void triggerEvent(Event event) {
        // Events go to the injected events repository, not to the SDK's API events repository.
        eventsRepository.triggerEvent(event);
    }

    public void unsetPurpose(@NotNull Purpose purpose) {
        // Removes the purpose from both sets, which gives it state 1.
        enabledPurposes.remove(purpose);
        disabledPurposes.remove(purpose);
    }

    /**
     * Replaces the current enabled and disabled purposes and legitimate interest purposes
     */
    public void updatePurposesStatus(@NonNull Set<Purpose> enabledPurposes,
                                     @NonNull Set<Purpose> disabledPurposes,
                                     @NonNull Set<Purpose> enabledLegitimatePurposes,
                                     @NonNull Set<Purpose> disabledLegitimatePurposes) {
        // The given sets are stored by reference without copying, so later changes by the caller
        // show up here.
        this.enabledPurposes = enabledPurposes;
        this.disabledPurposes = disabledPurposes;
        this.enabledLegitimatePurposes = enabledLegitimatePurposes;
        this.disabledLegitimatePurposes = disabledLegitimatePurposes;
    }

    /**
     * Updates the unselected vendors depending on the purposes status and saves the consent.
     * Opposed to #onAgreeAllButtonClicked and #onDisagreeAllButtonClicked,
     * this one keeps the choices the user made.
     */
    public void updateVendorsAndSaveConsent() {
        try {
            // If everything is disabled, unselected vendors are refused. If anything is enabled,
            // they are accepted. If there are no choices at all, vendors are left unchanged.
            // Legitimate interest vendors without a choice are always enabled, whatever the
            // legitimate interest purpose state is.
            if(areAllPurposesDisabled()) {
                disableAllVendorUnselected();
            } else if (isAnyPurposeEnabled()) {
                enableAllVendorUnselected();
            }
            enableAllVendorLegIntUnselected();
            saveConsent();
        } catch (DidomiNotReadyException e) {
            // Both the not-ready exception and a NullPointerException are printed and not
            // rethrown, so callers cannot tell that the save failed.
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public int getCategorySwitchStatus(@NonNull PurposeCategory purposeCategory) {
        // Goes through the id lookup, so only top-level categories of requiredCategories resolve
        // to a real state.
        return getCategorySwitchStatus(purposeCategory.getId());
    }

    /**
     * Handles displayed purposes
     *
     * @param context a context used to fetch resources
     * @return the list of purposes
     */
    public List<Purpose> preparePurposesForPresentation(Context context) {
        // Sorts a copy of the required purposes with DataProcessingNameComparator. Without
        // configured categories it returns that sorted list with no category linking and without
        // resetting shouldAddRoomForIcon.
        List<Purpose> purposes = new ArrayList<>(requiredPurposes);

        List<PurposeCategory> categories = getConfiguredPurposeCategories();

        Collections.sort(purposes, new DataProcessingNameComparator(languagesHelper));

        if (null == categories || categories.size() == 0) {
            // If no categories are available, send back the sorted purposes list
            return purposes;
        }

        // The hook may reorder the list in place before linking happens.
        sortByCategoriesIfNeeded(purposes, categories);

        shouldAddRoomForIcon = false;

        // Every purpose is checked against every top-level category. If several categories name
        // the same purpose, the last one in list order wins, because setCategory overwrites the
        // link.
        for (Purpose purpose : purposes) {
            for (int categoryIndex = 0; categoryIndex < categories.size(); categoryIndex++) {
                linkPurposeToCategory(purpose, categories.get(categoryIndex), context, contextHelper);
            }
        }

        return purposes;
    }

    @SuppressWarnings("WeakerAccess")
    protected void sortByCategoriesIfNeeded(List<Purpose> purposes, List<PurposeCategory> categories) {
    }

    /**
     * Replaces the required purposes, reloads the enabled and disabled purposes from the consent token
     * and prepares the purposes for presentation
     *
     * @param context   a Context instance
     * @param purposes  the purposes to use as required purposes
     * @return the list of purposes that can be displayed
     */
    public List<Purpose> preparePurposesForPresentation(Context context, Set<Purpose> purposes) {
        // Replaces the required set and reloads the consent sets from the token, discarding
        // unsaved consent choices. The legitimate interest sets and requiredPurposesLegInt are
        // left as they are.
        requiredPurposes = purposes;
        enabledPurposes = filterRequiredPurposes(consentRepository.getConsentToken().getEnabledPurposes().values());
        disabledPurposes = filterRequiredPurposes(consentRepository.getConsentToken().getDisabledPurposes().values());

        return preparePurposesForPresentation(context);
    }

    /**
     * Invoked from a click span with the data processing whose name was tapped.
     */
    public interface ClickableDataProcessingCallback {
        void additionalDataProcessingClicked(DataProcessing dataProcessing);
    }
}
