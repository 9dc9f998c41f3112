/*
 * Holds the exit animation id as a static field, copied in when the class first loads.
 */
package app.resid;

/**
 * Animation ids, set in the static block from the generated R class.
 */
public final class ResourceAnimations {
    public static final int activity_exit;

    static {
        activity_exit = flipboard.app.R.anim.activity_exit;
    }
}
