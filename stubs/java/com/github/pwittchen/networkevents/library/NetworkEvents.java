// Stand-in for com.github.pwittchen:networkevents: posts ConnectivityChanged on each connectivity broadcast.
package com.github.pwittchen.networkevents.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;

public class NetworkEvents {
    private final Context context;
    private final BusWrapper bus;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postStatus();
        }
    };

    public NetworkEvents(Context context, BusWrapper bus) {
        this.context = context;
        this.bus = bus;
    }

    /** Posts the current status at once, as the platform's sticky broadcast does, then each change. */
    public void register() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        postStatus();
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private void postStatus() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ConnectivityStatus status = ConnectivityStatus.UNKNOWN;
        // A connected network counts as online here with no further test; the library, with its
        // internet check enabled, also tests internet access to report Wi-Fi with or without
        // internet, which this stub never does.
        if (network == null || !network.isConnected()) status = ConnectivityStatus.OFFLINE;
        else if (network.getType() == ConnectivityManager.TYPE_WIFI) status = ConnectivityStatus.WIFI_CONNECTED;
        else if (network.getType() == ConnectivityManager.TYPE_MOBILE) status = ConnectivityStatus.MOBILE_CONNECTED;
        bus.post(new ConnectivityChanged(status));
    }
}
