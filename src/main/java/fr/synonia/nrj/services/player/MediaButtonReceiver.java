/*
 * Turns media-button broadcasts into named actions started on NRJPlayerService. onReceive reads
 * the KeyEvent from the intent extras, reacts only to the key release, and maps each handled key
 * code to an action string that sendServiceAction sets on a service intent.
 */
package fr.synonia.nrj.services.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private void sendServiceAction(final Context context,
                                   final String actionString) {
        final Intent playerServiceIntent = new Intent(context,
                NRJPlayerService.class);
        playerServiceIntent.setAction(actionString);
        // Any exception from starting the service is swallowed, so that key press is simply
        // dropped.
        try {
            context.startService(playerServiceIntent);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            if (intent == null) return;
            try {
                if (intent.getExtras() == null ||
                        !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) return;

                final KeyEvent event = (KeyEvent) intent.getExtras().
                        get(Intent.EXTRA_KEY_EVENT);

                // Acting only on ACTION_UP sends one action per press instead of one for the down
                // event and one for the up event. The headset hook maps to pause, not toggle, and
                // eject is handled like stop.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            sendServiceAction(context, "action_pause");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            sendServiceAction(context, "action_play_pause");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            sendServiceAction(context, "action_previous");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            sendServiceAction(context, "action_next");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_EJECT:
                            sendServiceAction(context, "action_stop");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            sendServiceAction(context, "action_play");
                            break;
                        default:
                            break;
                    }
                }
            } catch (SecurityException ignored) {

            }
        }
    }
}
