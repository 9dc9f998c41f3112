/*
 * Gives every test class a FlapServer that is started once before the class's tests and stopped
 * after them, plus a helper that drains work posted to the main looper. startServer publishes the
 * server's url through the flap.url system property before any test builds an activity.
 */
package flipboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.server.FlapServer;

/**
 * Base of the app's tests: the server stand-in runs on a free port before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static FlapServer server;

    @BeforeClass
    public static void startServer() {
        server = FlapServer.start(0, null);
        System.setProperty("flap.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs what was posted to the main thread until background work has settled. */
    protected static void settle() {
        // Thirty rounds of idling and 50 ms sleeps give background threads about 1.5 seconds to
        // post their results; an interrupt ends the wait early without failing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        // This last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
