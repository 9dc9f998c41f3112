/*
 * A text view for a user name that puts a verified badge on the end side of the text.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import flipboard.app.R;

/**
 * A user's name, followed by a badge when the user is verified.
 */
public class UsernameTextView extends AppCompatTextView {
    public UsernameTextView(Context context) {
        super(context);
    }

    public UsernameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The kind of verification, or null for none: any kind shows the badge. */
    public void setVerifiedType(String verifiedType) {
        // Uses the relative end position so the badge follows right-to-left layouts; 0 clears the
        // drawable.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, verifiedType != null ? R.drawable.verified_badge : 0, 0);
    }
}
