/*
 * Runs the sign-up step where the user completes profile details in an embedded edit-info fragment
 * and picks subscriptions before saving. onViewCreated wires the subscription list, registers this
 * fragment as the child's listener, disables the save button, observes the view model's screen
 * status, then seeds the child and the view model with the user from the arguments. The child's
 * onInfoChanged callbacks toggle the save button. Saving runs the child's local check and then
 * fillInfo. Status updates refresh the list, show errors, or on success mark the login and finish
 * the activity.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.extention.lifecycleActivity
import fr.synonia.auth.network.model.APIUserInfo
import fr.synonia.auth.ui.editinfo.EditInfoFragment
import fr.synonia.auth.ui.editinfo.EditInfoFragmentListener
import fr.synonia.auth.utils.CountryUtil
import fr.synonia.auth.utils.NRJAuthErrorUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel as getKoinViewModel

internal class SignUpFillAccountFragment: Fragment(), AuthKoinComponent, EditInfoFragmentListener {

    /**
     * Resolved through Koin on the first viewModel() call; the synchronized mode makes concurrent
     * first accesses share one instance.
     */
    private val viewModelLazy: Lazy<SignUpFillAccountViewModel> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinViewModel() // Koin viewModel
    }

    // -- Member variables
    private val subscriptionAdapter = SignUpFillAccountSubscriptionAdapter(emptyList())
    /**
     * An enabled callback with an empty body consumes every back press. It is tied to
     * viewLifecycleOwner, so it is removed with the view.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back presses are ignored on this screen
        }
    }


    // -- Overridden methods

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_signup_fill_account, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up hardware back button mechanism
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )

        // Subscriptions list
        requireView().findViewById<RecyclerView>(R.id.rvSignUpFillSubscriptions).adapter = subscriptionAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSignUpFillSubscriptions).layoutManager =
            LinearLayoutManager(context)


        // Embedded fragment
        findEditInfoFragment()?.registerEditInfoListener(this)

        // Save button state & callback
        requireView().findViewById<Button>(R.id.btnSignUpSave).isEnabled = false
        // Save starts disabled here, and within this fragment only onInfoChanged(true) turns it
        // back on.
        requireView().findViewById<Button>(R.id.btnSignUpSave).setOnClickListener { onSaveClick(view, it) }

        // Screen status
        viewModel().screenStatus.observe(viewLifecycleOwner) { onScreenStatusChanged(view, it) }


        // Look for user args in fragment arguments
        arguments?.let { bundle ->
            val user = SignUpFillAccountFragmentArgs.fromBundle(bundle).user
            // Without a country name, use the phone country of the device locale
            if (user.info.countryName == null) {
                // Rebuilds the info with every field unchanged except the country, which is taken
                // from the device locale. The user is updated in place before it reaches the child
                // fragment.
                user.info = APIUserInfo(
                    user.info.firstName,
                    user.info.lastName,
                    user.info.birthday,
                    user.info.address,
                    user.info.postalCode,
                    user.info.city,
                    user.info.phone,
                    user.info.civility,
                    CountryUtil.getLocalePhoneCountry(requireContext())
                )
            }

            // Provide user to user info editing interface
            findEditInfoFragment()?.setUserData(user)

            // Load data for this user
            viewModel().load(SignUpFillAccountFragmentArgs.fromBundle(bundle).user)
        }
    }


    /**
     * Called by EditInfoFragment through the registered listener. Completed info enables save, and
     * incomplete info disables it.
     */
    override fun onInfoChanged(completed: Boolean) {
        requireView().findViewById<Button>(R.id.btnSignUpSave).isEnabled = completed
    }


    /**
     * Tags the visit on every resume, so returning to this screen is counted again.
     */
    override fun onResume() {
        super.onResume()

        // Tag this page visit
        NRJAuth.tagger?.tagVisitSignUpInformation()
    }


    // -- Private methods

    private fun viewModel(): SignUpFillAccountViewModel {
        return viewModelLazy.value
    }


    // Look for embedded fragment if exist
    private fun findEditInfoFragment(): EditInfoFragment? {

        // Looked up by tag. A missing or differently typed fragment yields null, and then listener
        // registration, data seeding, field-error display and saving are all skipped.
        return (childFragmentManager.findFragmentByTag("editInfoFragment") as? EditInfoFragment)
    }


    /**
     * Busy and success statuses disable save. Error statuses leave the button as it is, and
     * unlisted statuses are ignored.
     */
    private fun onScreenStatusChanged(view: View, status: SignUpFillAccountStatus) {
        when (status) {
            is SignUpFillAccountSuccessStatus -> {
                // get a lifecycle activity
                lifecycleActivity?.let {
                    // Hide keyboard
                    hideKeyboardFrom(view)

                    // Marks the login as successful before the activity closes. This and the
                    // keyboard step run only when lifecycleActivity is non-null.
                    NRJAuth.setSuccessLogin()

                    // Close the activity
                    it.finish()

                }
                requireView().findViewById<Button>(R.id.btnSignUpSave).isEnabled = false
            }

            is SignUpFillAccountErrorStatus -> handleErrorStatus(status)

            is SignUpFillAccountGetSubsStatus -> {
                subscriptionAdapter.updateData(status.subList)
            }

            is SignUpFillAccountBusyStatus -> {
                requireView().findViewById<Button>(R.id.btnSignUpSave).isEnabled = false
            }

            else -> {}
        }
    }


    /**
     * API errors show the server's display message. Field errors go to the child fragment so it
     * can mark the fields. Any other error shows the generic creation message.
     */
    private fun handleErrorStatus(status: SignUpFillAccountErrorStatus) {
        val error = status.error

        if (error is NRJAuthApiError) {
            // Show server error
            showApiError(error)
        } else {

            if (error is NRJAuthFieldErrors) {

                findEditInfoFragment()?.handleFieldErrors(error)
            } else {
                // Show generic error
                showGenericError(error)
            }
        }
    }


    private fun showApiError(e: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), e.displayMessage)
    }


    private fun showGenericError(e: Exception) {
        // The message is always the fixed creation-error string, whatever exception is passed.
        NRJAuthErrorUtils.showError(requireContext(), getString(R.string.nrjauth_message_error_create))
    }


    /**
     * Hides the keyboard and tags the click whenever the child fragment exists, even when the
     * local check fails. fillInfo is sent only when the check passes, with the child's info and
     * the adapter's selected subscriptions.
     */
    private fun onSaveClick(view: View, clickedView: View) {
        findEditInfoFragment()?.let {

            if (it.localFieldCheck()) {

                viewModel().fillInfo(it.userInfo, subscriptionAdapter.userSub)
            }

            hideKeyboardFrom(view)
            NRJAuth.tagger?.tagClickSignUpInfo()
        }
    }

}
