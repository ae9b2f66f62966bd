package fr.synonia.auth.ui.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import fr.synonia.auth.R
import fr.synonia.auth.extention.setDialogView
import fr.synonia.auth.extention.setupOrientation

/**
 * Hosts one of the module's navigation graphs, the login one or the profile one: full screen on
 * phones, a window on tablets.
 */
class NRJAuthActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupOrientation()
        if (resources.getBoolean(R.bool.is_tablet)) {
            setDialogView()
        }
        // The host fragment keeps its graph and back stack across recreation.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(intent.getIntExtra(EXTRA_GRAPH, 0))
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    companion object {
        private const val EXTRA_GRAPH = "graph"

        internal fun start(activity: Activity, graphId: Int) {
            activity.startActivity(Intent(activity, NRJAuthActivity::class.java).putExtra(EXTRA_GRAPH, graphId))
        }
    }
}
