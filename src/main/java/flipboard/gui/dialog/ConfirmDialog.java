/*
 * A dialog fragment that is set up through setters before it is shown; onCreateDialog then reads
 * the fields to build an AlertDialog. A resource id of zero means absent, so that title or button
 * is left out. The listener hears of the positive button through onPositive and of every dismissal
 * through onDismiss. A positive press therefore reaches both, since AlertDialog buttons also
 * dismiss.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title, a message and a positive and a negative button.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * These values are kept only in fields, not in the arguments bundle, so a recreated fragment
     * starts with a null message and zero ids.
     */
    private CharSequence message;
    private int titleId;
    private int positiveId;
    private int negativeId;
    private DialogListener listener;

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    public void setPositiveButton(int positiveId) {
        this.positiveId = positiveId;
    }

    public void setNegativeButton(int negativeId) {
        this.negativeId = negativeId;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (positiveId != 0) {
            builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is read when the button is pressed, so one set after the dialog
                    // was built still hears it.
                    if (listener != null) {
                        listener.onPositive(ConfirmDialog.this);
                    }
                }
            });
        }
        if (negativeId != 0) {
            // The negative button has no handler of its own. Pressing it only dismisses, and that
            // reaches the listener through onDismiss.
            builder.setNegativeButton(negativeId, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
