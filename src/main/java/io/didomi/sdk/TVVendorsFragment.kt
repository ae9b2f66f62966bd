/*
 * Shows the vendor list of a TV consent screen as a non-cancelable full-window dialog, with a
 * RecyclerView driven by TVVendorsAdapter and a TVVendorsViewModel built against the host
 * activity. Row clicks open TVVendorDetailFragment on top, and switch toggles first write the new
 * state into the model, then redraw the affected rows and recompute the bulk row. LiveData
 * observers set up in onViewCreated feed changes of the selected vendor's consent and
 * legitimate-interest states back into the model and the list. If the SDK is not ready in
 * onCreate, the model stays uninitialized and the view setup steps return early. While resumed,
 * the dialog also dismisses itself once the preferences state flow emits false.
 */
package io.didomi.sdk

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.CenterLayoutManager
import io.didomi.sdk.adapters.HeaderItemDecoration
import io.didomi.sdk.adapters.TVRecyclerItem
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.utils.extension.registerStateFlow
import io.didomi.sdk.vendors.OnVendorsListener
import io.didomi.sdk.vendors.TVVendorsViewModel
import kotlinx.coroutines.Job

internal class TVVendorsFragment : AppCompatDialogFragment() {

    private lateinit var vendorsRecyclerView: RecyclerView

    private lateinit var adapter: TVVendorsAdapter
    private lateinit var model: TVVendorsViewModel
    /**
     * Holds the instance whose LiveData received observers, so onDestroyView can remove exactly
     * those; it stays null when onViewCreated returned early.
     */
    private var observedModel: TVVendorsViewModel? = null
    private var listener: OnVendorsListener? = null
    /**
     * Collection job for the preferences state flow: started in onResume and cancelled in onPause,
     * so only a resumed fragment reacts to it.
     */
    private var preferencesStateJob: Job? = null

    private val recyclerItemListener: TVOnRecyclerItemListener<Vendor> =
        object : TVOnRecyclerItemListener<Vendor> {
            override fun onItemClicked(item: Vendor?) {
                showDetails()
            }

           override fun onItemToggled(item: Vendor?, isChecked: Boolean) {
                // A checked switch is passed to the model as 2 and an unchecked one as 0. The row
                // is redrawn only after the model changes, so it binds the new state, and the bulk
                // row is recomputed because one vendor can flip the all-enabled result.
                model.onGlobalVendorSwitchChanged(item, if (isChecked) 2 else 0)
                adapter.updateVendorListItem(item)
                updateBulkVendorItem()
           }

            override fun onItemLeftClicked() {
                listener?.onVendorLeftClicked()
            }

           override fun onBulkToggled(isChecked: Boolean) {
                // The model is updated for every vendor before any redraw. Then only the vendor
                // rows are rebound, not the whole list.
                model.onBulkSwitchToggled(isChecked)
                adapter.updateBulkVendorListItem(isChecked)
                adapter.updateOnlyVendors()
           }
        }

    private fun updateBulkVendorItem() {
        // Example: once the last disabled vendor is switched on, allVendorsEnabled() turns true
        // and the bulk row shows as checked.
        adapter.updateBulkVendorListItem(model.allVendorsEnabled())
    }

    private fun handleVendorConsentChanged(vendor: Vendor, state: Int) {
        model.handleVendorConsentSwitchChanged(vendor, state)
        adapter.updateVendorListItem(vendor)
        updateBulkVendorItem()
    }

    private fun handleVendorLegIntChanged(vendor: Vendor, state: Int) {
        // Unlike a consent change, a legitimate-interest change leaves the bulk row as it is.
        model.handleVendorLegIntSwitchChanged(vendor, state)
        adapter.updateVendorListItem(vendor)
    }

    override fun dismiss() {
        listener?.onVendorsDismissed()
        super.dismiss()
    }

