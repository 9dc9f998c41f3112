/*
 * The pre-roll state is static and shared by every caller. It holds the loaded tag, the listener
 * for ad events and a running count of pre-roll requests. reset clears the tag and the listener
 * between videos but keeps the count. The loader looks up adEventListener only when an event
 * fires, so setAdEventListener works whether it is called before or after loadPreRoll. When the
 * server offers no ad with a VAST URL, the Observable completes empty and nothing is built.
 */
package flipboard.service;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.upstream.DataSpec;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.util.DebugLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * Video pre-roll ads: asks the server for the item's ads and loads the VAST tag of the first one that
 * has one into an IMA ads loader. Holds the state of the video being played: the pre-roll's tag and who hears its
 * ad events.
 */
public class AdManager {
    private static final DebugLog log = DebugLog.create("ad_manager");

    /**
     * Counts requests over the process lifetime; reset leaves it as it is.
     */
    private static int preRollRequests;
    private static DataSpec preRollAdTag;
    /**
     * Read each time an event fires rather than captured when the loader is built, so a later
     * setAdEventListener still takes effect.
     */
    private static AdEvent.AdEventListener adEventListener;

    public static void logAdEvent(AdEvent event, boolean isPreRoll) {
        log.debug("ad event %s, pre-roll %s", event.getType(), isPreRoll);
    }

    /** Forgets the previous video's pre-roll. */
    public static void reset() {
        preRollAdTag = null;
        adEventListener = null;
    }

    public static void onPreRollRequested() {
        preRollRequests++;
        log.debug("pre-roll requested (%d so far)", preRollRequests);
    }

    /** The tag of the loaded pre-roll, or null when none is loaded. */
    public static DataSpec getPreRollAdTag() {
        return preRollAdTag;
    }

    /** Who hears the ad events of the current pre-roll. */
    public static void setAdEventListener(AdEvent.AdEventListener listener) {
        adEventListener = listener;
    }

    /**
     * Emits a loader that has requested the item's pre-roll, shown in the ad container; completes
     * without one when the server offers no pre-roll.
     */
    public static Observable<ImaAdsLoader> loadPreRoll(Activity activity, String sectionId, FeedItem feedItem,
                                                      ViewGroup adContainer) {
        return FlipboardManager.getInstance().getFlapClient().getAds(sectionId, feedItem)
                .flatMap(ads -> {
                    // Ads are scanned in server order and only the first with a vast_url is used.
                    // For the list [no tag, tag A, tag B], A is loaded and B is ignored.
                    for (Ad ad : ads) {
                        if (ad.vast_url != null) {
                            return Observable.just(ad.vast_url);
                        }
                    }
                    // Completing empty means map never runs, so no loader is built and
                    // preRollAdTag keeps its old value.
                    return Observable.<String>empty();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(tag -> {
                    DataSpec adTag = new DataSpec(Uri.parse(tag));
                    ImaAdsLoader loader = new ImaAdsLoader.Builder(activity)
                            .setAdEventListener(event -> {
                                // Events that arrive while no listener is set are dropped.
                                if (adEventListener != null) {
                                    adEventListener.onAdEvent(event);
                                }
                            })
                            .setAdErrorListener(error -> log.warning("pre-roll failed: %s", error.getError()))
                            .build();
                    // The tag's own URI serves as the ads id, and the ads are shown in
                    // adContainer.
                    loader.requestAds(adTag, adTag.uri, adContainer);
                    // Stored only after the request is made, so getPreRollAdTag stays null until a
                    // loader exists.
                    preRollAdTag = adTag;
                    return loader;
                });
    }
}
