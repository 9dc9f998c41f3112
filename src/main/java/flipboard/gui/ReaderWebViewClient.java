/*
 * Intercepts every navigation in the reader's web view, from both the request-based and the older
 * string callback, and hands it to another app with a view intent instead of loading it in place.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.model.ReaderDocument;

/**
 * Keeps the reader page in place: a tapped link opens outside the reader, resolved against the
 * document's URL.
 */
public class ReaderWebViewClient extends WebViewClient {
    private final Context context;
    private ReaderDocument readerDocument;

    public ReaderWebViewClient(Context context) {
        this.context = context;
    }

    public void setReaderDocument(ReaderDocument readerDocument) {
        this.readerDocument = readerDocument;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(Uri.parse(url));
    }

    private boolean openLink(Uri uri) {
        // A relative link such as ../b is resolved against the document's URL by java.net.URI
        // rules; with no document or no document URL the link is sent unchanged.
        if (!uri.isAbsolute() && readerDocument != null && readerDocument.url != null) {
            uri = Uri.parse(java.net.URI.create(readerDocument.url).resolve(uri.toString()).toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Returning true tells the web view not to load the URL itself.
        return true;
    }
}
