package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.resid.ResourceColors;
import app.resid.drawable.IconIds;
import app.resid.drawable.ResourceIds;
import flipboard.gui.TriangleView;

public class WebViewActivityTest extends flipboard.AppTest {
    private static ActivityController<WebViewActivity> build() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("remoteId", "magazine/weekend"));
    }

    private static ShadowWebView enter(WebViewActivity a, String text) {
        a.urlField.setText(text);
        shadowOf(a).setCurrentFocus(a.urlField);
        a.urlField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return shadowOf(a.webView);
    }

    @Test
    public void enterLoadsUrlOrSearch() {
        WebViewActivity a = build().setup().get();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertNull(enter(a, "").getLastLoadedUrl());
        assertEquals(View.GONE, a.bottomBar.getVisibility());
        assertEquals("http://example.com", enter(a, "example.com").getLastLoadedUrl());
        imm.showSoftInput(a.urlField, 0);
        ShadowWebView web = enter(a, "cats and dogs");
        assertTrue(web.getLastLoadedUrl().matches("https://www\\.google\\.com/search\\?q=cats(\\+|%20)and(\\+|%20)dogs"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(a.findViewById(ResourceIds.post_button).isEnabled());
        assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(a.webView, 42);
        assertEquals(4200, a.progressBar.getProgress());
        a.webView.loadUrl("https://example.org/landed");
        web.getWebViewClient().onPageFinished(a.webView, "https://example.org/landed");
        assertEquals("https://example.org/landed", a.urlField.getText().toString());
        assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
    }

    @Test
    public void postFlipsUrlWithCommentIntoMagazine() {
        WebViewActivity a = build().setup().get();
        enter(a, "example.com");
        ((android.widget.EditText) a.findViewById(ResourceIds.message_field)).setText("Worth a look");
        a.findViewById(ResourceIds.post_button).performClick();
        settle();
        JsonObject item = server.section("magazine/weekend").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("http://example.com", item.get("sourceURL").getAsString());
        assertEquals("Worth a look", item.get("text").getAsString());
    }

    @Test
    public void avatarLoadsAfterPlaceholderAndTriangleIsColored() {
        ActivityController<WebViewActivity> c = build().create();
        ImageView avatar = c.get().findViewById(ResourceIds.avatar_image);
        assertEquals(IconIds.avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        c.start().resume();
        settle();
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(c.get(), ResourceColors.triangle_color),
                ((TriangleView) c.get().findViewById(ResourceIds.triangle)).getColor());
    }
}
