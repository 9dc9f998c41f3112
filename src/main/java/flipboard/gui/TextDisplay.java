/*
 * A plain AppCompat text view with the two usual constructors, adding no behaviour of its own.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A view that shows a line of text.
 */
public class TextDisplay extends AppCompatTextView {
    public TextDisplay(Context context) {
        super(context);
    }

    public TextDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
