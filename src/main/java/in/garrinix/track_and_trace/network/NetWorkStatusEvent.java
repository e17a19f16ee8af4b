/*
 * Carries one connectivity flag through EventBus; NoNetWorkActivity closes itself only when it is
 * true.
 */
package in.garrinix.track_and_trace.network;

/**
 * Posted on the default EventBus when the network comes back.
 */
public class NetWorkStatusEvent {

    public final boolean isConnected;

    public NetWorkStatusEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
