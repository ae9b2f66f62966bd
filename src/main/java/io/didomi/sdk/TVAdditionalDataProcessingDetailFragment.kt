/*
 * Shows one additional data processing at a time on TV, with its name, its description followed by
 * its legal text, and arrows, and lets the D-pad left and right keys step through the list. Two
 * view models are obtained from the hosting activity in onCreate. TVPurposesViewModel holds the
 * list and the current index, and TVDataProcessingDetailsViewModel holds the selected item whose
 * texts are displayed. Both must be set before onCreateView renders. Each successful move sets
 * slide animations, selects the new item in the details model, then refreshes title, description
 * and arrows.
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
import androidx.fragment.app.Fragment
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.purpose.TVDataProcessingDetailsViewModel
import io.didomi.sdk.purpose.TVPurposesViewModel

class TVAdditionalDataProcessingDetailFragment : Fragment() {

    private lateinit var scrollView: ScrollView
    private lateinit var descriptionTextSwitcher: TextSwitcher
    private lateinit var titleTextSwitcher: TextSwitcher

    private lateinit var model: TVDataProcessingDetailsViewModel
    private lateinit var purposesModel: TVPurposesViewModel

    private lateinit var rootView: View

    // Left/right D-pad navigates between the additional data processings
    private val keyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_UP) {
            // Animations and the refresh happen only when the move call returns true; otherwise
            // the displayed text stays as it is.
            if (purposesModel.moveDataProcessingPrevious()) {
                // Moving back, new text enters from the left and old text leaves to the right; the
                // switchers apply these animations on their next setText.
                descriptionTextSwitcher.setInAnimation(context, R.anim.text_enter_from_left_alpha)
                descriptionTextSwitcher.setOutAnimation(context, R.anim.text_exit_to_right_alpha)
                titleTextSwitcher.setInAnimation(context, R.anim.text_enter_from_left_alpha)
                titleTextSwitcher.setOutAnimation(context, R.anim.text_exit_to_right_alpha)
                showCurrentDataProcessing()
            }
            // Returning true consumes the ACTION_UP even when no move happened, so the scroll
            // view's own handling does not run for it.
            return@OnKeyListener true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
            if (purposesModel.moveDataProcessingNext()) {
                descriptionTextSwitcher.setInAnimation(context, R.anim.text_enter_from_right_alpha)
                descriptionTextSwitcher.setOutAnimation(context, R.anim.text_exit_to_left_alpha)
                titleTextSwitcher.setInAnimation(context, R.anim.text_enter_from_right_alpha)
                titleTextSwitcher.setOutAnimation(context, R.anim.text_exit_to_left_alpha)
                showCurrentDataProcessing()
            }
            return@OnKeyListener true
        }

        // Other keys, and the ACTION_DOWN of left and right, return false so the scroll view
        // handles them normally.
        false
    }

    /**
     * Shows an arrow only where a neighbour exists: with 0 or 1 items both are hidden. For
     * example, with size 3, index 0 shows only the right arrow and index 2 shows only the left.
     * INVISIBLE keeps the arrows' layout space.
     */
    private fun updateArrows() {
        val rightArrow: ImageView = rootView.findViewById(R.id.right_arrow_image)
        val leftArrow: ImageView = rootView.findViewById(R.id.left_arrow_image)

        when (val listSize = purposesModel.additionalDataProcessingList.size) {
            in 0..1 -> {
                leftArrow.visibility = View.INVISIBLE
                rightArrow.visibility = View.INVISIBLE
            }
            else -> when (purposesModel.currentDataProcessingIndex) {
                // Index 0 is tested before the last index; with two or more items they never
                // coincide.
                0 -> {
                    rightArrow.visibility = View.VISIBLE
                    leftArrow.visibility = View.INVISIBLE
                }
                listSize - 1 -> {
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

    private fun updateViews() {
        updateTitle()
        updateDescription()
        updateArrows()
    }

    /**
     * An index outside the list skips setSelectedItem but still refreshes the views, which then
     * show the previously selected item.
     */
    private fun showCurrentDataProcessing() {
        val list = purposesModel.additionalDataProcessingList
        val index = purposesModel.currentDataProcessingIndex

        val listSize = list.size
        if (index in 0 until listSize) {
            model.setSelectedItem(list[index])
        }
        updateViews()
    }

    private fun updateDescription() {
        var fullDescription = model.description
        // The newline is added only when the description has non-whitespace text. A blank
        // description such as "  " is kept and the legal text follows it directly.
        if (fullDescription.isNotBlank()) {
            fullDescription += "\n"
        }

        fullDescription += model.getDescriptionLegal()

        descriptionTextSwitcher.setText(fullDescription)
    }

    private fun updateHeaderTitle() {
        val headerTitle = rootView.findViewById<TextView>(R.id.text_header_title)
        headerTitle.text = model.additionalDataProcessingHeaderLabel
    }

    private fun updateTitle() {
        titleTextSwitcher.setText(model.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { activity ->
            val didomi = Didomi.getInstance()

            val modelFactory = ViewModelsFactory.createTVDataProcessingDetailsViewModelFactory(
                didomi.configurationRepository,
                didomi.eventsRepository,
                didomi.languagesHelper
            )

            model = modelFactory.getModel(activity) as TVDataProcessingDetailsViewModel

            val purposesModelFactory = ViewModelsFactory.createTVPurposesViewModelFactory(
                didomi.configurationRepository,
                didomi.eventsRepository,
                didomi.vendorRepository,
                didomi.languagesHelper,
                didomi.consentRepository,
                didomi.contextHelper
            )

            purposesModel = purposesModelFactory.getModel(activity) as TVPurposesViewModel
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_tv_data_processing_detail, parent, false)

        scrollView = rootView.findViewById(R.id.scroll_view)
        scrollView.setOnKeyListener(keyListener)

        descriptionTextSwitcher = rootView.findViewById(R.id.data_processing_description_legal)
        // The factory creates the TextViews the switcher alternates between; it must be set before
        // the first setText in updateViews.
        descriptionTextSwitcher.setFactory {
            val descriptionTextView = TextView(context)

            // The single-argument setTextAppearance exists only from API 23; older versions need
            // the overload taking a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                descriptionTextView.setTextAppearance(R.style.DidomiTVTextLarge)
            } else {
                descriptionTextView.setTextAppearance(context, R.style.DidomiTVTextLarge)
            }
            descriptionTextView
        }

        titleTextSwitcher = rootView.findViewById(R.id.data_processing_title)
        titleTextSwitcher.setFactory {
            val titleTextView = TextView(context)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(R.style.DidomiTVTextAction)
            } else {
                titleTextView.setTextAppearance(context, R.style.DidomiTVTextAction)
            }
            titleTextView
        }

        updateHeaderTitle()
        // Renders whatever item the details model already holds; no setSelectedItem call happens
        // before the first key press.
        updateViews()

        val viewsContainer: LinearLayout = rootView.findViewById(R.id.views_container)
        // CHANGING makes the container animate its size when the switched texts differ in length.
        viewsContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        return rootView
    }

    override fun onDestroyView() {
        // Clears the listener so the scroll view no longer holds a lambda that references this
        // fragment's views and models.
        scrollView.setOnKeyListener(null)
        super.onDestroyView()
    }

    companion object {
        const val TAG = "io.didomi.dialog.ADDITIONAL_DATA_PROCESSING_DETAIL"
    }
}
