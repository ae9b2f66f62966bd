// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout activity_podcast_episodes_list_tablet that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.activity_podcast_episodes_list_tablet

import android.app.Activity
import fr.synonia.nrj.R

val Activity.arrow: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.arrow)
val Activity.banner: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.banner)
val Activity.datePickerLinearLayout: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.datePickerLinearLayout)
val Activity.date_title: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.date_title)
val Activity.miniPlayer: fr.synonia.nrj.ui.views.MiniPlayerView get() = findViewById<fr.synonia.nrj.ui.views.MiniPlayerView>(R.id.miniPlayer)
val Activity.podcastEpisodeListContainer: android.widget.FrameLayout get() = findViewById<android.widget.FrameLayout>(R.id.podcastEpisodeListContainer)
val Activity.rootView: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.rootView)
val Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
