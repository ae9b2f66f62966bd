// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout activity_card that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_card

import android.app.Activity
import fr.synonia.nrj.R

/**
 * Each access looks the view up again, unlike the plugin, which cached found views per activity; a
 * missing id throws here on the non-null type, where the plugin gave null.
 */
val Activity.cardBackground: android.view.View get() = findViewById<android.view.View>(R.id.cardBackground)
val Activity.cardContainer: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.cardContainer)
val Activity.cardHeaderImageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.cardHeaderImageView)
val Activity.cardRootView: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.cardRootView)
val Activity.cardTitle: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.cardTitle)
val Activity.cardToolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.cardToolbar)
val Activity.miniPlayer: fr.synonia.nrj.ui.views.MiniPlayerView get() = findViewById<fr.synonia.nrj.ui.views.MiniPlayerView>(R.id.miniPlayer)
val Activity.tipsOverlay: android.widget.RelativeLayout get() = findViewById<android.widget.RelativeLayout>(R.id.tipsOverlay)
val Activity.tipsOverlayBackground: android.view.View get() = findViewById<android.view.View>(R.id.tipsOverlayBackground)
val Activity.tipsTextView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tipsTextView)
