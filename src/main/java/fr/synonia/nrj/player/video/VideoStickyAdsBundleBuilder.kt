/*
 * Builds the sticky player's ad extras for regular videos, taking the zone ids from integer
 * resources instead of a constructor argument. Preroll and midroll both read
 * sticky_preroll_zone_videos, and postroll reads sticky_postroll_zone_videos. The other entries
 * match the live builder: https protocol, a custom parameter, a remaining-time message, GDPR set
 * to true, and the consent string read at call time.
 */
package fr.synonia.nrj.player.video

import android.content.Context
import android.os.Bundle

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.zenrevan.videoplayerwithsticky.StickyAdsBundleBuilder

class VideoStickyAdsBundleBuilder : StickyAdsBundleBuilder {
    val STICKY_EXTRA_ZONEID: String = "environment/zoneId"
    val STICKY_EXTRA_PROTOCOL: String = "protocol"
    val STICKY_EXTRA_REMAINING_MSG: String = "remainingAdTime"
    val STICKY_EXTRA_GDPR: String = "gdpr"
    val STICKY_EXTRA_GDPR_CONSENT: String = "gdpr_consent"

    override fun prerollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        // The resource is read through the given context on each call, and its decimal text is
        // stored (for example 1234 becomes "1234"). If the resource is missing, getInteger throws
        // Resources.NotFoundException.
        stickyExtras.putString(STICKY_EXTRA_ZONEID, context.getResources().getInteger(R.integer.sticky_preroll_zone_videos).toString())
        stickyExtras.putString("environment/customParam", "value")
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)

        return stickyExtras
    }

    override fun midrollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        // The midroll bundle reuses the preroll zone resource, so changing that resource affects
        // both the preroll and the midroll breaks.
        stickyExtras.putString(STICKY_EXTRA_ZONEID, context.getResources().getInteger(R.integer.sticky_preroll_zone_videos).toString())
        stickyExtras.putString("environment/customParam", "value")
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)


        return stickyExtras
    }

    override fun postrollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        // The postroll bundle is the only one that reads the postroll zone resource.
        stickyExtras.putString(STICKY_EXTRA_ZONEID, context.getResources().getInteger(R.integer.sticky_postroll_zone_videos).toString())
        stickyExtras.putString("environment/customParam", "value")
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)
        return stickyExtras
    }
}
