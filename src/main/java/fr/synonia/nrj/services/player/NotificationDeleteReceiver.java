/*
 * Stops the shared player when the media notification is swiped away, because the notification's
 * delete intent targets this receiver.
 */
package fr.synonia.nrj.services.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.synonia.nrj.player.NRJPlayer;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        NRJPlayer.getInstance().stop();
    }
}
