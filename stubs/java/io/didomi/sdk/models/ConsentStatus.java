package io.didomi.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Stand-in for the consent SDK's enabled/disabled id pair, as Gson writes and reads it.
 */
public class ConsentStatus {
    @SerializedName("enabled")
    private final Collection<String> enabled;
    @SerializedName("disabled")
    private final Collection<String> disabled;

    public ConsentStatus(Collection<String> enabled, Collection<String> disabled) {
        this.enabled = enabled;
        this.disabled = disabled;
    }

    public Collection<String> getEnabled() {
        return enabled;
    }

    public Collection<String> getDisabled() {
        return disabled;
    }
}
