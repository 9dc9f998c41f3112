/*
 * An immutable connection state: false means the network was lost.
 */
package flipboard.io;

/**
 * The network came or went.
 */
public class NetworkEvent {
    public final boolean connected;

    public NetworkEvent(boolean connected) {
        this.connected = connected;
    }
}
