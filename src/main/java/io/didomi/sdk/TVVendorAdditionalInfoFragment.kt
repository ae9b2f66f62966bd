/*
 * Shows a scrollable "read more" list for the vendor held by the TV vendors view model, for one
 * legal type read from the fragment arguments. onCreate gets the view model through the same
 * factory call TVVendorDataFragment uses. onCreateView then builds the adapter from that model and
 * type and sets up the RecyclerView: centering layout manager, sticky-header decoration and D-pad
 * scrolling. onResume asks the adapter to refresh its items. The model must be set in onCreate
 * before onCreateView reads it.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import io.didomi.sdk.adapters.CenterLayoutManager
import io.didomi.sdk.adapters.HeaderItemDecoration
import io.didomi.sdk.adapters.TVReadMoreRecyclerItem
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.vendors.TVVendorAdditionalInfoAdapter
import io.didomi.sdk.vendors.TVVendorsViewModel
import io.didomi.sdk.vendors.VendorLegalType

internal class TVVendorAdditionalInfoFragment : Fragment() {

    private lateinit var model: TVVendorsViewModel
    private lateinit var adapter: TVVendorAdditionalInfoAdapter
    private lateinit var readMoreRecyclerView: RecyclerView

    /**
     * Falls back to CONSENT when there are no arguments or the key is missing. The result goes to
     * VendorLegalType.valueOf, which throws if the stored string does not match a constant name.
     */
    private fun dataProcessingTypeName(): String {
        return arguments?.getString(DATA_PROCESSING_TYPE, VendorLegalType.CONSENT.toString())
            ?: VendorLegalType.CONSENT.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The model is assigned only while the fragment is attached to an activity. If it is not,
        // the lateinit field stays unset and onCreateView fails when it reads it.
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
        val rootView = inflater.inflate(R.layout.fragment_tv_vendor_additional_info, container, false)

        adapter = TVVendorAdditionalInfoAdapter(model, VendorLegalType.valueOf(dataProcessingTypeName()))

        readMoreRecyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_read_more).apply {
            setHasFixedSize(true)
            layoutManager = CenterLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
            adapter = this@TVVendorAdditionalInfoFragment.adapter
            // The predicate marks positions whose view type is the title/description item, so
            // those rows are the ones the decoration treats as headers.
            addItemDecoration(HeaderItemDecoration(this) {
                this@TVVendorAdditionalInfoFragment.adapter.getItemViewType(it) == TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION
            })
            itemAnimator = null
            // Scroll the list by a fixed step when D-pad up/down is released
            setOnKeyListener { _, keyCode, event ->
                val scrollBy = rootView.resources.getDimensionPixelSize(R.dimen.didomi_tv_delta_scroll)
                // Up and down are consumed on key down too, so focus stays in the list. Other keys
                // return false, so they keep their default handling.
                when (event.action) {
                    // The list moves by the didomi_tv_delta_scroll dimension in pixels. For
                    // example, if that resolves to 200 px, releasing up scrolls by -200 and
                    // releasing down by 200.
                    KeyEvent.ACTION_UP -> {
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> this.smoothScrollBy(0, -scrollBy)
                            KeyEvent.KEYCODE_DPAD_DOWN -> this.smoothScrollBy(0, scrollBy)
                            else -> return@setOnKeyListener false
                        }
                        true
                    }
                    else -> keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                }
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        // The key listener captures rootView, so it is cleared before the view is destroyed.
        readMoreRecyclerView.setOnKeyListener(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including a return to this fragment from the back stack, so the
        // items reflect the current model state.
        adapter.updateRecyclerItems()
    }

    companion object {
        /**
         * TVVendorDataFragment uses this as the back stack name when it opens this fragment.
         */
        const val TAG = "io.didomi.dialog.TV_VENDOR_ADDITIONAL_INFO_FRAGMENT"

        const val DATA_PROCESSING_TYPE = "DATA_PROCESSING_TYPE"
    }
}
