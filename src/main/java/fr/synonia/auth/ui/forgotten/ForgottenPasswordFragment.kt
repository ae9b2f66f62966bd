/*
 * Runs the forgotten-password screen: it prefills the email from the navigation arguments, passes
 * the typed email to the view model's resetPassword, and reacts to the model's screenStatus
 * updates. A busy status disables the reset button. Success re-enables it and shows an info
 * message. An error re-enables it and is routed by type to a message or to the email field.
 */
package fr.synonia.auth.ui.forgotten

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.extention.lifecycleActivity
import fr.synonia.auth.utils.NRJAuthErrorUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ForgottenPasswordFragment : Fragment(), AuthKoinComponent {

    /**
     * Resolved through Koin and scoped to this fragment, so a request still running survives a
     * configuration change and its status is delivered to the recreated view.
     */
    val model: ForgottenPasswordViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_forgotten_password, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The tagger may be absent; when present, the visit is tagged on every resume, including a
        // return from the background.
        NRJAuth.tagger?.tagVisitForgetPassword()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are only present when the screen was opened with them; without a bundle the
        // email field keeps its layout default.
        arguments?.let {
            val  args = ForgottenPasswordFragmentArgs.fromBundle(it)
            val email: String? = args.email
            requireView().findViewById<TextInputEditText>(R.id.editForgottenPassword).setText(email)
        }

        requireView().findViewById<ImageView>(R.id.imgForgottenPasswordBack).setOnClickListener {
            // Navigation and keyboard hiding only happen while lifecycleActivity is non-null.
            if (lifecycleActivity != null) {
                findNavController().popBackStack()
                hideKeyboardFrom(view)
            }
        }
        requireView().findViewById<Button>(R.id.btnForgottenPasswordReset).setOnClickListener {

            // The old email error is cleared before the new request, so any error shown afterwards
            // comes from this attempt.
            clearEmailError()
            model.resetPassword(
                requireView()
                    .findViewById<TextInputEditText>(R.id.editForgottenPassword).text.toString()
            )
            NRJAuth.tagger?.tagClickForgetPasswordSend()
        }
        // Observing with viewLifecycleOwner ties the observer to the view, so the requireView
        // calls below only run while the view exists.
        model.screenStatus.observe(viewLifecycleOwner) {
            when (it) {
                is ForgottenPasswordSuccessStatus -> {
                    requireView().findViewById<Button>(R.id.btnForgottenPasswordReset).isEnabled = true
                    NRJAuthErrorUtils.showInfo(
                        requireContext(),
                        getString(R.string.nrjauth_message_reset_succeeded)
                    )

                }
                is ForgottenPasswordBusyStatus -> {
                    requireView().findViewById<Button>(R.id.btnForgottenPasswordReset).isEnabled = false
                }
                is ForgottenPasswordErrorStatus -> {
                    requireView().findViewById<Button>(R.id.btnForgottenPasswordReset).isEnabled = true
                    handleErrorStatus(it)
                }
            }
        }
    }

    private fun clearEmailError() {
        requireView().findViewById<TextInputLayout>(R.id.tilForgottenPassword).error = ""
    }

    private fun showApiError(error: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), error.displayMessage)
    }

    private fun handleErrorStatus(status: ForgottenPasswordErrorStatus) {
        val error = status.error
        // API errors and field errors get specific handling; any other exception type falls
        // through to the generic message.
        when (error) {
            is NRJAuthApiError -> showApiError(error)
            is NRJAuthFieldErrors -> showFieldErrors(error)
            else -> showGenericError(status.error)
        }
    }

    /**
     * Shows the same fixed message whatever exception is passed in.
     */
    private fun showGenericError(error: Exception) {
        NRJAuthErrorUtils.showError(
            requireContext(),
            getString(R.string.nrjauth_message_error_login)
        )
    }

    private fun showFieldErrors(fieldErrors: NRJAuthFieldErrors) {
        // Only errors for the Email field are shown, all on the same input layout. If there are
        // several, the last one replaces the earlier ones; errors for other fields are dropped.
        fieldErrors.fieldErrors.forEach { fieldError ->
            when (fieldError.field) {
                NRJAuthField.Email -> {
                    requireView().findViewById<TextInputLayout>(R.id.tilForgottenPassword).error =
                        fieldError.displayMessage
                }
                else -> {}
            }
        }
    }
}
