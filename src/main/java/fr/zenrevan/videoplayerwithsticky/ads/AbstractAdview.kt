/*
 * Declares the abstract contract for an ad view: implementations build and return a possibly null
 * view, load ads from an activity and bundle, and report outcomes through a VideoAdsListener.
 */
package fr.zenrevan.videoplayerwithsticky.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Abstract Adview
 */
abstract class AbstractAdview {

  /**
   * Init the Adview
   */
  abstract fun initView(context: Context)

  /**
   * initAds
   */
  abstract fun initAds(act: Activity, bundle: Bundle)

  /**
   * get the Adview
   */
  abstract fun getAdView(context: Context): View?

  /**
   * setVideoAdsListener
   */
  abstract fun setVideoAdsListener(listener: VideoAdsListener)

  /**
   * resetAdView
   */
  abstract fun resetAdView()

  /**
   * stopAd
   */
  abstract fun stopAd()

  /**
   * Callbacks an implementation calls on completion, on errors with an integer code, and with
   * free-form messages.
   */
  abstract interface VideoAdsListener {
    fun setOnCompleteListener()

    fun setOnErrorListener(code: Int, message: String)

    fun setOnMessageListener(code: String, message: Any)
  }
}
