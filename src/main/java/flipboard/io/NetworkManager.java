/*
 * Reads the current state once from the active network, then follows the system's default-network
 * callbacks. Each callback posts to the main thread, where setConnected compares against the last
 * known state and emits only on a change. After the constructor, the flag therefore changes only
 * on the main thread. Subscribers get only events posted after they subscribe, through a read-only
 * view of the subject.
 */
package flipboard.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import flipboard.service.FlipboardManager;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Watches the default network and tells, on the main thread, when it is lost (NetworkEvent) and when
 * it is back (NetworkConnectedEvent).
 */
public class NetworkManager {
    private final PublishSubject<NetworkEvent> events = PublishSubject.create();
    private boolean connected;

    public NetworkManager(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting state is only a null check on the active network and emits nothing.
        connected = cm.getActiveNetwork() != null;
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                FlipboardManager.getInstance().postOnMainThread(() -> setConnected(true));
            }

            @Override
            public void onLost(Network network) {
                FlipboardManager.getInstance().postOnMainThread(() -> setConnected(false));
            }
        });
    }

    public Observable<NetworkEvent> events() {
        return events.hide();
    }

    private void setConnected(boolean connected) {
        // Repeats are dropped: two onAvailable calls in a row emit at most one event.
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        // A change to true emits the connected subtype; a change to false emits a plain event with
        // false.
        events.onNext(connected ? new NetworkConnectedEvent() : new NetworkEvent(false));
    }
}
