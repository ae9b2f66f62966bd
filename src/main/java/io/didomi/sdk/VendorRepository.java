/*
 * Builds, when constructed, an index of purposes and vendors from the configuration, then answers
 * queries about which of them are required. The constructor runs a fixed pipeline. It loads SDK
 * purposes and valid custom purposes, adds special features as purposes when shouldUseV2 is true,
 * and merges vendors from three sources. It then picks the required vendors from the app settings,
 * applies publisher restrictions (v2 only), drops vendors with no purposes, and collects the
 * required purposes while setting their flags. Purpose and Vendor objects are shared, not copied,
 * and are changed in place by collectRequiredPurposes, updateEssentialPurposes and
 * updateTranslations, so the getters always see the latest state.
 */
package io.didomi.sdk;

import androidx.annotation.Nullable;

import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.config.IABConfiguration;
import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.models.Feature;
import io.didomi.sdk.models.SpecialFeature;
import io.didomi.sdk.models.SpecialPurpose;
import io.didomi.sdk.models.VendorNamespaces;
import io.didomi.sdk.publisherrestrictions.PublisherRestriction;
import io.didomi.sdk.publisherrestrictions.PublisherRestrictionsRepository;
import io.didomi.sdk.utils.VendorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Repository for vendors and purposes.
 */
public class VendorRepository {

    /**
     * Keyed by purpose ID. When shouldUseV2 is true it also holds each special feature as a
     * Purpose under the special feature's own ID.
     */
    private Map<String, Purpose> purposes;
    /**
     * Keyed by vendor ID. A vendor merged into an IAB vendor is stored under the merged vendor's
     * ID but points to the IAB vendor object.
     */
    private Map<String, Vendor> vendors;
    /**
     * Purposes referenced by at least one required vendor, computed once in the constructor after
     * the vendor filter.
     */
    private Set<Purpose> requiredPurposes;
    /**
     * Vendors selected by the app configuration that list at least one purpose, feature or special
     * feature of any kind.
     */
    private Set<Vendor> requiredVendors;
    /**
     * Stays null unless shouldUseV2 is true; getPublisherRestrictions turns a null into an empty
     * list.
     */
    private List<PublisherRestriction> publisherRestrictions;

    /**
     * Kept so that features, special purposes and custom purposes can be read from the
     * configuration after construction.
     */
    private ConfigurationRepository configRepository;

    /**
     * The order of steps matters: the purpose map must be complete before buildVendors, because
     * buildVendors drops purpose IDs that are not in that map. Restrictions run on the unfiltered
     * required set, and the purpose filter and purpose collection run after them, so they see any
     * changes the restrictions make to the vendors.
     */
    VendorRepository(ConfigurationRepository configRepository, LanguagesHelper languagesHelper) {
        // Extract purposes configuration
        purposes = buildPurposes(configRepository.getSdkConfiguration().getPurposes(),
                configRepository.getAppConfiguration().getApp().getCustomPurposes(),
                languagesHelper);

        // Every builder called around here is static, so nothing before this assignment depends on
        // the field.
        this.configRepository = configRepository;

        // addSpecialFeatures returns a new map, which replaces the one built above.
        if (configRepository.shouldUseV2()) {
            // Add Special Features purposes if TCF2 is active
            purposes = addSpecialFeatures(configRepository.getSdkConfiguration().getSpecialFeatures(), purposes);
        }

        // Build vendors
        vendors = buildVendors(purposes,
                configRepository.getIabConfiguration().getVendors().values(),
                configRepository.getSdkConfiguration().getVendors(),
                configRepository.getAppConfiguration().getApp().getVendors().getCustom());

        // Collect relevant vendors
        requiredVendors = collectRequiredVendors(vendors,
                configRepository.getAppConfiguration().getApp().getVendors().getIab(),
                configRepository.getAppConfiguration().getApp().getVendors().getDidomi(),
                configRepository.getAppConfiguration().getApp().getVendors().getCustom());

        // When this branch is skipped, publisherRestrictions stays null.
        if (configRepository.shouldUseV2()) {
            // Apply Publisher Restrictions to the required Vendors
            publisherRestrictions = applyPublisherRestrictions(
                    configRepository.getAppConfiguration().getApp().getVendors().getIab().getRestrictions(),
                    configRepository.getIabConfiguration(),
                    purposes,
                    requiredVendors
            );
        }

        // Filter vendors with no purpose set
        requiredVendors = filterVendorsWithPurposes(requiredVendors);
        // Collect required purposes
        requiredPurposes = collectRequiredPurposes(configRepository, purposes, requiredVendors);
    }

