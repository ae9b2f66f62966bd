package com.obleno.obfuscated.companion;

import com.obleno.obfuscated.data.OblenoAdData;
import com.obleno.sdk.companionView.CompanionViewRequestParameters;
import com.obleno.sdk.companionView.OblenoCompanionView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the audio-ads SDK's companion banner manager (com.obleno.obfuscated.companion.CompanionViewManager):
// keeps the registered views; no banner is ever shown.
public class CompanionViewManager {
    public final List<WeakReference<OblenoCompanionView>> views = new ArrayList<>();
    public CompanionViewRequestParameters requestParameters;

    public void cleanUp() {
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).get() == null) {
                views.remove(i);
            }
        }
    }

    public void notifyCompanion(OblenoAdData adData, OblenoCompanionView view) {
    }
}
