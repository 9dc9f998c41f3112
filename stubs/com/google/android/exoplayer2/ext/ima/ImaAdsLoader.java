// Stand-in for ExoPlayer's IMA extension (ImaAdsLoader, 2.14 API shape): no registry serves it.
// Plays no ads: it keeps the ad tag, the container and the listeners, lets content play, and lets a
// run fire ad events through the listeners.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * An {@link AdsLoader} that loads no ads. When an {@link AdsMediaSource} starts it, it reports an
 * ad playback state without ad groups, so the content plays at once.
 */
public final class ImaAdsLoader implements AdsLoader {

    /** Builds an {@link ImaAdsLoader}. */
    public static final class Builder {
        private final Context context;
        private AdEvent.AdEventListener adEventListener;
        private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context, adEventListener, adErrorListener);
        }
    }

    private final Context context;
    private final AdEvent.AdEventListener adEventListener;
    private final AdErrorEvent.AdErrorListener adErrorListener;
    private Player player;
    private Uri adTagUri;
    private Object adsId;
    private ViewGroup adViewGroup;
    private EventListener eventListener;
    private boolean released;

    private ImaAdsLoader(Context context, AdEvent.AdEventListener adEventListener,
            AdErrorEvent.AdErrorListener adErrorListener) {
        this.context = context;
        this.adEventListener = adEventListener;
        this.adErrorListener = adErrorListener;
    }

    /** Requests ads for the tag ahead of playback, showing them in the given container. */
    public void requestAds(DataSpec adTagDataSpec, Object adsId, ViewGroup adViewGroup) {
        // Only stores the tag and the container; the real loader sends the ad request to IMA here,
        // before playback.
        this.adTagUri = adTagDataSpec.uri;
        this.adsId = adsId;
        this.adViewGroup = adViewGroup;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        released = true;
        player = null;
        eventListener = null;
        adViewGroup = null;
    }

    /**
     * Ignores the types, which the real loader turns into the ad MIME types it asks IMA for.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        // There is no check that setPlayer came first, which the real loader requires, and no ads
        // request is made. The empty state stands where the real loader reports the ad groups from
        // the IMA response.
        this.adTagUri = adTagDataSpec.uri;
        this.adsId = adsId;
        if (adViewGroup == null && adViewProvider != null) {
            adViewGroup = adViewProvider.getAdViewGroup();
        }
        this.eventListener = eventListener;
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        if (this.eventListener == eventListener) {
            this.eventListener = null;
        }
    }

    /**
     * Empty, as is handlePrepareError; the real loader reports these results to IMA.
     */
    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {
    }

    // Drive and read back, for runs and tests.

    /** Fires an ad event of the given type through the ad event listener. */
    public void fireAdEvent(AdEvent.AdEventType type) {
        if (adEventListener == null) {
            return;
        }
        adEventListener.onAdEvent(new AdEvent() {
            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public Map<String, String> getAdData() {
                return Collections.emptyMap();
            }

            @Override
            public String toString() {
                return "AdEvent[type=" + type + "]";
            }
        });
    }

    /** Fires an ad error through the ad error listener. */
    public void fireAdError(AdError error) {
        if (adErrorListener == null) {
            return;
        }
        adErrorListener.onAdError(() -> error);
    }

    public Context getContext() {
        return context;
    }

    /** The ad tag from requestAds or start, or null. */
    public Uri getAdTagUri() {
        return adTagUri;
    }

    public Object getAdsId() {
        return adsId;
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public Player getPlayer() {
        return player;
    }

    public AdEvent.AdEventListener getAdEventListener() {
        return adEventListener;
    }

    public AdErrorEvent.AdErrorListener getAdErrorListener() {
        return adErrorListener;
    }

    /** True while an {@link AdsMediaSource} has started this loader and not stopped it. */
    public boolean isStarted() {
        return eventListener != null;
    }

    public boolean isReleased() {
        return released;
    }
}