    /**
     * Convert a Special Feature to a Purpose so that it can be handled by the Didomi Logic
     *
     * @param specialFeature the special feature to convert
     * @return a purpose containing the data from the special feature
     */
    static Purpose specialFeatureToPurpose(SpecialFeature specialFeature) {
        // Copies the ID, IAB ID, name, description and legal description.
        // addSpecialFeaturePurposes and getSpecialFeatureFromIABID match the resulting purpose
        // later by its IAB ID.
        return new Purpose(
                specialFeature.getId(),
                specialFeature.getIabId(),
                specialFeature.getName(),
                specialFeature.getDescription(),
                specialFeature.getDescriptionLegal(),
                false,
                true
        );
    }

    /**
     * Returns the vendor named by the comparison vendor's iab2 namespace, looked up by ID or IAB
     * ID, but only if that vendor reports isIABVendor. Returns null when there are no namespaces
     * or no iab2 value. When an iab2 value is present but no IAB vendor matches it, the value is
     * cleared on the comparison vendor as a side effect.
     */
    @Nullable
    static Vendor resolveIabVendor(Map<String, Vendor> vendors, Vendor comparisonVendor) {
        if (comparisonVendor.getNamespaces() != null && comparisonVendor.getNamespaces().getIab2() != null) {
            Vendor iabVendor = VendorHelper.getVendorByIdOrIabId(vendors, comparisonVendor.getNamespaces().getIab2());
            if (iabVendor != null && iabVendor.isIABVendor()) {
                return iabVendor;
            }
            // No matching IAB vendor: clear the IAB 2 namespace
            comparisonVendor.getNamespaces().setIab2(null);
        }
        return null;
    }

    /**
     * Hands the configured restrictions, the IAB configuration, the purposes and the required
     * vendors to a restrictions repository. applyRestrictions must run before
     * getPublisherRestrictions is read.
     */
    private static List<PublisherRestriction> applyPublisherRestrictions(List<AppConfiguration.App.Vendors.IABVendors.PublisherRestriction> publisherRestrictions,
                                                                         IABConfiguration iabConfig,
                                                                         Map<String, Purpose> purposes,
                                                                         Set<Vendor> requiredVendors) {
        PublisherRestrictionsRepository publisherRestrictionsRepository = new PublisherRestrictionsRepository(
                publisherRestrictions,
                iabConfig,
                purposes,
                requiredVendors
        );
        publisherRestrictionsRepository.applyRestrictions();
        return publisherRestrictionsRepository.getPublisherRestrictions();
    }

    /**
     * Keeps the input order and any duplicates, dropping only unknown IDs. For example,
     * ["1","x","2"] with purposes {1,2} gives ["1","2"].
     */
    private static List<String> filterKnownPurposeIds(Map<String, Purpose> purposes, List<String> purposeIds) {
        List<String> filteredPurposeIds = new ArrayList<>();

        for (String purposeId : purposeIds) {
            if (purposes.containsKey(purposeId)) {
                filteredPurposeIds.add(purposeId);
            }
        }

        return filteredPurposeIds;
    }

    /**
     * Utility function to generate a map of purposes for easy access.
     * It also includes custom purposes.
     *
     * @param simplePurposes source SDK purposes
     * @param customPurposes source custom purposes
     * @return a map index by purpose ID
     */
    static Map<String, Purpose> buildPurposes(Collection<Purpose> simplePurposes, Collection<CustomPurpose> customPurposes, LanguagesHelper languagesHelper) {
        // SDK purposes go in first and custom purposes second. A valid custom purpose whose ID
        // equals an SDK purpose ID therefore replaces that SDK purpose in the map.
        Map<String, Purpose> map = new HashMap<>();

        for (Purpose purpose : simplePurposes) {
            map.put(purpose.getId(), purpose);
        }

        // Accepts one or more ASCII letters, digits, hyphens or underscores. For example,
        // "cookies_1" passes, while "my purpose" fails and is logged and skipped.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9-_]+$");
        for (CustomPurpose cp : customPurposes) {
            if (pattern.matcher(cp.getId()).matches()) {
                // Custom purposes have no IAB ID. Their name and description are translated now,
                // and updateTranslations can translate them again later.
                Purpose newPurpose = new Purpose(cp.getId(), null,
                        languagesHelper.getCustomTranslation(cp.getName()),
                        languagesHelper.getCustomTranslation(cp.getDescription()),
                        true);
                map.put(cp.getId(), newPurpose);
            } else {
                Log.e("The custom purpose ID \"" + cp.getId() + "\" is invalid. It must be a lowercase string with only " +
                        "alphabetical characters, numbers, - or _ ([a-z0-9-_)])");
            }
        }

        return map;
    }

