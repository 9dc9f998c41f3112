/*
 * A server switch for the app; enabled starts true, so a missing field leaves the app on, and
 * status is returned unchanged.
 */
package flipboard.model;

/**
 * Whether the server lets the app run; status "disabled" switches it off.
 */
public class AppState {
    public boolean enabled = true;
    public String status;

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatus() {
        return status;
    }
}
