// Stand-in for com.github.pwittchen:networkevents: the connectivity states posted.
package com.github.pwittchen.networkevents.library;

public enum ConnectivityStatus {
    UNKNOWN, WIFI_CONNECTED, MOBILE_CONNECTED, OFFLINE
}
