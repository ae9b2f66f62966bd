/*
 * Pauses the shared NRJPlayer when a headset-plug broadcast reports that the headset was
 * unplugged.
 */
package fr.synonia.nrj.services.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import fr.synonia.nrj.player.NRJPlayer

class MusicIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("PLAYER", "Intent Called")
        if (intent?.action == Intent.ACTION_HEADSET_PLUG) {
            val headSetState: Int? = intent?.getIntExtra("state", -1)

            // A state of 0 means unplugged; -1 marks a missing extra and is ignored, as is 1 for
            // plugged in.
            if (headSetState != null && headSetState == 0) {
                NRJPlayer.getInstance().pause()
            }
        }
    }
}