    /**
     * Add the Special Features as Purposes
     *
     * @param specialFeatures the special features to add
     * @param purposes original purposes
     * @return a map including purposes and special features
     */
    static Map<String, Purpose> addSpecialFeatures(Collection<SpecialFeature> specialFeatures, Map<String, Purpose> purposes) {
        // Copies the input map, so the caller's map is left unchanged. A special feature whose ID
        // equals an existing purpose ID replaces that purpose in the copy.
        Map<String, Purpose> map = new HashMap<>(purposes);

        for (SpecialFeature specialFeature : specialFeatures) {
            map.put(specialFeature.getId(), specialFeatureToPurpose(specialFeature));
        }

        return map;
    }

    /**
     * Utility function to generate a map of vendors for easy access
     * It also includes custom vendors.
     *
     * @param purposes source purposes
     * @param iabVendors source TCF vendors
     * @param didomiVendors source SDK vendors
     * @param customVendors source custom vendors
     * @return a map index by vendor ID
     */
    static Map<String, Vendor> buildVendors(Map<String, Purpose> purposes,
                                            Collection<Vendor> iabVendors,
                                            Collection<Vendor> didomiVendors,
                                            Collection<Vendor> customVendors) {
        // The order is IAB vendors, then merged SDK vendors, then custom vendors. A later source
        // wins when two sources use the same map key.
        Map<String, Vendor> map = new HashMap<>();

        for (Vendor vendor : iabVendors) {
            // Changes the vendor in place, keeping only consent and legitimate-interest purpose
            // IDs that exist in the purpose map.
            filterVendorPurposeIds(purposes, vendor);

            map.put(vendor.getId(), vendor);
        }

        // Merge Didomi vendors with IAB vendors
        // This step will make sure that when a Didomi vendor has the same IAB 2.0 ID
        // as another IAB vendor, their data will be merged.
        map = mergeDidomiVendors(purposes, map, didomiVendors);

        // Custom vendors are put last, so a custom vendor replaces any earlier entry that has the
        // same ID.
        for (Vendor vendor : customVendors) {
            filterVendorPurposeIds(purposes, vendor);

            map.put(vendor.getId(), vendor);
        }

        return map;
    }

    /**
     * Builds a new map. Each SDK vendor either resolves to an IAB vendor through its iab2
     * namespace and is stored as that IAB vendor, or stays as itself with filtered purposes. The
     * remaining IAB entries are then copied, except those whose keys were recorded while
     * resolving.
     */
    static Map<String, Vendor> mergeDidomiVendors(Map<String, Purpose> purposes, Map<String, Vendor> vendors, Collection<Vendor> didomiVendors) {
        // Keys of the input map that must not be copied over unchanged in the final loop.
        List<String> iabIdsUsedJustNow = new ArrayList<>();
        Map<String, Vendor> newVendors = new HashMap<>();

        for (Vendor vendor : didomiVendors) {
            Vendor iabVendor = resolveIabVendor(vendors, vendor);

            if (iabVendor != null) {
                // We shouldn't merge Didomi vendors that have the same ID as their IAB vendor
                boolean hasSameDidomiIdAndIabId = iabVendor.getId().equals(vendor.getId()) && iabVendor.getIabId() != null;

                if (hasSameDidomiIdAndIabId) {
                    // In this case the IAB vendor's IAB ID is recorded instead of its ID, and its
                    // data is left unmerged.
                    iabIdsUsedJustNow.add(iabVendor.getIabId());
                } else {
                    // Links the current Didomi vendor to the IABVendor it belongs to
                    iabIdsUsedJustNow.add(iabVendor.getId());

                    // Changes the shared IAB vendor object itself, so every reference to it sees
                    // the merged data.
                    iabVendor.mergeWithDidomiVendor(vendor);
                }

                // Stored under the SDK vendor's ID in both cases, so lookups by that ID reach the
                // IAB vendor.
                newVendors.put(vendor.getId(), iabVendor);
            } else {
                // Apply default filter like the other vendors
                filterVendorPurposeIds(purposes, vendor);
                // and add the vendor to the list
                newVendors.put(vendor.getId(), vendor);
            }
        }

        // These puts come after the SDK vendors, so an IAB entry that was not recorded replaces an
        // SDK vendor stored under the same key.
        for (Map.Entry<String, Vendor> entry : vendors.entrySet()) {
            if (!iabIdsUsedJustNow.contains(entry.getKey())) {
                newVendors.put(entry.getKey(), entry.getValue());
            }
        }

        return newVendors;
    }

