/*
 * Builds the extras Bundle that the sticky video player is given for each ad break of a live
 * stream. The preroll bundle uses the zone id passed to the constructor, while the midroll and
 * postroll bundles always use "-1". All three bundles otherwise carry the same entries: https
 * protocol, a custom parameter, a remaining-time message, the GDPR flag set to true, and the
 * consent string taken from BaseApplication.
 */
package fr.synonia.nrj.player.video

import android.content.Context
import android.os.Bundle

import fr.synonia.nrj.BaseApplication
import fr.zenrevan.videoplayerwithsticky.StickyAdsBundleBuilder

class LiveStickyAdsBundleBuilder(stickyId: String) : StickyAdsBundleBuilder {
    /**
     * This is a var and is read again on every prerollBundle call, so assigning it later changes
     * the zone of the next preroll bundle.
     */
    var stickyPrerolId: String = stickyId
    val STICKY_EXTRA_ZONEID: String = "environment/zoneId"
    val STICKY_EXTRA_PROTOCOL: String = "protocol"
    val STICKY_EXTRA_REMAINING_MSG: String = "remainingAdTime"
    val STICKY_EXTRA_GDPR: String = "gdpr"
    val STICKY_EXTRA_GDPR_CONSENT: String = "gdpr_consent"

    override fun prerollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        stickyExtras.putString(STICKY_EXTRA_ZONEID, stickyPrerolId)
        stickyExtras.putString("environment/customParam", "value")
        // The message goes out exactly as written, with the "[sec]" token still in it.
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        // The consent string is read each time a bundle is built, so a bundle reflects the consent
        // that was current at that moment.
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)

        return stickyExtras
    }

    override fun midrollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        stickyExtras.putString(STICKY_EXTRA_ZONEID, "-1")
        stickyExtras.putString("environment/customParam", "value")
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)

        return stickyExtras
    }

    override fun postrollBundle(context: Context): Bundle? {
        val stickyExtras = Bundle()
        stickyExtras.putString(STICKY_EXTRA_PROTOCOL, "https")
        stickyExtras.putString(STICKY_EXTRA_ZONEID, "-1")
        stickyExtras.putString("environment/customParam", "value")
        stickyExtras.putString(STICKY_EXTRA_REMAINING_MSG, "This advertisement runs for [sec] seconds")
        stickyExtras.putBoolean(STICKY_EXTRA_GDPR, true)
        stickyExtras.putString(STICKY_EXTRA_GDPR_CONSENT, BaseApplication.consentString)
        return stickyExtras
    }
}
