/*
 * Runs a two-step sign-in screen: the user enters an email and taps continue, then enters a
 * password in the login layout. Click listeners pass the typed text to LoginViewModel. One
 * observer of its screenStatus switches layouts, toggles buttons, shows errors and navigates to
 * sign-up, merge, forgotten-password or account-completion screens. The current step is read back
 * from view visibility: the back handler and onResume test imgLoginBack and btnLoginContinue.
 * Closing, or a login that needs no completion, reports the outcome to NRJAuth and finishes the
 * activity.
 */
package fr.synonia.auth.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.extention.lifecycleActivity
import fr.synonia.auth.utils.NRJAuthErrorUtils
import kotlinx.android.synthetic.main.nrjauth_fragment_login.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : Fragment(), AuthKoinComponent {

    val model by viewModel<LoginViewModel>()

    /**
     * Routes system back to whichever toolbar icon is visible. In the login layout back returns to
     * the email step, and in the email step it closes the flow as a failed login.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (imgLoginBack.visibility == View.VISIBLE) {
                imgLoginBack.performClick()
            } else {
                imgLoginClose.performClick()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_login, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Turned off while paused, for example with another destination on top, so back presses
        // reach other handlers; onResume turns it back on.
        backPressedCallback.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        backPressedCallback.isEnabled = true

        // The continue button shows only in the email step, so this sends the visit tag for the
        // layout the user returns to.
        if (btnLoginContinue.visibility == View.VISIBLE) {
            NRJAuth.tagger?.tagVisitCheckEmail()
        } else {
            NRJAuth.tagger?.tagVisitLogin()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the callback is removed with the view and is not added
        // twice when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // Each new view starts in the email step; if the model already holds a status, LiveData
        // delivers it once observation starts and the observer switches the layout.
        showEmailCheckLayout()

        imgLoginClose.setOnClickListener {
            // Failure is reported and the activity finished only when lifecycleActivity gives an
            // activity; otherwise the tap does nothing.
            this.lifecycleActivity?.let {
                hideKeyboardFrom(view)
                NRJAuth.setFailLogin()
                it.finish()
            }
        }

        imgLoginBack.setOnClickListener {
            hideKeyboardFrom(view)
            model.backToCheckEmail()
        }

        btnLoginContinue.setOnClickListener {
            // Clears messages from the previous attempt before a new request, so only errors from
            // this response are shown.
            clearInputErrors()

            model.checkEmailAvailability(editLoginUsername.text.toString())

            NRJAuth.tagger?.tagClickLoginContinue()
        }

        btnLoginConnect.setOnClickListener {
            hideKeyboardFrom(view)
            clearInputErrors()

            model.login(
                editLoginUsername.text.toString(),
                editLoginPassword.text.toString()
            )

            NRJAuth.tagger?.tagClickLoginLogin()
        }

        txtLoginForgottenPassword.setOnClickListener {
            // Passes the username text as typed, which may be empty, to the forgotten-password
            // screen.
            val action = LoginFragmentDirections.actionLoginFragmentToForgottenPasswordFragment(
                editLoginUsername.text.toString()
            )
            findNavController().navigate(action)

            hideKeyboardFrom(view)

            NRJAuth.tagger?.tagClickLoginForgetPassword()
        }

        txtLoginCreateAccount.setOnClickListener {
            val action =
                LoginFragmentDirections.actionLoginFragmentToSignUpCreateAccountFragment(email = null)
            findNavController().navigate(action)
            hideKeyboardFrom(view)

            NRJAuth.tagger?.tagClickLoginCreate()
        }

        // After setup, layouts change only here. LoginBusyStatus disables the buttons; the sign-in
        // and merge branches navigate without re-enabling them.
        model.screenStatus.observe(viewLifecycleOwner) { screenStatus ->
            when (screenStatus) {
                is LoginDisplayEmailCheckStatus -> {
                    enableButtons()
                    showEmailCheckLayout()
                }

                is LoginDisplayLoginStatus -> {
                    hideKeyboardFrom(view)
                    enableButtons()
                    showLoginLayout()
                }

                is LoginSignInStatus -> {
                    val action =
                        LoginFragmentDirections.actionLoginFragmentToSignUpCreateAccountFragment(
                            email = editLoginUsername.text.toString()
                        )
                    findNavController().navigate(action)
                }

                is LoginMergeStatus -> {
                    hideKeyboardFrom(view)
                    val action =
                        LoginFragmentDirections.actionLoginFragmentToSignUpMergeAccountFragment(
                            email = editLoginUsername.text.toString()
                        )
                    findNavController().navigate(action)
                }

                is LoginSuccessStatus -> {
                    enableButtons()
                    // A logged-in user who still needs completion is sent to fill in the account
                    // instead of ending the flow.
                    if (screenStatus.needCompletion) {
                        val action =
                            LoginFragmentDirections.actionLoginFragmentToSignUpFillAccountFragment(
                                user = screenStatus.user
                            )
                        findNavController().navigate(action)
                    } else {
                        this.lifecycleActivity?.let {
                            NRJAuth.setSuccessLogin()
                            it.finish()
                        }
                    }
                }

                is LoginErrorStatus -> {
                    enableButtons()
                    handleLoginError(screenStatus)
                }

                is LoginBusyStatus -> {
                    disableButtons()
                }
            }
        }
    }

    private fun handleLoginError(status: LoginErrorStatus) {
        // API errors show their own displayMessage and field errors mark the inputs; any other
        // exception shows a fixed login-error string and its details are dropped.
        when (val e = status.error) {
            is NRJAuthApiError -> {
                showApiError(e)
            }

            is NRJAuthFieldErrors -> {
                showFieldErrors(e)
            }

            else -> {
                showGenericError(e)
            }
        }
    }

    private fun showApiError(e: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(
            context = requireContext(),
            message = e.displayMessage,
        )
    }

    private fun showFieldErrors(e: NRJAuthFieldErrors) {
        for (fieldError in e.fieldErrors) {
            // Only Email and Password1 map to an input on this screen; errors for other fields are
            // not shown.
            when (fieldError.field) {
                NRJAuthField.Email -> {
                    tilLoginUsername.error = fieldError.displayMessage
                }

                NRJAuthField.Password1 -> {
                    tilLoginPassword.error = fieldError.displayMessage
                }

                else -> {
                }
            }
        }
    }

    private fun showGenericError(e: Exception) {
        NRJAuthErrorUtils.showError(requireContext(), getString(R.string.nrjauth_message_error_login))
    }

    private fun disableButtons() {
        btnLoginContinue.isEnabled = false
        btnLoginConnect.isEnabled = false
        btnLoginGoogle.isEnabled = false
    }

    private fun enableButtons() {
        btnLoginContinue.isEnabled = true
        btnLoginConnect.isEnabled = true
        btnLoginGoogle.isEnabled = true
    }

    /**
     * Called before each continue or connect request.
     */
    private fun clearInputErrors() {
        tilLoginUsername.error = ""
        tilLoginPassword.error = ""
    }

    /**
     * Email step: the username is editable, continue and create-account are shown, the password is
     * hidden, and close replaces back. The back handler and onResume rely on these visibilities.
     */
    private fun showEmailCheckLayout() {
        txtLoginOnBoardingText.visibility = View.VISIBLE
        imgLoginIcons.visibility = View.VISIBLE

        tilLoginUsername.isEnabled = true

        btnLoginContinue.visibility = View.VISIBLE

        tilLoginPassword.visibility = View.GONE
        txtLoginForgottenPassword.visibility = View.GONE
        btnLoginConnect.visibility = View.GONE

        txtLoginOr.visibility = View.GONE
        btnLoginGoogle.visibility = View.GONE

        txtLoginQuestionAccount.visibility = View.VISIBLE
        txtLoginCreateAccount.visibility = View.VISIBLE

        imgLoginClose.visibility = View.VISIBLE
        imgLoginBack.visibility = View.GONE
    }

    /**
     * Password step: the username is locked to the checked email, the password and connect button
     * appear, and back replaces close so back returns to the email step.
     */
    private fun showLoginLayout() {
        txtLoginOnBoardingText.visibility = View.GONE
        imgLoginIcons.visibility = View.VISIBLE

        tilLoginUsername.isEnabled = false

        btnLoginContinue.visibility = View.GONE

        tilLoginPassword.visibility = View.VISIBLE
        txtLoginForgottenPassword.visibility = View.VISIBLE
        btnLoginConnect.visibility = View.VISIBLE

        txtLoginOr.visibility = View.GONE
        btnLoginGoogle.visibility = View.GONE

        txtLoginQuestionAccount.visibility = View.GONE
        txtLoginCreateAccount.visibility = View.GONE

        imgLoginClose.visibility = View.GONE
        imgLoginBack.visibility = View.VISIBLE
    }
}
