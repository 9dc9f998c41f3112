/*
 * Lets a component expose its fragment lifecycle events as an RxJava stream that others can
 * subscribe to.
 */
package flipboard.toolbox.lifecycle

import com.trello.rxlifecycle4.android.FragmentEvent
import io.reactivex.rxjava3.core.Observable

/** A screen part whose lifecycle events can be observed, in the order they happen. */
interface LifecycleEventProvider {
    fun lifecycle(): Observable<FragmentEvent>
}
