/*
 * Shows the purposes in a dialog fragment whose model is shared through the activity. Each toggle
 * is written to the model first, then the adapter rows are refreshed; an item click pushes a
 * detail fragment into the activity's slider container. While resumed, it watches the preferences
 * state and dismisses itself when that becomes false; dismiss tells the activity listener before
 * closing.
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.CenterLayoutManager
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.models.DataProcessing
import io.didomi.sdk.purpose.OnPurposesListener
import io.didomi.sdk.purpose.TVOnRecyclerItemListener
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.utils.extension.registerStateFlow
import kotlinx.coroutines.Job

/**
 * Stand-in for the consent SDK's TV list of purposes, beside the tabs of
 * TVPreferencesDialogActivity: a bulk switch, one switch per purpose, the additional data
 * processing; a purpose or processing opens its detail screen in the slider.
 */
internal class TVPurposesFragment : AppCompatDialogFragment() {
    private lateinit var purposesRecyclerView: RecyclerView
    private lateinit var adapter: TVPurposesAdapter
    private lateinit var model: TVPurposesViewModel
    private var listener: OnPurposesListener? = null
    private var preferencesStateJob: Job? = null

    private val purposeListener = object : TVOnRecyclerItemListener<Purpose> {
        override fun onItemToggled(item: Purpose?, consent: Boolean) {
            model.onPurposeSwitchToggled(item!!, consent)
            adapter.updatePurposeListItem(item)
            adapter.updateBulkPurposeListItem(model.areAllPurposesConsentEnabled())
        }

        override fun onItemClicked(item: Purpose?) {
            showInSlider(TVPurposeDetailFragment())
        }

        override fun onBulkToggled(consent: Boolean) {
            model.onBulkSwitchToggled(consent)
            adapter.updateBulkPurposeListItem(consent)
            adapter.updateOnlyPurposes()
        }

        override fun onItemLeftClicked() {
            listener?.onPurposeLeftClicked()
        }
    }

    private val dataProcessingListener = object : TVOnRecyclerItemListener<DataProcessing> {
        override fun onItemToggled(item: DataProcessing?, consent: Boolean) {}

        override fun onItemClicked(item: DataProcessing?) {
            model.currentDataProcessingIndex = model.additionalDataProcessingList.indexOf(item)
            showInSlider(TVAdditionalDataProcessingDetailFragment())
        }

        override fun onBulkToggled(consent: Boolean) {}

        override fun onItemLeftClicked() {
            listener?.onPurposeLeftClicked()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = activity as? OnPurposesListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val didomi = Didomi.getInstance()
        model = ViewModelsFactory.createTVPurposesViewModelFactory(
            didomi.configurationRepository,
            didomi.eventsRepository,
            didomi.vendorRepository,
            didomi.languagesHelper,
            didomi.consentRepository,
            didomi.contextHelper
        ).getModel(requireActivity()) as TVPurposesViewModel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.Theme_Didomi_TVDialog)
        dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, 0, 0))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_tv_purposes, container, false)
        adapter = TVPurposesAdapter(model, rootView.context)
        adapter.setOnPurposeToggleListener(purposeListener)
        adapter.setOnDataProcessingToggleListener(dataProcessingListener)
        purposesRecyclerView = rootView.findViewById(R.id.purposes_recycler_view)
        purposesRecyclerView.layoutManager = CenterLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        purposesRecyclerView.adapter = adapter
        purposesRecyclerView.itemAnimator = null
        return rootView
    }

    override fun dismiss() {
        listener?.onPurposesDismissed()
        super.dismiss()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Closes with the preferences
        preferencesStateJob = registerStateFlow(Didomi.getInstance().preferencesStateRepository.getPreferencesState()) {
            if (!it) {
                dismiss()
            }
        }
    }

    override fun onPause() {
        preferencesStateJob?.cancel()
        super.onPause()
    }

    fun focusIfNeeded() {
        adapter.shouldGainFocus = true
        adapter.updatePurposes()
        purposesRecyclerView.scrollToPosition(model.focusedPosition)
    }

    private fun showInSlider(fragment: Fragment) {
        // Focus is dropped while a detail screen is open; focusIfNeeded turns it back on and
        // scrolls to the model's focused position.
        adapter.shouldGainFocus = false
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.fade_out, R.anim.fade_in, R.anim.exit_to_right)
            .add(R.id.slider_fragment_container, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }
}
