/*
 * Shows the signed-in user's account screen: a header with name, email and a completion ring, plus
 * a list run by ProfileAdapter for menu entries, subscriptions, disconnect and delete.
 * onViewCreated wires the list and click handlers, observes the view model's screenStatus, then
 * calls model.load(). Each status is rendered by handleStatus. Header values are read straight
 * from NRJAuth rather than from the view model, and are rebound on every onResume and after each
 * successful load. Analytics go through the nullable NRJAuth.tagger, so they are skipped when it
 * is null.
 */
package fr.synonia.auth.ui.profile

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.api.NRJAuthApiError
import fr.synonia.auth.di.AuthKoinComponent
import fr.synonia.auth.extention.lifecycleActivity
import fr.synonia.auth.ui.view.CircleProgressView
import fr.synonia.auth.utils.NRJAuthErrorUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : Fragment (), AuthKoinComponent {

  val model: ProfileViewModel by viewModel ()

  /**
   * Starts with empty data so it can be attached to the RecyclerView before loading; updateData
   * fills it once a success status arrives.
   */
  private var adapter = ProfileAdapter (null, listOf (), null)


  //
  // -- LifeCycle
  //

  override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.nrjauth_fragment_profile, container, false)
  }

  override fun onResume () {
    super.onResume()
    // onResume runs after onViewCreated, so requireView is available here; reading NRJAuth again
    // means values changed while another screen was on top show up on return.
    bindUserInfo()
    NRJAuth.tagger?.tagVisitProfile()
  }

  override fun onViewCreated (view: View, savedInstanceState: Bundle?) {
    super.onViewCreated (view, savedInstanceState)

    // Init UI
    this.requireView().findViewById<RecyclerView>(R.id.rvProfileData).adapter = adapter
    // The RecyclerView needs both an adapter and a layout manager before it lays out any rows.
    this.requireView().findViewById<RecyclerView>(R.id.rvProfileData).layoutManager = LinearLayoutManager(context)
    this.requireView().findViewById<ImageView>(R.id.imgProfileClose).setOnClickListener { onCloseClicked(this, it) }
    this.requireView().findViewById<ConstraintLayout>(R.id.layoutProfileCompletionCell).setOnClickListener { onCompletionClicked(this, it) }

    // Bind UI Callbacks
    adapter.setSubscriptionClickListener { subscription, subscribed -> model.setSubscription(subscription.id, subscribed) }
    // idAction 1, 2 and 3 open the info, email and password screens; any other value is ignored.
    adapter.setMenuClickListener {
      when (it.idAction) {
        1 -> {
          findNavController().navigate(R.id.action_profileFragment_to_modifyInfoFragment)
        }
        2 -> {
          findNavController().navigate(R.id.action_profileFragment_to_modifyEmailFragment)
        }
        3 -> {
          findNavController().navigate(R.id.action_profileFragment_to_modifyPasswordFragment)
        }
      }
    }
    // Disconnect asks for confirmation first; the tagger records the click now and the chosen
    // outcome in the dialog callbacks.
    adapter.setDisconnectClickListener {
      NRJAuth.tagger?.tagClickProfileDisconnect()
      MaterialAlertDialogBuilder(this.requireContext())
          .setTitle(R.string.nrjauth_profile_disconnect_confirm_title)
          .setMessage(R.string.nrjauth_profile_disconnect_confirm_content)
          .setPositiveButton(android.R.string.yes, { di, i -> onDisconnectConfirmed(this, di, i) })
          .setNegativeButton(android.R.string.no, { di, i -> onDisconnectCancelled(di, i) })
          .show()
    }
    // Unlike disconnect, confirming delete does not close the screen here; closing waits for
    // ProfileDeletedStatus from the view model.
    adapter.setDeleteClickListener {
      NRJAuth.tagger?.tagClickProfileDelete()
      MaterialAlertDialogBuilder(this.requireContext())
          .setTitle(R.string.nrjauth_profile_delete_confirm_title)
          .setMessage(R.string.nrjauth_profile_delete_confirm_content)
          .setPositiveButton(android.R.string.yes, { di, i -> onDeleteConfirmed(this, di, i) })
          .setNegativeButton(android.R.string.no, { di, i -> onDeleteCancelled(di, i) })
          .show()
    }

    // Observe ViewModel
    model.screenStatus.observe(viewLifecycleOwner) { handleStatus(this, it) }

    // Load screen
    model.load()
  }


  //
  // -- Bind
  //

  private fun bindUserInfo () {
    val fullname = NRJAuth.userFullName
    val email = NRJAuth.userEmail
    // A null or empty name falls back to the generic account title; the subtitle is the email, or
    // empty text when it is null, in both branches.
    if (fullname.isNullOrEmpty()) {
      this.requireView().findViewById<TextView>(R.id.txtProfileTitle).text = getString(R.string.nrjauth_profile_my_account)
      this.requireView().findViewById<TextView>(R.id.txtProfileSubtitle).text = email ?: ""
    } else {
      this.requireView().findViewById<TextView>(R.id.txtProfileTitle).text = fullname
      this.requireView().findViewById<TextView>(R.id.txtProfileSubtitle).text = email ?: ""
    }
    // Update profile completion
    this.requireView().findViewById<TextView>(R.id.txtProfileCompletionPercent).text = "${NRJAuth.accountCompletion} %"
    // The label and the ring use the same value, so an accountCompletion of 60 shows "60 %" and a
    // ring at 60.
    this.requireView().findViewById<CircleProgressView>(R.id.pgbProfileCompletion).setProgress(NRJAuth.accountCompletion)
    // Hide completion cell if 100%
    if (NRJAuth.accountCompletion == 100) {
      // Visibility is only ever set to GONE here; below 100 the cell keeps whatever visibility it
      // already has.
      this.requireView().findViewById<ConstraintLayout>(R.id.layoutProfileCompletionCell).visibility = View.GONE
    }
  }


  //
  // -- Observer
  //
  private fun handleStatus(fragment: ProfileFragment, status: ProfileStatus) {
    when (status) {
      is ProfileBusyStatus -> Unit
      is ProfileErrorStatus -> {
        // An NRJAuthApiError supplies its own displayMessage. Any other error, or a null message,
        // shows the generic profile error text.
        val message = (status.error as? NRJAuthApiError)?.displayMessage ?: getString(R.string.nrjauth_message_error_profile)
        // Clears the adapter's loading state before the error is shown.
        fragment.adapter.hideLoading()
        NRJAuthErrorUtils.showError(fragment.requireContext(), message)
      }
      is ProfileSuccessStatus -> {
        fragment.bindUserInfo()
        // Success refreshes the header and replaces all list content with the user, menu items and
        // subscriptions from the status.
        fragment.adapter.updateData(status.user, status.menuItems, status.subscriptions)
      }
      is ProfileDeletedStatus -> {
        // The safe call skips finishing when no activity is available.
        fragment.lifecycleActivity?.finish()
      }
    }
  }


  //
  // -- Onclick
  //

  // Close button
  private fun onCloseClicked (fragment: ProfileFragment, view: View) {
    fragment.lifecycleActivity?.finish()
  }

  // Profile completion click
  private fun onCompletionClicked (fragment: ProfileFragment, view: View) {
    // The completion cell leads to the same screen as menu action 1.
    fragment.findNavController().navigate(R.id.action_profileFragment_to_modifyInfoFragment)
  }

  // Confirm Disconnect
  private fun onDisconnectConfirmed (fragment: ProfileFragment, di: DialogInterface, i: Int) {
    NRJAuth.tagger?.tagClickProfileDisconnectResult(true)
    fragment.model.disconnectUser()
    // The screen closes right after the disconnect request, without waiting for any status.
    fragment.lifecycleActivity?.finish()
  }

  // Cancel Disconnect
  private fun onDisconnectCancelled (di: DialogInterface, i: Int) {
    NRJAuth.tagger?.tagClickProfileDisconnectResult(false)
  }

  // Confirm Delete user
  private fun onDeleteConfirmed (fragment: ProfileFragment, di: DialogInterface, i: Int) {
    NRJAuth.tagger?.tagClickProfileDeleteResult(true)
    // The outcome comes back through screenStatus as either an error or ProfileDeletedStatus.
    fragment.model.deleteUser()
  }

  // Cancel Delete user
  private fun onDeleteCancelled (di: DialogInterface, i: Int) {
    NRJAuth.tagger?.tagClickProfileDeleteResult(false)
  }
}
