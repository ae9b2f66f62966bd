/*
 * The started count rises on each start and falls on each stop, and SdkCore.checkAppForeground
 * reads it.
 */
package com.obleno.obfuscated.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Stand-in for the audio-ads SDK's lifecycle tracker (com.obleno.obfuscated.core.LifecycleTracker): counts the started activities.
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static LifecycleTracker instance;
    int started;

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) { started++; }
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) { started--; }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
