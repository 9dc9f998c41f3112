/*
 * Supplies plain ImageView instances to MediaViewFactory: it creates them on the application
 * context, binds image assets after the base binding, and clears them for reuse.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

final class ImageViewAdapter extends MediaViewFactory.ViewAdapter {

    ImageViewAdapter(MediaViewFactory mediaViewFactory) {
        // The enclosing factory instance is required because ViewAdapter is an inner class of
        // MediaViewFactory.
        mediaViewFactory.super();
    }

    @Override
    protected final View createView(Context context) {
        return new ImageView(context.getApplicationContext());
    }

    @Override
    protected final void bindView(View view, NativeAsset asset, RenderContext renderContext) {
        super.bindView(view, asset, renderContext);
        // The cast throws ClassCastException for any view that is not an ImageView.
        MediaViewFactory.bindImageAsset((ImageView) view, asset);
    }

    // Only ImageViews are accepted; their drawable is cleared before reuse.
    @Override
    public final boolean resetView(View view) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ((ImageView) view).setImageDrawable(null);
        // Once the drawable is cleared, the base reset decides the final result.
        return super.resetView(view);
    }

}
