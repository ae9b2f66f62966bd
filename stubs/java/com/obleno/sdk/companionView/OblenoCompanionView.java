package com.obleno.sdk.companionView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obleno.obfuscated.view.CompanionViewTarget;

// Stand-in for the audio-ads SDK's companion banner view (com.obleno.sdk.companionView.OblenoCompanionView): registered with
// OblenoSDK while on screen, as the SDK's view is; no ad comes, so it stays empty.
public class OblenoCompanionView extends FrameLayout implements CompanionViewTarget {

    public interface CompanionListener {
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.obleno.sdk.OblenoSDK.registerCompanionView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        com.obleno.sdk.OblenoSDK.unregisterCompanionView(this);
        super.onDetachedFromWindow();
    }

    /**
     * No banner ever loads here, so the listener is never called.
     */
    public void setCompanionListener(CompanionListener listener) {
    }
}
