/*
 * Wraps the FlapApi proxy built with Retrofit, Gson and RxJava 3 adapters. Blocking getters go
 * through execute, which runs the call on the calling thread and throws IllegalStateException on
 * an I/O failure or a non-2xx status. markRead, markUnread and submitUsage start their own
 * requests and only log or report failures. The other Observable methods return requests that do
 * nothing until the caller subscribes.
 */
package flipboard.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.SectionPage;
import flipboard.model.UserState;
import flipboard.util.DebugLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's client of its server. Blocking calls are made off the main thread by their callers; the
 * Observables it returns already run on Schedulers.io().
 */
public class FlapClient {
    private static final DebugLog log = DebugLog.create("flap");

    /**
     * Used by markUnread; both methods are called on the main thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(String message);
    }

    private final FlapApi api;

    public FlapClient(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FlapApi.class);
    }

    public FlapApi getApi() {
        return api;
    }

    public UserState getUserState() {
        // May return null when a successful answer has no body.
        return execute(api.userState());
    }

    /** Signs in with the account name; emits the signed-in user's state. */
    public Observable<UserState> signIn(String accountName) {
        return api.signIn(accountName).subscribeOn(Schedulers.io());
    }

    public void logOut() {
        // The result is ignored; only a failure, thrown as an exception, reaches the caller.
        execute(api.logOut());
    }

    /** One page of the section's items; a null pageKey asks for the first page. */
    public SectionPage getSectionPage(String sectionId, String pageKey) {
        return execute(api.section(sectionId, pageKey));
    }

    public List<ConfigService> getConfigServices() {
        return execute(api.configServices());
    }

    public void markRead(String sectionId, FeedItem item, boolean read) {
        // A single-id list, so one endpoint serves both one item and many.
        List<String> ids = new ArrayList<>();
        ids.add(item.getId());
        // Nothing reaches the caller; failures are only logged.
        api.read(sectionId, ids, read).subscribeOn(Schedulers.io())
                .subscribe(result -> { }, e -> log.warning("marking " + item.getId() + " read failed: " + e));
    }

    /** Marks the items of the feed unread on the server; the callback is told on the main thread. */
    public void markUnread(User user, String feedId, List<FeedItem> items, ResultCallback<Map<String, Object>> callback) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item.getId());
        }
        // Ids are sent in the order of items.
        api.read(feedId, ids, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, e -> callback.onError(String.valueOf(e.getMessage())));
    }

    /** Waits for pageLoad to end, then emits one group item: the title and the items related to the item. */
    public Observable<FeedItem> fetchRelatedItems(FeedItem item, Observable<?> pageLoad) {
        // ignoreElements drops pageLoad's values and onErrorComplete turns its failure into
        // completion. The related request starts once pageLoad ends either way, and never starts
        // if pageLoad never ends.
        return pageLoad.ignoreElements().onErrorComplete()
                .andThen(api.related(item.getId()).subscribeOn(Schedulers.io()));
    }

    public Observable<FlapObjectResult> flipUrl(String magazineId, String url, String comment) {
        // A null itemId is left out of the form, so the server gets only the URL.
        return api.flip(magazineId, url, comment, null).subscribeOn(Schedulers.io());
    }

    public Observable<FlapObjectResult> flipItem(String magazineId, FeedItem item, String comment) {
        // Sends both the item's source URL and its id.
        return api.flip(magazineId, item.getSourceURL(), comment, item.getId()).subscribeOn(Schedulers.io());
    }

    public Observable<FlapObjectResult> like(String sectionId, FeedItem item, boolean like) {
        return api.like(sectionId, item.getId(), like).subscribeOn(Schedulers.io());
    }

    /** The item's comments, oldest first. */
    public Observable<List<FeedItem>> getComments(FeedItem item) {
        return api.comments(item.getId()).subscribeOn(Schedulers.io());
    }

    public Observable<FlapObjectResult> save(String sectionId, FeedItem item) {
        return api.save(sectionId, item.getId()).subscribeOn(Schedulers.io());
    }

    public Observable<FlapObjectResult> showLess(String sectionId, FeedItem item, String reason) {
        return api.showLess(sectionId, item.getId(), reason).subscribeOn(Schedulers.io());
    }

    public Observable<FlapObjectResult> follow(String sectionId, boolean follow) {
        return api.follow(sectionId, follow).subscribeOn(Schedulers.io());
    }

    /** The ads the server offers for the item's pages in the section. */
    public Observable<List<Ad>> getAds(String sectionId, FeedItem item) {
        // A null item sends no itemId.
        return api.ads(sectionId, item != null ? item.getId() : null).subscribeOn(Schedulers.io());
    }

    /** Sends a usage event off the main thread; a failure is only logged. */
    public void submitUsage(Map<String, Object> event) {
        // enqueue runs the call asynchronously on Retrofit's own thread. An error status still
        // arrives in onResponse and is ignored; only network or conversion failures reach
        // onFailure.
        api.usage(event).enqueue(new Callback<FlapObjectResult>() {
            @Override
            public void onResponse(Call<FlapObjectResult> call, Response<FlapObjectResult> response) {
            }

            @Override
            public void onFailure(Call<FlapObjectResult> call, Throwable t) {
                log.warning("usage event not sent: " + t);
            }
        });
    }

    private static <T> T execute(Call<T> call) {
        try {
            // Runs on the calling thread and blocks until the answer or an I/O failure.
            Response<T> response = call.execute();
            // Any status outside 200 to 299 becomes an IllegalStateException that names the URL
            // and code, such as one ending in "answered 404".
            if (!response.isSuccessful()) {
                throw new IllegalStateException(call.request().url() + " answered " + response.code());
            }
            // May be null when a 2xx answer has no body, such as a 204.
            return response.body();
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, keeping the URL in the message and the original
            // exception as the cause.
            throw new IllegalStateException(call.request().url() + " failed", e);
        }
    }
}
