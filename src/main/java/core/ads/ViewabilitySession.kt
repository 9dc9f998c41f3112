/*
 * Tracks one video ad session as a small state machine, built only through create. Each accepted
 * transition, progress mark and first buffering is appended to events, tagged with whether the ad
 * view is at least half visible at that moment. pause and resume act only from the matching state.
 * Progress counts only while started or paused, and close is ignored once closed or released.
 */
package core.ads

import android.app.Activity
import android.graphics.Rect
import android.view.View
import flipboard.util.DebugLog

/**
 * A viewability measurement of a video ad for the vendors whose verification scripts the ad carries:
 * it keeps the session's state and records each event with whether the ad's view was in sight.
 */
class ViewabilitySession private constructor(
    private val parentView: View?,
    private val activity: Activity,
    val scripts: List<String>
) {
    enum class State { CREATED, STARTED, PAUSED, CLOSED, RELEASED }

    var state = State.CREATED
        private set
    var buffered = false
        set(value) {
            // Only a false-to-true change is recorded, so repeated true writes or a drop back to
            // false log nothing.
            if (value && !field) record("buffered")
            field = value
        }

    /** The events so far, such as "start viewable=true". */
    val events = mutableListOf<String>()

    fun start() {
        // start has no state check, so it moves any state, RELEASED included, to STARTED.
        state = State.STARTED
        record("start")
    }

    fun pause() {
        if (state == State.STARTED) {
            state = State.PAUSED
            record("pause")
        }
    }

    fun resume() {
        if (state == State.PAUSED) {
            state = State.STARTED
            record("resume")
        }
    }

    /** A progress mark, in percent, was reached. */
    fun onProgress(percent: Int) {
        if (state == State.STARTED || state == State.PAUSED) record("progress $percent")
    }

    /** The user closed the ad. */
    fun close() {
        if (state != State.CLOSED && state != State.RELEASED) {
            state = State.CLOSED
            record("close")
        }
    }

    fun release() {
        // Unlike close, release records no event.
        state = State.RELEASED
    }

    /** At least half of the ad's view is on screen while the screen is showing. */
    fun isViewable(): Boolean {
        val view = parentView ?: return false
        val visible = Rect()
        // Half the view's area must be visible: a 400x300 view needs 60,000 visible pixels, so a
        // 400x150 visible rect just passes.
        return !activity.isFinishing && view.isShown && view.getGlobalVisibleRect(visible) &&
            visible.width() * visible.height() * 2 >= view.width * view.height
    }

    private fun record(event: String) {
        // Visibility is sampled when the event is recorded, so each entry shows the state at that
        // moment.
        val entry = "$event viewable=${isViewable()}"
        events.add(entry)
        log.debug("%s for %s", entry, scripts)
    }

    companion object {
        private val log = DebugLog.create("viewability")

        fun create(parentView: View?, activity: Activity, scripts: List<String>): ViewabilitySession {
            return ViewabilitySession(parentView, activity, scripts)
        }
    }
}
