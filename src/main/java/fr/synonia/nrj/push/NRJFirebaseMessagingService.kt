/*
 * Turns incoming Firebase data messages into local notifications. Only a message whose data holds
 * both "title" and "message" is shown; "button" and "PushRequestId" are optional. showNotification
 * first makes sure the channel exists on Android O and later. It then builds the notification,
 * attaches the app's launch intent carrying the message and the optional extras, and posts it
 * under a fixed id.
 */
package fr.synonia.nrj.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import fr.synonia.nrj.BaseApplication

class NRJFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            val data = remoteMessage.data
            // A message that lacks either key is dropped without notice. A missing optional key
            // arrives as null.
            if (data.containsKey("title") && data.containsKey("message"))
                showNotification(data["title"], data["message"], data["button"], data["PushRequestId"])
        }
    }

    private fun showNotification(title: String?, message: String?, button: String?, pushRequestId: String?) {
        val manager =
            BaseApplication.context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Channel id
        val CHANNEL_ID = "nrj_push"
        val CHANNEL_NAME = "NRJ Default Channel"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = manager.getNotificationChannel(CHANNEL_ID)
            // The channel is created only on the first notification; after that it is found and
            // reused. Android does not let an app change a channel's importance once the channel
            // exists.
            if (mChannel == null) {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)

                manager.createNotificationChannel(notificationChannel)
            }
        }

        val builder = if (BaseApplication.context != null) NotificationCompat.Builder(
            BaseApplication.context!!,
            CHANNEL_ID
        ) else null

        // On Android O and later the sound default is left out here, and the channel's own
        // settings govern alerting. Older versions get DEFAULT_ALL.
        builder?.setDefaults(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS
        } else {
            NotificationCompat.DEFAULT_ALL
        })
        // Auto-cancel removes the notification when the user taps it.
        builder?.setAutoCancel(true)
        builder?.setSmallIcon(fr.synonia.nrj.R.drawable.ic_small_notification)

        builder?.setContentTitle(title)
        builder?.setContentText(message)

        val packageName = BaseApplication.context?.packageName
        val pm = BaseApplication.context?.packageManager
        val notificationIntent: Intent? = if (packageName != null && pm != null) {
            pm.getLaunchIntentForPackage(packageName)
        } else {
            null
        }
        notificationIntent!!.putExtra(EXTRA_NOTIFICATION_MESSAGE, message)
        // TextUtils.isEmpty treats null and "" the same way, so neither value adds the extra.
        if (!TextUtils.isEmpty(button)) {
            notificationIntent.putExtra(EXTRA_NOTIFICATION_BUTTON, button)
        }
        if (!TextUtils.isEmpty(pushRequestId)) {
            // The incoming key name is passed through unchanged as the intent extra name.
            notificationIntent.putExtra("PushRequestId", pushRequestId)
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are replaced by the latest ones. FLAG_ONE_SHOT allows it to be sent only once.
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        val intent = PendingIntent.getActivity(BaseApplication.context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder?.setContentIntent(intent)

        // The fixed id 0 means each new notification replaces the one shown before it.
        manager.notify(0, builder?.build())
    }

    companion object {

        private val TAG = NRJFirebaseMessagingService::class.java.simpleName

        /**
         * These keys carry the message text and the button text in the launch intent.
         */
        const val EXTRA_NOTIFICATION_MESSAGE = "notificationMessage"
        const val EXTRA_NOTIFICATION_BUTTON = "notificationButton"
    }
}
