/*
 * Supplies an Obleno companion-view listener whose four callbacks all have empty bodies, so
 * failure, ad-loading, ad-displayed and out-of-context events are received and ignored.
 */
package fr.synonia.nrj.fragments

import com.obleno.sdk.companionView.OblenoCompanionListener
import com.obleno.sdk.companionView.OblenoCompanionView

class CompanionViewListener internal constructor() : OblenoCompanionListener() {
    override fun onCompanionViewDidFailToDisplay(oblenoCompanionView: OblenoCompanionView?, description: String?, failingUrl: String?) {}
    override fun onCompanionViewWillLoadAd(oblenoCompanionView: OblenoCompanionView?) {}
    override fun onCompanionViewDidDisplayAd(oblenoCompanionView: OblenoCompanionView?) {}
    override fun onCompanionViewOutOfContext(oblenoCompanionView: OblenoCompanionView?) {}
}
