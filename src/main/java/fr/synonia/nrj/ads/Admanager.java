/*
 * Serves Google Ad Manager ads for one Activity. create() reads the base unit id resource and
 * builds one request that every load reuses, plus one interstitial with its listener and one
 * banner view. Each load forms its unit as "/" + id + a resource suffix, choosing the tablet or
 * phone suffix from the is_tablet boolean. All four banner placements share the single banner
 * view: each call installs a new listener, and once an ad loads, attachBanner moves the view into
 * that call's container. create() must run first; if it stops early, the null checks turn each
 * load into an adLoadingFailed callback.
 */
package fr.synonia.nrj.ads;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import fr.synonia.nrj.R;

/**
 * A single-network implementation backed by Google Ad Manager, with one interstitial and one
 * banner view per instance, both built in create(). The interstitial wall does nothing, and
 * destroy() releases the banner view.
 */
public class Admanager extends AbstractAds{

    /**
     * Holds the base unit id from resources; if it is empty, create() stops before any ad object
     * is built.
     */
    private String adUnitId;
    private PublisherAdView bannerView;
    private PublisherInterstitialAd interstitialAd;
    private PublisherAdRequest adRequest;

    /**
     * Set only at the end of a complete create(), together with bannerView, so the load methods
     * reach it only after their null checks pass.
     */
    private Activity activity;