    /**
     * Utility function to extract all purposes used by at least one vendor, and therefore requiring transparency.
     *
     * @param purposes source map of purposes
     * @param requiredVendors required vendors
     * @return a set of purposes
     */
    static Set<Purpose> collectRequiredPurposes(ConfigurationRepository configRepository,
                                                Map<String, Purpose> purposes,
                                                Set<Vendor> requiredVendors) {
        // Store relevant purposes
        Set<Purpose> collectedPurposes = new HashSet<>();
        // Populate the set
        for (Vendor vendor : requiredVendors) {
            // The flags are set on shared Purpose objects and never cleared here, so one purpose
            // builds up flags from several vendors. For example, vendor A lists "1" for consent
            // and vendor B lists "1" for legitimate interest, so purpose "1" ends up with both
            // flags.
            for (String id : vendor.getPurposeIds()) {
                if (purposes.containsKey(id)) {
                    Purpose purpose = purposes.get(id);
                    purpose.setConsent(true);
                    collectedPurposes.add(purpose);
                }
            }

            // Only IDs present in the purpose map are flagged and collected; unknown IDs are
            // skipped.
            for (String id : vendor.getLegIntPurposeIds()) {
                if (purposes.containsKey(id)) {
                    Purpose purpose = purposes.get(id);
                    purpose.setLegitimateInterest(true);
                    collectedPurposes.add(purpose);
                }
            }

            // Essential IDs were never filtered against the purpose map, so this containsKey check
            // is what drops unknown ones.
            for (String id : vendor.getEssentialPurposeIds()) {
                if (purposes.containsKey(id)) {
                    Purpose purpose = purposes.get(id);
                    purpose.setEssential(true);
                    collectedPurposes.add(purpose);
                }
            }

            // Runs once per vendor inside the loop. Each call returns a new set that holds the
            // earlier purposes plus this vendor's special features.
            if (configRepository.shouldUseV2()) {
                // Add the special features
                collectedPurposes = addSpecialFeaturePurposes(purposes, collectedPurposes, vendor);
            }
        }

        return collectedPurposes;
    }

    /**
     * Utility function to build a set of vendors based on configuration
     * This will prepare the vendors relevant for liability reporting
     *
     * @param vendors source map of vendors
     * @param iabVendors source config relative to IAB vendors
     * @param didomiVendorIds source list of Didomi vendors ID
     * @param customVendors source list of custom vendors
     * @return a set of vendors
     */
    static Set<Vendor> collectRequiredVendors(Map<String, Vendor> vendors,
                                              AppConfiguration.App.Vendors.IABVendors iabVendors,
                                              Set<String> didomiVendorIds,
                                              Set<Vendor> customVendors) {
        // Builds one set of vendors from IAB selection, SDK vendor IDs and custom vendors.
        // Overlaps between these sources collapse according to the Vendor's equality.
        Set<Vendor> collectedVendors = new HashSet<>();

        // Collect IAB vendors
        if (iabVendors.getAll()) {
            // In "all" mode every map value is checked. Only vendors reporting isIABVendor can
            // pass, which leaves out custom vendors and unmerged SDK vendors.
            for (Vendor vendor : vendors.values()) {
                // Exclude custom vendors and Didomi vendors
                if (vendor.isIABVendor()) {
                    Set<String> excludeVendorIds = iabVendors.getExclude();
                    // A vendor is excluded when either its ID or its IAB ID is in the exclude set.
                    // For example, exclude {"42"} drops a vendor with ID "42" and also a vendor
                    // whose IAB ID is "42".
                    if (excludeVendorIds.contains(vendor.getId()) || excludeVendorIds.contains(vendor.getIabId())) {
                        // Do nothing
                    } else {
                        collectedVendors.add(vendor);
                    }
                }
            }
        } else {
            // In include mode each listed ID is resolved by ID or IAB ID. The exclude set is
            // checked against the vendor ID only, and isIABVendor is not checked.
            Set<String> includeVendorIds = iabVendors.getInclude();
            for (String id : includeVendorIds) {
                Vendor vendor = VendorHelper.getVendorByIdOrIabId(vendors, id);
                if (vendor != null && !iabVendors.getExclude().contains(vendor.getId())) {
                    collectedVendors.add(vendor);
                }
            }
        }

        // Add Didomi vendors
        for (String vendorId : didomiVendorIds) {
            // Looked up by map key only. A merged SDK vendor's ID therefore returns the IAB vendor
            // it was merged into.
            Vendor vendor = vendors.get(vendorId);
            if (vendor != null) {
                collectedVendors.add(vendor);
            }
        }

        // Add custom vendors
        collectedVendors.addAll(customVendors);

        // Vendors with no purposes are still in this set; the constructor removes them afterwards.
        return collectedVendors;
    }

