// Stand-in for play-services-ads 19.x (Publisher API): a banner view that never gets an ad; each load reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is drawn, so the sizes are not needed. */
    public void setAdSizes(AdSize... adSizes) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        request.load(adListener);
    }

    public void destroy() {
    }
}
