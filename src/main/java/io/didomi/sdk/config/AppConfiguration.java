/*
 * Holds the SDK's JSON configuration after Gson fills the fields from the serialized keys, and
 * hands each section to the rest of the SDK through getters. Most getters replace a missing value
 * with a default and store it back in the field, so every later call sees the same object or
 * value. Some getters also normalize or rewrite data in place: custom vendor ids get a prefix
 * once, essential purposes are filtered against custom purposes, and purpose categories are pruned
 * each time they are read. Transient fields hold values derived on first use and are skipped by
 * Gson.
 */
package io.didomi.sdk.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import io.didomi.sdk.CustomPurpose;
import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Log;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.common.ColorHelper;
import io.didomi.sdk.config.app.SyncConfiguration;
import io.didomi.sdk.models.GoogleConfig;
import io.didomi.sdk.purpose.PurposeCategory;
import io.didomi.sdk.utils.TextHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration file model
 */
@SuppressWarnings({"FieldMayBeFinal", "NullAway", "unused"})
public class AppConfiguration {
    // Each top-level section is null when its key is absent from the JSON, and its getter below
    // then installs an empty instance.
    @SerializedName("app")
    private App app;

    @SerializedName("languages")
    private Languages languages;

    @SerializedName("notice")
    private Notice notice;

    @SerializedName("preferences")
    private Preferences preferences;

    @SerializedName("sync")
    private SyncConfiguration sync;

    // Two-level string map taken as-is from the "texts" object; the getter returns this live map,
    // so edits made by callers stay on this instance.
    @SerializedName("texts")
    private HashMap<String, Map<String, String>> texts;

    @SerializedName("theme")
    private Theme theme;

    @SerializedName("user")
    private User user;

    @NotNull
    public App getApp() {
        // The empty instance is stored rather than returned fresh, so callers that keep a
        // reference and later call the getter again work on the same object.
        if (app == null) {
            app = new App();
        }
        return app;
    }

    @NotNull
    public Languages getLanguages() {
        if (languages == null) {
            languages = new Languages();
        }
        return languages;
    }

    @NotNull
    public Notice getNotice() {
        if (notice == null) {
            notice = new Notice();
        }
        return notice;
    }