    /**
     * For each special feature ID of the vendor, scans the whole purpose map for purposes with
     * that IAB ID (matching on the IAB ID, not the map key), marks them for consent and adds them
     * to a copy of the collected set.
     */
    static Set<Purpose> addSpecialFeaturePurposes(Map<String, Purpose> purposes, Collection<Purpose> collectedPurposes, Vendor vendor) {
        Set<Purpose> updatedCollectedPurposes = new HashSet<>(collectedPurposes);

        for (String id : vendor.getSpecialFeatureIds()) {
            for (Map.Entry<String, Purpose> entry : purposes.entrySet()) {
                String iabId = entry.getValue().getIabId();
                String purposeId = entry.getValue().getId();
                // The null check is needed because custom purposes carry no IAB ID.
                if (iabId != null && iabId.equals(id)) {
                    Purpose sp = purposes.get(purposeId);
                    sp.setConsent(true);
                    updatedCollectedPurposes.add(sp);
                }
            }
        }

        return updatedCollectedPurposes;
    }

    /**
     * Returns a new set and leaves the input unchanged.
     */
    static Set<Vendor> filterVendorsWithPurposes(Set<Vendor> vendors) {
        Set<Vendor> filteredVendors = new HashSet<>();

        for (Vendor vendor : vendors) {
            if (hasAnyPurpose(vendor)) {
                filteredVendors.add(vendor);
            }
        }

        return filteredVendors;
    }

    /**
     * True when any of the six ID collections is non-empty, so a vendor with only features or
     * special features is still kept.
     */
    private static boolean hasAnyPurpose(Vendor vendor) {
        return !vendor.getPurposeIds().isEmpty()
                || !vendor.getLegIntPurposeIds().isEmpty()
                || !vendor.getSpecialPurposeIds().isEmpty()
                || !vendor.getEssentialPurposeIds().isEmpty()
                || !vendor.getFeatureIds().isEmpty()
                || !vendor.getSpecialFeatureIds().isEmpty();
    }

    /**
     * Changes the vendor in place. Only the consent and legitimate-interest lists are filtered;
     * essential, special purpose, feature and special feature IDs are not touched.
     */
    static void filterVendorPurposeIds(Map<String, Purpose> purposes, Vendor vendor) {
        vendor.setPurposeIds(filterKnownPurposeIds(purposes, vendor.getPurposeIds()));
        vendor.setLegIntPurposeIds(filterKnownPurposeIds(purposes, vendor.getLegIntPurposeIds()));
    }

    /**
     * Get all required vendors
     * @return a set of vendors
     */
    public Set<Vendor> getAllRequiredVendors() {
        // Returns the internal set itself, so any change a caller makes to it affects every getter
        // that derives from requiredVendors.
        return requiredVendors;
    }

    /**
     * Get all required vendors IDs
     * @return a set of vendor IDs
     */
    public Set<String> getAllRequiredVendorsIds() {
        // A new set of IDs, built from requiredVendors on every call.
        Set<String> vendorIds = new HashSet<>();

        for (Vendor vendor: requiredVendors) {
            vendorIds.add(vendor.getId());
        }

        return vendorIds;
    }

