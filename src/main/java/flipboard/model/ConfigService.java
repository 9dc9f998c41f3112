/*
 * Plain configuration of one content service. singularShareItemString returns the server's label
 * when it is set. Otherwise it returns the app's share string, read through FlipboardManager's app
 * context at each call.
 */
package flipboard.model;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * A content service as the server configures it: its name, its subscribe page and its metering.
 */
public class ConfigService {
    public String id;
    public String displayName;
    public String subscribeWebLink;
    public boolean metered;
    /** How many of its items a user may open before the paywall. */
    public int meterLimit;
    /** The label of the share action, such as "Share"; null means the default. */
    public String shareItemString;

    public String singularShareItemString() {
        return shareItemString != null ? shareItemString
                : FlipboardManager.getInstance().getAppContext().getString(R.string.share);
    }
}