    fun focusIfNeeded() {
        // Requires onCreateView to have built the adapter and list, since both are lateinit. Focus
        // gain is turned back on before the rebind so that the bound rows can take focus.
        adapter.shouldGainFocus = true
        adapter.updateVendors()
        vendorsRecyclerView.scrollToPosition(model.focusedPosition)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Stays null when the activity does not implement OnVendorsListener, and every listener
        // call is then skipped.
        listener = getActivity() as? OnVendorsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val didomi = Didomi.getInstance()

            // With no activity, the model stays uninitialized, which onCreateView and
            // onViewCreated check before using it.
            getActivity()?.also { owner ->
                model =
                    ViewModelsFactory.createTVVendorsViewModelFactory(
                        didomi.configurationRepository,
                        didomi.eventsRepository,
                        didomi.vendorRepository,
                        didomi.languagesHelper,
                        didomi.consentRepository,
                        didomi.contextHelper
                    ).getModel(owner)
            }
        } catch (e: DidomiNotReadyException) {
            Log.w("Trying to create fragment when SDK is not ready; abort.")
            // After this, onCreateView returns only the bare layout and onViewCreated returns at
            // once.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.Theme_Didomi_TVDialog)
        // Both the Dialog and the fragment are made non-cancelable, so neither back nor an outside
        // touch cancels it.
        dialog.setCancelable(false)
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        // A transparent background with zero insets lets the layout fill the window without a
        // frame.
        dialog.window?.setBackgroundDrawable(
            InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0)
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_tv_vendors, container, false)
        // Without a model, no adapter or list is set up, so the lateinit fields stay unset.
        if (!::model.isInitialized) return rootView

        adapter = TVVendorsAdapter(model, rootView.context)
        adapter.setOnVendorListener(recyclerItemListener)
        // Clears any earlier selection before the first bind.
        model.resetSelectedVendor()

        vendorsRecyclerView = rootView.findViewById(R.id.vendors_recycler_view)
        vendorsRecyclerView.setHasFixedSize(true)
        vendorsRecyclerView.layoutManager =
            CenterLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        vendorsRecyclerView.adapter = adapter

        // Rows whose view type is the title type are treated as headers by the decoration.
        vendorsRecyclerView.addItemDecoration(
            HeaderItemDecoration(vendorsRecyclerView) { position ->
                adapter.getItemViewType(position) == TVRecyclerItem.ITEM_VIEW_TYPE_TITLE
            }
        )

        // With no item animator, the in-place row updates that toggles trigger redraw without
        // change animations.
        vendorsRecyclerView.itemAnimator = null

        adapter.updateVendors()
        // Syncs the bulk row with the vendor states loaded just above.
        updateBulkVendorItem()

        return rootView
    }

    override fun onDestroyView() {
        observedModel?.let {
             // viewLifecycleOwner is still valid here because super.onDestroyView has not run yet.
             it.selectedVendorConsentState.removeObservers(viewLifecycleOwner)
             it.selectedVendorLegIntState.removeObservers(viewLifecycleOwner)
         }
        observedModel = null

        val didomi = Didomi.getInstance()
        didomi.preferencesStateRepository.removePreferences()

        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null

        super.onDetach()
    }

    override fun onPause() {
        preferencesStateJob?.cancel()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Dismiss the dialog when the preferences are no longer shown
        val didomi = Didomi.getInstance()
        // Any false emission means the preferences are no longer shown, so this dialog closes too.
        preferencesStateJob = registerStateFlow(
            didomi.preferencesStateRepository.getPreferencesState()
        ) { preferencesState ->
            if (!preferencesState) {
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::model.isInitialized) return

        // Gets the activity-scoped view model. Observers bound to viewLifecycleOwner also stop
        // when the view is destroyed.
        ViewModelProviders.of(requireActivity())[TVVendorsViewModel::class.java].apply {

            selectedVendorConsentState.observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(state: Int?) {
                    // Values emitted while the model is initializing vendor data are not handled
                    // as changes.
                    if (model.isInitializingVendorData) return

                    model.selectedVendor.value?.also { vendor ->
                        if (model.shouldHandleConsentState(vendor) && state != null) {
                            handleVendorConsentChanged(vendor, state)
                        }
                    }
                }
            })

            selectedVendorLegIntState.observe(viewLifecycleOwner, object : Observer<Int> {
                override fun onChanged(state: Int?) {
                    if (model.isInitializingVendorData) return

                    model.selectedVendor.value?.also { vendor ->
                        if (model.shouldHandleLegitimateInterestState(vendor) && state != null) {
                            handleVendorLegIntChanged(vendor, state)
                        }
                    }
                }
            })

            observedModel = this
        }
    }

    fun showDetails() {
        // Keeps the list from grabbing focus while the detail screen is on top.
        adapter.shouldGainFocus = false
        requireActivity().apply {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.exit_to_right
                )
                .add(R.id.slider_fragment_container, TVVendorDetailFragment())
                .addToBackStack("io.didomi.dialog.VENDOR_DETAIL")
                .commitAllowingStateLoss()
        }
    }

    companion object {
        internal const val TAG = "io.didomi.dialog.VENDORS"
    }
}
