/*
 * Builds the TV detail screen for the purpose currently selected in a TVPurposesViewModel and
 * keeps that model in sync with the user's choices. onCreate obtains the model through a factory
 * keyed to the hosting activity, then onCreateView inflates the layout and runs the setup steps
 * that show or hide the title, description, read-more row, consent row, legitimate-interest row
 * and settings header. Each interactive row has a focus listener that swaps its texts between the
 * focused color didomi_tv_background_a and the unfocused color didomi_tv_button_text, and a click
 * listener that forwards to a switch or checkbox. Each toggle is reported to the model and
 * refreshes the row's on/off label. The read-more row opens an additional-info fragment on the
 * back stack.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.purpose.TVPurposesViewModel
import io.didomi.sdk.switchlibrary.RMSwitch
import io.didomi.sdk.utils.TVUtils

internal class TVPurposeDetailFragment : Fragment() {

    /**
     * Assigned in onCreate; every setup method reads the selected purpose and its labels from this
     * model.
     */
    private lateinit var model: TVPurposesViewModel

    private lateinit var rootView: View

    /**
     * Assigned in setupLegInt; setupSettingsTitle reads its visibility, so setupLegInt must run
     * first or this lateinit access throws.
     */
    private lateinit var legIntContainer: View

    private lateinit var legIntCheckbox: AppCompatCheckBox

    /**
     * Assigned in setupConsent; like legIntContainer, setupSettingsTitle reads it afterwards.
     */
    private lateinit var consentButton: View

    companion object {
        const val TAG = "io.didomi.dialog.DETAIL"
    }

    /**
     * Puts a new additional-info fragment in slider_fragment_container and adds it to the back
     * stack, so Back returns to this detail. commitAllowingStateLoss does not throw if the
     * activity state is already saved, but the transaction can be lost on restore.
     */
    private fun openAdditionalInfo() {
        requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.exit_to_right_alpha
            )
            .replace(R.id.slider_fragment_container, TVPurposeAdditionalInfoFragment())
            .addToBackStack("io.didomi.dialog.TV_PURPOSE_ADDITIONAL_INFO_FRAGMENT").commitAllowingStateLoss()
    }

    /**
     * The consent row stays only for purposes that are non-essential and consent-based. Otherwise
     * it is hidden here, even though setupConsent made it visible just before.
     */
    private fun setupConsentSwitch(purpose: Purpose) {
        val isConditionToSee =
            !purpose.isEssential && purpose.isConsent
        if (isConditionToSee) {
            val rms: RMSwitch = rootView.findViewById(R.id.purpose_item_consent_switch)
            val onOffLabel: TextView? = rootView.findViewById(R.id.purpose_consent_status)
            TVUtils.enableSwitch(rms)
            // Only a state value of exactly 2 starts the switch checked; a null or any other value
            // shows it off.
            rms.isChecked = model.selectedPurposeConsentState.value == 2
            onOffLabel?.text =
                if (rms.isChecked) model.purposeConsentOnLabel else model.purposeConsentOffLabel

            // Registered after the initial state and label are set. Each later change calls
            // onDetailPurposeSwitchToggled and updates the label, e.g. turning it on shows
            // purposeConsentOnLabel.
            rms.addSwitchObserver(object : RMSwitch.RMSwitchObserver {
                override fun onCheckStateChange(switch: RMSwitch, isChecked: Boolean) {
                    model.onDetailPurposeSwitchToggled(isChecked)
                    onOffLabel?.text =
                        if (isChecked) model.purposeConsentOnLabel else model.purposeConsentOffLabel
                }
            })
            val title: TextView = rootView.findViewById(R.id.purpose_consent_title)
            title.text = model.getConsentToggleText()

            // Only the title and status texts are recolored on focus; the switch keeps its own
            // appearance.
            consentButton.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    title.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_background_a
                        )
                    )
                    onOffLabel!!.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_background_a
                        )
                    )
                } else {
                    title.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_button_text
                        )
                    )
                    onOffLabel!!.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_button_text
                        )
                    )
                }
            }
            // A click anywhere on the row is forwarded to the switch, so the D-pad center key on
            // the focused row toggles consent.
            consentButton.setOnClickListener(ConsentSwitchClickListener(rms))
        } else {
            consentButton.visibility = View.GONE
        }
    }

    /**
     * The row is made visible only when a purpose is selected; setupConsentSwitch can still hide
     * it for essential or non-consent purposes.
     */
    private fun setupConsent() {

        consentButton = rootView.findViewById(R.id.purpose_consent)

        model.selectedPurpose.value?.let {
            consentButton.visibility = View.VISIBLE
            setupConsentSwitch(it)
        } ?: run { consentButton.visibility = View.GONE }
    }

    /**
     * All three conditions must hold for the checkbox to stay: shouldUseV2() is true, the purpose
     * is a legitimate-interest purpose, and the model is not on a special feature. Otherwise the
     * whole container is hidden.
     */
    private fun setupLegIntCheckbox(purpose: Purpose) {
        val isConditionToSeeBox =
            model.shouldUseV2() && purpose.isLegitimateInterest && !model.isSpecialFeature
        if (isConditionToSeeBox) {
            val title: TextView = rootView.findViewById(R.id.purpose_leg_int_title)
            val onOffStatus: TextView = rootView.findViewById(R.id.purpose_leg_int_subtitle)
            // The checkbox is flipped by hand before the model is told, so the model always gets
            // the state after the click. Example: unchecked, click, checked, then
            // onLegIntSwitchToggled(true) and the label shows purposeLegIntOnLabel.
            legIntCheckbox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // toggle
                    legIntCheckbox.isChecked = !legIntCheckbox.isChecked
                    model.onLegIntSwitchToggled(legIntCheckbox.isChecked)

                    onOffStatus.text =
                        if (legIntCheckbox.isChecked) model.purposeLegIntOnLabel else model.purposeLegIntOffLabel
                }
            })

            legIntCheckbox.isChecked = !model.isLegitimatePurposeEnabled(model.selectedPurpose.value)
            onOffStatus.text =
                if (legIntCheckbox.isChecked) model.purposeLegIntOnLabel else model.purposeLegIntOffLabel

            title.text = model.purposeLegIntLabel
            // Unlike the consent row, focus here also retints the checkbox button through
            // CompoundButtonCompat, so the box matches the text color.
            legIntContainer.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        CompoundButtonCompat.setButtonTintList(
                            legIntCheckbox,
                            ContextCompat.getColorStateList(
                                legIntCheckbox.context,
                                R.color.didomi_tv_background_a
                            )
                        )
                        title.setTextColor(
                            ContextCompat.getColor(
                                rootView.context,
                                R.color.didomi_tv_background_a
                            )
                        )
                        onOffStatus.setTextColor(
                            ContextCompat.getColor(
                                rootView.context,
                                R.color.didomi_tv_background_a
                            )
                        )
                    } else {
                        CompoundButtonCompat.setButtonTintList(
                            legIntCheckbox,
                            ContextCompat.getColorStateList(
                                legIntCheckbox.context,
                                R.color.didomi_tv_checkbox
                            )
                        )
                        title.setTextColor(
                            ContextCompat.getColor(
                                rootView.context,
                                R.color.didomi_tv_button_text
                            )
                        )
                        onOffStatus.setTextColor(
                            ContextCompat.getColor(
                                rootView.context,
                                R.color.didomi_tv_button_text
                            )
                        )
                    }
                }
            }
        } else {
            legIntContainer.visibility = View.GONE
        }
    }

    /**
     * Hidden when no purpose is selected or its description is null, empty or whitespace only. The
     * shown text comes from getPurposeDescription, not the raw description field.
     */
    private fun setupDescription() {

        val description: TextView = rootView.findViewById(R.id.purpose_description)
        val purpose = model.selectedPurpose?.value
        if (purpose == null || purpose.description == null || purpose.description.isBlank()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = model.getPurposeDescription(purpose)
        }
    }

    private fun setupLegInt() {
        // Both views must be assigned before setupLegIntCheckbox runs, because it reads and may
        // hide them.
        legIntContainer = rootView.findViewById(R.id.purpose_leg_int)
        legIntCheckbox = rootView.findViewById(R.id.purpose_item_leg_int_switch)
        legIntContainer.visibility = View.VISIBLE

        model.selectedPurpose.value?.let {
            setupLegIntCheckbox(it)
            // Row clicks go through the checkbox's own click listener via callOnClick. Clicking
            // the row and clicking the box then share one toggle path, set in setupLegIntCheckbox.
            legIntContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    legIntCheckbox.callOnClick()
                }
            })
        } ?: run {
            legIntContainer.visibility = View.GONE
        }
    }

    private fun setupReadMore() {
        val readMoreContainer: View = rootView.findViewById(R.id.button_read_more)
        val individualDivider: View = rootView.findViewById(R.id.divider)
        // The read-more row and its divider are shown or hidden together, depending only on
        // shouldShowDescriptionLegal().
        if (model.shouldShowDescriptionLegal()) {
            readMoreContainer.visibility = View.VISIBLE
            individualDivider.visibility = View.VISIBLE
            val readMore: TextView = rootView.findViewById(R.id.text_view_read_more)
            readMore.text = model.purposeReadMoreLabel
            val imageView: ImageView = rootView.findViewById(R.id.image_view_detail)
            readMoreContainer.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    readMore.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_background_a
                        )
                    )
                    // The detail image is INVISIBLE rather than GONE when unfocused, so it keeps
                    // its space and the row layout does not shift on focus.
                    imageView.visibility = View.VISIBLE
                } else {
                    readMore.setTextColor(
                        ContextCompat.getColor(
                            rootView.context,
                            R.color.didomi_tv_button_text
                        )
                    )
                    imageView.visibility = View.INVISIBLE
                }
            }

            readMoreContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openAdditionalInfo()
                }
            })

            // Only the key-up of the right D-pad key opens the additional info and is consumed.
            // The matching key-down and all other keys return false, so default key handling still
            // runs for them.
            readMoreContainer.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    return if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            openAdditionalInfo()
                            return true
                        }
                        false
                    } else {
                        false
                    }
                }
            })
        } else {
            readMoreContainer.visibility = View.GONE
            individualDivider.visibility = View.GONE
        }
    }

    /**
     * Must run after setupConsent and setupLegInt. The header shows if either row is not GONE.
     * Example: an essential legitimate-interest purpose hides the consent row but keeps the
     * leg-int row, so the header stays; if both are GONE, it is hidden.
     */
    private fun setupSettingsTitle() {
        val settingsTitle: TextView = rootView.findViewById(R.id.settings_title)
        if (consentButton.visibility != View.GONE || legIntContainer.visibility != View.GONE) {
            settingsTitle.visibility = View.VISIBLE
            settingsTitle.text = model.purposeSettingsLabel
        } else {
            settingsTitle.visibility = View.GONE
        }
    }

    private fun setupTitle() {
        val title: TextView = rootView.findViewById(R.id.purpose_title)
        // The selected purpose may be null here; a blank resulting name hides the title instead of
        // showing empty text.
        val purposeName = model.getPurposeName(model.selectedPurpose?.value)
        if (purposeName.isBlank()) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            title.text = purposeName
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to the hosting activity.
        getActivity()?.let {
            // The repositories and helpers passed to the factory all come from the Didomi
            // singleton. If getActivity() returns null, model stays unassigned.
            val factory = ViewModelsFactory.createTVPurposesViewModelFactory(
                Didomi.getInstance().configurationRepository,
                Didomi.getInstance().eventsRepository,
                Didomi.getInstance().vendorRepository,
                Didomi.getInstance().languagesHelper,
                Didomi.getInstance().consentRepository,
                Didomi.getInstance().contextHelper
            )
            model = factory.getModel(it) as TVPurposesViewModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // The setup calls below depend on rootView being assigned first.
        rootView = inflater.inflate(R.layout.fragment_tv_purpose_detail, parent, false)

        setupTitle()
        setupDescription()

        setupReadMore()

        // setupConsent and setupLegInt assign the lateinit row views that setupSettingsTitle
        // reads, so this order must be kept.
        setupConsent()

        setupLegInt()

        setupSettingsTitle()

        return rootView
    }
}
