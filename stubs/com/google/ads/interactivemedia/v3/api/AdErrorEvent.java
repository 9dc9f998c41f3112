// Stand-in for the IMA SDK's AdErrorEvent: no registry serves the SDK. Only the error and its listener.
package com.google.ads.interactivemedia.v3.api;

/** Tells that an ad failed to load or play. */
public interface AdErrorEvent {
    /**
     * Lacks the SDK's getUserRequestContext.
     */
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
