/*
 * Checks account sign-in, the hand-off into it, and sign-out under Robolectric. Each helper opens
 * its activity through WebViewActivityTest.open, acts on it, then calls ended to check that it
 * finished with the expected result code. login proves that LoginActivity forwards to
 * AccountLoginActivity and passes that activity's result back unchanged. signIn types a name and
 * clicks sign in, and logOut reads the confirm dialog and presses one button. Order matters in
 * logOut: the cancel run must leave the user signed in before the confirm run signs them out.
 */
package flipboard.activities;

import static android.app.Activity.*;
import static flipboard.activities.WebViewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.*;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class LoginActivityTest extends flipboard.AppTest {
    static void ended(Activity a, int result) {
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
    }

    static String login(boolean briefing, int result) {
        var a = open(LoginActivity.class, new Intent().putExtra("extra_initialized_from_briefing", briefing).putExtra("extra_nav_from", "feed"));
        var started = shadowOf(a).getNextStartedActivityForResult();
        // The class name and request code are joined into one string, so a single assertion
        // catches either a wrong target or a wrong request code.
        assertEquals(AccountLoginActivity.class.getName() + 9946, started.intent.getComponent().getClassName() + started.requestCode);
        shadowOf(a).receiveResult(started.intent, result, null);
        ended(a, result);
        // The forwarded origin is what the callers compare: with briefing true it becomes
        // "briefing" even though the intent said "feed", and with false it stays "feed".
        return started.intent.getStringExtra("extra_nav_from");
    }

    @Test
    public void login() {
        assertEquals("briefing", login(true, RESULT_OK));
        assertEquals("feed", login(false, RESULT_CANCELED));
    }

    static Activity signIn(String name) {
        var a = open(AccountLoginActivity.class, null);
        ((TextView) a.findViewById(R.id.account_name)).setText(name);
        a.findViewById(R.id.sign_in_button).performClick();
        settle();
        return a;
    }

    @Test
    public void accountLogin() {
        var a = signIn(" ");
        assertEquals(a.getString(R.string.account_name_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ended(a, RESULT_CANCELED);
        ended(signIn("Wren"), RESULT_OK);
        assertEquals("Wren Wren", FlipboardManager.getInstance().getUser().getUid() + " " + server.userState().get("uid").getAsString());
    }

    static void logOut(int button, int result) {
        var a = open(LogOutActivity.class, null);
        var v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Sign out|Log out of Pagestack?|Log out|Cancel", text(v, androidx.appcompat.R.id.alertTitle) + "|"
                + text(v, android.R.id.message) + "|" + text(v, android.R.id.button1) + "|" + text(v, android.R.id.button2));
        v.findViewById(button).performClick();
        settle();
        ended(a, result);
    }

    @Test
    public void logOut() {
        logOut(android.R.id.button2, RESULT_CANCELED);
        assertTrue(FlipboardManager.getInstance().getUser().isSignedIn());
        logOut(android.R.id.button1, RESULT_OK);
        // Sign-out must clear both the local user and the uid in the server's user state.
        assertFalse(FlipboardManager.getInstance().getUser().isSignedIn() || server.userState().has("uid"));
    }
}
