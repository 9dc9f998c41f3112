/*
 * A NetworkEvent fixed to connected true, so subscribers can also match on its type.
 */
package flipboard.io;

/**
 * The network is back after it was lost.
 */
public class NetworkConnectedEvent extends NetworkEvent {
    public NetworkConnectedEvent() {
        super(true);
    }
}
