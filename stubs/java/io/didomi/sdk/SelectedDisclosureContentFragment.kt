/*
 * Reads the disclosures model of the grandparent fragment. With no disclosure selected it returns
 * the bare layout; otherwise it writes one "title: value" line per non-empty label.
 */
package io.didomi.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel

/**
 * Stand-in for the consent SDK's content of the selected device storage disclosure, inside
 * DeviceStorageDisclosureFragment: one line per section the disclosure fills.
 */
internal class SelectedDisclosureContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val didomi = Didomi.getInstance()
        // The disclosures model belongs to the fragment that opened DeviceStorageDisclosureFragment.
        val model = ViewModelsFactory.createDeviceStorageDisclosuresViewModelFactory(
            didomi.configurationRepository,
            didomi.vendorRepository,
            didomi.languagesHelper
        ).getModel(requireParentFragment().requireParentFragment()) as DeviceStorageDisclosuresViewModel
        val rootView = inflater.inflate(R.layout.fragment_selected_disclosure_content, container, false)
        val disclosure = model.selectedDisclosure ?: return rootView
        rootView.findViewById<TextView>(R.id.disclosure_title).text = model.getDisclosureDetailsTitle()
        rootView.findViewById<TextView>(R.id.disclosure_content).text = listOf(
            model.getNameSectionTitle() to model.getNameLabel(disclosure),
            model.getTypeSectionTitle() to model.getTypeLabel(disclosure),
            model.getDomainSectionTitle() to model.getDomainLabel(disclosure),
            model.getExpirationSectionTitle() to model.getExpirationLabel(disclosure),
            model.getPurposesSectionTitle() to model.getPurposesLabel(disclosure)
        ).filter { !it.second.isNullOrEmpty() }.joinToString("\n") { "${it.first}: ${it.second}" }
        return rootView
    }
}