    @NotNull
    public Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences();
        }
        return preferences;
    }

    @NotNull
    public SyncConfiguration getSync() {
        if (sync == null) {
            // All three constructor arguments are null, so any defaults come from
            // SyncConfiguration itself.
            sync = new SyncConfiguration(null, null, null);
        }
        return sync;
    }

    @NotNull
    public Map<String, Map<String, String>> getTextsConfiguration() {
        if (texts == null) {
            texts = new HashMap<>();
        }

        return texts;
    }

    @NotNull
    public Theme getTheme() {
        if (theme == null) {
            theme = new Theme();
        }
        return theme;
    }

    @NotNull
    public User getUser() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    // The "app" section: GDPR scope flags, consent durations, custom and essential purposes,
    // vendor lists and publisher identity.
    public static class App {

        @SerializedName("vendors")
        private Vendors vendors;

        @SerializedName("gdprAppliesGlobally")
        private Boolean gdprAppliesGlobally;

        @SerializedName("gdprAppliesWhenUnknown")
        private Boolean gdprAppliesWhenUnknown;

        @SerializedName("customPurposes")
        private List<CustomPurpose> customPurposes;

        @SerializedName("essentialPurposes")
        private List<String> essentialPurposes;

        @SerializedName("consentDuration")
        private String consentDuration;

        @SerializedName("deniedConsentDuration")
        private String deniedConsentDuration;

        @SerializedName("logoUrl")
        private String logoUrl;

        @SerializedName("privacyPolicyURL")
        private String privacyPolicyURL;

        @SerializedName("name")
        private String name;

        @SerializedName("shouldHideDidomiLogo")
        private Boolean shouldHideDidomiLogo;

        @SerializedName("country")
        private String country;

        @SerializedName("deploymentId")
        private String deploymentId;

        /**
         * Parsed duration results, kept out of JSON by transient so Gson neither reads nor writes
         * them; null means not parsed yet.
         */
        private transient Long consentDurationCache = null;
        private transient Long deniedConsentDurationCache = null;

        /**
         * Linear scan over the custom purposes by id; getEssentialPurposes calls it once per
         * essential id, so the cost grows with both list sizes.
         */
        private boolean hasCustomPurpose(String purposeId) {
            for (CustomPurpose purpose : getCustomPurposes()) {
                if (purpose.getId().equals(purposeId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Takes the leading run of digits and ignores any suffix: "15552000" gives 15552000, "12
         * months" gives 12 with no unit conversion, "abc" gives -1 and logs a warning. A digit run
         * too large for a long throws NumberFormatException, which is swallowed so the method also
         * falls through to -1.
         */
        private long parseConsentDuration(@NonNull String durationStr) {
            Pattern pattern = Pattern.compile("^(\\d+).*");
            Matcher matcher = pattern.matcher(durationStr);
            // The ^ anchor makes find match only at the start, so " 30" with a leading space fails
            // and yields -1.
            if (matcher.find()) {
                try {
                    return Long.parseLong(matcher.group(1));
                } catch (NumberFormatException e) {
                    // Do nothing
                }
            }
            Log.w("Invalid consent duration: " + durationStr);
            return -1L;
        }

        /**
         * The value is in seconds: the fallback 31622400 is 366 days times 86400. A missing
         * string, a parse failure (-1) or "0" all end up at 31622400, and that default is written
         * into the cache so the next call returns it without parsing again.
         */
        public long getConsentDuration() {
            // The string is parsed only once and the result is cached
            if (consentDurationCache == null && this.consentDuration != null) {
                consentDurationCache = parseConsentDuration(this.consentDuration);
            }

            // If the cached value is null or not positive, we default to 366 days
            if (consentDurationCache == null || consentDurationCache <= 0) {
                consentDurationCache = 31622400L;
            }
            return consentDurationCache;
        }

        /**
         * A null country or one that TextHelper.isTwoLetters rejects is overwritten with "AA" in
         * the field. Only the returned copy is upper-cased, so a stored "fr" stays "fr" while
         * callers get "FR".
         */
        @NotNull
        public String getCountry() {
            if (this.country == null || !TextHelper.isTwoLetters(this.country)) {
                this.country = "AA";
            }
            return this.country.toUpperCase();
        }

        @NotNull
        public List<CustomPurpose> getCustomPurposes() {
            if (customPurposes == null) {
                customPurposes = new ArrayList<>();
            }
            return customPurposes;
        }

        /**
         * Same parsing and caching as getConsentDuration, but the fallback is -1 instead of a real
         * duration, so a missing value, a parse failure or "0" all return -1.
         */
        public long getDeniedConsentDuration() {
            if (deniedConsentDurationCache == null && this.deniedConsentDuration != null) {
                deniedConsentDurationCache = parseConsentDuration(this.deniedConsentDuration);
            }

            // We always default to -1 if not set
            if (deniedConsentDurationCache == null || deniedConsentDurationCache <= 0) {
                deniedConsentDurationCache = -1L;
            }
            return deniedConsentDurationCache;
        }

        @Nullable
        public String getDeploymentId() {
            return deploymentId;
        }

        /**
         * Filters the stored list in place on every call, so dropped ids are gone for good.
         * Example: essential ["a","b"] with custom purpose ids ["a"] leaves ["a"]; if "b" is later
         * added to the list returned by getCustomPurposes, "b" does not come back here.
         */
        @NotNull
        public List<String> getEssentialPurposes() {
            if (essentialPurposes == null) {
                essentialPurposes = new ArrayList<>();
            }

            // Remove all purposes from the essentialPurposes list that is not referenced
            // by the custom purposes
            Iterator<String> iterator = essentialPurposes.iterator();
            // Removal goes through the iterator because removing from the list during a for-each
            // would throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                String purposeId = iterator.next();
                if (!hasCustomPurpose(purposeId)) {
                    iterator.remove();
                }
            }

            return essentialPurposes;
        }

        /**
         * Both GDPR scope flags default to true when the JSON leaves them out.
         */
        public boolean getGdprAppliesGlobally() {
            if (gdprAppliesGlobally == null) {
                gdprAppliesGlobally = true;
            }

            return gdprAppliesGlobally;
        }

        public boolean getGdprAppliesWhenUnknown() {
            if (gdprAppliesWhenUnknown == null) {
                gdprAppliesWhenUnknown = true;
            }

            return gdprAppliesWhenUnknown;
        }

        @NotNull
        public String getLogoUrl() {
            if (logoUrl == null) {
                logoUrl = "";
            }
            return logoUrl;
        }

        @NotNull
        public String getName() {
            if (name == null) {
                name = "";
            }
            return name;
        }

        @NotNull
        public String getPrivacyPolicyURL() {
            if (privacyPolicyURL == null) {
                privacyPolicyURL = "";
            }
            return privacyPolicyURL;
        }

        @NotNull
        public Vendors getVendors() {
            if (vendors == null) {
                vendors = new Vendors();
            }
            return vendors;
        }

        /**
         * Returns the boxed Boolean, but it is never null after this call because a missing value
         * becomes false.
         */
        public Boolean shouldHideDidomiLogo() {
            if (shouldHideDidomiLogo == null) {
                shouldHideDidomiLogo = false;
            }

            return shouldHideDidomiLogo;
        }

        /**
         * Vendor sets from the "vendors" object: custom vendor objects, id strings in "didomi",
         * IAB settings and an optional Google config.
         */
        public static class Vendors {
            @SerializedName("custom")
            private Set<Vendor> custom;

            @SerializedName("didomi")
            private Set<String> didomi;

            @SerializedName("iab")
            private IABVendors iab;

            @SerializedName("google")
            private GoogleConfig google;

            /**
             * Makes prepareCustomVendors a one-time step; without it each getCustom call would
             * prefix again, turning "123" into "c:c:123".
             */
            private transient boolean customVendorsPrepared = false;

            private void prepareCustomVendors() {
                if (customVendorsPrepared) {
                    return;
                }

                // With no custom vendors in the JSON, an empty set is installed so the loop and
                // callers never see null.
                if (custom == null) {
                    custom = new HashSet<>();
                }

                // Automatically add the prefix "c:" to all custom vendor ids
                for (Vendor vendor : custom) {
                    // Example: a custom vendor with id "123" becomes "c:123" in namespace
                    // "custom". The vendors are changed in place, not copied.
                    vendor.setId("c:" + vendor.getId());
                    vendor.setNamespace("custom");
                }

                customVendorsPrepared = true;
            }

            @NotNull
            public Set<Vendor> getCustom() {
                prepareCustomVendors();
                return custom;
            }

            public Set<String> getDidomi() {
                if (didomi == null) {
                    didomi = new HashSet<>();
                }
                return didomi;
            }

            /**
             * With no "iab" object the default has all=true, requireUpdatedGVL=false, no timeout,
             * empty include and exclude sets, no version and enabled=true. That requireUpdatedGVL
             * differs from the true that getRequireUpdatedGVL supplies when the JSON carries an
             * "iab" object without the key.
             */
            @NotNull
            public IABVendors getIab() {
                if (iab == null) {
                    iab =
                            new IABVendors(true, false, null, new HashSet<>(), new HashSet<>(),
                                    null, true);
                }
                return iab;
            }

            @Nullable
            public GoogleConfig getGoogleConfig() {
                return google;
            }

            /**
             * IAB vendor selection: whether IAB vendors are on, whether all are taken or only an
             * include/exclude list, global vendor list update settings, and publisher
             * restrictions.
             */
            public static class IABVendors {
                @SerializedName("enabled")
                private Boolean enabled;

                @SerializedName("version")
                private Integer version;

                @SerializedName("all")
                private Boolean all;

                @SerializedName("include")
                private Set<String> include;

                @SerializedName("exclude")
                private Set<String> exclude;

                @SerializedName("requireUpdatedGVL")
                private Boolean requireUpdatedGVL;

                @SerializedName("updateGVLTimeout")
                private Integer updateGVLTimeout;

                /**
                 * Public and transient, so other SDK code can switch IAB support off at run time
                 * without touching the JSON value; isEnabled combines both.
                 */
                public transient boolean canBeEnabled = true;

                @SerializedName("restrictions")
                private List<PublisherRestriction> restrictions;

                /**
                 * Gson fills these fields directly from JSON; this constructor is used for the
                 * default built in getIab.
                 */
                public IABVendors(Boolean all, Boolean requireUpdatedGVL, Integer updateGVLTimeout,
                                  Set<String> include, Set<String> exclude, Integer version, Boolean enabled) {
                    this.all = all;
                    this.requireUpdatedGVL = requireUpdatedGVL;
                    this.updateGVLTimeout = updateGVLTimeout;
                    this.include = include;
                    this.exclude = exclude;
                    this.version = version;
                    this.enabled = enabled;
                }

                public boolean getAll() {
                    if (all == null) {
                        all = true;
                    }
                    return all;
                }

                public Set<String> getExclude() {
                    if (exclude == null) {
                        exclude = new HashSet<>();
                    }
                    return exclude;
                }

                public Set<String> getInclude() {
                    if (include == null) {
                        include = new HashSet<>();
                    }
                    return include;
                }

                public boolean getRequireUpdatedGVL() {
                    if (requireUpdatedGVL == null) {
                        requireUpdatedGVL = true;
                    }
                    return requireUpdatedGVL;
                }

                public List<PublisherRestriction> getRestrictions() {
                    if (restrictions == null) {
                        restrictions = new ArrayList<>();
                    }
                    return restrictions;
                }

                public int getUpdateGVLTimeout() {
                    if (updateGVLTimeout == null) {
                        updateGVLTimeout = 0;
                    }
                    return updateGVLTimeout;
                }

                public Integer getVersion() {
                    return version;
                }

                /**
                 * Truth table: enabled null gives canBeEnabled, enabled true gives canBeEnabled,
                 * enabled false gives false whatever canBeEnabled is.
                 */
                public boolean isEnabled() {
                    return enabled == null ? canBeEnabled : enabled && canBeEnabled;
                }

                /**
                 * A missing version never matches, so with no "version" key this returns false for
                 * every iabVersion.
                 */
                public boolean shouldUseVersion(int iabVersion) {
                    return version != null && version == iabVersion;
                }

                /**
                 * One publisher restriction on a purpose, with its type held as one of the string
                 * constants below and the vendors it applies to.
                 */
                public static class PublisherRestriction {

                    public static final String TYPE_ALLOW = "allow";
                    public static final String TYPE_DISALLOW = "disallow";
                    public static final String TYPE_REQUIRE_CONSENT = "req-consent";
                    public static final String TYPE_REQUIRE_LI = "req-li";
                    public static final String TYPE_UNKNOWN = "unknown";

                    /**
                     * Source-retention marker with no members; it is dropped at compile time and
                     * has no effect when the code runs.
                     */
                    @Retention(RetentionPolicy.SOURCE)
                    public @interface RESTRICTION_TYPE {
                    }

                    @SerializedName("id")
                    private String id;
                    @SerializedName("purposeId")
                    private String purposeId;
                    @SerializedName("restrictionType")
                    private String restrictionType;
                    @SerializedName("vendors")
                    private RestrictionVendors vendors;

                    /**
                     * Leaves id null; only Gson-built instances can carry an id.
                     */
                    public PublisherRestriction(String purposeId, String restrictionType, RestrictionVendors vendors) {
                        this.purposeId = purposeId;
                        this.restrictionType = restrictionType;
                        this.vendors = vendors;
                    }

                    public String getId() {
                        return id;
                    }

                    @Nullable
                    public String getPurposeId() {
                        return purposeId;
                    }

                    /**
                     * Only a missing type is mapped to TYPE_UNKNOWN; any other string, including
                     * one matching none of the constants, is returned unchanged.
                     */
                    @NotNull
                    public String getType() {
                        if (restrictionType == null) {
                            restrictionType = TYPE_UNKNOWN;
                        }
                        return restrictionType;
                    }

                    @Nullable
                    public RestrictionVendors getVendors() {
                        return vendors;
                    }

                    /**
                     * Vendors a restriction targets: a type string ("all", "list" or other) plus
                     * the vendor id set.
                     */
                    public static class RestrictionVendors {

                        public static final String TYPE_ALL = "all";
                        public static final String TYPE_LIST = "list";
                        public static final String TYPE_UNKNOWN = "unknown";

                        @Retention(RetentionPolicy.SOURCE)
                        public @interface RESTRICTION_VENDORS_TYPE {
                        }

                        @SerializedName("type")
                        private String type;
                        @SerializedName("ids")
                        private Set<String> ids;

                        public RestrictionVendors(String type, Set<String> ids) {
                            this.type = type;
                            this.ids = ids;
                        }

                        /**
                         * Returns an empty set when "ids" is absent, so a list-type restriction
                         * with no ids targets nothing.
                         */
                        public Set<String> getIds() {
                            if (ids == null) {
                                ids = new HashSet<>();
                            }
                            return ids;
                        }

                        @NotNull
                        public String getType() {
                            // As with the restriction type, only null becomes TYPE_UNKNOWN; other
                            // strings pass through unchecked.
                            if (type == null) {
                                type = TYPE_UNKNOWN;
                            }
                            return type;
                        }
                    }
                }
            }
        }
    }

    // Language settings: a default language code and the set of enabled ones.
    public static class Languages {
        @SerializedName("default")
        private String defaultLanguage;

        @SerializedName("enabled")
        private Set<String> enabled;

        @NotNull
        public String getDefaultLanguage() {
            // Falls back to "en" when no default language is configured; the enabled set is not
            // consulted.
            if (defaultLanguage == null) {
                defaultLanguage = "en";
            }
            return defaultLanguage;
        }

        public Set<String> getEnabled() {
            if (enabled == null) {
                enabled = new HashSet<>();
            }
            return enabled;
        }
    }

    // Settings for the consent notice: whether it shows, where, how the deny button looks and its
    // text content.
    public static class Notice {
        @SerializedName("enable")
        private Boolean enable;

        @SerializedName("content")
        private Content content;

        @SerializedName("type")
        private String type;

        @SerializedName("daysBeforeShowingAgain")
        private Integer daysBeforeShowingAgain;

        @SerializedName("position")
        private String position;

        @SerializedName("denyAsPrimary")
        private Boolean denyAsPrimary;

        @SerializedName("denyAsLink")
        private Boolean denyAsLink;

        @SerializedName("denyAppliesToLI")
        private Boolean denyAppliesToLI;

        @NotNull
        public Content getContent() {
            if (content == null) {
                content = new Content();
            }
            return content;
        }

        /**
         * Zero when the key is missing.
         */
        @NotNull
        public Integer getDaysBeforeShowingAgain() {
            if (daysBeforeShowingAgain == null) {
                daysBeforeShowingAgain = 0;
            }
            return daysBeforeShowingAgain;
        }

        public boolean getDenyAppliesToLI() {
            if (denyAppliesToLI == null) {
                denyAppliesToLI = false;
            }
            return denyAppliesToLI;
        }

        /**
         * Any value other than exactly "bottom", including null, "Bottom" or "top", is replaced
         * with "popup" and stored, so only two positions ever reach callers.
         */
        @NotNull
        public String getPosition() {
            if (!"bottom".equals(position)) {
                position = "popup";
            }
            return position;
        }

        public boolean isDisagreeButtonShownAsLink() {
            if (denyAsLink == null) {
                denyAsLink = false;
            }
            return denyAsLink;
        }

        public boolean isDisagreeButtonShownAsPrimary() {
            if (denyAsPrimary == null) {
                denyAsPrimary = false;
            }
            return denyAsPrimary;
        }

        /**
         * The notice is enabled unless the JSON sets "enable" to false.
         */
        public boolean isEnabled() {
            if (enable == null) {
                enable = true;
            }

            return enable;
        }

        /**
         * Only the exact string "optin" shows the disagree button; a missing or differently cased
         * type hides it.
         */
        public boolean isNoticeDisagreeButtonShown() {
            return "optin".equals(type);
        }

        /**
         * Notice text maps as given in the JSON. Several getter names differ from their keys:
         * getAgreeButtonLabel reads "dismiss", getDisagreeButtonLabel reads "deny",
         * getPartnersButtonLabel reads "viewOurPartners" and getPrivacyButtonLabel reads
         * "privacyPolicy".
         */
        public static class Content {
            @SerializedName("dismiss")
            private Map<String, String> dismiss;

            @SerializedName("deny")
            private Map<String, String> deny;

            @SerializedName("viewOurPartners")
            private Map<String, String> viewOurPartners;

            @SerializedName("learnMore")
            private Map<String, String> learnMore;

            @SerializedName("notice")
            private Map<String, String> notice;

            @SerializedName("privacyPolicy")
            private Map<String, String> privacyPolicy;

            /**
             * Each getter installs and keeps an empty map when its key is absent, so callers never
             * receive null from this class.
             */
            @NotNull
            public Map<String, String> getAgreeButtonLabel() {
                if (dismiss == null) {
                    dismiss = new HashMap<>();
                }
                return dismiss;
            }

            @NotNull
            public Map<String, String> getDisagreeButtonLabel() {
                if (deny == null) {
                    deny = new HashMap<>();
                }
                return deny;
            }

            @NotNull
            public Map<String, String> getLearnMoreButtonLabel() {
                if (learnMore == null) {
                    learnMore = new HashMap<>();
                }
                return learnMore;
            }

            @NotNull
            public Map<String, String> getNoticeText() {
                if (notice == null) {
                    notice = new HashMap<>();
                }
                return notice;
            }

            @NotNull
            public Map<String, String> getPartnersButtonLabel() {
                if (viewOurPartners == null) {
                    viewOurPartners = new HashMap<>();
                }
                return viewOurPartners;
            }

            @NotNull
            public Map<String, String> getPrivacyButtonLabel() {
                if (privacyPolicy == null) {
                    privacyPolicy = new HashMap<>();
                }
                return privacyPolicy;
            }
        }
    }

    // Settings for the preferences screen: closing and showing rules, texts and the purpose
    // category tree.
    public static class Preferences {

        @SerializedName("canCloseWhenConsentIsMissing")
        private Boolean canCloseWhenConsentIsMissing;

        @SerializedName("showWhenConsentIsMissing")
        private Boolean showWhenConsentIsMissing;

        @SerializedName("content")
        private Content content;

        /**
         * Public so tests can set it directly; it holds the raw list from JSON and is only pruned
         * when getPurposeCategories is called.
         */
        @SerializedName("categories")
        @VisibleForTesting
        public List<PurposeCategory> purposeCategories;

        @SerializedName("denyAppliesToLI")
        private Boolean denyAppliesToLI;

        @SerializedName("disableButtonsUntilScroll")
        private Boolean disableButtonsUntilScroll;

        /**
         * Rule for children of a kept top-level entry. A child survives only if it is a Purpose
         * with an empty id and a non-empty purposeId not yet seen; nested categories and unknown
         * types are always dropped.
         */
        private boolean isDroppableCategory(PurposeCategory c, Set<String> successOtherCategoryIds) {
            return (c.getType() == PurposeCategory.Type.Purpose && !c.getId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Purpose && c.getPurposeId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Purpose && successOtherCategoryIds.contains(c.getPurposeId())) ||
                    c.getType() == PurposeCategory.Type.Category || c.getType() == PurposeCategory.Type.Unknown;
        }

        /**
         * Rule for top-level entries. A Purpose survives with an empty id and a non-empty, unseen
         * purposeId; a Category survives with an empty purposeId and a non-empty id not used by an
         * earlier kept category; Unknown never survives.
         */
        private boolean isRedundantCategory(PurposeCategory c, Set<String> successMainCategoryIds, Set<String> successOtherCategoryIds) {
            return (c.getType() == PurposeCategory.Type.Purpose && !c.getId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Purpose && c.getPurposeId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Category && !c.getPurposeId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Category && c.getId().isEmpty()) ||
                    (c.getType() == PurposeCategory.Type.Purpose && successOtherCategoryIds.contains(c.getPurposeId())) ||
                    (c.getType() == PurposeCategory.Type.Category && successMainCategoryIds.contains(c.getId())) ||
                    c.getType() == PurposeCategory.Type.Unknown;
        }

        public boolean getCanCloseWhenConsentIsMissing() {
            if (canCloseWhenConsentIsMissing == null) {
                canCloseWhenConsentIsMissing = true;
            }
            return canCloseWhenConsentIsMissing;
        }

        @NotNull
        public Content getContent() {
            if (content == null) {
                content = new Content();
            }
            return content;
        }

        /**
         * Unlike Notice.getDenyAppliesToLI, which defaults to false, this one defaults to true.
         */
        public boolean getDenyAppliesToLI() {
            if (denyAppliesToLI == null) {
                denyAppliesToLI = true;
            }
            return denyAppliesToLI;
        }

        public boolean getDisableButtonsUntilScroll() {
            if (disableButtonsUntilScroll == null) {
                disableButtonsUntilScroll = false;
            }
            return disableButtonsUntilScroll;
        }

        /**
         * Pruning runs on every call, not only the first, and changes the stored list in place;
         * with no categories in the JSON an empty list is installed and nothing is pruned.
         */
        @NotNull
        public List<PurposeCategory> getPurposeCategories() {
            if (purposeCategories == null) {
                purposeCategories = new ArrayList<>();
            } else {
                sanitizeCategories(purposeCategories);
            }
            return purposeCategories;
        }

        public boolean getShowWhenConsentIsMissing() {
            if (showWhenConsentIsMissing == null) {
                showWhenConsentIsMissing = false;
            }
            return showWhenConsentIsMissing;
        }

        /**
         * Walks the list in order, so the first occurrence of an id wins. Purpose ids seen at the
         * top level and inside categories share one set. Example: [Purpose p1, Category A{p1, p2},
         * Category B{p2}] keeps p1, drops p1 from A as a repeat, drops p2 from B, then removes B
         * because it has no children left, giving [p1, A{p2}].
         */
        @VisibleForTesting
        public void sanitizeCategories(List<PurposeCategory> purposeCategories) {
            Set<String> successOtherCategoryIds = new HashSet<>();
            Set<String> successMainCategoryIds = new HashSet<>();
            // Removals are collected and applied after the loops, so the lists being iterated are
            // not changed mid-iteration.
            List<PurposeCategory> redundantTopLevel = new ArrayList<>();

            for (PurposeCategory c : purposeCategories) {
                PurposeCategory.Type type = c.getType();

                if (isRedundantCategory(c, successMainCategoryIds, successOtherCategoryIds)) {
                    redundantTopLevel.add(c);
                    // Skipping here means the children of a rejected entry register no purpose
                    // ids, so those ids stay free for later entries.
                    continue;
                }

                if (type == PurposeCategory.Type.Purpose) {
                    // Recording the id only after the entry passes the check is what lets later
                    // entries with the same id be treated as repeats.
                    successOtherCategoryIds.add(c.getPurposeId());
                } else if (type == PurposeCategory.Type.Category) {
                    successMainCategoryIds.add(c.getId());
                }

                List<PurposeCategory> redundantSubCategories = new ArrayList<>();

                Collection<PurposeCategory> subcategories = c.getChildren();
                // Children are checked against the set updated in this same loop, so two children
                // with the same purposeId inside one category keep only the first.
                for (PurposeCategory sub : subcategories) {
                    if (isDroppableCategory(sub, successOtherCategoryIds)) {
                        redundantSubCategories.add(sub);
                    } else {
                        successOtherCategoryIds.add(sub.getPurposeId());
                    }
                }
                subcategories.removeAll(redundantSubCategories);

                // A Category left with no valid children is removed too; Purpose entries are kept
                // whatever their children were.
                if (subcategories.size() == 0 && type != PurposeCategory.Type.Purpose) {
                    redundantTopLevel.add(c);
                }
            }

            purposeCategories.removeAll(redundantTopLevel);
        }

        /**
         * Replaces the list with no pruning; pruning happens the next time getPurposeCategories is
         * called.
         */
        @VisibleForTesting
        public void setPurposeCategories(List<PurposeCategory> purposeCategories) {
            this.purposeCategories = purposeCategories;
        }

        /**
         * Texts for the preferences screen. Unlike the other sections, these getters return null
         * for absent keys and install no defaults. getBulkActionLabel reads
         * "bulkActionOnPurposes", getPurposesTitleLabel reads "viewAllPurposes" and
         * getOurPartnersLabel reads "viewOurPartners".
         */
        public static class Content {
            @SerializedName("save")
            private Map<String, String> save;

            @SerializedName("title")
            private Map<String, String> title;
            @SerializedName("text")
            private Map<String, String> text;

            @SerializedName("agreeToAll")
            private Map<String, String> agreeToAll;

            @SerializedName("disagreeToAll")
            private Map<String, String> disagreeToAll;

            @SerializedName("viewAllPurposes")
            private Map<String, String> viewAllPurposes;

            @SerializedName("bulkActionOnPurposes")
            private Map<String, String> bulkActionOnPurposes;

            @SerializedName("bulkActionOnVendors")
            private Map<String, String> bulkActionOnVendors;

            @SerializedName("textVendors")
            private Map<String, String> textVendors;

            @SerializedName("subTextVendors")
            private Map<String, String> subTextVendors;


            @SerializedName("viewOurPartners")
            private Map<String, String> viewOurPartners;


            public Map<String, String> getAgreeToAll() {
                return agreeToAll;
            }

            public Map<String, String> getBulkActionLabel() {
                return bulkActionOnPurposes;
            }

            public Map<String, String> getBulkActionOnVendorsLabel() {
                return bulkActionOnVendors;
            }

            public Map<String, String> getDisagreeToAll() {
                return disagreeToAll;
            }

            public Map<String, String> getOurPartnersLabel() {
                return viewOurPartners;
            }

            public Map<String, String> getPurposesTitleLabel() {
                return viewAllPurposes;
            }

            public Map<String, String> getSave() {
                return save;
            }

            public Map<String, String> getSubTextVendors() {
                return subTextVendors;
            }

            public Map<String, String> getText() {
                return text;
            }

            public Map<String, String> getTextVendors() {
                return textVendors;
            }

            public Map<String, String> getTitle() {
                return title;
            }
        }

    }

    // Theme colors and button styles; the text color shown on the main color is derived and
    // cached.
    public static class Theme {
        @SerializedName("buttons")
        private ButtonsThemeConfig buttons;

        @SerializedName("color")
        private String color;

        @SerializedName("linkColor")
        private String linkColor;

        /**
         * Derived from getColor on first use and kept out of JSON by transient; it is computed
         * once and never recomputed.
         */
        private transient String textOnColor;

        @NotNull
        public ButtonsThemeConfig getButtonsThemeConfig() {
            if (buttons == null) {
                buttons = new ButtonsThemeConfig();
            }
            return buttons;
        }

        @NotNull
        public String getColor() {
            if (color == null) {
                // The main color and the link color share the same default hex color.
                color = "#05687b";
            }
            return color;
        }

        @NotNull
        public String getLinkColor() {
            if (linkColor == null) {
                linkColor = "#05687b";
            }
            return linkColor;
        }

        @NotNull
        public String getTextOnColor() {
            if (textOnColor == null) {
                // Calling getColor first means a missing color is defaulted before the text color
                // is derived from it.
                textOnColor = ColorHelper.getOppositeColorString(getColor());
            }
            return textOnColor;
        }

        /**
         * Styles for the regular and highlighted buttons; each is replaced by an empty ButtonTheme
         * when absent.
         */
        public static class ButtonsThemeConfig {
            @SerializedName("regularButtons")
            private ButtonTheme regularButtons;

            @SerializedName("highlightButtons")
            private ButtonTheme highlightButtons;

            @NotNull
            public ButtonTheme getHighlight() {
                if (highlightButtons == null) {
                    highlightButtons = new ButtonTheme();
                }
                return highlightButtons;
            }

            @NotNull
            public ButtonTheme getRegular() {
                if (regularButtons == null) {
                    regularButtons = new ButtonTheme();
                }
                return regularButtons;
            }

            /**
             * Style of one kind of button. The colors come back null when absent, while border
             * width and radius default to "0".
             */
            public static class ButtonTheme {
                @SerializedName("textColor")
                private String textColor;

                @SerializedName("backgroundColor")
                private String backgroundColor;

                @SerializedName("borderColor")
                private String borderColor;

                @SerializedName("borderWidth")
                private String borderWidth;

                @SerializedName("borderRadius")
                private String borderRadius;

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                public String getBorderColor() {
                    return borderColor;
                }

                @NotNull
                public String getBorderRadius() {
                    if (borderRadius == null) {
                        borderRadius = "0";
                    }
                    return borderRadius;
                }

                @NotNull
                public String getBorderWidth() {
                    if (borderWidth == null) {
                        borderWidth = "0";
                    }
                    return borderWidth;
                }

                public String getTextColor() {
                    return textColor;
                }
            }
        }
    }

    // User-level settings; only the cutoff date for ignoring earlier consent is read here.
    public static class User {
        @SerializedName("ignoreConsentBefore")
        private String ignoreConsentBefore;

        /**
         * Parsed again on each call, with no caching. The result is null when the string is
         * missing or empty, when DateHelper.fromISOString cannot parse it, or when
         * DateHelper.isDateInThePast rejects it; a date set in the future therefore counts as no
         * cutoff.
         */
        @Nullable
        public Date getIgnoreConsentBefore() {
            Date date = null;
            if (ignoreConsentBefore != null && ignoreConsentBefore.length() > 0) {
                date = DateHelper.fromISOString(ignoreConsentBefore);
                if (date == null || !DateHelper.isDateInThePast(date)) {
                    date = null;
                }
            }
            return date;
        }
    }
}