    /**
     * Get all essential purposes for a given vendor
     * @param vendor source vendor
     * @return list of unique purposes
     */
    public Set<Purpose> getEssentialPurposes(Vendor vendor) {
        // Returns an empty set for a null vendor, and skips essential IDs that do not match a
        // purpose.
        Set<Purpose> purposes = new HashSet<>();

        if (vendor != null) {
            for (String purposeId :  vendor.getEssentialPurposeIds()) {
                Purpose purpose = getPurpose(purposeId);

                if (purpose != null) {
                    purposes.add(purpose);
                }
            }
        }

        return purposes;
    }

    @Nullable
    public Feature getFeature(String featureId) {
        // Read from the IAB configuration on every call; returns null for an unknown ID.
        return configRepository.getIabConfiguration().getFeatures().get(featureId);
    }

    /**
     * Get the Publisher Restrictions applied to the IAB vendors
     *
     * @return a list of Publisher Restrictions
     */
    public List<PublisherRestriction> getPublisherRestrictions() {
        // Stores an empty list on the first call when no restrictions were applied, so later calls
        // return that same list.
        if (publisherRestrictions == null) {
            publisherRestrictions = new ArrayList<>();
        }
        return publisherRestrictions;
    }

    /**
     * Get the purpose matching the provided ID.
     * @param id
     * @return an optional purpose
     */
    @Nullable
    public Purpose getPurpose(String id) {
        // The lookup includes special features under their own IDs when shouldUseV2 is true.
        return purposes.get(id);
    }

    @Nullable
    public Purpose getPurposeByIabId(String iabId) {
        // Returns the first match in HashMap iteration order, so the result is not fixed when
        // several purposes share an IAB ID. iabId must be non-null because equals is called on it.
        for (Purpose purpose: purposes.values()) {
            if (iabId.equals(purpose.getIabId())) {
                return purpose;
            }
        }

        return null;
    }

    public Map<String, Purpose> getPurposes() {
        // Returns the live map that holds the shared Purpose objects.
        return purposes;
    }

    /**
     * A null set gives an empty result, and unknown IDs are skipped.
     */
    public Set<Purpose> getPurposesByID(Set<String> purposeIDs) {
        Set<Purpose> purposesSet = new HashSet<>();

        if (purposeIDs != null) {
            for (String id : purposeIDs) {
                Purpose purpose = getPurpose(id);

                if (purpose != null) {
                    purposesSet.add(purpose);
                }
            }
        }

        return purposesSet;
    }

    /**
     * Get the list of required additional data processing
     *
     * @return all special purposes and features used without duplicates
     */
    public Set<DataProcessing> getRequiredAdditionalDataProcessing() {
        // Merges special purposes and features used by any required vendor. Unlike the per-vendor
        // overload, it leaves out special features.
        Set<DataProcessing> additionalProcessing = new HashSet<>();

        for (SpecialPurpose specialPurpose : getRequiredSpecialPurposes()) {
            additionalProcessing.add(specialPurpose);
        }
        for (Feature feature : getRequiredFeatures()) {
            additionalProcessing.add(feature);
        }

        return additionalProcessing;
    }

    /**
     * The union of feature IDs over requiredVendors; IDs with no matching feature are still
     * included.
     */
    public Set<String> getRequiredFeatureIds() {
        Set<String> features = new HashSet<>();

        for (Vendor vendor : requiredVendors) {
            features.addAll(vendor.getFeatureIds());
        }

        return features;
    }

    public Set<Feature> getRequiredFeatures() {
        // Keeps only the IDs that resolve to a feature in the IAB configuration.
        Set<String> featureIDs = getRequiredFeatureIds();
        Set<Feature> features = new HashSet<>();
        for (String id : featureIDs) {
            Feature feature = getFeature(id);
            if (feature != null) {
                features.add(feature);
            }
        }

        return features;
    }

    public Set<String> getRequiredPurposeIds() {
        // Derived from requiredPurposes, which is computed once and not rebuilt by
        // updateEssentialPurposes.
        Set<Purpose> purposes = getRequiredPurposes();
        Set<String> purposeIds = new HashSet<>();
        for (Purpose purpose : purposes) {
            purposeIds.add(purpose.getId());
        }
        return purposeIds;
    }

