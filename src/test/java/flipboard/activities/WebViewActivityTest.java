/*
 * Tests the in-app browser: the URL bar loads an address or a web search and closes the keyboard,
 * and progress feeds the bar. A finished page updates the URL bar, and posting flips the page with
 * a comment into a section. The file also holds static helpers that other activity tests import.
 * text reads a TextView, and open runs full setup on any activity, with or without an intent, then
 * settles.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import app.resid.drawable.*;
import flipboard.gui.TriangleView;

public class WebViewActivityTest extends flipboard.AppTest {
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /**
     * The field must have focus before Enter. The result is the last URL the WebView shadow
     * loaded, or null if nothing was loaded.
     */
    static String enter(WebViewActivity a, String text) {
        a.urlField.setText(text);
        shadowOf(a).setCurrentFocus(a.urlField);
        a.urlField.dispatchKeyEvent(new KeyEvent(0, KeyEvent.KEYCODE_ENTER));
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    @Test
    public void enterLoadsUrlOrSearch() {
        var a = open(WebViewActivity.class, null);
        assertNull(enter(a, ""));
        assertEquals("http://example.com", enter(a, "example.com"));
        var imm = a.getSystemService(InputMethodManager.class);
        imm.showSoftInput(a.urlField, 0);
        assertTrue(enter(a, "cats and dogs").matches("https://www.google.com/search\\?q=cats(\\+|%20)and(\\+|%20)dogs"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(a.findViewById(ResourceIds.post_button).isEnabled() && a.bottomBar.isShown() && a.progressBar.isShown());
        var web = shadowOf(a.webView);
        web.getWebChromeClient().onProgressChanged(a.webView, 42);
        // Progress 42 shows as 4200, one hundred times the page percent.
        assertEquals(4200, a.progressBar.getProgress());
        a.webView.loadUrl("https://example.org/");
        // The URL bar copies the WebView's own URL, not the empty string passed to onPageFinished.
        web.getWebViewClient().onPageFinished(a.webView, "");
        assertEquals("https://example.org/", a.urlField.getText().toString());
    }

    @Test
    public void postFlipsUrlWithComment() {
        var a = open(WebViewActivity.class, new Intent().putExtra("remoteId", "magazine/weekend"));
        enter(a, "example.com");
        ((EditText) a.findViewById(ResourceIds.message_field)).setText("Nice");
        a.findViewById(ResourceIds.post_button).performClick();
        settle();
        var item = server.section("magazine/weekend").getAsJsonArray("items").get(0).toString();
        assertTrue(item.contains("\"sourceURL\":\"http://example.com\",\"text\":\"Nice\""));
    }

    @Test
    public void avatarAndTriangle() {
        var a = Robolectric.buildActivity(WebViewActivity.class).create().get();
        ImageView avatar = a.findViewById(ResourceIds.avatar_image);
        assertEquals(IconIds.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        settle();
        // After settle, the placeholder is replaced by a drawable not built from a resource, which
        // the shadow reports as -1.
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(a.getColor(app.resid.ResourceColors.triangle_color), ((TriangleView) a.findViewById(ResourceIds.triangle)).getColor());
    }
}
