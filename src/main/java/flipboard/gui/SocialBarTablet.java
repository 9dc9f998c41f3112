/*
 * A horizontal bar built in code: a one-line title that takes the spare width, then like and share
 * buttons. setItem binds them to a feed item and its section through FlipboardNavigator. setOrigin
 * can put a back button in front that opens the origin section and closes the current activity.
 * The view's context must be a FlipboardActivity, since both methods cast to it.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.R;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

/**
 * The item bar of a large screen: the item's title with like and share, and a button back to the
 * section the item was opened from.
 */
public class SocialBarTablet extends LinearLayout {
    private final TextView title;
    private final Button like;
    private final Button share;

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the title fill what the buttons leave, so a long title is cut
        // with an ellipsis instead of pushing the buttons off.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        like = new Button(context);
        like.setText(R.string.like);
        addView(like);
        share = new Button(context);
        share.setText(R.string.share);
        addView(share);
    }

    /** Binds the item; without social actions, like and share are hidden. */
    public void setItem(final FeedItem item, final Section section, boolean socialEnabled) {
        final FlipboardActivity activity = (FlipboardActivity) getContext();
        title.setText(item.getTitle());
        // The handlers are set even when the buttons are hidden; GONE also gives the freed space
        // to the title.
        int visibility = socialEnabled ? VISIBLE : GONE;
        like.setVisibility(visibility);
        share.setVisibility(visibility);
        like.setOnClickListener(v -> FlipboardNavigator.toggleLike(activity, section, item, item.getPrimaryItem(), "detail"));
        share.setOnClickListener(v -> FlipboardNavigator.shareItem(activity, section, item, "detail"));
    }

    /** Adds a button, titled buttonTitle or the section's title, that opens the origin section. */
    public void setOrigin(final Section origin, final String navFrom, String buttonTitle) {
        Button back = new Button(getContext());
        back.setText(buttonTitle != null ? buttonTitle : origin.getTitle());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses "detail" as the source when navFrom is null, then finishes the current
                // screen so going back does not return to it.
                SectionNavigator.forSection(origin).open(getContext(), navFrom != null ? navFrom : "detail");
                ((FlipboardActivity) getContext()).finish();
            }
        });
        // Index 0 puts the back button before the title; each call adds another button.
        addView(back, 0);
    }
}