    public Set<String> getRequiredPurposeLegIntIds() {
        Set<String> purposeIds = new HashSet<>();
        Set<Purpose> purposes = getRequiredPurposesLegInt();
        for (Purpose purpose : purposes) {
            purposeIds.add(purpose.getId());
        }
        return purposeIds;
    }

    public Set<Purpose> getRequiredPurposes() {
        return requiredPurposes;
    }

    /**
     * Relies on the consent flags set by collectRequiredPurposes and addSpecialFeaturePurposes.
     */
    public Set<Purpose> getRequiredPurposesConsent() {
        Set<Purpose> purposes = new HashSet<>();
        for (Purpose purpose : requiredPurposes) {
            if (purpose.isConsent()) {
                purposes.add(purpose);
            }
        }
        return purposes;
    }

    public Set<String> getRequiredPurposesConsentIds() {
        Set<String> purposeIds = new HashSet<>();
        Set<Purpose> purposes = getRequiredPurposesConsent();
        for (Purpose purpose : purposes) {
            purposeIds.add(purpose.getId());
        }
        return purposeIds;
    }

    /**
     * Relies on the legitimate-interest flags set during collectRequiredPurposes.
     */
    public Set<Purpose> getRequiredPurposesLegInt() {
        Set<Purpose> purposes = new HashSet<>();
        for (Purpose purpose : requiredPurposes) {
            if (purpose.isLegitimateInterest()) {
                purposes.add(purpose);
            }
        }
        return purposes;
    }

    /**
     * The union of special purpose IDs over requiredVendors; these IDs were never filtered.
     */
    public Set<String> getRequiredSpecialPurposeIds() {
        Set<String> specialPurposes = new HashSet<>();

        for (Vendor vendor : requiredVendors) {
            specialPurposes.addAll(vendor.getSpecialPurposeIds());
        }

        return specialPurposes;
    }

    /**
     * Keeps only the IDs that resolve in the IAB configuration's special purposes.
     */
    public Set<SpecialPurpose> getRequiredSpecialPurposes() {
        Set<String> specialPurposeIDs = getRequiredSpecialPurposeIds();
        Set<SpecialPurpose> specialPurposes = new HashSet<>();
        for (String id : specialPurposeIDs) {
            SpecialPurpose specialPurpose = getSpecialPurpose(id);
            if (specialPurpose != null) {
                specialPurposes.add(specialPurpose);
            }
        }

        return specialPurposes;
    }

    /**
     * Vendor IDs from getRequiredVendorsConsent, recomputed on each call.
     */
    public Set<String> getRequiredVendorConsentIds() {
        Set<String> vendorIds = new HashSet<>();
        Set<Vendor> vendors = getRequiredVendorsConsent();
        for (Vendor vendor : vendors) {
            vendorIds.add(vendor.getId());
        }
        return vendorIds;
    }

    /**
     * Vendor IDs from getRequiredVendorsLegInt, recomputed on each call.
     */
    public Set<String> getRequiredVendorLegIntIds() {
        Set<String> vendorIds = new HashSet<>();
        Set<Vendor> vendors = getRequiredVendorsLegInt();
        for (Vendor vendor : vendors) {
            vendorIds.add(vendor.getId());
        }
        return vendorIds;
    }

    /**
     * Reads each vendor's current purpose list. After updateEssentialPurposes moves IDs out, a
     * vendor can drop out of this set.
     */
    public Set<Vendor> getRequiredVendorsConsent() {
        Set<Vendor> vendors = new HashSet<>();
        for (Vendor vendor : requiredVendors) {
            if (!vendor.getPurposeIds().isEmpty()) {
                vendors.add(vendor);
            }
        }
        return vendors;
    }

    /**
     * Reads each vendor's current legitimate-interest list, which updateEssentialPurposes can also
     * empty.
     */
    public Set<Vendor> getRequiredVendorsLegInt() {
        Set<Vendor> vendors = new HashSet<>();
        for (Vendor vendor : requiredVendors) {
            if (!vendor.getLegIntPurposeIds().isEmpty()) {
                vendors.add(vendor);
            }
        }
        return vendors;
    }

