/*
 * Click listener that retries opening or installing the given app through DeepLinkManager.
 */
package fr.synonia.nrj.utils

import android.view.View
import fr.synonia.nrj.models.App

class AppClickListener(private val app: App) : View.OnClickListener {
    override fun onClick(v: View?) {
        DeepLinkManager.openOrInstallApp(app)
    }
}
