/*
 * Shows a vendor's device-storage disclosures on a TV screen one at a time, and D-pad left and
 * right step through the list. onCreate gets a TVDeviceStorageDisclosuresViewModel, which holds
 * the list, the selected index and the vendor name. It also gets a TVVendorsViewModel, whose
 * detailFocusedPosition moves in step with each selection change. onCreateView sets up the two
 * TextSwitchers, fills the header and calls refreshDetail, and the key listener calls
 * refreshDetail again after every move. Both lateinit models must be assigned in onCreate before
 * the view is built, because every later method reads them.
 */
package io.didomi.sdk

import android.animation.LayoutTransition
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.fragment.app.Fragment

import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.vendors.TVDeviceStorageDisclosuresViewModel
import io.didomi.sdk.vendors.TVVendorsViewModel

internal class TVVendorDisclosuresDetailFragment : Fragment() {
    private lateinit var rootView: View
    private lateinit var model: TVVendorsViewModel
    private lateinit var disclosuresModel: TVDeviceStorageDisclosuresViewModel
    private lateinit var titleTextSwitcher: TextSwitcher
    private lateinit var descriptionTextSwitcher: TextSwitcher
    private lateinit var scrollView: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The models are created only when the fragment is attached to an activity, and that
        // activity is passed to getModel.
        getActivity()?.let {
            Didomi.getInstance().let { current ->
                disclosuresModel =
                    ViewModelsFactory.createTVDeviceStorageDisclosuresViewModelFactory(
                        current.configurationRepository,
                        current.getVendorRepository(),
                        current.languagesHelper
                    ).getModel(it)
                model = ViewModelsFactory.createTVVendorsViewModelFactory(
                    current.configurationRepository,
                    current.eventsRepository,
                    current.getVendorRepository(),
                    current.languagesHelper,
                    current.consentRepository,
                    current.contextHelper
                ).getModel(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the returned view is attached by the fragment system, not
        // here.
        rootView = inflater.inflate(R.layout.fragment_tv_data_processing_detail, parent, false)

        scrollView = rootView.findViewById(R.id.scroll_view)
        // Moving between disclosures is driven by key events that reach the scroll view; see
        // keyListener.
        scrollView.setOnKeyListener(keyListener)

        // Setting up the description of data processing
        descriptionTextSwitcher = rootView.findViewById(R.id.data_processing_description_legal)
        // A TextSwitcher needs its factory before setText is called, because setText fills the
        // spare view that the factory created.
        descriptionTextSwitcher.setFactory(object :
            ViewSwitcher.ViewFactory {
            override fun makeView(): View {
                val textView = TextView(context)
                // setTextAppearance(int) exists only from API 23, so older devices use the
                // overload that takes a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAppearance(R.style.DidomiTVTextLarge)
                } else {
                    @Suppress("DEPRECATION")
                    textView.setTextAppearance(context, R.style.DidomiTVTextLarge)
                }
                return textView
            }
        })

        titleTextSwitcher = rootView.findViewById(R.id.data_processing_title)

        titleTextSwitcher.setFactory(object :
            ViewSwitcher.ViewFactory {
            override fun makeView(): View {
                val textView = TextView(context)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAppearance(R.style.DidomiTVTextAction)
                } else {
                    @Suppress("DEPRECATION")
                    textView.setTextAppearance(context, R.style.DidomiTVTextAction)
                }
                return textView
            }
        })

        // Text is filled only after both switchers have factories; calling setText earlier would
        // find no views to fill.
        updateHeaderTitle()
        refreshDetail()

        // Animate layout changes of the container
        val releasableContainerWrapper: LinearLayout = rootView.findViewById(R.id.views_container)
        // CHANGING transitions are off by default in LayoutTransition, so resizes of the container
        // are animated only after this is enabled.
        releasableContainerWrapper.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        return rootView
    }

    override fun onDestroyView() {
        // Detaches the listener so key events on this view no longer reach the fragment's models
        // once the view is torn down.
        scrollView.setOnKeyListener(null)
        super.onDestroyView()
    }

