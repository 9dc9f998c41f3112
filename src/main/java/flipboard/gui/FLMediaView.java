/*
 * An AppCompatImageView with the code and layout constructors and no behaviour of its own.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view; ImageLoader fills it.
 */
public class FLMediaView extends AppCompatImageView {
    public FLMediaView(Context context) {
        super(context);
    }

    public FLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
