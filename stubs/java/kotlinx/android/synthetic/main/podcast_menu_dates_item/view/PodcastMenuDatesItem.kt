// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout podcast_menu_dates_item that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.podcast_menu_dates_item.view

import android.view.View
import fr.synonia.nrj.R

val View.week_name: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.week_name)
