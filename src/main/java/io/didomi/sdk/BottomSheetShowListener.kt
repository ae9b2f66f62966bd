package io.didomi.sdk

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Listener that configures the bottom sheet, and makes it expand to the full height.
 */
internal class BottomSheetShowListener(
    private val dialog: Dialog
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        // Set the peak height to a very high value to make sure the whole dialog is always shown.
        val bottomSheet = BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet))
        // Opens fully expanded, and dragging down cannot hide it, because it is not hideable.
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.isHideable = false
        // A peek height well above a normal screen keeps the sheet from settling at a partial
        // height.
        bottomSheet.peekHeight = 5000
    }
}
