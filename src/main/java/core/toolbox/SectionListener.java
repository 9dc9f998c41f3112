/*
 * A single-method callback typed by the source, message and result it receives.
 */
package core.toolbox;

/**
 * Receives a section's update messages.
 */
public interface SectionListener<S, M, R> {
    void onEvent(S source, M message, R result);
}
