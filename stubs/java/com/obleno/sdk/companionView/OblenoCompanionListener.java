/*
 * Subclasses must implement all four banner callbacks.
 */
package com.obleno.sdk.companionView;

// Stand-in for the audio-ads SDK's companion banner listener (com.obleno.sdk.companionView.OblenoCompanionListener).
public abstract class OblenoCompanionListener {
    public abstract void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String description, String failingUrl);

    public abstract void onCompanionViewWillLoadAd(OblenoCompanionView view);

    public abstract void onCompanionViewDidDisplayAd(OblenoCompanionView view);

    public abstract void onCompanionViewOutOfContext(OblenoCompanionView view);
}
