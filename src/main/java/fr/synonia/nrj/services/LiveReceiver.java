/*
 * Handles two broadcasts, told apart only by which extra is present, not its value; NOTIFICATION
 * wins if both are set. For NOTIFICATION, it proceeds only when the user has subscribed to live
 * alerts. It then clears that subscription, posts LiveStartedEvent on the app event bus and shows
 * a notification built from BaseApplication's current LiveVideo. That notification has a custom
 * sound and opens the app's launch activity. For REFRESH it just posts LiveRefreshEvent.
 */
package fr.synonia.nrj.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.R;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.events.LiveRefreshEvent;
import fr.synonia.nrj.models.events.LiveStartedEvent;
import fr.synonia.nrj.utils.SharedUtils;

public class LiveReceiver extends BroadcastReceiver {
    /**
     * Extra keys tested with hasExtra by onReceive; senders must set one of them.
     */
    public static final String NOTIFICATION = "notification";
    public static final String REFRESH = "REFRESH";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(NOTIFICATION)) {
            // check if the user is subscribed to the notifications
            if (!SharedUtils.getInstance(context).hasSubscribedLiveNotification())
                return;
            // Supplies the notification title and promo text.
            LiveVideo liveVideo = BaseApplication.getLiveVideo();
            // Clearing the subscription makes the alert one-shot: a second NOTIFICATION broadcast
            // returns early until the user subscribes again.
            SharedUtils.getInstance(context).subscribeLiveNotification(false);
            BaseApplication.Companion.getEventBus().post(new LiveStartedEvent());
            // NRJ LIVE started
            String PACKAGE_NAME = context.getPackageName();
            // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates any existing matching
            // PendingIntent; FLAG_ONE_SHOT lets it fire once.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setWhen(System.currentTimeMillis());
            // Plays the raw resource through an android.resource URI built from the package name
            // and resource id.
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.nrj_live_start));
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_small_notification)
                    .setColor(ContextCompat.getColor(context, R.color.primary))
                    .setContentTitle(liveVideo.getName())
                    .setContentText(liveVideo.getPromoText())
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1, so a newer live alert replaces one still shown.
            notificationManager.notify(1, notificationBuilder.build());


        } else if (intent.hasExtra(REFRESH)) {
            BaseApplication.Companion.getEventBus().post(new LiveRefreshEvent());
        }

    }
}
