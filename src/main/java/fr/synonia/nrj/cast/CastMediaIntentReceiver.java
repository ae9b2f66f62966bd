/*
 * Handles Cast framework media intents, overriding three actions so they do nothing instead of
 * running the inherited handling.
 */
package fr.synonia.nrj.cast;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

class CastMediaIntentReceiver extends MediaIntentReceiver {

    /**
     * Empty bodies without super calls leave the session's playback unchanged.
     */
    @Override
    protected void onReceiveActionTogglePlayback(Session session) {
    }

    @Override
    protected void onReceiveActionSkipPrev(Session session) {
    }

    @Override
    protected void onReceiveActionSkipNext(Session session) {
    }
}
