/*
 * Shows one vendor's details as a vertical TV list inside a dialog that cannot be cancelled, and
 * opens sub-screens when list rows are clicked. onCreate gets a vendors view model and a device
 * storage disclosures view model, both built from the Didomi singleton; if the SDK is not ready it
 * logs and dismisses. onCreateView builds the adapter only when both models exist, and onResume
 * scrolls only when the adapter exists. The adapter reports clicks through vendorDetailListener,
 * and seven of its callbacks slide a new fragment into slider_fragment_container. The eighth
 * callback starts watching a LiveData flag that tells the adapter when the disclosures list has
 * finished loading.
 */
package io.didomi.sdk

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import io.didomi.sdk.adapters.CenterLayoutManager
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.vendors.TVDeviceStorageDisclosuresViewModel
import io.didomi.sdk.vendors.TVOnVendorDetailListener
import io.didomi.sdk.vendors.TVVendorAdditionalDataFragment
import io.didomi.sdk.vendors.TVVendorConsentDataFragment
import io.didomi.sdk.vendors.TVVendorEssentialDataFragment
import io.didomi.sdk.vendors.TVVendorLegIntDataFragment
import io.didomi.sdk.vendors.TVVendorsViewModel

class TVVendorDetailFragment : AppCompatDialogFragment() {
    private lateinit var adapter: TVVendorDetailAdapter
    private lateinit var vendorsRecyclerView: RecyclerView
    /**
     * Set only in onCreate, and only when the SDK is ready and an activity is attached; later code
     * checks isInitialized before using it.
     */
    private lateinit var model: TVVendorsViewModel
    private lateinit var disclosuresModel: TVDeviceStorageDisclosuresViewModel

    /**
     * Scrolls to the row the vendors model marks as focused, then rebinds every row so their
     * content is drawn again from the model.
     */
    private fun scrollToFocusedVendor() {
        vendorsRecyclerView.apply {
            smoothScrollToPosition(model.focusedPosition)
            this@TVVendorDetailFragment.adapter.notifyDataSetChanged()
        }
    }

    /**
     * A null or false value is ignored. On the first true value the observer removes itself before
     * telling the adapter, so each registration completes the disclosures list once.
     */
    private val deviceStorageDisclosuresObserver = Observer<Boolean> { isDeviceStorageDisclosuresLoaded ->
        if (isDeviceStorageDisclosuresLoaded != null && isDeviceStorageDisclosuresLoaded) {
            removeDeviceStorageDisclosuresObserver()
            adapter.setupCompletedDeviceStorageDisclosuresList()
        }
    }

    /**
     * Uses the fragment as lifecycle owner, so delivery stops when the fragment is destroyed.
     * LiveData ignores a repeat observe call with the same observer and the same owner.
     */
    private fun observeDeviceStorageDisclosuresLoaded() {
        model.selectedVendorDeviceStorageDisclosuresLoaded.observe(
            this,
            deviceStorageDisclosuresObserver
        )
    }

    private fun removeDeviceStorageDisclosuresObserver() {
        model.selectedVendorDeviceStorageDisclosuresLoaded.removeObserver(
            deviceStorageDisclosuresObserver
        )
    }

    /**
     * Passed to the adapter in onCreateView; each row click arrives here and is routed to one of
     * the show methods below.
     */
    private val vendorDetailListener = object : TVOnVendorDetailListener {
        override fun onConsentClicked() {
            showConsentDataFragment()
        }

        override fun onRequiredDataProcessingClicked() {
            showEssentialDataFragment()
        }

        override fun onAdditionalDataProcessingClicked() {
            showAdditionalDataFragment()
        }

        override fun onLegIntClicked() {
            showLegIntDataFragment()
        }

        override fun onPrivacyClicked() {
            showPrivacyFragment()
        }

        // Unlike the other callbacks this opens no screen; it only starts waiting for the loaded
        // flag.
        override fun onDeviceStorageDisclosuresLoad() {
            observeDeviceStorageDisclosuresLoaded()
        }

        override fun onDeviceStorageDisclosuresClicked() {
            showDisclosuresDetailFragment()
        }

        override fun onIabClicked() {
            showIabFragment()
        }
    }

