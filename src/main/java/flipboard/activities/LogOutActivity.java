/*
 * Asks the user to confirm logging out, with the dialog as the only UI, and reports the choice
 * through the activity result. Confirming sets RESULT_OK, dismisses the dialog and logs out
 * through FlipboardManager, and the dismiss listener finishes the activity.
 */
package flipboard.activities;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import core.res.R;
import core.util.TextFormat;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.DialogListener;
import flipboard.service.FlipboardManager;

public class LogOutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that closing the dialog any way other than confirming reports a cancel.
        setResult(RESULT_CANCELED);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(TextFormat.format(getString(R.string.confirm_logout_message), "Pagestack"));
        dialog.setPositiveButton(R.string.log_out_confirm);
        dialog.setNegativeButton(R.string.cancel);
        dialog.setTitle(R.string.action_sign_out);
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositive(DialogFragment dialogFragment) {
                setResult(RESULT_OK);
                dialogFragment.dismiss();
                FlipboardManager.getInstance().logOut(LogOutActivity.this);
            }

            @Override
            public void onDismiss(DialogFragment dialogFragment) {
                super.onDismiss(dialogFragment);
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "sign_out");
    }

    @Override
    public String getPageName() {
        return "logout";
    }
}
