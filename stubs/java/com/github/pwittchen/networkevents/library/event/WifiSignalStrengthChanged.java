// Stand-in for com.github.pwittchen:networkevents: the Wi-Fi signal event the app subscribes to; this stand-in doesn't scan, so never posts it.
package com.github.pwittchen.networkevents.library.event;

public final class WifiSignalStrengthChanged {
}
