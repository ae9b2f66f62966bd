// Stand-in for the Samsung Accessory SDK: the service a watch (SAPeerAgent) connects to.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public abstract class SAAgent extends Service {
    public static final int CONNECTION_SUCCESS = 0, CONNECTION_ALREADY_EXIST = 1;

    private final String name;
    private final Class<? extends SASocket> socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.name = name;
        this.socketClass = socketClass;
    }

    /** Makes a socket of the agent's class (an inner class gets the agent) and joins it to the peer. */
    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        // A peer that already holds a socket gets CONNECTION_ALREADY_EXIST, and no new socket is
        // made.
        if (peerAgent.socket != null) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
            return;
        }
        SASocket socket;
        try {
            boolean inner = socketClass.getEnclosingClass() != null && !Modifier.isStatic(socketClass.getModifiers());
            Constructor<? extends SASocket> constructor = inner ? socketClass.getDeclaredConstructor(socketClass.getEnclosingClass()) : socketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            socket = inner ? constructor.newInstance(this) : constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name + ": can't make " + socketClass.getName(), e);
        }
        socket.peer = peerAgent;
        peerAgent.socket = socket;
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        Log.e(name, errorMessage + " (" + errorCode + ")");
    }
}
