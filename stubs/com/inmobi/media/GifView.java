// Stand-in for the native-ad SDK's GIF view, as GifViewAdapter uses it: no
// registry serves the SDK. Own small code: draws whatever GIF renderer it is given.
package com.inmobi.media;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/** A view that shows the current frame of a {@link GifImpl}. */
public class GifView extends View {

    /** Renders a GIF: its size and its current frame. */
    public interface GifImpl {
        int getWidth();

        int getHeight();

        void draw(Canvas canvas);
    }

    private GifImpl gifImpl;

    public GifView(Context context) {
        super(context);
    }

    /** Shows the given GIF; null clears the view. */
    public void setGifImpl(GifImpl gifImpl) {
        this.gifImpl = gifImpl;
        requestLayout();
        invalidate();
    }

    public GifImpl getGifImpl() {
        return gifImpl;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = gifImpl == null ? 0 : gifImpl.getWidth();
        int height = gifImpl == null ? 0 : gifImpl.getHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gifImpl != null) {
            gifImpl.draw(canvas);
        }
    }
}
