package io.didomi.sdk.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the consent SDK's connectivity: whether the device is online now, and listeners
 * told when it comes back online (downloads and API events waiting for the network).
 */
public class ConnectivityHelper extends BroadcastReceiver {
    private final ConnectivityManager connectivityManager;
    private final Set<ConnectivityListener> listeners = new CopyOnWriteArraySet<>();

    @SuppressWarnings("deprecation")
    public ConnectivityHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isConnected()) {
            for (ConnectivityListener listener : listeners) {
                listener.onBackOnline();
            }
        }
    }
}
