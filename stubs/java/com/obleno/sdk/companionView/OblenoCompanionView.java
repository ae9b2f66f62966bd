package com.obleno.sdk.companionView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obleno.obfuscated.view.CompanionViewTarget;

// Stand-in for the audio-ads SDK's companion banner view (com.obleno.sdk.companionView.OblenoCompanionView): no ad comes, so it stays empty.
public class OblenoCompanionView extends FrameLayout implements CompanionViewTarget {

    public interface CompanionListener {
    }

    public OblenoCompanionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No banner ever loads here, so the listener is never called.
     */
    public void setCompanionListener(CompanionListener listener) {
    }
}
