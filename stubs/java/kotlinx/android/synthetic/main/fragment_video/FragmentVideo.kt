// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout fragment_video that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.fragment_video

import androidx.fragment.app.Fragment
import fr.synonia.nrj.R

val Fragment.banner: android.widget.LinearLayout get() = viewOrNull(view?.findViewById<android.widget.LinearLayout>(R.id.banner))
val Fragment.currentTime: android.widget.TextView get() = viewOrNull(view?.findViewById<android.widget.TextView>(R.id.currentTime))
val Fragment.durationTextView: android.widget.TextView get() = viewOrNull(view?.findViewById<android.widget.TextView>(R.id.durationTextView))
val Fragment.exo_fullscreen_button: android.widget.ImageView get() = viewOrNull(view?.findViewById<android.widget.ImageView>(R.id.exo_fullscreen_button))
val Fragment.exovideoView: fr.zenrevan.videoplayerwithsticky.NrjVideoPlayerView get() = viewOrNull(view?.findViewById<fr.zenrevan.videoplayerwithsticky.NrjVideoPlayerView>(R.id.exovideoView))
val Fragment.playicon: android.widget.ImageView get() = viewOrNull(view?.findViewById<android.widget.ImageView>(R.id.playicon))
val Fragment.videoContent: android.widget.TextView get() = viewOrNull(view?.findViewById<android.widget.TextView>(R.id.videoContent))
val Fragment.videoCsa: android.widget.ImageView get() = viewOrNull(view?.findViewById<android.widget.ImageView>(R.id.videoCsa))
val Fragment.videoImgContainer: android.widget.FrameLayout get() = viewOrNull(view?.findViewById<android.widget.FrameLayout>(R.id.videoImgContainer))
val Fragment.videoRecyclerView: androidx.recyclerview.widget.RecyclerView get() = viewOrNull(view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.videoRecyclerView))
val Fragment.videoThumbnail: android.widget.ImageView get() = viewOrNull(view?.findViewById<android.widget.ImageView>(R.id.videoThumbnail))
val Fragment.videoType: android.widget.TextView get() = viewOrNull(view?.findViewById<android.widget.TextView>(R.id.videoType))

/** Null once the fragment has no view, as the plugin's properties were (platform types). */
@Suppress("UNCHECKED_CAST")
private fun <T> viewOrNull(view: Any?): T = view as T
