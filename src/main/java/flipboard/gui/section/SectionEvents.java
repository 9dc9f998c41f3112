/*
 * Holds one app-wide bus: screens post SectionTimeEvent values, and listeners subscribe through
 * events(). A PublishSubject delivers only events posted after the subscription, and hide() keeps
 * subscribers from posting through it.
 */
package flipboard.gui.section;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Section events for whoever listens: the time spent in a section.
 */
public class SectionEvents {
    public static final Bus bus = new Bus();

    public static class Bus {
        private final PublishSubject<SectionTimeEvent> subject = PublishSubject.create();

        public void post(SectionTimeEvent event) {
            subject.onNext(event);
        }

        public Observable<SectionTimeEvent> events() {
            return subject.hide();
        }
    }
}
