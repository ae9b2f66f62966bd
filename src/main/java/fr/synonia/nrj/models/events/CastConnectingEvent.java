package fr.synonia.nrj.models.events;

/** True only while a cast session is starting. */
public class CastConnectingEvent {
    private final boolean connecting;

    public CastConnectingEvent(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
