/*
 * Asks the system connectivity service on each call and caches nothing, so the answer reflects the
 * network at that moment.
 */
package fr.synonia.nrj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.synonia.nrj.BaseApplication;

public class NetworkUtils {

    /**
     * Whether the device has a connected network now.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.Companion.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end up as false, never as an exception.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
