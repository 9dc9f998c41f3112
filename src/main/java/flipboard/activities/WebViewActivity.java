/*
 * Lets the user type a web address or search terms, browse the result, and post the page's current
 * URL with a message to a magazine chosen by the "remoteId" extra. onCreate binds the views, looks
 * up the magazine and the user's avatar, and configures the web view; ENTER in the address field
 * calls loadUrlOrSearch, which normalizes the input, starts the load, shows progress, fades in the
 * bottom bar and enables posting. The page-finished callback hides progress and writes the final
 * URL back into the field, and the post button sends webView.getUrl(), not the typed text.
 */
package flipboard.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.resid.drawable.IconIds;
import app.resid.ResourceColors;
import app.resid.drawable.ResourceIds;
import app.resid.drawable.ResourceLayouts;
import app.ui.DisplayUtils;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLWebView;
import flipboard.gui.ProgressWebChromeClient;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Magazine;
import flipboard.model.Account;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipWebViewClient;
import flipboard.util.FlipboardNavigator;
import flipboard.util.ImageLoader;

import java.util.regex.Matcher;

import okhttp3.HttpUrl;

public class WebViewActivity extends FlipboardActivity {
    FLEditText urlField;
    FLWebView webView;
    ProgressBar progressBar;
    LinearLayout bottomBar;

    private FLTextView postButton;
    private FLEditText messageField;
    private Magazine magazine;

    /**
     * Called from loadUrlOrSearch on each load request, so posting becomes possible once a page
     * has been requested.
     */
    private void enablePostButton() {
        postButton.setEnabled(true);
        postButton.setBackgroundResource(IconIds.post_button_enabled_background);
        postButton.setTextColor(ContextCompat.getColor(this, ResourceColors.post_button_text));
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // Pinch zoom works but the on-screen zoom buttons are hidden; overview mode with a wide
        // viewport fits the page width to the screen.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebChromeClient(new ProgressWebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The reported progress is scaled by 100, so 42 becomes 4200.
                progressBar.setProgress(progress * 100);
            }
        });

        webView.setWebViewClient(new FlipWebViewClient(this, null, null) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    animateBottomBarIn();
                }
                // Uses the view's final URL, so after a redirect the field shows where the page
                // ended up, replacing what the user typed.
                urlField.setText(webView.getUrl());
            }
        });
    }

    void loadUrlOrSearch(String loadThis) {
        Matcher m = Patterns.WEB_URL.matcher(loadThis);
        // The whole input must be the URL match: "example.com/page" passes, while "see
        // example.com" finds a match that is not the whole string and goes to search.
        if (m.find() && m.group().equals(loadThis)) {
            // if it's a url format it properly
            if (!loadThis.contains("://")) {
                loadThis = "http://" + loadThis;
            }
        } else {
            // treat as search
            HttpUrl.Builder builder = new HttpUrl.Builder();
            // Builds a search URL with the input as the q parameter, which HttpUrl
            // percent-encodes, so "cats and dogs" is sent as a single query value.
            builder.scheme("https");
            builder.host("www.google.com");
            builder.addPathSegment("search");
            builder.addQueryParameter("q", loadThis);
            loadThis = builder.build().toString();
        }

        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(loadThis);
        progressBar.setVisibility(View.VISIBLE);
        // Shows the normalized URL or search URL instead of the raw input.
        urlField.setText(loadThis);
        // As on page finish, a bar already shown is not faded in again.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            animateBottomBarIn();
        }
        enablePostButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_web_view);
        urlField = findViewById(ResourceIds.url_field);
        FLToolbar toolbar = findViewById(ResourceIds.toolbar);
        webView = findViewById(ResourceIds.web_view);

        progressBar = findViewById(ResourceIds.progress_bar);
        postButton = findViewById(ResourceIds.post_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToMagazine();
            }
        });

        bottomBar = findViewById(ResourceIds.bottom_bar);
        messageField = findViewById(ResourceIds.message_field);

        ImageView avatarImage = findViewById(ResourceIds.avatar_image);
        TriangleView triangle = findViewById(ResourceIds.triangle);

        attachToolbar(toolbar);
        // The magazine is resolved once here and used later by shareToMagazine.
        String magazineId = getIntent().getStringExtra("remoteId");
        magazine = FlipboardManager.getInstance().getUser().findMagazineByRemoteId(magazineId);

        configureWebView();
        triangle.setColor(ContextCompat.getColor(this, ResourceColors.triangle_color));

        // The avatar is loaded only when the user has a "flipboard" account; otherwise the image
        // view keeps its layout content.
        Account fbAccount = FlipboardManager.getInstance().getUser().findAccountByService("flipboard");
        if (fbAccount != null) {
            ImageLoader.with(this).circleCrop().load(fbAccount.getProfileImageUrl())
                    .placeholder(IconIds.avatar_placeholder)
                    .into(avatarImage);
        }

        urlField.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ENTER loads on its key-down only, and both its key-down and key-up are consumed,
                // even when the field is empty.
                if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    String url = urlField.getText().toString();
                    if (url.length() != 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        loadUrlOrSearch(url);
                        DisplayUtils.hideKeyboard(WebViewActivity.this);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public String getPageName() {
        return "flip_compose_web_view";
    }

    public void shareToMagazine() {
        String comment = messageField.getText().toString();
        // Shares the URL the web view currently holds, so navigation after the last typed load is
        // included.
        FlipboardNavigator.flipToMagazine(this, magazine, webView.getUrl(), comment);
    }

    void animateBottomBarIn() {
        // Alpha is set to 0 before the bar becomes visible so it does not appear fully opaque for
        // a frame before the fade.
        bottomBar.setAlpha(0);
        bottomBar.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(bottomBar);
        animator.alpha(1f);
        animator.setStartDelay(100);
        // Fades to full opacity over 300 ms after a 100 ms delay, slowing toward the end.
        animator.setDuration(300L);
        animator.setInterpolator(new DecelerateInterpolator());
        // Draws the bar on a hardware layer for the length of the animation.
        animator.withLayer();
        animator.start();
    }
}
