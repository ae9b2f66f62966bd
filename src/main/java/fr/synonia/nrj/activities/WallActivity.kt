/*
 * Hosts a WallFragment in an activity that is locked to portrait on phones. Its layout is drawn
 * behind the system bars with a white back arrow on a settings-coloured toolbar. The fragment is
 * added only on first creation. A one-shot insets listener pads the toolbar by the system window
 * insets so its content clears the bars.
 */
package fr.synonia.nrj.activities

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import fr.synonia.nrj.R
import fr.synonia.nrj.fragments.WallFragment

class WallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wall)

        // Phones are locked to portrait; tablets keep the default orientation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Runs only on first creation, so after a configuration change the restored fragment
        // is kept.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, WallFragment.newInstance(false))
                .commit()
        }

        // An exception while setting the toolbar is dropped. supportActionBar may then be null,
        // and the styling block below is skipped.
        try {
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        } catch (e: Exception) {
        }

        // The title is cleared and the up button shown, overriding the false set just above, with
        // a white-tinted back arrow and the settings_actionbar color as background.
        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(true)
            val drawable: Drawable? = ContextCompat.getDrawable(
                applicationContext,
                R.drawable.ic_back_arrow
            )
            drawable?.apply {
                setColorFilter(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            setHomeAsUpIndicator(drawable)
            setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.settings_actionbar
                    )
                )
            )
        }

        // Lays the content out behind the status and navigation bars, which is why the toolbar is
        // padded below.
        findViewById<LinearLayout>(R.id.wallRootView).systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // Pad the toolbar with the system insets once, then remove the listener
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<LinearLayout>(R.id.wallRootView),
            object : OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(
                    v: View?,
                    insets: WindowInsetsCompat?
                ): WindowInsetsCompat {
                    // Each side takes its matching inset. For example, a top inset of 63 px
                    // becomes 63 px of top padding, which pushes the toolbar content below the
                    // status bar.
                    findViewById<Toolbar>(R.id.toolbar).setPadding(
                        insets!!.systemWindowInsetLeft,
                        insets.systemWindowInsetTop,
                        insets.systemWindowInsetRight,
                        insets.systemWindowInsetBottom
                    )

                    ViewCompat.setOnApplyWindowInsetsListener(
                        findViewById<LinearLayout>(R.id.wallRootView),
                        null
                    )
                    // Consuming the insets keeps child views from receiving them as well.
                    return insets.consumeSystemWindowInsets()
                }

            })
    }
}
