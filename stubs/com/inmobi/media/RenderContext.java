// Stand-in for the native-ad SDK's render context, as the media adapters use it: no
// registry serves the SDK. Own small code: how big a dp is and whether views take clicks.
package com.inmobi.media;

import android.view.View;

/** What a view is rendered for: the screen density and the ad's click handler (may be null). */
public class RenderContext {
    private final float density;
    private final View.OnClickListener clickListener;

    public RenderContext(float density, View.OnClickListener clickListener) {
        this.density = density;
        this.clickListener = clickListener;
    }

    public float getDensity() {
        return density;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    int toPixels(int dp) {
        return Math.round(dp * density);
    }
}
