/*
 * Runs an ad banner inside a container and, when the ad reports nonzero timings, cycles it between
 * shown and hidden. initAd picks the next ad provider for a banner type, loads the banner, stamps
 * lastLoadTime and starts the cycle with showAd. showAd slides the view up to its resting place,
 * waits the visible time and calls hideAd. hideAd slides it down by its own height, waits the
 * invisible time and calls showAd again. Each step checks the load time it carries against
 * lastLoadTime, so a later initAd stops the loops started earlier.
 */
package fr.synonia.nrj.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.ads.AbstractAds;
import fr.synonia.nrj.ads.AdRepart;

public final class AdsUtils {

    /**
     * Load time of the most recent banner set up by initAd; the show and hide loops compare it
     * with the value they carry and stop once it is replaced.
     */
    static Long lastLoadTime = 0L;

    private AdsUtils() {
    }

    public static void hideAd(View adView, AbstractAds abstractAds, Long loadTime) {
        // A zero hide time ends the cycle with the banner left visible.
        if (abstractAds.getBannerInvisibleTime() == 0) {
            return;
        }
        if (lastLoadTime == loadTime) {
            // Posting defers the animation to the view's message queue, so the height is read when
            // the runnable runs.
            adView.post(() -> adView.animate().translationY(adView.getHeight())
                    .setDuration(500)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The delay is in seconds: an invisible time of 10 keeps the banner
                            // off screen for 10 000 ms before it slides back.
                            adView.postDelayed(() -> showAd(adView, abstractAds, loadTime), abstractAds.getBannerInvisibleTime() * 1000);
                        }
                    }).start());
        }
    }

    public static void initAd(Activity context, ViewGroup parentView, int type) {
        Log.d("LoadBanner", "init " + System.currentTimeMillis());
        if (BaseApplication.Companion.isPubEnabled()) {
            AbstractAds sdkHome = AdRepart.getInstance().getNextSDK(type);
            // With no provider available, nothing is loaded and the container is left as it is.
            if (sdkHome != null) {
                sdkHome.create(context);
                lastLoadTime = System.currentTimeMillis();
                sdkHome.setStateChangeListener(new AbstractAds.AdResponseHandler() {
                    @Override
                    public void adLoadingCompleted(Object object) {

                    }

                    @Override
                    public void adFinishedPlaying() {

                    }

                    @Override
                    public void adLoadingFailed(Exception e) {

                    }
                });
                if (type == AdRepart.TYPE_BANNER_HOME) {
                    Log.e("LoadBanner", " - Banner  Home ");
                    sdkHome.loadAdBannerHome(parentView);
                } else if (type == AdRepart.TYPE_BANNER_PODCAST) {
                    Log.e("LoadBanner", " - Banner  Podcast ");
                    sdkHome.loadAdBannerPodcast(parentView);
                } else if (type == AdRepart.TYPE_BANNER_MIXTAPE) {
                    Log.e("LoadBanner", " - Banner  Mixtape ");
                    sdkHome.loadAdBannerMixtapes(parentView);
                } else if (type == AdRepart.TYPE_BANNER_FREQ) {
                    Log.e("LoadBanner", " - Banner  Frequence ");
                    sdkHome.loadAdBannerFrequencies(parentView);
                } else {
                    // Any other type falls back to the home banner.
                    sdkHome.loadAdBannerHome(parentView);
                }
                showAd(parentView, sdkHome, lastLoadTime);
            }
        } else {
            parentView.setVisibility(View.GONE);
        }
    }

    public static void showAd(View adView, AbstractAds abstractAds, Long loadTime) {
        // A zero visible time leaves the banner in place with no hide step scheduled.
        if (abstractAds.getBannerVisibleTime() == 0) {
            return;
        }
        if (lastLoadTime == loadTime) {
            Log.d("LoadBanner", "show " + System.currentTimeMillis());
            adView.post(() -> adView.animate().translationY(0)
                    .setDuration(500)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            adView.postDelayed(() -> hideAd(adView, abstractAds, loadTime), abstractAds.getBannerVisibleTime() * 1000);
                        }
                    }).start());
        }
    }
}
