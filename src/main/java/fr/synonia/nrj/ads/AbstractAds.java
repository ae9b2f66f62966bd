package fr.synonia.nrj.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 
 * Base class used as parent for each SDK
 * 
 */
public abstract class AbstractAds {

    /**
     * State listener. <br>
     * Override methods to get response
     */
    public static interface AdResponseHandler {

        /**
         * Fired when ads finish the loading successfully.
         * 
         * @param bundle
         *            Optional bundle.
         */
        public void adLoadingCompleted(Object bundle);

        /**
         * Fired when ads finish the loading with error.
         * 
         * @param exception
         *            error
         */
        public void adLoadingFailed(Exception exception);

        /**
         * Fired when a shown ad is dismissed. Admanager calls it only when the interstitial is
         * closed, never for banners.
         */
        public void adFinishedPlaying();

    }

    /**
     * May stay null. Implementations check for null before every callback, so events are dropped
     * silently when no listener is set.
     */
    protected AdResponseHandler stateChangeListener;

    /**
     * Retrieve SDK init and Ads loading event
     * 
     * @return stateChangeListener who will receive responses
     */
    public AdResponseHandler getStateChangeListener() {
        return stateChangeListener;
    }

    /**
     * Set SDK init and Ads loading event
     * 
     * @param stateChangeListener
     */
    public void setStateChangeListener(final AdResponseHandler stateChangeListener) {
        // Callbacks read this field when they fire, so a new listener also receives events from
        // loads started before it was set.
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Initiate each SDK and the listeners
     * 
     * @param activity
     */
    public abstract void create(Activity activity);

    /**
     * Load interstitial at in splash screen
     */
    public abstract void loadAdInterstitialSplash();

    /**
     * Load interstitial in on demand screen
     */
    public abstract void loadAdInterstitialWall();

    /**
     * 
     * Display a banner into group
     * @param group will contains banner content
     */
    public abstract void loadAdBannerFrequencies(final ViewGroup group);

    /**
     * Display a banner into group
     * @param group will contains banner content
     */
    public abstract void loadAdBannerHome(final ViewGroup group);

    /**
     * Display a banner into group
     * @param group will contains banner content
     */
    public abstract void loadAdBannerMixtapes(final ViewGroup group);

    /**
     * Display a banner into group
     * @param group will contains banner content
     */
    public abstract void loadAdBannerPodcast(final ViewGroup group);

    /**
     * Release SDK memory
     */
    public abstract void destroy();

    /**
     * Get Banner Visible time
     * @return time in second
     */
    public int getBannerVisibleTime() {
        // Zero means no timing is given. Admanager overrides both values with 20 and 60 seconds.
        return 0;
    }

    /**
     * Get Banner Invisible time
     * @return time in second
     */
    public int getBannerInvisibleTime() {
        return 0;
    }

}
