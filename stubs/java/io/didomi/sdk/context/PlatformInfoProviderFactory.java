package io.didomi.sdk.context;

/**
 * Stand-in for the consent SDK's choice of platform: Android TV or a phone/tablet app.
 */
public class PlatformInfoProviderFactory {
    private final boolean androidTv;

    public PlatformInfoProviderFactory(boolean androidTv) {
        this.androidTv = androidTv;
    }

    public PlatformInfoProvider create() {
        return androidTv ? new PlatformInfoProvider("ctv", "ctv-app") : new PlatformInfoProvider("app", "app");
    }
}
