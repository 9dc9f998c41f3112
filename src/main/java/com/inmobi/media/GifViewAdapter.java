/*
 * Supplies GifView instances to MediaViewFactory: it creates them, binds GIF assets through the
 * factory after the base binding, and clears them for reuse.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

final class GifViewAdapter extends MediaViewFactory.ViewAdapter {

    GifViewAdapter(MediaViewFactory mediaViewFactory) {
        // ViewAdapter is an inner class of MediaViewFactory, so the superclass constructor needs
        // the enclosing factory instance.
        mediaViewFactory.super();
    }

    @Override
    protected final View createView(Context context) {
        return new GifView(context.getApplicationContext());
    }

    @Override
    protected final void bindView(View view, NativeAsset asset, RenderContext renderContext) {
        super.bindView(view, asset, renderContext);
        // The cast throws ClassCastException if a view that is not a GifView is passed in.
        MediaViewFactory.bindGifAsset((GifView) view, asset);
    }

    // Only GifViews are accepted; their GIF implementation is cleared before reuse.
    @Override
    public final boolean resetView(View view) {
        if (!(view instanceof GifView)) {
            return false;
        }
        ((GifView) view).setGifImpl(null);
        return super.resetView(view);
    }

}
