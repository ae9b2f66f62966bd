/*
 * Wraps a single AdView for a sticky video ad and relays its error, completion and message events
 * to a VideoAdsListener supplied by the caller. initView must run first, because every other
 * method uses the lateinit adView. setVideoAdsListener must run before initAds, since the relayed
 * callbacks use the lateinit listener.
 */
package fr.synonia.nrj.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.valbedex.arnage.AdView
import com.valbedex.arnage.common.IAdView

import fr.zenrevan.videoplayerwithsticky.ads.AbstractAdview

class StickyAdViewHandler : AbstractAdview() {

    lateinit var adView: AdView
    var stickyAdsEnabled = true
    lateinit var mainVideoAdsListener: AbstractAdview.VideoAdsListener

    override fun setVideoAdsListener(listener: AbstractAdview.VideoAdsListener) {
        mainVideoAdsListener = listener
    }

    /**
     * Returns the view built by initView; the context argument is not used.
     */
    override fun getAdView(context: Context): View {
        return adView
    }

    override fun initAds(act: Activity, bundle: Bundle) {
        adView.init(act, bundle)
        adView.startAd()

        adView.setOnErrorListener(object : IAdView.OnErrorListener {
            override fun onError(code: Int, message: String) {
                mainVideoAdsListener.setOnErrorListener(code, message)
            }
        })
        adView.setOnCompleteListener(object : IAdView.OnCompleteListener {
            override fun onComplete() {
                mainVideoAdsListener.setOnCompleteListener()
            }
        })
        adView.setOnMessageListener(object : IAdView.OnMessageListener {
            override fun onMessage(code: String, message: Any) {
                mainVideoAdsListener.setOnMessageListener(code, message)
            }
        })

    }

    override fun stopAd() {
        adView.stopAd()
    }

    override fun initView(context: Context) {
        adView = AdView(context)
        // Fills its parent on both axes when placed in a FrameLayout.
        adView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun resetAdView() {
        // Detaches all three relays so the AdView no longer forwards events to
        // mainVideoAdsListener; the view itself is kept.
        adView.setOnCompleteListener(null)
        adView.setOnErrorListener(null)
        adView.setOnMessageListener(null)
    }

}
