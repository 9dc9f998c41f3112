/*
 * A ProgressBar that is indeterminate whichever constructor builds it, so spinners made in code
 * and in layouts behave alike.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's loading spinner: an indeterminate progress bar.
 */
public class FLBusyView extends ProgressBar {
    public FLBusyView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public FLBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