    @Nullable
    public Purpose getSpecialFeatureFromIABID(String specialFeatureIABID) {
        for (Map.Entry<String, Purpose> entry: purposes.entrySet()) {
            Purpose purpose = entry.getValue();
            // Custom purposes have a null IAB ID, so the null check keeps them from matching.
            String iabId = entry.getValue().getIabId();
            if (purpose.isSpecialFeature() && iabId != null && iabId.equals(specialFeatureIABID)) {
                return purpose;
            }
        }
        return null;
    }

    /**
     * Read from the IAB configuration on every call; getRequiredSpecialPurposes and the per-vendor
     * overload skip a null result.
     */
    public SpecialPurpose getSpecialPurpose(String id) {
        return configRepository.getIabConfiguration().getSpecialPurposes().get(id);
    }

    @Nullable
    public Vendor getVendor(String id) {
        // The helper matches the given ID against vendor IDs or IAB IDs, so an IAB ID can also
        // find a vendor.
        return VendorHelper.getVendorByIdOrIabId(vendors, id);
    }

    public Map<String, Vendor> getVendors() {
        return vendors;
    }

    /**
     * A null set gives an empty result, and IDs that do not resolve are skipped.
     */
    public Set<Vendor> getVendorsByID(Set<String> vendorIds) {
        Set<Vendor> vendorsSet = new HashSet<>();

        if (vendorIds != null) {
            for (String id : vendorIds) {
                Vendor vendor = getVendor(id);

                if (vendor != null) {
                    vendorsSet.add(vendor);
                }
            }
        }

        return vendorsSet;
    }

    /**
     * For each given purpose, sets its essential flag and, in every required vendor that listed it
     * for consent or legitimate interest, removes it from those lists and adds it to the essential
     * list. Vendors outside requiredVendors are left alone, and requiredPurposes is not rebuilt.
     */
    public void updateEssentialPurposes(Set<Purpose> essentialPurposes) {
        for (Purpose purpose : essentialPurposes) {
            purpose.setEssential(true);
            String purposeId = purpose.getId();
            for (Vendor vendor : requiredVendors) {
                boolean hadConsent = vendor.getPurposeIds().remove(purposeId);
                boolean hadLegIntNotice = vendor.getLegIntPurposeIds().remove(purposeId);
                // Example: purposeIds [1,2] and legIntPurposeIds [2], with essential {2}, leave
                // purposeIds [1] and legIntPurposeIds empty, and "2" is added to the essential IDs
                // once.
                if (hadConsent || hadLegIntNotice) {
                    vendor.getEssentialPurposeIds().add(purposeId);
                }
            }
        }
    }

    /**
     * Re-reads the custom purposes from the configuration and translates only their name and
     * description. Invalid custom IDs were never added to the map, so they return null here and
     * are skipped.
     */
    public void updateTranslations(LanguagesHelper languagesHelper) {
        Collection<CustomPurpose> customPurposes = configRepository.getAppConfiguration().getApp().getCustomPurposes();
        for (CustomPurpose cp : customPurposes) {
            Purpose purpose = purposes.get(cp.getId());
            if (purpose != null) {
                purpose.setName(languagesHelper.getCustomTranslation(cp.getName()));
                purpose.setDescription(languagesHelper.getCustomTranslation(cp.getDescription()));
            }
        }
    }

    /**
     * Returns an empty set for a null vendor. Special features are resolved by IAB ID through
     * getSpecialFeatureFromIABID, so they are found only when shouldUseV2 added them.
     */
    public Set<DataProcessing> getRequiredAdditionalDataProcessing(Vendor vendor) {
        Set<DataProcessing> additionalProcessing = new HashSet<>();

        if (vendor != null) {
            for (String specialPurposeId : vendor.getSpecialPurposeIds()) {
                SpecialPurpose specialPurpose = getSpecialPurpose(specialPurposeId);
                if (specialPurpose != null) {
                    additionalProcessing.add(specialPurpose);
                }
            }

            for (String featureId : vendor.getFeatureIds()) {
                Feature feature = getFeature(featureId);
                if (feature != null) {
                    additionalProcessing.add(feature);
                }
            }

            for (String specialFeatureId : vendor.getSpecialFeatureIds()) {
                Purpose specialFeature = getSpecialFeatureFromIABID(specialFeatureId);
                if (specialFeature != null) {
                    additionalProcessing.add(specialFeature);
                }
            }
        }

        return additionalProcessing;
    }

}