    @Override
    public void create(Activity activity) {
        // A null activity leaves every field null, so later loads report failure through the
        // listener instead of loading.
        if (activity == null) {


        } else {

            Log.e("LoadBanner", "Create Ads Service ");

            adUnitId = activity.getString(R.string.admanager_unit_id);
            // The request is built before the empty-id check, so adRequest exists even when no ad
            // objects do.
            adRequest = new PublisherAdRequest.Builder().build();
            // Returning here leaves interstitialAd, bannerView and activity null, which is what
            // the null check at the start of each load catches.
            if (adUnitId.length() == 0) {
                return;
            }
            //InterstitialAd
            interstitialAd = new PublisherInterstitialAd(activity);
            // The ad is shown inside onAdLoaded, so a splash load displays the ad as soon as it
            // arrives. The handler then gets adLoadingCompleted with Boolean true as the bundle,
            // where banners pass null. Closing the ad maps to adFinishedPlaying, and a load error
            // is wrapped in an Exception that carries the SDK message.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("LoadBanner", "add loaded" + (System.currentTimeMillis() / 1000));
                    interstitialAd.show();
                    if (stateChangeListener != null)
                        stateChangeListener.adLoadingCompleted(true);
                }

                @Override
                public void onAdClosed() {
                    if (stateChangeListener != null)
                        stateChangeListener.adFinishedPlaying();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    if (stateChangeListener != null) {
                        stateChangeListener.adLoadingFailed(new Exception(errorCode.getMessage()));
                    }
                }
            });
            //BannerView
            bannerView = new PublisherAdView(activity);
            this.activity = activity;
        }
    }

    @Override
    public void loadAdInterstitialSplash() {
        // Reached when create() did not build the interstitial; the caller learns of it only
        // through adLoadingFailed.
        if (interstitialAd == null) {
            if (stateChangeListener != null)
                stateChangeListener.adLoadingFailed(new Exception("Interstitial factory is null or busy"));
            return;
        }

        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            // The unit is set only while it is still empty, so the first call fixes it and later
            // calls reload the same unit. Example: an id of 1234 with a suffix of /splash gives
            // /1234/splash.
            if (interstitialAd.getAdUnitId() == null || interstitialAd.getAdUnitId().isEmpty()) {
                Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_interstitial_tab));
                interstitialAd.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_interstitial_tab));
                Log.e("LoadBanner", "set Placement ID to /" + interstitialAd.getAdUnitId());
            }
        } else {
            if (interstitialAd.getAdUnitId() == null || interstitialAd.getAdUnitId().isEmpty()) {
                Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_interstitial) + "time:" + (System.currentTimeMillis() / 1000));
                interstitialAd.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_interstitial));
                Log.e("LoadBanner", "set Placement ID to /" + interstitialAd.getAdUnitId());
            }
        }

        // loadAd returns at once; the result arrives later in the listener set in create(), and
        // that listener shows the ad.
        interstitialAd.loadAd(adRequest);
        Log.e("LoadBanner", "ads show");
    }

    /**
     * Does nothing and fires no callback, so a caller waiting on the handler gets no response.
     */
    @Override
    public void loadAdInterstitialWall() {
        // Ads Not Managed
    }

    /**
     * All four banner methods follow one sequence: clear the group, inflate the container, point
     * the shared view's listener at this container, add the container, then choose size and unit
     * by device type and load. Frequencies, home and mixtapes use the plain banner suffixes, while
     * podcast uses its own.
     */
    @Override
    public void loadAdBannerFrequencies(final ViewGroup group) {
        if (bannerView == null) {
            if (stateChangeListener != null) {
                stateChangeListener.adLoadingFailed(new Exception("Banner factory is null or busy"));
            }
        } else {
            // Clearing first also detaches any container that held the banner from an earlier call
            // on this group.
            group.removeAllViews();
            // The layout is inflated with a null root, so its layout params are set by hand on the
            // next lines.
            final LinearLayout layout = (LinearLayout) LayoutInflater.
                    from(activity)
                    .inflate(fr.synonia.nrj.R.layout.inc_banner_smart, null);
            if (layout != null) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // setAdListener replaces the earlier listener, so when several placements load at
                // once, only the container of the last call receives the banner.
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("LoadBanner", "add loaded" + (System.currentTimeMillis() / 1000));
                        // The view joins the container only after an ad loads; until then the
                        // container sits empty in the group.
                        attachBanner(layout);
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingCompleted(null);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingFailed(new Exception(errorCode.getMessage()));
                        }
                    }
                });
                group.addView(layout);
                // Tablets get FULL_BANNER with the _tab suffix, and phones get BANNER with the
                // plain suffix.
                if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                    bannerView.setAdSizes(AdSize.FULL_BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner_tab));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner_tab));
                    bannerView.loadAd(adRequest);
                } else {
                    bannerView.setAdSizes(AdSize.BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner) + "time:" + (System.currentTimeMillis() / 1000));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner));
                    bannerView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Runs the same sequence as loadAdBannerFrequencies, with the same banner suffixes.
     */
    @Override
    public void loadAdBannerHome(final ViewGroup group) {
        Log.e("LoadBanner", " Banner  Home ");
        if (bannerView == null) {
            if (stateChangeListener != null) {
                stateChangeListener.adLoadingFailed(new Exception("Banner factory is null or busy"));
            }
        } else {
            group.removeAllViews();
            final LinearLayout layout = (LinearLayout) LayoutInflater.
                    from(activity)
                    .inflate(fr.synonia.nrj.R.layout.inc_banner_smart, null);
            if (layout != null) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("LoadBanner", "add loaded" + (System.currentTimeMillis() / 1000));
                        attachBanner(layout);
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingCompleted(null);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingFailed(new Exception(errorCode.getMessage()));
                        }
                    }
                });
                group.addView(layout);
                if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                    bannerView.setAdSizes(AdSize.FULL_BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner_tab));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner_tab));
                    bannerView.loadAd(adRequest);
                } else {
                    bannerView.setAdSizes(AdSize.BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner) + "time:" + (System.currentTimeMillis() / 1000));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner));
                    bannerView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Runs the same sequence, with the same banner suffixes on both branches.
     */
    @Override
    public void loadAdBannerMixtapes(final ViewGroup group) {
        if (bannerView == null) {
            if (stateChangeListener != null) {
                stateChangeListener.adLoadingFailed(new Exception("Banner factory is null or busy"));
            }
        } else {
            group.removeAllViews();
            final LinearLayout layout = (LinearLayout) LayoutInflater.
                    from(activity)
                    .inflate(fr.synonia.nrj.R.layout.inc_banner_smart, null);
            if (layout != null) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("LoadBanner", "add loaded" + (System.currentTimeMillis() / 1000));
                        attachBanner(layout);
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingCompleted(null);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingFailed(new Exception(errorCode.getMessage()));
                        }
                    }
                });
                group.addView(layout);
                if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                    bannerView.setAdSizes(AdSize.FULL_BANNER);
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner_tab));
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner));
                    bannerView.loadAd(adRequest);
                } else {
                    bannerView.setAdSizes(AdSize.BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner) + "time:" + (System.currentTimeMillis() / 1000));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner));
                    bannerView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Runs the same sequence, but builds units from the podcast suffixes.
     */
    @Override
    public void loadAdBannerPodcast(final ViewGroup group) {
        if (bannerView == null) {
            if (stateChangeListener != null) {
                stateChangeListener.adLoadingFailed(new Exception("Banner factory is null or busy"));
            }
        } else {
            group.removeAllViews();
            final LinearLayout layout = (LinearLayout) LayoutInflater.
                    from(activity)
                    .inflate(fr.synonia.nrj.R.layout.inc_banner_smart, null);
            if (layout != null) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("LoadBanner", "add loaded" + (System.currentTimeMillis() / 1000));
                        attachBanner(layout);
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingCompleted(null);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        if (stateChangeListener != null) {
                            stateChangeListener.adLoadingFailed(new Exception(errorCode.getMessage()));
                        }
                    }
                });
                group.addView(layout);
                if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                    bannerView.setAdSizes(AdSize.FULL_BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner_podcast_tab));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner_podcast_tab));
                    // Reads the unit back after setting it, so the log shows the path the view
                    // will request.
                    Log.e("LoadBanner", "get Placement ID to " + bannerView.getAdUnitId());
                    bannerView.loadAd(adRequest);
                } else {
                    bannerView.setAdSizes(AdSize.BANNER);
                    Log.e("LoadBanner", "set Placement ID to /" + adUnitId + activity.getString(R.string.admanager_app_banner_podcast) + "time:" + (System.currentTimeMillis() / 1000));
                    bannerView.setAdUnitId("/" + adUnitId + activity.getString(R.string.admanager_app_banner_podcast));
                    Log.e("LoadBanner", "get Placement ID to " + bannerView.getAdUnitId());
                    bannerView.loadAd(adRequest);
                }
            }
        }

    }

    /**
     * Releases only the banner view; the interstitial and the activity field are left as they are.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * An Android view can have only one parent, and addView throws if it already has one. So the
     * view is first removed from whatever container an earlier placement gave it.
     */
    private void attachBanner(LinearLayout layout) {
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        layout.addView(bannerView);
    }


    /**
     * Overrides the base default of 0; the base contract gives this time in seconds.
     */
    @Override
    public int getBannerVisibleTime() {
        return 20;
    }


    /**
     * Overrides the base default of 0: 60 seconds hidden, against 20 seconds visible above.
     */
    @Override
    public int getBannerInvisibleTime() {
        return 60;
    }
}
