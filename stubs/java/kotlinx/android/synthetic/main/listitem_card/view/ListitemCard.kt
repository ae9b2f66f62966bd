// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which this build
// can't run: the views of layout listitem_card that the app's code uses, looked up by id.
package kotlinx.android.synthetic.main.listitem_card.view

import android.view.View
import fr.synonia.nrj.R

val View.cardBackground: android.view.View get() = findViewById<android.view.View>(R.id.cardBackground)
val View.cardPic: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.cardPic)
val View.liveState: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.liveState)
val View.title: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.title)
