package fr.synonia.auth.utils

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import fr.synonia.auth.R

/**
 * This class is in charge of showing an information / error Dialog box
 * @constructor Create empty Error manager
 */
class NRJAuthErrorUtils {

    companion object {

        /**
         * Display an error message in a Dialog
         *
         * @param message message to display
         */
        fun showError(context: Context, message: String) {
            // context must be able to host a dialog, such as an Activity. The dialog is shown
            // immediately.
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.nrjauth_message_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.nrjauth_dialog_ok, ErrorDismissListener)
                .setIcon(R.drawable.nrjauth_ic_warning)
                .show()
        }

        /**
         * Display an information message in a Dialog
         *
         * @param message message to display
         */
        fun showInfo(context: Context, message: String) {
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.nrjauth_message_information_title)
                .setMessage(message)
                .setPositiveButton(R.string.nrjauth_dialog_ok, InfoDismissListener)
                .setIcon(R.drawable.nrjauth_ic_info)
                .show()
        }

    }
}
