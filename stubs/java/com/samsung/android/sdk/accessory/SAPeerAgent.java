// Stand-in for the Samsung Accessory SDK: a paired watch, driven by a test or host.
package com.samsung.android.sdk.accessory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's side of the watch: connect(agent) asks a running SAAgent for a connection, send
 * gives the agent's socket bytes as from the watch, receive takes what the agent sent to the
 * watch, disconnect ends the connection.
 */
public class SAPeerAgent {
    final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    SASocket socket;

    public void connect(SAAgent agent) {
        agent.onServiceConnectionRequested(this);
    }

    public void send(int channelId, byte[] data) {
        socket.onReceive(channelId, data);
    }

    /** The next message the agent sent, or null if none came within the time. */
    public byte[] receive(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void disconnect() {
        SASocket lost = socket;
        socket = null;
        lost.peer = null;
        lost.onServiceConnectionLost(SASocket.CONNECTION_LOST_PEER_DISCONNECTED);
    }
}
