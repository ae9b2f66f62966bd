// Stand-in for the Samsung Accessory SDK: the connection between the agent and a watch (SAPeerAgent).
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;

    SAPeerAgent peer;

    protected SASocket(String name) {
    }

    public void send(int channelId, byte[] data) throws IOException {
        if (peer == null) throw new IOException("Not connected");
        peer.received.add(data);
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    protected abstract void onServiceConnectionLost(int reason);
}