    /**
     * Declared as a property, so it is created when the fragment is constructed and already exists
     * when onCreateView attaches it.
     */
    private val keyListener = View.OnKeyListener { _, keyCode, event ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Only key release moves the selection, so holding the key changes the disclosure
                // once. Key-down returns false and is not consumed.
                if (event.action == KeyEvent.ACTION_UP) {
                    // At index 0 nothing moves, but the release is still consumed.
                    if (disclosuresModel.selectedIndex > 0) {
                        disclosuresModel.selectPreviousDisclosure()
                        // The focused position moves by one for each step of the selected index,
                        // so the two stay in line.
                        model.detailFocusedPosition = model.detailFocusedPosition - 1

                        // Animate changes
                        val inAnimation = R.anim.text_enter_from_left_alpha
                        // The animations are set before refreshDetail so the switch uses them:
                        // when going back, new text enters from the left and old text leaves to
                        // the right.
                        val outAnimation = R.anim.text_exit_to_right_alpha

                        descriptionTextSwitcher.setInAnimation(context, inAnimation)
                        descriptionTextSwitcher.setOutAnimation(context, outAnimation)
                        titleTextSwitcher.setInAnimation(context, inAnimation)
                        titleTextSwitcher.setOutAnimation(context, outAnimation)

                        // Change the title and description
                        refreshDetail()
                    }
                    true
                } else false
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    val disclosuresList = disclosuresModel.getDisclosuresList()
                    // A null list allows no move. Example: with 3 disclosures at index 1, 1 < 2
                    // holds and the selection moves to 2; at index 2, 2 < 2 fails and nothing
                    // changes.
                    if (disclosuresList != null &&
                        disclosuresModel.selectedIndex < disclosuresList.size - 1
                    ) {
                        disclosuresModel.selectNextDisclosure()
                        model.detailFocusedPosition = model.detailFocusedPosition + 1

                        // Animate changes
                        val inAnimation = R.anim.text_enter_from_right_alpha
                        // This mirrors the left case: new text enters from the right and old text
                        // leaves to the left.
                        val outAnimation = R.anim.text_exit_to_left_alpha

                        descriptionTextSwitcher.setInAnimation(context, inAnimation)
                        descriptionTextSwitcher.setOutAnimation(context, outAnimation)
                        titleTextSwitcher.setInAnimation(context, inAnimation)
                        titleTextSwitcher.setOutAnimation(context, outAnimation)

                        // Change the title and description
                        refreshDetail()

                    }
                    true
                } else false
            }
            else -> {
                // Other keys are not consumed, so they keep their default handling.
                false
            }
        }
    }

    private fun updateArrowVisibility() {
        val rightArrow = rootView.findViewById<ImageView>(R.id.right_arrow_image)
        val leftArrow = rootView.findViewById<ImageView>(R.id.left_arrow_image)

        val size = disclosuresModel.getDisclosuresList()?.size ?: 0

        // With zero or one disclosure there is nothing to move to, so both arrows are hidden. A
        // null list counts as zero.
        if (size in 0..1) {
            leftArrow.visibility = View.INVISIBLE
            rightArrow.visibility = View.INVISIBLE
        } else {
            val index = disclosuresModel.selectedIndex
            // Example with size 3: index 0 shows only the right arrow, index 2 only the left, and
            // index 1 both. Because size is at least 2 here, the 0 and size - 1 branches never
            // overlap.
            when (index) {
                0 -> {
                    rightArrow.visibility = View.VISIBLE
                    leftArrow.visibility = View.INVISIBLE
                }
                size - 1 -> {
                    rightArrow.visibility = View.INVISIBLE
                    leftArrow.visibility = View.VISIBLE
                }
                else -> {
                    rightArrow.visibility = View.VISIBLE
                    leftArrow.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Re-reads the current selection into the title, the description and the arrows. It runs once
     * when the view is created and again after each move.
     */
    private fun refreshDetail() {
        updateTitleSwitcher()
        updateDescription()
        updateArrowVisibility()
    }

    private fun updateDescription() {
        // With no selected disclosure, the description keeps its previous text.
        disclosuresModel.selectedDisclosure?.let { disclosure ->
            descriptionTextSwitcher.setText(disclosuresModel.getDisclosureDescription(disclosure))
        }
    }

    private fun updateHeaderTitle() {
        val headerTextView = rootView.findViewById<TextView>(R.id.text_header_title)
        // The header shows the vendor name and is set once, not on every move.
        headerTextView.text = disclosuresModel.vendorName
    }

    private fun updateTitleSwitcher() {
        // Refreshed on every move through refreshDetail, unlike the header.
        val subtitleText = disclosuresModel.getSubtitleText()
        titleTextSwitcher.setText(subtitleText)
    }

    companion object {
        const val TAG = "io.didomi.dialog.VENDOR_DISCLOSURES_DETAIL"
    }
}
