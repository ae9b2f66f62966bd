package com.sollevel.sdk;

import android.app.PendingIntent;

// Stand-in for the navigation-app SDK's settings base and its builder (com.sollevel.sdk.WazeSdkSettingsBase):
// keeps what the app hands to the navigation app.
public class WazeSdkSettingsBase {
    final PendingIntent openMeIntent;
    final int themeColor;

    protected WazeSdkSettingsBase(SettingsBuilderBase<?> builder) {
        openMeIntent = builder.openMeIntent;
        themeColor = builder.themeColor;
    }

    @SuppressWarnings("unchecked")
    public static class SettingsBuilderBase<T extends SettingsBuilderBase<T>> {
        private PendingIntent openMeIntent;
        private int themeColor;

        public T setOpenMeIntent(PendingIntent openMeIntent) {
            this.openMeIntent = openMeIntent;
            return (T) this;
        }

        public T setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return (T) this;
        }
    }
}
