package app.util.impression;

/**
 * A view that reports an ad impression while it is shown.
 */
public interface ImpressionTrackable {
    /** Called when the view becomes active (shown) or inactive; returns whether it is active. */
    boolean trackAdImpression(boolean active);
}
