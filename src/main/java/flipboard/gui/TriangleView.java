/*
 * A view that fills a triangle with an anti-aliased paint in one settable color, and redraws
 * whenever the color changes.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A triangle pointing left, the pointer of a speech bubble.
 */
public class TriangleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path is rebuilt on every draw from the current size: top right corner, middle of the
        // left edge, bottom right corner. A 20 by 40 view therefore gets its tip at (0, 20).
        path.reset();
        path.moveTo(w, 0);
        path.lineTo(0, h / 2f);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
