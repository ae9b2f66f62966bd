/*
 * Lets the user enter a new password twice and submit it through ModifyPasswordViewModel, then
 * reflects the view model's screenStatus in the UI. A shared text watcher keeps the submit button
 * enabled only while both fields hold text. A click clears old field errors, passes both raw
 * strings to the view model and records an analytics tag. Busy, success and error statuses arrive
 * through a LiveData observer: busy swaps the button for a progress bar, success pops the back
 * stack, and errors are routed by their type to a message or to per-field error labels.
 */
package fr.synonia.auth.ui.modifypwd

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.utils.NRJAuthErrorUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyPasswordFragment : Fragment(), AuthKoinComponent {

    private val viewModel by viewModel<ModifyPasswordViewModel>()
    val model: ModifyPasswordViewModel
        get() = viewModel

    /**
     * One watcher instance is attached to both password fields, so a change in either field
     * re-reads both before deciding the button state.
     */
    private val textWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val btnModifyPassword = requireView().findViewById<Button>(R.id.btnModifyPassword)
            val password1 = requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword1).text.toString()
            val password2 = requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword2).text.toString()
            // Only emptiness is checked here, not whether the two entries match: "abc" and ""
            // disables the button, while "abc" and "xyz" enables it.
            btnModifyPassword.isEnabled = !password1.isEmpty() && !password2.isEmpty()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.nrjauth_fragment_modify_password, container, false)

    override fun onResume() {
        super.onResume()
        NRJAuth.tagger?.tagVisitModifyPassword()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add listeners on text fields.
        requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword1).addTextChangedListener(textWatcher)
        requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword2).addTextChangedListener(textWatcher)

        // Disable button.
        requireView().findViewById<Button>(R.id.btnModifyPassword).isEnabled = false

        // Setup listeners.
        requireView().findViewById<ImageView>(R.id.imgModifyPasswordBack).setOnClickListener {
            onBackClicked(view, it)
        }
        requireView().findViewById<Button>(R.id.btnModifyPassword).setOnClickListener {
            onModifyClicked(it)
        }

        // Setup observers.
        model.screenStatus.observe(viewLifecycleOwner, Observer { status ->
            applyStatus(view, status)
        })
    }

    /**
     * Handles exactly three status types; a null status or any other subtype leaves the UI
     * untouched.
     */
    private fun applyStatus(view: View, status: ModifyPasswordStatus?) {
        if (status is ModifyPasswordSuccessStatus) {
            val btnModifyPassword = requireView().findViewById<Button>(R.id.btnModifyPassword)
            btnModifyPassword.isEnabled = true
            btnModifyPassword.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pgbModifyPassword).visibility = View.GONE

            // Go back to previous screen.
            findNavController().popBackStack()
            hideKeyboardFrom(view)
        } else if (status is ModifyPasswordErrorStatus) {
            val btnModifyPassword = requireView().findViewById<Button>(R.id.btnModifyPassword)
            btnModifyPassword.isEnabled = true
            btnModifyPassword.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pgbModifyPassword).visibility = View.GONE

            handleErrorStatus(status)
        } else if (status is ModifyPasswordBusyStatus) {
            val btnModifyPassword = requireView().findViewById<Button>(R.id.btnModifyPassword)
            btnModifyPassword.isEnabled = false
            // INVISIBLE, rather than GONE, keeps the button's layout space so the progress bar can
            // show without the screen shifting.
            btnModifyPassword.visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.pgbModifyPassword).visibility = View.VISIBLE
        }
    }

    /**
     * The type order decides the display: API errors show their own message, field errors go to
     * the inputs, and any other exception gets the fixed change-password string.
     */
    private fun handleErrorStatus(status: ModifyPasswordErrorStatus) {
        val error = status.error
        when (error) {
            is NRJAuthApiError -> {
                showApiError(error)
            }
            is NRJAuthFieldErrors -> {
                showFieldErrors(error)
            }
            else -> {
                showGenericError(error)
            }
        }
    }

    private fun showApiError(e: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), e.displayMessage)
    }

    private fun showGenericError(e: Exception) {
        NRJAuthErrorUtils.showError(requireContext(), getString(R.string.nrjauth_message_error_change_password))
    }

    /**
     * Each error is set on its matching TextInputLayout; fields other than Password1 and Password2
     * are ignored, and if one field appears twice the later message wins.
     */
    private fun showFieldErrors(errors: NRJAuthFieldErrors) {
        for (fieldError in errors.fieldErrors) {
            when (fieldError.field) {
                NRJAuthField.Password1 -> {
                    val tilMNewPassword1 = requireView().findViewById<TextInputLayout>(R.id.tilModifyPasswordNewPassword1)
                    tilMNewPassword1.error = fieldError.displayMessage
                }
                NRJAuthField.Password2 -> {
                    val tilMNewPassword2 = requireView().findViewById<TextInputLayout>(R.id.tilModifyPasswordNewPassword2)
                    tilMNewPassword2.error = fieldError.displayMessage
                }
                else -> {} // nothing here.
            }
        }
    }

    /**
     * Same exit path as a successful change: pop the back stack, then hide the keyboard.
     */
    private fun onBackClicked(view: View, v: View) {
        // Go back to previous screen.
        findNavController().popBackStack()
        hideKeyboardFrom(view)
    }

    /**
     * Field errors stay visible until the next submit clears them here, so messages from an
     * earlier failure never sit beside a new result.
     */
    private fun onModifyClicked(v: View) {
        // Reset error fields.
        requireView().findViewById<TextInputLayout>(R.id.tilModifyPasswordNewPassword1).error = null
        requireView().findViewById<TextInputLayout>(R.id.tilModifyPasswordNewPassword2).error = null

        // Get the fields content.
        val password1 = requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword1).text.toString()
        val password2 = requireView().findViewById<TextInputEditText>(R.id.editModifyPasswordNewPassword2).text.toString()

        // Tell view model and change password.
        model.modifyPassword(password1, password2)

        // tag click for analytics.
        NRJAuth.tagger?.tagClickModifyPassword()
    }

}
