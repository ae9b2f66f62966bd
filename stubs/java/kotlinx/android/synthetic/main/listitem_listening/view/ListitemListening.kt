// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout listitem_listening that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.listitem_listening.view

import android.view.View
import fr.synonia.nrj.R

val View.artist: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.artist)
val View.listeningArtistTextView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.listeningArtistTextView)
val View.listeningMusicImageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.listeningMusicImageView)
val View.listeningTitleTextView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.listeningTitleTextView)
val View.title: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.title)
