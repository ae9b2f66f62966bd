/*
 * Lets the user edit their info in a child edit form, found by the tag "editInfoFragment", and
 * submit it through the view model. The child reports whether the form is complete through the
 * listener callback, and that result enables or disables the done button. The view model's screen
 * status then swaps the done button for a progress bar while busy. It also fills the form after a
 * read, leaves the screen after a write, and routes errors to a dialog or to the form.
 */
package fr.synonia.auth.ui.modifyinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.api.NRJAuthFieldErrors
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.hideKeyboardFrom
import fr.synonia.auth.ui.editinfo.EditInfoFragment
import fr.synonia.auth.ui.editinfo.EditInfoFragmentListener
import fr.synonia.auth.utils.NRJAuthErrorUtils
import kotlinx.android.synthetic.main.nrjauth_fragment_modify_information.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyInfoFragment :
    Fragment(),
    AuthKoinComponent,
    EditInfoFragmentListener {

    private val viewModel: ModifyInfoViewModel by viewModel()

    /**
     * Null when no child carries that tag or it is not an EditInfoFragment, so every caller uses a
     * safe call and then skips its work.
     */
    private fun getEditInfoFragment(): EditInfoFragment? {
        return childFragmentManager.findFragmentByTag("editInfoFragment") as? EditInfoFragment
    }

    private fun showApiError(apiError: NRJAuthApiError) {
        NRJAuthErrorUtils.showError(requireContext(), apiError.displayMessage)
    }

    /**
     * Errors that carry a display message open a dialog, and field errors go back to the form to
     * mark each field. Any other error falls back to the generic message.
     */
    private fun handleApiErrorStatus(errorStatus: ModifyInfoApiErrorStatus, view: View) {
        when (val error = errorStatus.error) {
            is NRJAuthApiError -> {
                showApiError(error)
            }
            is NRJAuthFieldErrors -> {
                getEditInfoFragment()?.handleFieldErrors(error)
            }
            else -> {
                showGenericError()
            }
        }
    }

    private fun showGenericError() {
        NRJAuthErrorUtils.showError(
            requireContext(),
            getString(R.string.nrjauth_message_error_modify_information)
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_modify_information, container, false)
    }

    /**
     * Only the child form's report changes this after onViewCreated disables the button.
     */
    override fun onInfoChanged(completed: Boolean) {
        imgModifyInfoDone.isEnabled = completed
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first display, and is skipped when no tagger is set.
        NRJAuth.tagger?.tagVisitModifyInformation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imgModifyInfoDone.isEnabled = false

        // If the child is absent at this point, no completeness reports arrive and the button
        // stays disabled.
        getEditInfoFragment()?.registerEditInfoListener(this)

        imgModifyInfoDone.setOnClickListener {
            getEditInfoFragment()?.let {
                NRJAuth.tagger?.tagClickModifyInfo()
                // A failed local check sends nothing, but the click is still tagged and the
                // keyboard still hidden.
                if (it.localFieldCheck()) {
                    viewModel.modifyInfo(it.userInfo)
                }
                hideKeyboardFrom(view)
            }
        }

        imgModifyInfoBack.setOnClickListener {
            findNavController().popBackStack()
            hideKeyboardFrom(view)
        }

        // Bound to the view lifecycle, so no updates reach destroyed views.
        // ModifyInfoNeutralStatus leaves the views unchanged.
        viewModel.screenStatus.observe(viewLifecycleOwner, Observer { status ->
            when (status) {
                is ModifyInfoAPIWriteSuccessStatus -> {
                    // A successful save leaves the screen, and the next two lines put the button
                    // back in its idle state.
                    findNavController().popBackStack()
                    imgModifyInfoDone.visibility = View.VISIBLE
                    pgbModifyInfo.visibility = View.GONE
                }
                is ModifyInfoAPIReadSuccessStatus -> {
                    imgModifyInfoDone.visibility = View.VISIBLE
                    pgbModifyInfo.visibility = View.GONE
                    // Read results replace whatever the form currently shows.
                    getEditInfoFragment()?.setUserInfo(status.info)
                }
                is ModifyInfoApiErrorStatus -> {
                    imgModifyInfoDone.visibility = View.VISIBLE
                    pgbModifyInfo.visibility = View.GONE
                    handleApiErrorStatus(status, view)
                }
                is ModifyInfoBusyStatus -> {
                    // Hiding the button while busy stops repeat submissions until a result status
                    // arrives.
                    imgModifyInfoDone.visibility = View.GONE
                    pgbModifyInfo.visibility = View.VISIBLE
                }
                is ModifyInfoNeutralStatus -> {}
            }
        })
    }

}
