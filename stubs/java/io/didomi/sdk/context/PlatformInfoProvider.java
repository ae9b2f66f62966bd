package io.didomi.sdk.context;

/**
 * Stand-in for the consent SDK's platform names sent with the configuration URL and API events.
 */
public class PlatformInfoProvider {
    private final String name;
    private final String sourceType;

    PlatformInfoProvider(String name, String sourceType) {
        this.name = name;
        this.sourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    public String getSourceType() {
        return sourceType;
    }
}
