/*
 * Shows device storage disclosures one at a time in a bottom sheet dialog, with previous and next
 * buttons stepping through them. onCreate gets the view model from the Didomi singleton, with the
 * parent fragment passed as owner. If there is no parent, or the SDK is not ready, the sheet
 * dismisses itself and leaves the model unset, and onCreateView checks for that. The selected
 * disclosure's content sits in a child SelectedDisclosureContentFragment inside a container. Each
 * navigation step swaps in a new instance with a slide animation that matches the direction.
 * Callers open the sheet through prepareAndShow.
 */
package io.didomi.sdk

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.utils.PreferencesTitleUtil
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel

/**
 * The fragment used for displaying a list of [DeviceStorageDisclosure]s.
 */
internal class DeviceStorageDisclosureFragment : BottomSheetDialogFragment(),
    DeviceStorageDisclosuresAdapter.DeviceStorageDisclosuresAdapterListener {

    /**
     * prepareAndShow uses this as the transaction tag, so the host manager can find the sheet by
     * it.
     */
    companion object {
        internal const val TAG = "io.didomi.dialog.DEVICE_STORAGE_DISCLOSURE"
    }

    /**
     * Set only when onCreate gets through both early exits; onCreateView checks isInitialized
     * before any use.
     */
    private lateinit var model: DeviceStorageDisclosuresViewModel

    /**
     * One shared listener that closes the whole sheet.
     */
    private val dismissClickListener = View.OnClickListener { dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This fragment needs to have a parent
        val parent = parentFragment
        // The view model is requested with the parent as owner, so without a parent there is
        // nothing to request it from; returning here keeps the model unset.
        if (parent == null) {
            dismiss()
            return
        }

        // Get the view model
        try {
            val didomi = Didomi.getInstance()
            model = ViewModelsFactory.createDeviceStorageDisclosuresViewModelFactory(
                didomi.configurationRepository,
                didomi.vendorRepository,
                didomi.languagesHelper
            ).getModel(parent) as DeviceStorageDisclosuresViewModel

        } catch (ignored: DidomiNotReadyException) {
            // The model stays unset on this path, so the sheet is dismissed and no view is
            // built.
            Log.w("Trying to create fragment when SDK is not ready; abort.")
            dismiss()
            return
        }
    }

    /**
     * The show listener expands the sheet fully and turns off hiding, so it cannot be dragged
     * away.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(BottomSheetShowListener(dialog))
        return dialog
    }

    /**
     * Returning null when the model is missing means no view exists, so onViewCreated and the
     * button listeners never run without a model.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No model means the sheet is already being dismissed, so no view is built
        if (!::model.isInitialized) return null

        // Inflate the view
        val rootView = View.inflate(requireContext(), R.layout.fragment_device_storage_disclosure, null)

        PreferencesTitleUtil.displayPreferencesTitle(rootView, model.getAppTitle())

        // Setup the navigation button
        rootView.findViewById<Button>(R.id.disclosure_previous).apply {
            // Previous moves the selection back in the model first and then redraws, so the new
            // content fragment shows the updated selection; the left-to-right flag makes it slide
            // in from the left.
            setOnClickListener {
                model.selectPreviousDisclosure()
                showDisclosure(true)
            }
            text = model.getPreviousButtonLabel()
            background = model.regularBackground
            setTextColor(model.regularTextColor)
        }
        rootView.findViewById<Button>(R.id.disclosure_next).apply {
            setOnClickListener {
                model.selectNextDisclosure()
                showDisclosure(false)
            }
            text = model.getNextButtonLabel()
            background = model.regularBackground
            setTextColor(model.regularTextColor)
        }

        // Set the close button
        rootView.findViewById<ImageButton>(R.id.button_preferences_close).setOnClickListener(dismissClickListener)

        return rootView
    }

    /**
     * The first disclosure is added with no animation; commitAllowingStateLoss stops the commit
     * from throwing if the state has already been saved.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Display the initial disclosure
        childFragmentManager.beginTransaction()
            .add(R.id.selected_disclosure_container, SelectedDisclosureContentFragment(), "io.didomi.dialog.DISCLOSURE_CONTENT")
            .commitAllowingStateLoss()
    }

    /**
     * Build the fragment and display it
     */
    fun prepareAndShow(fragmentManager: FragmentManager) {
        // The sheet adds itself to the given manager under TAG; committing with state loss lets
        // this go through even after onSaveInstanceState.
        fragmentManager.beginTransaction().apply {
            add(this@DeviceStorageDisclosureFragment, TAG)
        }.commitAllowingStateLoss()
    }

    /**
     * If the model says the detail cannot be shown, the sheet closes instead of drawing content.
     * For example, true (previous) enters from the left and exits to the right, and false does the
     * mirror image.
     */
    private fun showDisclosure(drawLeftToRight: Boolean) {
        if (!model.canDisplayDisclosureDetail()) {
            dismiss()
            return
        }

        childFragmentManager.beginTransaction().apply {
            if (drawLeftToRight) {
                setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
            } else {
                setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            }
            // Replace rather than add, under the same tag, so the container holds only one content
            // fragment at a time.
            replace(R.id.selected_disclosure_container, SelectedDisclosureContentFragment(), "io.didomi.dialog.DISCLOSURE_CONTENT")
        }.commitAllowingStateLoss()
    }

    // Nothing to do here
    override fun onItemSelected() {}
}
