/*
 * Initialises FlipboardManager with the application when the process starts, before any activity's
 * onCreate runs.
 */
package flipboard.app;

import android.app.Application;

import flipboard.service.FlipboardManager;

/**
 * The app: sets up the manager when it starts.
 */
public class FlipboardApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FlipboardManager.init(this);
    }
}
