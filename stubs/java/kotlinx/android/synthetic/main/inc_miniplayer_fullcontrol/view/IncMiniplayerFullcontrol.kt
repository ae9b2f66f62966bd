// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout inc_miniplayer_fullcontrol that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.inc_miniplayer_fullcontrol.view

import android.view.View
import fr.synonia.nrj.R

/**
 * A view missing from the layout throws here on the non-null type, where the plugin's property
 * gave null.
 */
val View.chromecastMediaRouteButton: androidx.mediarouter.app.MediaRouteButton get() = findViewById<androidx.mediarouter.app.MediaRouteButton>(R.id.chromecastMediaRouteButton)
val View.miniPlayerHDCheckbox: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(R.id.miniPlayerHDCheckbox)
val View.miniPlayerHDFramelayout: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.miniPlayerHDFramelayout)
val View.miniPlayerJacketImageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.miniPlayerJacketImageView)
val View.miniPlayerProgressBar: android.widget.ProgressBar get() = findViewById<android.widget.ProgressBar>(R.id.miniPlayerProgressBar)
val View.miniPlayerSubTitleTextView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.miniPlayerSubTitleTextView)
val View.miniPlayerTitleTextView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.miniPlayerTitleTextView)
val View.next: android.widget.ImageButton get() = findViewById<android.widget.ImageButton>(R.id.next)
val View.previous: android.widget.ImageButton get() = findViewById<android.widget.ImageButton>(R.id.previous)
