/*
 * Fetches a URL once on the IO scheduler and turns both outcomes into a Result, so a subscriber
 * always gets exactly one item and never an error signal. The shared client declared here is also
 * the one ImageLoader enqueues its calls on, so both classes share its connection pool and
 * settings.
 */
package flipboard.util;

import android.util.Pair;

import core.toolbox.rx.Result;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL (an image, a page) off the main thread.
 */
public class ImageDownloader {
    /** The one client of the app's downloads (ImageLoader uses it too). */
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Emits one Result: the bytes and the content type, or no value when the download failed.
     */
    public static Observable<Result<Pair<byte[], String>>> download(final String url) {
        // fromCallable waits until something subscribes before running the request, and
        // subscribeOn moves the blocking execute() onto an IO thread.
        return Observable.fromCallable(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // A non-2xx status or a missing body becomes a failure that carries the code,
                    // for example "…/a.png answered 404".
                    return Result.<Pair<byte[], String>>failure(new IllegalStateException(url + " answered " + response.code()));
                }
                return Result.of(new Pair<>(body.bytes(), response.header("Content-Type")));
            } catch (Exception e) {
                return Result.<Pair<byte[], String>>failure(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
