/*
 * Each call chain builds a one-shot request: with() returns a fresh loader, the option methods set
 * its fields, and into() shows the placeholder and enqueues an HTTP call on the shared client. The
 * response is decoded to a Bitmap on OkHttp's callback thread and handed to the main thread
 * through a Handler. The static pending map is read and written only on the main thread. It ties
 * each view to its newest call, so a late response never overwrites a newer image in a reused
 * view.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import flipboard.model.Image;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads an image off the main thread into an ImageView:
 * {@code ImageLoader.with(context).circleCrop().placeholder(id).load(image).into(view)}.
 * The placeholder shows while the image loads and stays when there is none or it fails.
 */
public class ImageLoader {
    private static final DebugLog log = DebugLog.create("images");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The request each view waits for; a newer request for a view replaces the older one. */
    private static final Map<ImageView, Call> pending = new WeakHashMap<>();

    private boolean circleCrop;
    private int placeholder;
    private String url;

    /** The context is the caller's; the loader needs none of its own. */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    /** Shows the image cut to a circle. */
    public ImageLoader circleCrop() {
        circleCrop = true;
        return this;
    }

    /** Shows the image as it is. */
    public ImageLoader noTransform() {
        circleCrop = false;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /** Loads the image's best URL; a null image loads nothing. */
    public ImageLoader load(Image image) {
        url = image != null ? image.getBestUrl() : null;
        return this;
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /** Call on the main thread. */
    public void into(final ImageView view) {
        // Cancelling the older call stops a reused view from still downloading its old image. A
        // callback that arrives anyway is turned away by the identity check in the posted
        // runnable.
        Call previous = pending.remove(view);
        if (previous != null) {
            previous.cancel();
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        } else {
            view.setImageDrawable(null);
        }
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL. So
        // a null, empty or relative URL leaves only the placeholder, or an empty view, and starts
        // no call.
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            return;
        }
        // Read into a local so that later builder calls on this loader cannot change a request
        // already in flight.
        final boolean circle = circleCrop;
        final Call call = ImageDownloader.client.newCall(new Request.Builder().url(httpUrl).build());
        pending.put(view, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                log.warning("%s not loaded: %s", call.request().url(), e);
            }

            @Override
            public void onResponse(@NonNull final Call call, @NonNull Response response) {
                Bitmap bitmap = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        // decodeStream returns null for bytes it cannot decode, which takes the
                        // same "not loaded" path as an error status.
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                }
                if (bitmap == null) {
                    log.warning("%s not loaded: %s", call.request().url(), response.code());
                    return;
                }
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The identity check drops this bitmap if into() has since run again for
                        // the view, because the map then holds a newer call.
                        if (pending.get(view) != call) {
                            return;
                        }
                        pending.remove(view);
                        if (circle) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), loaded);
                            drawable.setCircular(true);
                            view.setImageDrawable(drawable);
                        } else {
                            view.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
