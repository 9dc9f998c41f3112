// Stand-in for the native-ad SDK's media view factory, as GifViewAdapter and
// ImageViewAdapter use it: no registry serves the SDK. Own small code: picks the adapter for an
// asset, which creates (or reuses) a view, binds it and resets it for reuse.
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.Deque;

/** Builds and binds the media views of native ads, keeping reset views for reuse. */
public class MediaViewFactory {

    /** Makes one kind of media view. Subclasses create the view and bind the asset into it. */
    abstract class ViewAdapter {
        private final Deque<View> recycled = new ArrayDeque<>();

        ViewAdapter() {
        }

        /** Creates a new, unbound view of this adapter's kind. */
        protected abstract View createView(Context context);

        /** The common binding: size from the asset, description, click handler, visible. */
        protected void bindView(View view, NativeAsset asset, RenderContext renderContext) {
            if (asset.getWidthDp() > 0 && asset.getHeightDp() > 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        renderContext.toPixels(asset.getWidthDp()), renderContext.toPixels(asset.getHeightDp())));
            }
            view.setContentDescription(asset.getDescription());
            View.OnClickListener click = renderContext.getClickListener();
            view.setOnClickListener(click);
            view.setClickable(click != null);
            view.setTag(asset);
            view.setVisibility(View.VISIBLE);
        }

        /** Undoes the common binding. True when the view may be reused. */
        public boolean resetView(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(null);
            view.setClickable(false);
            view.setContentDescription(null);
            view.setTag(null);
            return true;
        }

        /** A bound view for the asset: a reset one when there is one, else a new one. */
        public final View getView(Context context, NativeAsset asset, RenderContext renderContext) {
            View view = recycled.poll();
            if (view == null) {
                view = createView(context);
            }
            bindView(view, asset, renderContext);
            return view;
        }

        /** Resets the view and keeps it for reuse. False when this adapter can't take it. */
        public final boolean recycleView(View view) {
            if (!resetView(view)) {
                return false;
            }
            recycled.push(view);
            return true;
        }
    }

    private final ViewAdapter gifAdapter = new GifViewAdapter(this);
    private final ViewAdapter imageAdapter = new ImageViewAdapter(this);

    /** A bound media view for the asset. */
    public View getView(Context context, NativeAsset asset, RenderContext renderContext) {
        return adapterFor(asset.getType()).getView(context, asset, renderContext);
    }

    /** Hands a view back for reuse. False when it is no media view of this factory's kinds. */
    public boolean recycleView(View view) {
        if (view instanceof GifView) {
            return gifAdapter.recycleView(view);
        }
        return imageAdapter.recycleView(view);
    }

    static void bindGifAsset(GifView view, NativeAsset asset) {
        view.setGifImpl(asset.getGif());
    }

    static void bindImageAsset(ImageView view, NativeAsset asset) {
        if (asset.getImage() != null) {
            view.setImageDrawable(asset.getImage());
        } else if (asset.getImageUri() != null) {
            view.setImageURI(asset.getImageUri());
        } else {
            view.setImageDrawable(null);
        }
    }

    private ViewAdapter adapterFor(NativeAsset.Type type) {
        return type == NativeAsset.Type.GIF ? gifAdapter : imageAdapter;
    }
}
