/*
 * Default for special features when a configuration version has none: a new empty list on each
 * call, with the argument ignored.
 */
package io.didomi.sdk.config;

import java.util.ArrayList;
import java.util.Collection;

public final class SDKConfigurationDefaults {

    public static Collection defaultSpecialFeatures(SDKConfiguration configuration) {
        return new ArrayList<>();
    }
}
