/*
 * Runs the sign-up step where the user types an email and password, with the email prefilled from
 * navigation arguments. The continue button clears old field errors and hands both texts to the
 * view model. The view model's screenStatus LiveData then drives the screen: busy disables the
 * button, errors re-enable it and go to a popup or the matching input, and success either
 * navigates to account completion or finishes the hosting activity. The optional tagger records
 * visits and clicks.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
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
import fr.synonia.auth.utils.NRJAuthErrorUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Fragment that asks the user to type an email and a password for the account sign up.
 */
class SignUpCreateAccountFragment : Fragment(), AuthKoinComponent {

    /**
     * Resolved through Koin on first access, which happens in onViewCreated when screenStatus is
     * observed, so the view model must be available by then.
     */
    private val viewModel: SignUpCreateAccountViewModel by lazy { getViewModel<SignUpCreateAccountViewModel>() }

    /**
     * Disable the button to create the account.
     */
    private fun disableContinueButton() {
        // Busy status calls this so the user cannot submit again while a creation request is
        // pending.
        val btnSignUpCreationContinue = requireView().findViewById<Button>(R.id.btnSignUpCreationContinue)
        btnSignUpCreationContinue.isEnabled = false
    }

    /**
     * Enable the button to create the account.
     */
    private fun enableContinueButton() {
        // Called on both success and error statuses so the form can be submitted again.
        val btnSignUpCreationContinue = requireView().findViewById<Button>(R.id.btnSignUpCreationContinue)
        btnSignUpCreationContinue.isEnabled = true
    }

    /**
     * Show an error from the Authentication API.
     */
    private fun showApiError(error: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), error.displayMessage)
    }

    /**
     * Callback when the process failed.
     */
    private fun handleErrorStatus(status: SignUpCreateAccountErrorStatus) {
        val error = status.error

        // Three cases: API errors get a popup, field errors are attached to their input layouts,
        // and anything else gets the generic create-account message.
        if (error is NRJAuthApiError) {
            showApiError(error)
        } else if (error is NRJAuthFieldErrors) {
            // Each field error overwrites its layout's error, so with two Email errors only the
            // last one is shown; fields other than Email and Password1 are dropped silently.
            error.fieldErrors.forEach { fieldError ->
                when (fieldError.field) {
                    NRJAuthField.Email -> {
                        val tilSignUpCreationUsername = requireView().findViewById<TextInputLayout>(R.id.tilSignUpCreationUsername)
                        tilSignUpCreationUsername.error = fieldError.displayMessage
                    }
                    NRJAuthField.Password1 -> {
                        val tilSignUpCreationPassword = requireView().findViewById<TextInputLayout>(R.id.tilSignUpCreationPassword)
                        tilSignUpCreationPassword.error = fieldError.displayMessage
                    }
                    else -> {}
                }
            }
        } else {
            showCreateAccountError(status.error)
        }
    }

    /**
     * Show a simple message when we can't create the account.
     */
    private fun showCreateAccountError(exception: Exception) {
        NRJAuthErrorUtils.showError(requireContext(), getString(R.string.nrjauth_message_error_create))
    }

    /**
     * Clear the error if any/
     */
    private fun clearFieldErrors() {
        // Runs before each submit so errors from a previous attempt do not stay visible beside the
        // new result.
        requireView().findViewById<TextInputLayout>(R.id.tilSignUpCreationPassword).error = null
        requireView().findViewById<TextInputLayout>(R.id.tilSignUpCreationUsername).error = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.nrjauth_fragment_signup_create_account, container, false)
    }

    override fun onResume() {
        super.onResume()
        // tagger is nullable, so the visit is recorded on each resume only when a tagger is set.
        NRJAuth.tagger?.tagVisitSignUpCreation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments bundle the email field keeps its layout state; with one, fromBundle
        // throws if the email key is absent, though its value may be null.
        arguments?.let {
            val args = SignUpCreateAccountFragmentArgs.fromBundle(it)
            val newEmail = args.email
            requireView().findViewById<TextInputEditText>(R.id.editSignUpCreationUsername).setText(newEmail)
            // A null email leaves the field empty and explicitly enabled so the user can type an
            // address.
            if (newEmail == null) {
                requireView().findViewById<TextInputEditText>(R.id.editSignUpCreationUsername).isEnabled = true
            }
        }

        requireView().findViewById<ImageView>(R.id.imgSignUpCreationBack).setOnClickListener {
            findNavController().popBackStack()
            hideKeyboardFrom(view)
        }

        requireView().findViewById<Button>(R.id.btnSignUpCreationContinue).setOnClickListener {
            clearFieldErrors()

            // Reads both fields at click time; the request is made in the view model, whose result
            // arrives through screenStatus.
            viewModel.createUser(
                requireView().findViewById<TextInputEditText>(R.id.editSignUpCreationUsername).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.editSignUpCreationPassword).text.toString()
            )

            NRJAuth.tagger?.tagClickSignUpContinue()
        }
        requireView().findViewById<TextView>(R.id.txtSignUpCreationTerms).setOnClickListener {
            NRJAuth.tagger?.tagClickSignUpCGU()
            // Title and URL come from string resources and are passed as navigation arguments to
            // the terms screen.
            val title = getString(R.string.ref_nrjauth_cgu_webview_title)
            val url = getString(R.string.ref_nrjauth_cgu_webview_url)
            val action: NavDirections = SignUpCreateAccountFragmentDirections.actionSignUpCreateAccountFragmentToTermsFragment(url, title)
            findNavController().navigate(action)
            hideKeyboardFrom(view)
        }

        // Observed with the view lifecycle so updates stop when the view is destroyed; null or
        // unknown statuses are ignored.
        viewModel.screenStatus
            .observe(viewLifecycleOwner, Observer { status: SignUpCreateAccountStatus? ->
                when (status) {
                    // Go to the next fragment when we have a user
                    is SignUpCreateAccountSuccessStatus -> {
                        enableContinueButton()
                        // needCompletion picks the path: true navigates to the fill-account screen
                        // carrying status.user, false finishes the hosting activity with result
                        // code 35 if it is still attached.
                        if (status.needCompletion) {
                            val action: NavDirections = SignUpCreateAccountFragmentDirections.actionSignUpCreateAccountFragmentToSignUpFillAccountFragment(
                                status.user
                            )
                            findNavController().navigate(action)
                            hideKeyboardFrom(view)
                        } else {
                            activity?.let {
                                it.setResult(35)
                                it.finish() // end sign up, no completion required.
                            }
                        }
                    }
                    // We have an error => show it
                    is SignUpCreateAccountErrorStatus -> {
                        enableContinueButton()
                        handleErrorStatus(status)
                    }
                    // Waiting => disable the continue button
                    is SignUpCreateAccountBusyStatus -> disableContinueButton()
                    else -> {}
                }
            })
    }
}
