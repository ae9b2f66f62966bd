package fr.synonia.auth.utils

import android.content.DialogInterface

/**
 * Default information dialog box listener
 */
internal object InfoDismissListener : DialogInterface.OnClickListener {
    /**
     * Left empty because the dialog already dismisses itself when the button is pressed.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
