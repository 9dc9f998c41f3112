/*
 * Builds a transformer that completes a stream when its LifecycleOwner is destroyed.
 */
package core.toolbox.rx;

import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.subjects.CompletableSubject;

/**
 * Ties a stream to a screen's life.
 */
public class Lifecycle {
    /** Ends the stream (it completes) when the owner is destroyed; call it on the main thread. */
    public static <T> ObservableTransformer<T, T> bind(LifecycleOwner owner) {
        final CompletableSubject destroyed = CompletableSubject.create();
        androidx.lifecycle.Lifecycle lifecycle = owner.getLifecycle();
        // An owner that is already destroyed gets the signal at once, since an observer added now
        // would never receive ON_DESTROY.
        if (lifecycle.getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            destroyed.onComplete();
        } else {
            lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
                    destroyed.onComplete();
                }
            });
        }
        // takeUntil ends the stream with onComplete, not an error, and cancels the upstream
        // subscription.
        return upstream -> upstream.takeUntil(destroyed.toObservable());
    }
}
