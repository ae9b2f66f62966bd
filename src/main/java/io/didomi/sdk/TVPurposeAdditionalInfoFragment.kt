/*
 * Shows additional purpose information in a vertical list for TV. onCreate gets a
 * TVPurposesViewModel from the factory scoped to the host activity, built from the Didomi
 * singleton's repositories and helpers. onCreateView builds the adapter from that model, so the
 * model must be set first. Title-description rows are drawn as sticky headers, and D-pad up and
 * down scroll the list by a fixed pixel step. The items are refreshed on every resume.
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
import io.didomi.sdk.purpose.TVPurposesAdditionalInfoAdapter
import io.didomi.sdk.purpose.TVPurposesViewModel

/**
 * Purposes additional info fragment for TV
 */
internal class TVPurposeAdditionalInfoFragment : Fragment() {

    private lateinit var model: TVPurposesViewModel
    private lateinit var adapter: TVPurposesAdditionalInfoAdapter
    private lateinit var readMoreRecyclerView: RecyclerView

    companion object {
        const val TAG = "io.didomi.dialog.TV_PURPOSE_ADDITIONAL_INFO_FRAGMENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // model is assigned only when getActivity is non-null, and onCreateView reads it
        // unconditionally.
        Didomi.getInstance().let { didomi ->
            this.getActivity()?.let { fragmentActivity ->
                this.model = ViewModelsFactory.createTVPurposesViewModelFactory(
                    didomi.configurationRepository,
                    didomi.eventsRepository,
                    didomi.getVendorRepository(),
                    didomi.languagesHelper,
                    didomi.consentRepository,
                    didomi.contextHelper
                ).getModel(fragmentActivity) as TVPurposesViewModel
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_purpose_additional_info, container, false)
        adapter = TVPurposesAdditionalInfoAdapter(model)
        readMoreRecyclerView = view.findViewById(R.id.recycler_read_more) as RecyclerView
        readMoreRecyclerView.setHasFixedSize(true)
        readMoreRecyclerView.layoutManager = CenterLayoutManager(view.context, RecyclerView.VERTICAL, false)
        readMoreRecyclerView.adapter = adapter
        // The predicate marks title-description rows as headers for the decoration.
        HeaderItemDecoration(
            readMoreRecyclerView
        ) { position ->
            adapter.getItemViewType(position) == TVReadMoreRecyclerItem.ITEM_VIEW_TYPE_TITLE_DESCRIPTION
        }.let { fragmentItemDecoration -> readMoreRecyclerView.addItemDecoration(fragmentItemDecoration) }
        // With no item animator, the refresh in onResume redraws rows without change animations.
        readMoreRecyclerView.setItemAnimator(null)
        readMoreRecyclerView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                val deltaY = view.resources.getDimensionPixelSize(R.dimen.didomi_tv_delta_scroll)
                // Both key-down and key-up of D-pad up or down return true, so default focus
                // navigation never receives them. Scrolling happens only on ACTION_UP, once per
                // press: with deltaY of 100 px, each up release scrolls by -100 and each down
                // release by +100.
                var result = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                if (event?.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        result = true
                        readMoreRecyclerView.smoothScrollBy(
                            0,
                            -deltaY
                        )
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        result = true
                        readMoreRecyclerView.smoothScrollBy(
                            0,
                            deltaY
                        )
                    }
                }
                return result
            }
        })
        return view
    }

    override fun onDestroyView() {
        // The listener captures the inflated view and the list, so it is removed when the view is
        // destroyed.
        readMoreRecyclerView.setOnKeyListener(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The items are rebuilt from the shared model on each resume, including when returning
        // from another screen.
        adapter.updateRecyclerItems()
    }
}
