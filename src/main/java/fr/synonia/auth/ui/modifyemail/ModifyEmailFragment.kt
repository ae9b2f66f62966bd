package fr.synonia.auth.ui.modifyemail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.utils.NRJAuthErrorUtils

import kotlinx.android.synthetic.main.nrjauth_fragment_modify_email.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Modify email fragment.
 *
 */
class ModifyEmailFragment : Fragment(), AuthKoinComponent {

    val model: ModifyEmailViewModel by viewModel()

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // nothing to do in this implementation of the TextWatcher interface
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // Reads the field itself rather than s; any non-empty text, even whitespace, enables
            // the button.
            btnModifyEmail.isEnabled = editModifyEmailNewEmail.text.toString().isNotEmpty()
        }

        override fun afterTextChanged(s: Editable?) {
            // nothing to do in this implementation of the TextWatcher interface
        }
    }

    /**
     * Shows a generic error
     * @param e
     */
    private fun showGenericError(e: Exception) {
        NRJAuthErrorUtils.showError(requireContext(), getString(R.string.nrjauth_message_error_change_email))
    }

    /**
     * Handles the API error. Shows the error with its display message.
     * @param e is of type [NRJAuthApiError]
     */
    private fun showApiError(e: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), e.displayMessage)
    }

    /**
     * Handles the error of the status according to its type.
     * @param status is of type [ModifyEmailErrorStatus]
     */
    private fun handleError(status: ModifyEmailErrorStatus) {
        when (val error = status.error) {
            is NRJAuthApiError -> showApiError(error)
            is NRJAuthFieldErrors -> showFieldErrors(error)
            else -> showGenericError(status.error)
        }
    }

    /**
     * Shows the field errors of type [NRJAuthFieldErrors].
     * @param errors are the fields errors
     */
    private fun showFieldErrors(errors: NRJAuthFieldErrors) {
        for (e in errors.fieldErrors) {
            when (e.field) {
                // Only email errors have a field on this screen; errors for other fields are not
                // shown.
                NRJAuthField.Email -> tilModifyEmailNewEmail.error = e.displayMessage
                else -> {
                    // Do nothing
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_modify_email, container, false)
    }

    override fun onResume() {
        super.onResume()
        // No visit is tagged when no tagger is set.
        NRJAuth.tagger?.tagVisitModifyMail()
    }
    /**
     *  Initialize views, listeners and observers after the view is created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The watcher only fires on later edits, so the button state must be set here for text
        // already present, such as restored text.
        btnModifyEmail.isEnabled =
                editModifyEmailNewEmail.text.toString().isNotEmpty()

        editModifyEmailNewEmail.addTextChangedListener(textWatcher)

        imgModifyEmailBack.setOnClickListener {
            findNavController().popBackStack()
            hideKeyboardFrom(view)
        }

        btnModifyEmail.setOnClickListener {
            // Clears the previous field error so a stale message does not stay visible while the
            // new request runs.
            tilModifyEmailNewEmail.error = null
            val email = editModifyEmailNewEmail.text.toString()
            model.modifyEmail(email)
            NRJAuth.tagger?.tagClickModifyEmail()
        }

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // view re-created from the back stack never gets duplicate observers.
        model.screenStatus.observe(viewLifecycleOwner) { status ->
            onStatusChanged(view, status)
        }
    }

    /**
     * Handles the fragment status. It can be error, success or busy. Each status would be handled
     * once it happens.
     * @param view is of type [View]
     * @param status is of type [ModifyEmailStatus]
     */
    private fun onStatusChanged(view: View, status: ModifyEmailStatus?) {
        // A null status leaves the screen unchanged.
        when (status) {
            is ModifyEmailSuccessStatus -> {
                btnModifyEmail.isEnabled = true
                btnModifyEmail.visibility = View.VISIBLE
                pgbModifyEmail.visibility = View.GONE
                // On success the screen closes and the keyboard is hidden through the fragment's
                // root view.
                findNavController().popBackStack()
                hideKeyboardFrom(view)
            }
            is ModifyEmailErrorStatus -> {
                btnModifyEmail.isEnabled = true
                btnModifyEmail.visibility = View.VISIBLE
                pgbModifyEmail.visibility = View.GONE
                handleError(status)
            }
            is ModifyEmailBusyStatus -> {
                // Disabling the button blocks repeat taps that would start a second request while
                // one is in progress.
                btnModifyEmail.isEnabled = false
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                btnModifyEmail.visibility = View.INVISIBLE
                pgbModifyEmail.visibility = View.VISIBLE
            }
            null -> {}
        }
    }


}
