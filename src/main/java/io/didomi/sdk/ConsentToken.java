/*
 * Holds one user's consent choices in eight maps keyed by id: enabled and disabled standard
 * purposes, legitimate-interest purposes, consent vendors and legitimate-interest vendors. It also
 * keeps created, updated and last-sync dates and a TCF version. create() builds a token with empty
 * choices, and fromJSON() resolves stored ids through a VendorRepository; both pass through the
 * private constructor. setUserConsentStatus replaces all eight maps at once when any incoming set
 * differs. toJSON writes only ids back out, so a fromJSON/toJSON round trip keeps the ids the
 * repository resolves and drops the rest.
 */
package io.didomi.sdk;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.didomi.sdk.utils.VendorHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentToken {

    /**
     * When non-null, every token built afterwards takes this date for both created and updated,
     * and setUserConsentStatus then leaves updated alone. When null, the caller's dates and the
     * clock are used. Being static, it affects every token in the process.
     */
    @VisibleForTesting
    static Date fixedDate = null;
    /**
     * The constructor always overwrites this initial value; fromJSON and create only ever pass 1
     * or 2.
     */
    private int tcfVersion = 1;
    private Date created;
    private Date updated;

    /**
     * Every map below is keyed by the element's getId(), so membership is decided by id. The
     * status getters and toJSON both read it that way.
     */
    private Map<String, Purpose> enabledPurposes;
    private Map<String, Purpose> disabledPurposes;
    private Map<String, Purpose> enabledLegitimatePurposes;
    private Map<String, Purpose> disabledLegitimatePurposes;
    private Map<String, Vendor> enabledVendors;
    private Map<String, Vendor> disabledVendors;
    private Map<String, Vendor> enabledLegIntVendors;
    private Map<String, Vendor> disabledLegIntVendors;
    // Date when we last synced this token with the Didomi API
    private Date lastSyncDate;

    /**
     * Copies each list into its map keyed by getId(), so duplicate ids collapse to the last
     * element seen. Every list must be non-null; create passes empty ones. The date arguments are
     * ignored while fixedDate is set.
     */
    private ConsentToken(Date created, Date updated, List<Purpose> enabledPurposes, List<Purpose> disabledPurposes,
                         List<Purpose> enabledLegitimatePurposes, List<Purpose> disabledLegitimatePurposes,
                         List<Vendor> enabledVendors, List<Vendor> disabledVendors, List<Vendor> enabledLegIntVendors,
                         List<Vendor> disabledLegIntVendors, int tcfVersion, Date lastSyncDate) {
        if (fixedDate == null) {
            this.created = created;
            this.updated = updated;
        } else {
            this.created = fixedDate;
            this.updated = fixedDate;
        }

        this.enabledPurposes = new HashMap<>();
        this.disabledPurposes = new HashMap<>();
        this.enabledLegitimatePurposes = new HashMap<>();
        this.disabledLegitimatePurposes = new HashMap<>();
        this.enabledVendors = new HashMap<>();
        this.disabledVendors = new HashMap<>();
        this.enabledLegIntVendors = new HashMap<>();
        this.disabledLegIntVendors = new HashMap<>();

        this.tcfVersion = tcfVersion;
        this.lastSyncDate = lastSyncDate;

        for (Purpose purpose : enabledPurposes) {
            this.enabledPurposes.put(purpose.getId(), purpose);
        }

        for (Purpose purpose : disabledPurposes) {
            this.disabledPurposes.put(purpose.getId(), purpose);
        }

        for (Purpose purpose : enabledLegitimatePurposes) {
            this.enabledLegitimatePurposes.put(purpose.getId(), purpose);
        }

        for (Purpose purpose : disabledLegitimatePurposes) {
            this.disabledLegitimatePurposes.put(purpose.getId(), purpose);
        }

        for (Vendor vendor : enabledVendors) {
            this.enabledVendors.put(vendor.getId(), vendor);
        }

        for (Vendor vendor : disabledVendors) {
            this.disabledVendors.put(vendor.getId(), vendor);
        }

        for (Vendor vendor : enabledLegIntVendors) {
            this.enabledLegIntVendors.put(vendor.getId(), vendor);
        }

        for (Vendor vendor : disabledLegIntVendors) {
            this.disabledLegIntVendors.put(vendor.getId(), vendor);
        }
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Returns the map's live key view, so removing an id here also removes that vendor from the
     * token. The same holds for every other id-set and map getter in this class.
     */
    public Set<String> getDisabledLegIntVendorIds() {
        return disabledLegIntVendors.keySet();
    }

    public Map<String, Vendor> getDisabledLegIntVendors() {
        return disabledLegIntVendors;
    }

    public Set<String> getDisabledLegitimatePurposeIds() {
        return disabledLegitimatePurposes.keySet();
    }

    public Map<String, Purpose> getDisabledLegitimatePurposes() {
        return disabledLegitimatePurposes;
    }

    public Set<String> getDisabledPurposeIds() {
        return disabledPurposes.keySet();
    }

    public Map<String, Purpose> getDisabledPurposes() {
        return disabledPurposes;
    }

    public Set<String> getDisabledVendorIds() {
        return disabledVendors.keySet();
    }

    public Map<String, Vendor> getDisabledVendors() {
        return disabledVendors;
    }

    public Set<String> getEnabledLegIntVendorIds() {
        return enabledLegIntVendors.keySet();
    }

    public Map<String, Vendor> getEnabledLegIntVendors() {
        return enabledLegIntVendors;
    }

    public Set<String> getEnabledLegitimatePurposeIds() {
        return enabledLegitimatePurposes.keySet();
    }

    public Map<String, Purpose> getEnabledLegitimatePurposes() {
        return enabledLegitimatePurposes;
    }

    public Set<String> getEnabledPurposeIds() {
        return enabledPurposes.keySet();
    }

    public Map<String, Purpose> getEnabledPurposes() {
        return enabledPurposes;
    }

    public Set<String> getEnabledVendorIds() {
        return enabledVendors.keySet();
    }

    /**
     * Return enabled vendor ids depending on their namespaces
     *
     * @param namespace The namespace of the vendor id
     * @return Set<String> the enabled vendor ids for the given namespace
     */
    public Set<String> getEnabledVendorIds(String namespace) {
        // Scans every enabled vendor, since the map is keyed by id and not by namespace. Example:
        // enabled vendors a (namespace x) and b (namespace y), queried with x, give {a}. A
        // namespace that matches nothing yields an empty set.
        Set<String> vendorIds = new HashSet<>();
        for (Vendor vendor : getEnabledVendors().values()) {
            if (vendor.getNamespace().equals(namespace)) {
                vendorIds.add(vendor.getId());
            }
        }
        return vendorIds;
    }

    public Map<String, Vendor> getEnabledVendors() {
        return enabledVendors;
    }

    /**
     * Return last sync date or null if no last sync date.
     * @return last sync date or null if no last sync date.
     */
    @Nullable
    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public Date getUpdated() {
        return updated;
    }

    /**
     * Delegates by id, so the vendor object matters only through getId().
     */
    ConsentStatus getLegIntVendorStatus(Vendor vendor) {
        return getLegIntVendorStatusById(vendor.getId());
    }

    /**
     * Returns whether the vendor associated to the given id is enabled, disabled or unknown
     */
    ConsentStatus getLegIntVendorStatusById(String vendorId) {
        // Enabled is checked first, so a vendor found in both legitimate-interest maps reports
        // ENABLE. Membership is tested through VendorHelper rather than a plain key lookup, unlike
        // the purpose status methods.
        if (VendorHelper.containsVendorWithIdOrIabId(enabledLegIntVendors, vendorId)) {
            return ConsentStatus.ENABLE;
        } else if (VendorHelper.containsVendorWithIdOrIabId(disabledLegIntVendors, vendorId)) {
            return ConsentStatus.DISABLE;
        }

        return ConsentStatus.UNKNOWN;
    }

    /**
     * Returns whether the token has disabled purposes or vendors and no enabled purposes or vendors
     */
    public boolean isConsentDenied() {
        // Example: one disabled purpose and nothing enabled gives true, and adding any enabled
        // vendor makes it false. A token whose four maps are all empty gives false, because
        // nothing was disabled. The legitimate-interest maps play no part.
        return (!getDisabledPurposes().isEmpty() || !getDisabledVendors().isEmpty()) &&
                getEnabledPurposes().isEmpty() && getEnabledVendors().isEmpty();
    }

    /**
     * Returns whether the token has neither enabled nor disabled legitimate purposes
     */
    public boolean noLegitimatePurposesDefined() {
        // True for a fresh create() token, and for a loaded token whose purposes_li entry was
        // absent or held only unresolved ids.
        return (enabledLegitimatePurposes == null || enabledLegitimatePurposes.size() == 0) &&
                (disabledLegitimatePurposes == null || disabledLegitimatePurposes.size() == 0);
    }

    /**
     * Changes only the in-memory value; toJSON writes it under "sync" once it is non-null.
     */
    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    /**
     * Updates the consent token status matching the passed purposes, vendors and legIntVendors.
     * @return Whether the token has been updated
     */
    public boolean setUserConsentStatus(Set<Purpose> newEnabledPurposes, Set<Purpose> newDisabledPurposes,
                                        Set<Purpose> newEnabledLegitimatePurposes, Set<Purpose> newDisabledLegitimatePurposes,
                                        Set<Vendor> newEnabledVendors, Set<Vendor> newDisabledVendors,
                                        Set<Vendor> newEnabledLegIntVendors, Set<Vendor> newDisabledLegIntVendors) {
        boolean updateNeeded = false;

        // Each current map's values are copied into a HashSet and compared with the incoming set,
        // so the check relies on Purpose and Vendor equality and ignores order. A mismatch in any
        // one of the eight pairs triggers a full rebuild.
        updateNeeded |= !new HashSet<>(this.enabledPurposes.values()).equals(newEnabledPurposes) ||
                !new HashSet<>(this.disabledPurposes.values()).equals(newDisabledPurposes) ||
                !new HashSet<>(this.enabledLegitimatePurposes.values()).equals(newEnabledLegitimatePurposes) ||
                !new HashSet<>(this.disabledLegitimatePurposes.values()).equals(newDisabledLegitimatePurposes) ||
                !new HashSet<>(this.enabledVendors.values()).equals(newEnabledVendors) ||
                !new HashSet<>(this.disabledVendors.values()).equals(newDisabledVendors) ||
                !new HashSet<>(this.enabledLegIntVendors.values()).equals(newEnabledLegIntVendors) ||
                !new HashSet<>(this.disabledLegIntVendors.values()).equals(newDisabledLegIntVendors);
        if (updateNeeded) {
            // All eight maps are replaced rather than patched, so anything absent from the new
            // sets leaves the token. Callers must therefore pass the complete desired state for
            // every category, including unchanged ones.
            this.enabledPurposes = new HashMap<>();
            this.disabledPurposes = new HashMap<>();
            this.enabledLegitimatePurposes = new HashMap<>();
            this.disabledLegitimatePurposes = new HashMap<>();
            this.enabledVendors = new HashMap<>();
            this.disabledVendors = new HashMap<>();
            this.enabledLegIntVendors = new HashMap<>();
            this.disabledLegIntVendors = new HashMap<>();

            for (Purpose purpose : newEnabledPurposes) {
                this.enabledPurposes.put(purpose.getId(), purpose);
            }

            for (Purpose purpose : newDisabledPurposes) {
                this.disabledPurposes.put(purpose.getId(), purpose);
            }

            for (Purpose purpose : newEnabledLegitimatePurposes) {
                this.enabledLegitimatePurposes.put(purpose.getId(), purpose);
            }

            for (Purpose purpose : newDisabledLegitimatePurposes) {
                this.disabledLegitimatePurposes.put(purpose.getId(), purpose);
            }

            for (Vendor vendor : newEnabledVendors) {
                this.enabledVendors.put(vendor.getId(), vendor);
            }

            for (Vendor vendor : newDisabledVendors) {
                this.disabledVendors.put(vendor.getId(), vendor);
            }

            for (Vendor vendor : newEnabledLegIntVendors) {
                this.enabledLegIntVendors.put(vendor.getId(), vendor);
            }

            for (Vendor vendor : newDisabledLegIntVendors) {
                this.disabledLegIntVendors.put(vendor.getId(), vendor);
            }

            // updated moves only when something changed and fixedDate is unset; created never
            // changes here.
            if (fixedDate == null) {
                this.updated = DateHelper.getCurrentDate();
            }
        }

        return updateNeeded;
    }

    /**
     * Generates a JSONObject representing the consent token
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        // Uses the same DateHelper ISO format that fromJSON parses with, so the written dates
        // reload.
        DateFormat dateFormat = DateHelper.getDateFormatForISOString();
        result.put("created", dateFormat.format(this.created));
        result.put("updated", dateFormat.format(this.updated));
        // "sync" is left out, not written as null, when no sync date exists; fromJSON reads its
        // absence as a null last sync date.
        if (lastSyncDate != null) {
            result.put("sync", dateFormat.format(this.lastSyncDate));
        }

        // Only ids are written, and names and details come back from the VendorRepository on load.
        // Array order follows HashMap iteration, not the order in which elements were set.
        JSONObject purposes = new JSONObject();
        JSONArray enabledPurposesArray = new JSONArray();
        for (Purpose purpose : this.enabledPurposes.values()) {
            enabledPurposesArray.put(purpose.getId());
        }
        JSONArray disabledPurposesArray = new JSONArray();
        for (Purpose purpose : this.disabledPurposes.values()) {
            disabledPurposesArray.put(purpose.getId());
        }

        purposes.put("enabled", enabledPurposesArray);
        purposes.put("disabled", disabledPurposesArray);
        result.put("purposes", purposes);

        JSONObject vendors = new JSONObject();
        JSONArray enabledVendorsArray = new JSONArray();
        for (Vendor vendor : this.enabledVendors.values()) {
            enabledVendorsArray.put(vendor.getId());
        }
        JSONArray disabledVendorsArray = new JSONArray();
        for (Vendor vendor : this.disabledVendors.values()) {
            disabledVendorsArray.put(vendor.getId());
        }

        vendors.put("enabled", enabledVendorsArray);
        vendors.put("disabled", disabledVendorsArray);
        result.put("vendors", vendors);

        // Legitimate-interest choices go under purposes_li and vendors_li, which fromJSON treats
        // as optional keys.
        JSONObject legIntPurposes = new JSONObject();
        JSONArray enabledLegIntPurposesArray = new JSONArray();
        for (Purpose purpose : this.enabledLegitimatePurposes.values()) {
            enabledLegIntPurposesArray.put(purpose.getId());
        }
        JSONArray disabledLegIntPurposesArray = new JSONArray();
        for (Purpose purpose : this.disabledLegitimatePurposes.values()) {
            disabledLegIntPurposesArray.put(purpose.getId());
        }
        legIntPurposes.put("enabled", enabledLegIntPurposesArray);
        legIntPurposes.put("disabled", disabledLegIntPurposesArray);
        result.put("purposes_li", legIntPurposes);

        JSONObject legIntVendors = new JSONObject();
        JSONArray enabledLegIntVendorsArray = new JSONArray();
        for (Vendor vendor : this.enabledLegIntVendors.values()) {
            enabledLegIntVendorsArray.put(vendor.getId());
        }
        JSONArray disabledLegIntVendorsArray = new JSONArray();
        for (Vendor vendor : this.disabledLegIntVendors.values()) {
            disabledLegIntVendorsArray.put(vendor.getId());
        }

        legIntVendors.put("enabled", enabledLegIntVendorsArray);
        legIntVendors.put("disabled", disabledLegIntVendorsArray);
        result.put("vendors_li", legIntVendors);

        // Written as a number; fromJSON reads it back with getInt and keeps only 1 or 2.
        result.put("tcf_version", tcfVersion);

        return result;
    }

    int getTcfVersion() {
        return tcfVersion;
    }

    /**
     * Gets the status of a purpose with a specific id
     */
    ConsentStatus getPurposeStatus(String purposeId) {
        // An exact key lookup. Enabled wins when an id sits in both maps, and an id in neither,
        // such as one dropped while loading, gives UNKNOWN.
        if (enabledPurposes.containsKey(purposeId)) {
            return ConsentStatus.ENABLE;
        } else if (disabledPurposes.containsKey(purposeId)) {
            return ConsentStatus.DISABLE;
        }
        return ConsentStatus.UNKNOWN;
    }

    /**
     * Gets the status of a legitimate purpose with a specific id
     */
    ConsentStatus getLegitimatePurposeStatus(String purposeId) {
        // Same precedence and UNKNOWN rule as getPurposeStatus, applied to the legitimate-interest
        // maps.
        if (enabledLegitimatePurposes.containsKey(purposeId)) {
            return ConsentStatus.ENABLE;
        } else if (disabledLegitimatePurposes.containsKey(purposeId)) {
            return ConsentStatus.DISABLE;
        }
        return ConsentStatus.UNKNOWN;
    }

    ConsentStatus getVendorStatus(Vendor vendor) {
        return getVendorStatusById(vendor.getId());
    }

    /**
     * Returns whether the vendor associated to the given id is enabled, disabled or unknown
     */
    ConsentStatus getVendorStatusById(String vendorId) {
        // Same precedence as the legitimate-interest check: ENABLE before DISABLE, and UNKNOWN
        // when neither consent-vendor map matches through VendorHelper.
        if (VendorHelper.containsVendorWithIdOrIabId(enabledVendors, vendorId)) {
            return ConsentStatus.ENABLE;
        } else if (VendorHelper.containsVendorWithIdOrIabId(disabledVendors, vendorId)) {
            return ConsentStatus.DISABLE;
        }

        return ConsentStatus.UNKNOWN;
    }

    /**
     * Accepts any int; the 1-or-2 check exists only in fromJSON.
     */
    void setTcfVersion(int tcfVersion) {
        this.tcfVersion = tcfVersion;
    }

    public static ConsentToken fromJSON(String jsonString, VendorRepository vendorRepository) throws Exception {
        // Null or empty input throws a plain Exception before any parsing. Other malformed text
        // fails inside the JSONObject constructor with a JSONException.
        if (jsonString == null || jsonString.length() == 0) {
            throw new Exception("Empty JSON string provided");
        }
        JSONObject json = new JSONObject(jsonString);
        DateFormat dateFormat = DateHelper.getDateFormatForISOString();
        // created, updated, purposes and vendors are required, since getString and getJSONObject
        // throw when a key is missing. A date the ISO format cannot read makes parse throw, which
        // fails the whole load.
        Date created = dateFormat.parse(json.getString("created"));
        Date updated = dateFormat.parse(json.getString("updated"));
        // sync is optional; when present it is parsed like the other dates.
        Date lastSync = json.has("sync") ? dateFormat.parse(json.optString("sync")) : null;

        JSONObject purposes = json.getJSONObject("purposes");
        JSONArray enabledPurposesArray = purposes.getJSONArray("enabled");
        List<Purpose> enabledPurposes = new ArrayList<>();
        for (int i = 0;i < enabledPurposesArray.length(); i++) {
            String purposeId = enabledPurposesArray.getString(i);
            // Ids the repository does not resolve are skipped without a log. Such ids are gone
            // from the loaded token and later report UNKNOWN.
            Purpose purpose = vendorRepository.getPurpose(purposeId);
            if (purpose != null) {
                enabledPurposes.add(purpose);
            }
        }
        JSONArray disabledPurposesArray = purposes.getJSONArray("disabled");
        List<Purpose> disabledPurposes = new ArrayList<>();
        for (int i = 0;i < disabledPurposesArray.length(); i++) {
            String purposeId = disabledPurposesArray.getString(i);
            Purpose purpose = vendorRepository.getPurpose(purposeId);
            if (purpose != null) {
                disabledPurposes.add(purpose);
            }
        }

        List<Purpose> enabledLegitimatePurposes = new ArrayList<>();
        List<Purpose> disabledLegitimatePurposes = new ArrayList<>();
        // The legitimate-interest section may be absent, in which case both lists stay empty and
        // only an info log is written. When it is present, both its enabled and disabled arrays
        // are required.
        if (json.has("purposes_li")) {
            JSONObject legitimatePurposes = json.getJSONObject("purposes_li");
            JSONArray enabledLegitimatePurposesArray = legitimatePurposes.getJSONArray("enabled");
            for (int i = 0;i < enabledLegitimatePurposesArray.length(); i++) {
                String purposeId = enabledLegitimatePurposesArray.getString(i);
                Purpose purpose = vendorRepository.getPurpose(purposeId);
                if (purpose != null) {
                    enabledLegitimatePurposes.add(purpose);
                }
            }
            JSONArray disabledLegitimatePurposesArray = legitimatePurposes.getJSONArray("disabled");
            for (int i = 0;i < disabledLegitimatePurposesArray.length(); i++) {
                String purposeId = disabledLegitimatePurposesArray.getString(i);
                Purpose purpose = vendorRepository.getPurpose(purposeId);
                if (purpose != null) {
                    disabledLegitimatePurposes.add(purpose);
                }
            }
        } else {
            Log.i("Didomi - purposes_li array not found in JSON!");
        }

        JSONObject vendors = json.getJSONObject("vendors");
        JSONArray enabledVendorsArray = vendors.getJSONArray("enabled");
        List<Vendor> enabledVendors = new ArrayList<>();
        for (int i = 0;i < enabledVendorsArray.length(); i++) {
            String vendorId = enabledVendorsArray.getString(i);
            Vendor vendor = vendorRepository.getVendor(vendorId);
            if (vendor != null) {
                enabledVendors.add(vendor);
            }
        }

        JSONArray disabledVendorsArray = vendors.getJSONArray("disabled");
        List<Vendor> disabledVendors = new ArrayList<>();
        for (int i = 0;i < disabledVendorsArray.length(); i++) {
            String vendorId = disabledVendorsArray.getString(i);
            Vendor vendor = vendorRepository.getVendor(vendorId);
            if (vendor != null) {
                disabledVendors.add(vendor);
            }
        }

        List<Vendor> enabledLegIntVendors = new ArrayList<>();
        List<Vendor> disabledLegIntVendors = new ArrayList<>();
        // Same optional handling as purposes_li, applied to legitimate-interest vendors.
        if (json.has("vendors_li")) {
            JSONObject legIntVendors = json.getJSONObject("vendors_li");
            JSONArray enabledLegIntVendorsArray = legIntVendors.getJSONArray("enabled");
            for (int i = 0;i < enabledLegIntVendorsArray.length(); i++) {
                String vendorId = enabledLegIntVendorsArray.getString(i);
                Vendor vendor = vendorRepository.getVendor(vendorId);
                if (vendor != null) {
                    enabledLegIntVendors.add(vendor);
                }
            }
            JSONArray disabledLegIntVendorsArray = legIntVendors.getJSONArray("disabled");
            for (int i = 0;i < disabledLegIntVendorsArray.length(); i++) {
                String vendorId = disabledLegIntVendorsArray.getString(i);
                Vendor vendor = vendorRepository.getVendor(vendorId);
                if (vendor != null) {
                    disabledLegIntVendors.add(vendor);
                }
            }
        } else {
            Log.i("Didomi - vendors_li array not found in JSON!");
        }

        // A missing tcf_version means 1, and a value outside 1 and 2, such as 3, is reset to 1. A
        // non-numeric value makes getInt throw before assignment, so 1 remains and an error is
        // logged.
        int tcfVersion = 1;
        if (json.has("tcf_version")) {
            try {
                tcfVersion = json.getInt("tcf_version");
                if (tcfVersion != 1 && tcfVersion != 2) {
                    tcfVersion = 1;
                }
            } catch (Exception e) {
                Log.e("Invalid tcf_version in token. Defaulting to 1.");
            }
        }

        // The constructor may still replace the parsed created and updated dates with fixedDate.
        return new ConsentToken(
                created, updated, enabledPurposes, disabledPurposes,
                enabledLegitimatePurposes, disabledLegitimatePurposes,
                enabledVendors, disabledVendors,
                enabledLegIntVendors, disabledLegIntVendors,
                tcfVersion,
                lastSync
        );
    }

    public static ConsentToken create() {
        // One clock reading serves both dates, so a new token starts with created equal to
        // updated.
        Date now = DateHelper.getCurrentDate();
        return ConsentToken.create(
                now, now
        );
    }

    /**
     * Builds a token with no choices, TCF version 1 and no sync date.
     */
    public static ConsentToken create(Date created, Date updated) {
        return new ConsentToken(
                created, updated,
                new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(),
                1, null
        );
    }
}
