package io.didomi.sdk.config;

import io.didomi.sdk.Purpose;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the consent SDK's mapping of the IAB purpose ids of the vendor list to the ids of
 * the purposes of the SDK configuration.
 */
public class SDKConfigurationHelper {
    public List<String> toDidomiPurposeIds(SDKConfiguration sdkConfiguration, List<String> iabPurposeIds) {
        List<String> purposeIds = new ArrayList<>();
        if (iabPurposeIds == null) {
            return purposeIds;
        }
        for (String iabPurposeId : iabPurposeIds) {
            for (Purpose purpose : sdkConfiguration.getPurposes()) {
                if (iabPurposeId.equals(purpose.getIabId())) {
                    purposeIds.add(purpose.getId());
                }
            }
        }
        return purposeIds;
    }
}