    /**
     * Uses the activity's fragment manager, so the container id is looked up in the activity's
     * view hierarchy. The four animations are enter, exit, pop enter and pop exit.
     * commitAllowingStateLoss avoids the exception commit throws after the activity has saved its
     * state. Adding to the back stack lets back return to the vendor detail.
     */
    private fun showConsentDataFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorConsentDataFragment()
            )
            .addToBackStack("io.didomi.dialog.VENDOR_DATA")
            .commitAllowingStateLoss()
    }

    private fun showEssentialDataFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorEssentialDataFragment()
            )
            .addToBackStack("io.didomi.dialog.VENDOR_DATA")
            .commitAllowingStateLoss()
    }

    private fun showAdditionalDataFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorAdditionalDataFragment()
            )
            .addToBackStack("io.didomi.dialog.VENDOR_DATA")
            .commitAllowingStateLoss()
    }

    private fun showLegIntDataFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorLegIntDataFragment()
            )
            .addToBackStack("io.didomi.dialog.VENDOR_DATA")
            .commitAllowingStateLoss()
    }

    /**
     * Also tags the added fragment, so the fragment manager can find it by the same string used as
     * the back stack name.
     */
    private fun showDisclosuresDetailFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorDisclosuresDetailFragment(),
                "io.didomi.dialog.VENDOR_DISCLOSURES_DETAIL"
            )
            .addToBackStack("io.didomi.dialog.VENDOR_DISCLOSURES_DETAIL")
            .commitAllowingStateLoss()
    }

    /**
     * The privacy and IAB screens share one tag and one back stack name, so a lookup by that tag
     * finds whichever of the two was added last.
     */
    private fun showPrivacyFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorPrivacyFragment(),
                "io.didomi.dialog.QR_CODE"
            )
            .addToBackStack("io.didomi.dialog.QR_CODE")
            .commitAllowingStateLoss()
    }

    private fun showIabFragment() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(
                R.id.slider_fragment_container,
                TVVendorIabFragment(),
                "io.didomi.dialog.QR_CODE"
            )
            .addToBackStack("io.didomi.dialog.QR_CODE")
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Didomi.getInstance throws DidomiNotReadyException when the SDK is not ready. Getting the
        // models through the factory with the activity as owner ties them to the activity's
        // lifecycle. If getActivity returns null, both models stay uninitialized and no dismiss
        // happens.
        try {
            getActivity()?.let {
                val sdkInstance = Didomi.getInstance()
                model = ViewModelsFactory.createTVVendorsViewModelFactory(
                    sdkInstance.getConfigurationRepository(),
                    sdkInstance.getEventsRepository(),
                    sdkInstance.getVendorRepository(),
                    sdkInstance.getLanguagesHelper(),
                    sdkInstance.getConsentRepository(),
                    sdkInstance.getContextHelper()
                ).getModel(it) as TVVendorsViewModel

                disclosuresModel = ViewModelsFactory.createTVDeviceStorageDisclosuresViewModelFactory(
                    sdkInstance.getConfigurationRepository(),
                    sdkInstance.getVendorRepository(),
                    sdkInstance.getLanguagesHelper()
                ).getModel(it) as TVDeviceStorageDisclosuresViewModel
            }
        } catch (exception: DidomiNotReadyException) {
            Log.w("Trying to create fragment when SDK is not ready; abort.")
            dismiss()
        }
    }

    /**
     * The dialog ignores back presses and touches outside it; the fragment flag and the dialog
     * flags are both set so that neither the dialog nor the fragment cancels.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.Theme_Didomi_TVDialog)
        isCancelable = false
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Gives the window a transparent background with zero insets, so only the inflated layout
        // shows.
        dialog.window?.setBackgroundDrawable(
            InsetDrawable(
                ColorDrawable(Color.TRANSPARENT),
                0, 0, 0, 0
            )
        )

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_tv_vendor_detail,
            container,
            false
        )
        // Without both models the layout is returned with no adapter attached; onResume then skips
        // scrolling because adapter is also left uninitialized.
        if (!::model.isInitialized || !::disclosuresModel.isInitialized) return view
        adapter = TVVendorDetailAdapter(model, disclosuresModel, vendorDetailListener)
        view.findViewById<RecyclerView>(
            R.id.vendor_detail_recycler_view
        ).also { vendorsRecyclerView = it }.apply {
            setHasFixedSize(true)
            // CenterLayoutManager is what smoothScrollToPosition in scrollToFocusedVendor goes
            // through.
            layoutManager = CenterLayoutManager(view.context, RecyclerView.VERTICAL, false)
            adapter = this@TVVendorDetailFragment.adapter
            // With no item animator, item changes show up straight away with no animation.
            itemAnimator = null
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including after returning from a sub-screen, so the focused row is
        // scrolled back into view.
        if (::adapter.isInitialized) scrollToFocusedVendor()
    }

    companion object {
        /**
         * Tag string in the same io.didomi.dialog naming scheme as the back stack names above.
         */
        const val TAG = "io.didomi.dialog.VENDOR_DETAIL"
    }
}
