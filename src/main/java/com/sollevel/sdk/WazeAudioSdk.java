package com.sollevel.sdk;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Entry point of the audio SDK. Only the most recent instance is tracked, and only weakly.
 */
public class WazeAudioSdk extends WazeSdk {
    /**
     * Intent action to start Waze for audio sdk
     */
    @SuppressWarnings("WeakerAccess")
    public static final String ACTION_INIT = "com.sollevel.sdk.audio.ACTION_INIT";
    /**
     * Minimum installed version code. A code of 0 means not installed and is checked separately
     * first.
     */
    private static final int MIN_WAZE_VERSION_CODE = 1021549;

    /**
     * The static field does not keep the instance alive. The caller must hold the returned object,
     * and once it is collected a later init cannot disconnect it.
     */
    private static WeakReference<WazeAudioSdk> instanceRef;

    private WazeAudioSdk(Context context, WazeAudioSdkSettings settings, final WazeSdkCallback callback) {
        super(context, settings, callback);
    }

    /**
     * Throws IllegalStateException if the app is missing or older than the minimum. Otherwise a
     * previously connected instance is disconnected before the new one is created.
     */
    public static WazeAudioSdk init(Context context, WazeAudioSdkSettings settings, final WazeSdkCallback callback) throws IllegalStateException {
        int wazeVersionCode = WazeSdkUtils.getWazeVersionCode(context);
        // Checked first so a missing app gets its own message instead of the version message.
        if (wazeVersionCode == 0)
            throw new IllegalStateException("Waze not installed.");
        if (wazeVersionCode < MIN_WAZE_VERSION_CODE)
            throw new IllegalStateException(String.format("Waze version %s does not support Audio SDK version %s.", WazeSdkUtils.getWazeBuildnumber(context), "1.0.0.8"));
        WazeAudioSdk previous = instanceRef != null ? instanceRef.get() : null;
        if (previous != null && previous.isConnected())
            previous.disconnect();
        Log.d("WazeSdk", "Waze Audio SDK 1.0.0.8 started...");
        WazeAudioSdk instance = new WazeAudioSdk(context, settings, callback);
        instanceRef = new WeakReference<>(instance);
        return instance;
    }

    /**
     * Also returns false when the app is not installed, since 0 is below the minimum.
     */
    public static boolean isWazeVersionSupported(Context context) {
        return (WazeSdkUtils.getWazeVersionCode(context) >= MIN_WAZE_VERSION_CODE);
    }

    /**
     * Set the callbacks of the calling application.
     *
     * @param listener callbacks listener of the calling app.
     */
    public void setNavigationListener(final NavigationListener listener) {
        super.setNavigationCallbacks(listener);
    }

    public interface NavigationListener extends NavigationCallbacks {
        /**
         * This callback is triggered when the navigation status changes.
         *
         * @param navigating true when navigating, false otherwise.
         */
        @Override
        void onNavigationStatusChanged(boolean navigating);

        /**
         * This callback is triggered whenever the distance to the instruction is updated.
         *
         * @param distance distance to the instruction
         * @param unit     distance unit
         */
        @Override
        void onInstructionDistanceUpdated(String distance, int unit);

        /**
         * This callback is triggered whenever the navigation instruction changes.
         *
         * @param instruction navigation instruction
         */
        @Override
        void onInstructionUpdated(WazeSdkConstants.WazeInstructions instruction);

        /**
         * This callback is triggered whenever the street name changes.
         *
         * @param streetName new street name
         */
        @Override
        void onStreetNameChanged(String streetName);

        /**
         * This callback is triggered whenever a roundabout exit number is updated.
         *
         * @param newExitNumber new exit number
         */
        @Override
        void onRoundaboutExitUpdated(int newExitNumber);

        /**
         * This callback is triggered whenever the traffic side is updated.
         *
         * @param rightSide traffic side flag
         */
        @Override
        void onTrafficSideUpdated(boolean rightSide);
    }
}
