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
 * A section's items as a list of cards (videos as video cards, the rest as storyboard cards),
 * or a spinner while it loads, or a note that there is nothing to show. When it follows the
 * section, it shows the items after every update.
 */
public class SectionView extends FrameLayout {
    private final Section section;
    private final String title;
    private final String navFrom;
    private final ProgressBar loading;
    private final TextView noContent;
    private final ScrollView list;
    private final LinearLayout cards;

    public SectionView(Context context, Section section, String title, String navFrom, boolean followSection) {
        super(context);
        this.section = section;
        this.title = title != null ? title : section.getTitle();
        this.navFrom = navFrom;
        list = new ScrollView(context);
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        list.addView(cards);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        loading.setIndeterminate(true);
        addView(loading, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        noContent = new TextView(context);
        noContent.setText(R.string.no_content);
        addView(noContent, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showItems();
        if (followSection) {
            section.addObserver(new SectionListener<Section, Section.Message, Object>() {
                @Override
                public void onEvent(Section source, Section.Message message, Object result) {
                    if (message == Section.Message.END_UPDATE) {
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

    /** Shows the section's items under the title; with none, nothing shows yet. */
    public void showItems() {
        cards.removeAllViews();
        TextView heading = new TextView(getContext());
        heading.setText(title);
        cards.addView(heading);
        for (final FeedItem item : section.getItems()) {
            SectionItemView card = item.isVideo() ? new VideoItemView(getContext()) : new StoryboardItemView(getContext());
            card.bind(section, item);
            card.getView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlipboardNavigator.openItem(item, getContext(), navFrom);
                }
            });
            cards.addView(card.getView());
            if (item.customizerVideoUrl != null) {
                cards.addView(new VideoItemHolder(cards, item).itemView);
            }
        }
        show(section.hasItems() ? list : null);
    }

    private void show(View shown) {
        loading.setVisibility(shown == loading ? VISIBLE : GONE);
        noContent.setVisibility(shown == noContent ? VISIBLE : GONE);
        list.setVisibility(shown == list ? VISIBLE : GONE);
    }
}
