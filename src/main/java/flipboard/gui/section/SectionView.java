/*
 * Builds a scrolling column of cards from a section's items and switches between that list, a
 * centered spinner and a centered no-content note, with exactly one visible at a time. The
 * constructor creates all three views and fills the list once. When asked to, it also subscribes
 * to the section, so that each END_UPDATE message rebuilds the list on the main thread. showItems
 * always rebuilds from scratch. Every switch through show, and attaching to a window, reports ad
 * impressions for the cards while the list is visible.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.impression.ImpressionTrackable;
import core.R;
import core.toolbox.SectionListener;
import flipboard.gui.section.item.SectionItemView;
import flipboard.gui.section.item.StoryboardItemView;
import flipboard.gui.section.item.VideoItemHolder;
import flipboard.gui.section.item.VideoItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;

/**
 * A section's items as a list of cards (videos as video cards, storyboards as storyboard cards,
 * the rest as rows with their title), or a spinner while it loads, or a note that there is nothing
 * to show. When it follows the section, it shows the items after every update.
 */
public class SectionView extends FrameLayout {
    private final Section section;
    private final String title;
    private final String navFrom;
    private final ProgressBar loading;
    private final TextView noContent;
    private final ScrollView list;
    private final LinearLayout cards;

    /**
     * With followSection false, the list is filled only here and by explicit showItems calls.
     */
    public SectionView(Context context, Section section, String title, String navFrom, boolean followSection) {
        super(context);
        this.section = section;
        this.title = title;
        this.navFrom = navFrom;
        list = new ScrollView(context);
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        list.addView(cards);
        // The list, spinner and note are stacked in the FrameLayout in that order and overlap;
        // show() hides all but one.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        loading.setIndeterminate(true);
        addView(loading, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        noContent = new TextView(context);
        noContent.setText(R.string.no_content);
        addView(noContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs before the observer is added, so the view starts with the section's current items
        // and already has one child visible.
        showItems();
        if (followSection) {
            section.addObserver(new SectionListener<Section, Section.Message, Object>() {
                @Override
                public void onEvent(Section source, Section.Message message, Object result) {
                    // Every other message is ignored.
                    if (message == Section.Message.END_UPDATE) {
                        // Posts the rebuild to the main thread, where views may be changed,
                        // whatever thread the message arrived on.
                        FlipboardManager.getInstance().postOnMainThread(SectionView.this::showItems);
                    }
                }
            });
        }
    }

    public void showLoading() {
        show(loading);
    }

    public void showNoContent() {
        show(noContent);
    }

    /** Shows the section's items under the title; with none, the note that there is nothing to show. */
    public void showItems() {
        // Clears every earlier card, heading included, so repeated calls do not stack duplicates.
        cards.removeAllViews();
        TextView heading = new TextView(getContext());
        // A title given to the constructor wins; null falls back to the section's own title.
        heading.setText(title != null ? title : section.getTitle());
        cards.addView(heading);
        for (final FeedItem item : section.getItems()) {
            View card;
            // Videos become VideoItemView and the "storyboard" type becomes StoryboardItemView;
            // both are bound to the section and item before their view is used.
            if (item.isVideo() || "storyboard".equals(item.getType())) {
                SectionItemView itemView = item.isVideo() ? new VideoItemView(getContext()) : new StoryboardItemView(getContext());
                itemView.bind(section, item);
                card = itemView.getView();
            } else {
                TextView row = new TextView(getContext());
                row.setText(item.getTitle());
                card = row;
            }
            // Each listener captures its own final item, so a tap opens the item of that card.
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlipboardNavigator.openItem(item, getContext(), navFrom);
                }
            });
            cards.addView(card);
            // An item with a customizer video gets an extra row right after its card, built with
            // cards as the parent; no click listener is set on that row here.
            if (item.customizerVideoUrl != null) {
                cards.addView(new VideoItemHolder(cards, item).itemView);
            }
        }
        // hasItems decides the state, so the heading alone never counts as content.
        show(section.hasItems() ? list : noContent);
    }

    private void show(View shown) {
        // For example, show(list) sets the spinner and the note to GONE and the list to VISIBLE.
        loading.setVisibility(shown == loading ? VISIBLE : GONE);
        noContent.setVisibility(shown == noContent ? VISIBLE : GONE);
        list.setVisibility(shown == list ? VISIBLE : GONE);
        trackImpressions();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view can be filled before it is attached; attaching repeats the tracking that
        // trackImpressions skipped then.
        trackImpressions();
    }

    /** Tells each card that tracks ad impressions that it is shown, while the list shows on screen. */
    private void trackImpressions() {
        if (!isAttachedToWindow() || list.getVisibility() != VISIBLE) {
            return;
        }
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // Only direct children of cards are checked, and only those that implement
            // ImpressionTrackable are told.
            if (card instanceof ImpressionTrackable) {
                ((ImpressionTrackable) card).trackAdImpression(true);
            }
        }
    }
}
