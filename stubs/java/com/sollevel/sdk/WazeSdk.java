package com.sollevel.sdk;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

// Stand-in for the navigation-app SDK's base class (com.sollevel.sdk.WazeSdk): the navigation app is a host that
// can't run here, so init connects to nothing. A host (or a test in this package) plays the navigation app:
// connectHost() connects it, navigation() gives the callbacks its navigation events go to, disconnect() ends it.
public class WazeSdk {

    public interface NavigationCallbacks {
        void onNavigationStatusChanged(boolean navigating);

        void onInstructionDistanceUpdated(String distance, int unit);

        void onInstructionUpdated(WazeSdkConstants.WazeInstructions instruction);

        void onStreetNameChanged(String streetName);

        void onRoundaboutExitUpdated(int newExitNumber);

        void onTrafficSideUpdated(boolean rightSide);
    }

    public interface SdkListener extends WazeSdkCallback, NavigationCallbacks {
    }

    static WeakReference<WazeSdk> instance;
    private static final Set<SdkListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    private final WazeSdkCallback callback;
    private NavigationCallbacks navigationCallbacks;
    private boolean connected;

    WazeSdk(Context context, WazeSdkSettingsBase settings, WazeSdkCallback callback) {
        this.callback = callback;
        instance = new WeakReference<>(this);
    }

    public static void addListener(SdkListener listener) {
        listeners.add(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    protected void setNavigationCallbacks(NavigationCallbacks callbacks) {
        navigationCallbacks = callbacks;
    }

    /**
     * Brings the navigation app to the front: no navigation app runs here.
     */
    public void openWaze() {
    }

    /**
     * Sends an action to the navigation app: none is connected here.
     */
    void sendRequest(WazeSdkUtils.ActionRequest request) {
    }

    void connectHost() {
        connected = true;
        callback.onConnected();
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onConnected();
        }
    }

    NavigationCallbacks navigation() {
        return navigationCallbacks;
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        callback.onDisconnected(0);
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onDisconnected(0);
        }
    }
}
