/*
 * Holds the app-wide state that every screen reaches through the static instance: the application
 * context, one server client, the user and their sections, the server's per-service settings and
 * the app state. init must run first, because getInstance only returns the field and every other
 * class here calls through it. init builds the manager and then blocks in loadUser while a pool
 * thread fetches the user state, the service settings and each section's first page. Work goes two
 * ways: UI work is posted to the main-thread handler, and blocking server calls run on a cached
 * pool, which is why the settings map is concurrent.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.AppState;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.util.DebugLog;

/**
 * The app's singleton: the context, the main-thread handler, a background executor, the user, the
 * network client and the flags the screens read.
 */
public class FlipboardManager {
    /**
     * Set by init and read everywhere; it stays null until init has run, so getInstance returns
     * null before then.
     */
    public static FlipboardManager instance;
    private static final DebugLog log = DebugLog.create("manager");

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes a thread for a waiting task and reuses idle ones, so a slow fetch does
     * not hold up another task.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final FlapClient flapClient;
    private User user;
    private NetworkManager networkManager;
    /**
     * Concurrent because loadUser fills it on a pool thread while screens may read it through
     * getConfigService.
     */
    private final Map<String, ConfigService> configServices = new ConcurrentHashMap<>();
    private AppState appState = new AppState();

    public boolean isBriefingPlus;
    public boolean disableFollowButtons;
    public boolean isShowLessEnabled = true;
    public boolean isAppBusy;
    public boolean isRestrictedMode;
    public boolean isDemoMode;

    private FlipboardManager(Context context) {
        this.context = context.getApplicationContext();
        // The system property flap.url, when set, replaces the server address from resources.
        flapClient = new FlapClient(System.getProperty("flap.url", this.context.getString(R.string.flap_url)));
        // Starts with a user with no uid, so isSignedIn is false and getSections is empty until
        // loadUser replaces it.
        user = new User((String) null);
    }

    /** Sets up the singleton and loads the user's sections from the server. */
    public static synchronized FlipboardManager init(Context context) {
        // Each call builds a fresh manager and replaces the shared one; references taken earlier
        // keep the old one.
        instance = new FlipboardManager(context);
        instance.loadUser();
        return instance;
    }

    public static FlipboardManager getInstance() {
        return instance;
    }

    /** Loads the user's state and each section's first page; waits so that a screen started with ids finds them. */
    public void loadUser() {
        // The steps run in order. The user comes first because the section loop reads the new
        // user's sections; then the settings; then a blocking first-page fetch for each section. A
        // RuntimeException at any step skips the rest and keeps what was set so far.
        Future<?> load = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    UserState state = flapClient.getUserState();
                    user = new User(state);
                    // A state without an app state keeps the one already held.
                    if (state.appState != null) {
                        appState = state.appState;
                    }
                    for (ConfigService service : flapClient.getConfigServices()) {
                        configServices.put(service.id, service);
                    }
                    for (Section section : user.getSections()) {
                        SectionFetcher.fetchPage(flapClient, section, null);
                    }
                } catch (RuntimeException e) {
                    log.warning("loading the user failed: " + e);
                }
            }
        });
        try {
            // The caller waits at most 15 seconds. Future.get with a timeout does not cancel the
            // task, so after a timeout the user and sections can still be replaced later from the
            // pool thread.
            load.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.warning("loading the user did not finish: " + e);
        }
    }

    public Context getAppContext() {
        return context;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Section> getSections() {
        return user.getSections();
    }

    /** The server's configuration of the service; a service the server did not describe gets a plain one. */
    public ConfigService getConfigService(String id) {
        ConfigService service = configServices.get(id);
        // An unknown id gets a new ConfigService stored under it, so repeated calls for the same
        // id return the same object.
        if (service == null) {
            service = new ConfigService();
            service.id = id;
            configServices.put(id, service);
        }
        return service;
    }

    /** Whether the server meters the service's items (a paywall after some free opens). */
    public boolean isMeteredService(String service) {
        // A null service is not looked up and never counts as metered.
        return service != null && getConfigService(service).metered;
    }

    public AppState getAppState() {
        return appState;
    }

    public FlapClient getFlapClient() {
        return flapClient;
    }

    public FlapClient getNetworkClient() {
        return flapClient;
    }

    public FlapClient getApi() {
        return flapClient;
    }

    /** Watches the network; made on first use. */
    public synchronized NetworkManager getNetworkManager() {
        // Synchronized so that two threads asking at once share one NetworkManager.
        if (networkManager == null) {
            networkManager = new NetworkManager(context);
        }
        return networkManager;
    }

    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The delay comes first here, the reverse of the order Handler.postDelayed takes.
     */
    public void postDelayed(long delayMs, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public void runOnBackgroundThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Marks the item read, locally and on the server; a null item marks nothing. */
    public void markRead(Section section, FeedItem item) {
        // Returns early for an item already read, so the server is told only while the item's read
        // flag is unset.
        if (item == null || item.isRead()) {
            return;
        }
        item.setRead(true);
        // A null section sends a null section id.
        flapClient.markRead(section != null ? section.getSectionId() : null, item, true);
    }

    /** Signs the user out on the server and clears the local user. */
    public void logOut(Activity activity) {
        // The server sign-out runs on the pool while the local user is reset at once, so the app
        // shows signed out before the server answers.
        runOnBackgroundThread(flapClient::logOut);
        user = new User((String) null);
    }

    public void onActivityDetached(Section section, Activity activity) {
        // Records when the section the screen showed was last viewed; a null section is ignored.
        if (section != null) {
            section.markViewed();
        }
    }

    public boolean isLargeScreen() {
        // Masks the size bits of screenLayout. The sizes are ordered, so large and xlarge screens
        // pass and small and normal screens do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isPhone() {
        return !isLargeScreen();
    }

    public boolean isRtl() {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isAppBusy() {
        return isAppBusy;
    }

    public boolean isRestrictedMode() {
        return isRestrictedMode;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    public Typeface getTitleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }
}
