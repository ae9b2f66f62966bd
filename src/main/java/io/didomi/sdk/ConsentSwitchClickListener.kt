/*
 * Forwards a click on any view to the wrapped switch by calling its callOnClick, ignoring which
 * view was clicked.
 */
package io.didomi.sdk

import android.view.View
import io.didomi.sdk.switchlibrary.RMSwitch

internal class ConsentSwitchClickListener(private val rms: RMSwitch) : View.OnClickListener {

    override fun onClick(v: View?) {
        rms.callOnClick()
    }
}
