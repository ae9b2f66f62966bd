/*
 * NONE is the only notification type here.
 */
package com.obleno.sdk.interactiveAds;

import android.app.NotificationChannel;

// Stand-in for the audio-ads SDK's interactive ads manager (com.obleno.sdk.interactiveAds.InteractiveAdsManager).
public interface InteractiveAdsManager {
    enum NotificationType {
        NONE
    }

    NotificationType getNotificationType();

    void setNotificationChannel(NotificationChannel notificationChannel);

    void setNotificationSmallIcon(int icon);

    void setNotificationType(NotificationType notificationType);
}
