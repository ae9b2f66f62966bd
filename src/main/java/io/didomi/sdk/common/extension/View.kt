/*
 * Fades a view in or out using the fade_in and fade_out animation resources, with the given
 * duration scaled by the system animator scale. Each call first clears any running animation.
 * fadeIn acts only on views that are not visible and shows them when the animation starts. fadeOut
 * acts only on visible views and applies the target visibility when it ends, then runs the
 * optional callback.
 */
package io.didomi.sdk.common.extension

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import io.didomi.sdk.R

internal fun View.fadeIn(duration: Long, onEnd: (() -> Unit)? = null) {
    this.clearAnimation()
    // The early return comes after clearAnimation, so a visible view that is mid-fade has its
    // animation cancelled and onEnd is not called.
    if (this.visibility == View.VISIBLE) return // already visible
    val fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in)
    // Example: 300 ms at scale 0.5 gives 150 ms; scale 0 gives 0 ms.
    fadeInAnimation.duration = (duration * this.context.animationScale()).toLong()
    fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            this@fadeIn.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // Not implemented
        }

        override fun onAnimationEnd(animation: Animation?) {
            onEnd?.invoke()
        }

    })
    this.startAnimation(fadeInAnimation)
}

internal fun View.fadeOut(duration: Long, visibility: Int = View.GONE, onEnd: (() -> Unit)? = null) {
    this.clearAnimation()
    // Views already INVISIBLE or GONE return here without running onEnd.
    if (this.visibility != View.VISIBLE) return // already hidden/gone

    val fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out)
    fadeOutAnimation.duration = (duration * this.context.animationScale()).toLong()
    fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            // Defaults to GONE; passing View.INVISIBLE keeps the view's layout space.
            this@fadeOut.visibility = visibility
            onEnd?.invoke()
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // Not implemented
        }

        override fun onAnimationStart(animation: Animation?) {
            // Not implemented
        }
    })
    this.startAnimation(fadeOutAnimation)
}
