/*
 * Fallback values for vendor-list fields a version lacks: an empty special-purpose map, and 0 for
 * the GVL specification and TCF policy versions. The argument is ignored.
 */
package io.didomi.sdk.config;

import java.util.HashMap;

public final class IABConfigurationDefaults {

    public static HashMap defaultSpecialPurposes(IABConfiguration iabConfiguration) {
        return new HashMap<>();
    }

    public static int defaultGvlSpecificationVersion(IABConfiguration iabConfiguration) {
        return 0;
    }

    public static int defaultTcfPolicyVersion(IABConfiguration iabConfiguration) {
        return 0;
    }

}
