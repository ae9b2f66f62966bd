/*
 * Base fragment for a TV screen that shows one vendor's data for a legal type chosen by each
 * subclass. onCreate gets the vendors view model, and onCreateView inflates the shared layout and
 * looks up every protected view. It then binds the title and calls the three abstract update
 * hooks, so subclasses can use those views inside the hooks. The read-more button opens
 * TVVendorAdditionalInfoFragment with this fragment's legal type, replacing the slider container
 * and adding the transaction to the back stack.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.vendors.TVVendorsViewModel
import io.didomi.sdk.vendors.VendorLegalType

internal abstract class TVVendorDataFragment : Fragment() {

    /**
     * Its toString() is passed to TVVendorAdditionalInfoFragment, which parses it with
     * VendorLegalType.valueOf. It must therefore produce a constant name.
     */
    abstract val dataProcessingType: VendorLegalType

    protected lateinit var model: TVVendorsViewModel
    protected lateinit var rootView: View
    protected lateinit var consentSwitchView: RMSwitch
    protected lateinit var consentContainer: ConstraintLayout
    protected lateinit var descriptionTextView: TextView
    protected lateinit var consentTitleTextView: TextView
    protected lateinit var consentStatusTextView: TextView
    protected lateinit var legIntCheckbox: AppCompatCheckBox
    protected lateinit var readMoreButton: View
    protected lateinit var purposesTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { activity ->
            model = Didomi.getInstance().run {
                ViewModelsFactory.createTVVendorsViewModelFactory(
                    configurationRepository,
                    eventsRepository,
                    getVendorRepository(),
                    languagesHelper,
                    consentRepository,
                    contextHelper
                ).getModel(activity)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_tv_vendor_data, container, false)
        consentSwitchView = rootView.findViewById(R.id.purpose_item_consent_switch)
        consentContainer = rootView.findViewById(R.id.button_consent)
        descriptionTextView = rootView.findViewById(R.id.vendor_subtitle)
        consentTitleTextView = rootView.findViewById(R.id.purpose_consent_title)
        consentStatusTextView = rootView.findViewById(R.id.purpose_consent_status)
        legIntCheckbox = rootView.findViewById(R.id.vendor_item_leg_int_switch)
        readMoreButton = rootView.findViewById(R.id.button_read_more)
        purposesTextView = rootView.findViewById(R.id.text_view_purposes)

        // All view lookups above must finish first, because these calls and the subclass hooks
        // read the lateinit fields.
        bindTitle()
        updateSubtitle()
        updatePurposesList()
        setupReadMoreButton()
        updateConsentButton()

        return rootView
    }

    abstract fun updateConsentButton()

    abstract fun updatePurposesList()

    abstract fun updateSubtitle()

    private fun setupReadMoreButton() {
        val readMoreTextView = rootView.findViewById<TextView>(R.id.text_view_read_more)
        readMoreTextView.text = model.vendorReadMoreLabel

        // The read-more label switches between two colors as the button gains and loses focus.
        readMoreButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                readMoreTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_background_a))
            } else {
                readMoreTextView.setTextColor(ContextCompat.getColor(rootView.context, R.color.didomi_tv_button_text))
            }
        }
        readMoreButton.setOnClickListener { showAdditionalInfo() }
        // The center key opens the screen only on release, and that release is consumed. The
        // OnKeyListener runs before the view's own key handling, so the default click on release
        // does not also fire. Key down and other keys return false and keep their default
        // handling.
        readMoreButton.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    when (event.action) {
                        KeyEvent.ACTION_UP -> {
                            showAdditionalInfo()
                            true
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }
    }

    private fun showAdditionalInfo() {
        val fragment = TVVendorAdditionalInfoFragment()
        val bundle = Bundle().apply {
            putString(TVVendorAdditionalInfoFragment.DATA_PROCESSING_TYPE, dataProcessingType.toString())
        }
        fragment.arguments = bundle

        // The custom animations are given in the order enter, exit, pop enter, pop exit.
        // commitAllowingStateLoss commits even after the activity state is saved, in which case
        // this transaction may not survive a restore.
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha)
            .replace(R.id.slider_fragment_container, fragment)
            .addToBackStack(TVVendorAdditionalInfoFragment.TAG)
            .commitAllowingStateLoss()
    }

    private fun bindTitle() {
        // With no selected vendor the text is set to null, which leaves the title empty.
        rootView.findViewById<TextView>(R.id.vendor_title).text = model.selectedVendor.value?.name
    }

    companion object {
        const val TAG = "io.didomi.dialog.VENDOR_DATA"
    }
}
