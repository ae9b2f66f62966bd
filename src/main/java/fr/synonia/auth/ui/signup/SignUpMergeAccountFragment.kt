/*
 * Screen where a user merges an account by entering an email and password, above a list of brands.
 * onViewCreated sets up the brand list, fills the email from navigation arguments, and wires up
 * back, merge, forgotten-password and create-account clicks. It then observes the view model's
 * screenStatus before calling model.load(). The status drives the UI: busy disables the merge
 * button, error re-enables it and shows messages, brands loaded refreshes the adapter, and success
 * navigates to the fill-account screen with the returned user. Tagger calls record the visit and
 * each click only when a tagger is set.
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
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthField
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.network.model.APIListBrand
import fr.synonia.auth.utils.NRJAuthErrorUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpMergeAccountFragment : Fragment(), AuthKoinComponent {

    val model by viewModel<SignUpMergeAccountViewModel>()
    /**
     * Starts with an empty brand list, so no rows show until a
     * SignUpMergeAccountBrandsLoadedStatus arrives.
     */
    private val adapter = SignUpMergeAccountAdapter(
        APIListBrand(
            listOf()
        )
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.nrjauth_fragment_signup_merge_account, container, false)

    override fun onResume() {
        super.onResume()

        // The safe call skips tagging when no tagger is set.
        NRJAuth.tagger?.tagVisitMergeAccount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A layout manager must be set, or the RecyclerView lays out no rows.
        requireView().findViewById<RecyclerView>(R.id.rvSignUpMergeBrands).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvSignUpMergeBrands).adapter = adapter

        // Without arguments, the email field is left as it is.
        arguments?.let {
            requireView().findViewById<TextInputEditText>(R.id.editSignUpMergeEmail)
                .setText(SignUpMergeAccountFragmentArgs.fromBundle(it).email)
        }

        requireView()
            .findViewById<ImageView>(R.id.imgSignUpMergeBack)
            .setOnClickListener {
                hideKeyboardFrom(view)
                findNavController().popBackStack()
            }

        requireView()
            .findViewById<Button>(R.id.btnSignUpMerge)
            .setOnClickListener {
                // Formatting with "%s" turns the field's text into a plain String for the view
                // model.
                val email =
                    String.format(
                        "%s",
                        requireView().findViewById<TextInputEditText>(R.id.editSignUpMergeEmail).text
                    )
                val password =
                    String.format(
                        "%s",
                        requireView().findViewById<TextInputEditText>(R.id.editSignUpMergePassword).text
                    )

                // The button is not disabled here; that happens only when the view model emits a
                // busy status.
                model.mergeAccount(email, password)

                NRJAuth.tagger?.tagClickMergeMerge()
            }

        requireView()
            .findViewById<TextView>(R.id.txtSignUpMergeForgottenPassword)
            .setOnClickListener {
                val email =
                    String.format(
                        "%s",
                        requireView().findViewById<TextInputEditText>(R.id.editSignUpMergeEmail).text
                    )
                // Passes on whatever email is currently typed, so the forgotten-password screen
                // receives it.
                val direction =
                    SignUpMergeAccountFragmentDirections.actionSignUpMergeAccountFragmentToForgottenPasswordFragment(
                        email
                    )
                findNavController().navigate(direction)
                hideKeyboardFrom(view)

                NRJAuth.tagger?.tagClickMergeForgotPassword()
            }

        requireView()
            .findViewById<TextView>(R.id.txtSignUpCreateAccount)
            .setOnClickListener {
                // Opens the create-account screen with a null argument.
                val direction =
                    SignUpMergeAccountFragmentDirections.actionSignUpMergeAccountFragmentToSignUpCreateAccountFragment(
                        null
                    )
                findNavController().navigate(direction)
                hideKeyboardFrom(view)

                NRJAuth.tagger?.tagClickMergeCreate()
            }

        // Tied to viewLifecycleOwner, so the observer stops when this view is destroyed. It is
        // registered before model.load(), which runs on every view creation, including on return
        // from the back stack.
        model.screenStatus.observe(viewLifecycleOwner, Observer { status ->
            if (status is SignUpMergeAccountSuccessStatus) {
                val direction =
                    SignUpMergeAccountFragmentDirections.actionSignUpMergeAccountFragmentToSignUpFillAccountFragment(
                        status.user
                    )
                findNavController().navigate(direction)
                hideKeyboardFrom(view)
            } else if (status is SignUpMergeAccountErrorStatus) {
                // Re-enabling lets the user retry after a failure.
                requireView()
                    .findViewById<Button>(R.id.btnSignUpMerge)
                    .isEnabled = true

                handleErrorStatus(status)
            } else if (status is SignUpMergeAccountBusyStatus) {
                requireView()
                    .findViewById<Button>(R.id.btnSignUpMerge)
                    .isEnabled = false
            } else if (status is SignUpMergeAccountBrandsLoadedStatus) {
                adapter.updateData(status.brands)
            }
        })

        model.load()
    }

    /**
     * Sorts by exception type: an API error shows its own displayMessage, field errors are set on
     * the input layouts, and anything else gets the generic message.
     */
    private fun handleErrorStatus(status: SignUpMergeAccountErrorStatus) {
        val error = status.error
        when {
            error is NRJAuthApiError -> showApiError(error)

            error is NRJAuthFieldErrors -> showFieldErrors(error)

            else -> showGenericError(error)
        }
    }

    /**
     * Always shows the fixed create-error string, whatever exception is passed.
     */
    private fun showGenericError(e: Exception) {
        NRJAuthErrorUtils.showError(
            requireContext(),
            getString(R.string.nrjauth_message_error_create)
        )
    }

    private fun showApiError(e: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(
            requireContext(),
            e.displayMessage
        )
    }

    /**
     * Both password fields report to the single password layout, so the later error in the list
     * wins. Errors for other fields are ignored, and earlier errors are not cleared here.
     */
    private fun showFieldErrors(errors: NRJAuthFieldErrors) {
        errors.fieldErrors.forEach {
            when (it.field) {
                NRJAuthField.Email -> {
                    requireView().findViewById<TextInputLayout>(R.id.tilSignUpMergeEmail)
                        .error = it.displayMessage
                }

                NRJAuthField.Password1,
                NRJAuthField.Password2 -> {
                    requireView().findViewById<TextInputLayout>(R.id.tilSignUpMergePassword)
                        .error = it.displayMessage
                }

                else -> {
                }
            }
        }
    }
}
