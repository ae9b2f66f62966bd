/*
 * Declares a contract for building the Bundles handed to the preroll, midroll and postroll ad
 * slots, together with the key names those Bundles use. Any builder method may return null.
 */
package fr.zenrevan.videoplayerwithsticky

import android.content.Context
import android.os.Bundle

interface StickyAdsBundleBuilder {
    companion object {
        const val STICKY_EXTRA_VIDEOURL = "videoURL"
        const val STICKY_EXTRA_PROTOCOL = "protocol"
        const val STICKY_EXTRA_ZONEID = "environment/zoneId"
        const val STICKY_EXTRA_GDPR = "gdpr"
        const val STICKY_EXTRA_GDPR_CONSENT = "gdpr_consent"
        const val STICKY_EXTRA_REMAINING_MSG = "remainingAdTime"
        const val STICKY_EXTRA_PREROLL = "ads/zones/preroll"
        const val STICKY_EXTRA_POSTROLL = "ads/zones/postroll"
        const val STICKY_EXTRA_MIDROLL = "ads/zones/midroll"
        const val STICKY_EXTRA_MIDROLL_DELAY = "ads/midrollDelay"
        /**
         * 15000 ms, that is 15 seconds.
         */
        const val STICKY_MIDROLL_POSITION_MS = 15000
    }

    fun prerollBundle(context: Context): Bundle?
    fun postrollBundle(context: Context): Bundle?
    fun midrollBundle(context: Context): Bundle?
}
