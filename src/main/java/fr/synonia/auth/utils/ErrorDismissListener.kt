package fr.synonia.auth.utils

import android.content.DialogInterface

/**
 * Default error dialog box listener
 */
internal object ErrorDismissListener : DialogInterface.OnClickListener {
    /**
     * Left empty because the dialog already dismisses itself when the button is pressed.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
