/*
 * A button that shows whether the signed-in user has the section with the id feedId, and on a tap
 * asks the server to follow or unfollow it. When the request completes, the user's local section
 * list is changed to match and the label is redrawn. Every setter that changes the look calls
 * update. feedId decides the shown state, while section is what gets added to the user on follow,
 * so both should be set for the same section.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.FlipboardNavigator;

/**
 * Follows or unfollows a section on the server; shows "Follow" or "Following".
 */
public class FollowButton extends AppCompatButton implements View.OnClickListener {
    private boolean inverted;
    private Section section;
    private String feedId;
    private String from;

    public FollowButton(Context context) {
        super(context);
        setAllCaps(false);
        setOnClickListener(this);
        update();
    }

    public boolean getInverted() {
        return inverted;
    }

    /** Light text for a dark toolbar. */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        update();
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
        update();
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
        update();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** True when the user has the section. */
    public boolean isFollowing() {
        // Looks the id up in the current user's sections on every call, so the answer follows
        // changes made elsewhere.
        return FlipboardManager.getInstance().getUser().findSectionById(feedId) != null;
    }

    @Override
    public void onClick(View v) {
        // Captured before the request so the completion step applies the same direction that was
        // sent to the server.
        final boolean follow = !isFollowing();
        final User user = FlipboardManager.getInstance().getUser();
        FlipboardNavigator.whenDone(getContext(), FlipboardManager.getInstance().getFlapClient().follow(feedId, follow), () -> {
            if (follow) {
                user.addSection(section);
            } else {
                user.removeSection(user.findSectionById(feedId));
            }
            update();
        }, null);
    }

    private void update() {
        // With no feedId the button reads Follow without querying the user.
        setText(feedId != null && isFollowing() ? R.string.following : R.string.follow);
        setTextColor(ContextCompat.getColor(getContext(), inverted ? R.color.white : R.color.black));
    }
}
