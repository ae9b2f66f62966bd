package com.sollevel.sdk;

// Stand-in for the navigation-app SDK's connection callback (com.sollevel.sdk.WazeSdkCallback).
public interface WazeSdkCallback {
    void onConnected();

    void onDisconnected(int reason);
}
