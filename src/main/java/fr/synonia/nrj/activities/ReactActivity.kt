/*
 * Shows the page given by EXTRA_URL in a WebView under a toolbar whose up button is a white close
 * icon, next to a mini player. Both the up button and a tap on the mini player end the activity
 * with supportFinishAfterTransition. Only the mini-player tap sets RESULT_OK first.
 */
package fr.synonia.nrj.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.core.content.ContextCompat

import fr.synonia.nrj.BaseApplication
import fr.synonia.nrj.R
import fr.synonia.nrj.abstracts.AbstractActivity
import fr.synonia.nrj.ui.views.MiniPlayerView

class ReactActivity : AbstractActivity() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
    }

    override fun registerBus(): Boolean = true
    override fun registerEventLogger(): Boolean = true

    /**
     * The mini player runs in NORMAL mode, follows the activity lifecycle and takes its color from
     * BaseApplication.currentColor, with the radio placeholder image.
     */
    private fun setupMiniPlayer() {
        findViewById<MiniPlayerView>(R.id.miniPlayer).setOnClickListener({ t ->
            setResult(Activity.RESULT_OK)
            supportFinishAfterTransition()
        })
        findViewById<MiniPlayerView>(R.id.miniPlayer).mode = MiniPlayerView.Mode.NORMAL
        lifecycle.addObserver(findViewById<MiniPlayerView>(R.id.miniPlayer))
        findViewById<MiniPlayerView>(R.id.miniPlayer).updateColor(BaseApplication.currentColor)
        findViewById<MiniPlayerView>(R.id.miniPlayer).setPlaceholder(R.drawable.placeholder_radio)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so phones open locked to portrait; tablets keep the default
        // orientation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_react)
        // Any throwable from setting the toolbar is dropped. supportActionBar may then be null,
        // and the styling below is skipped.
        try {
            setSupportActionBar(findViewById(R.id.toolbar))
        } catch (e: Throwable) {
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The close icon is tinted white with SRC_ATOP; a null drawable is passed through to
            // setHomeAsUpIndicator as is.
            val drawable: Drawable? = ContextCompat.getDrawable(this@ReactActivity, R.drawable.ic_close_black)
            drawable?.apply {
                setColorFilter(
                    ContextCompat.getColor(
                        this@ReactActivity,
                        R.color.white
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            setHomeAsUpIndicator(drawable)

        }

        setupMiniPlayer()
        // Without EXTRA_URL nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { findViewById<WebView>(R.id.reactWebView).loadUrl(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            supportFinishAfterTransition()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
