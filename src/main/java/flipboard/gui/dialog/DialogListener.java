package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Told what happened to a dialog; override what matters.
 */
public class DialogListener {
    /** The positive button was pressed. */
    public void onPositive(DialogFragment dialogFragment) {
    }

    /** The dialog went away, whichever way. */
    public void onDismiss(DialogFragment dialogFragment) {
    }
}
