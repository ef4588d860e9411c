package eu.nortetor.eventbus;

/**
 * Posted on the default EventBus by NetworkStateReceiver whenever the connectivity changes.
 */
public class EventNetworkStateChanged {
    public final boolean connected;

    public EventNetworkStateChanged(boolean connected) {
        this.connected = connected;
    }
}
