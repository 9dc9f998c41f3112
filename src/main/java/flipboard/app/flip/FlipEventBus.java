/*
 * One process-wide stream to which every FlipViewController posts its flip events, so subscribers
 * tell controllers apart by source. As a PublishSubject it replays nothing: a subscriber sees only
 * events posted after it subscribed.
 */
package flipboard.app.flip;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The flip events of every FlipViewController, as one hot stream.
 */
public class FlipEventBus {
    /**
     * toSerialized delivers onNext calls from several threads one at a time.
     */
    private static final Subject<FlipEvent> events = PublishSubject.<FlipEvent>create().toSerialized();

    public enum FlipState { FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE }

    public static class FlipEvent {
        public final FlipViewController source;
        public final FlipState state;
        public final FlipChild child;

        public FlipEvent(FlipViewController source, FlipState state, FlipChild child) {
            this.source = source;
            this.state = state;
            this.child = child;
        }
    }

    public static Observable<FlipEvent> getEvents() {
        return events;
    }

    static void post(FlipEvent event) {
        events.onNext(event);
    }
}
