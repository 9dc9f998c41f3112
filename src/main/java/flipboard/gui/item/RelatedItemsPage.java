/*
 * A vertical page built by create: a header with the given title or the related_stories string,
 * then one row per item showing its title. Each row is tagged with its item. A tap opens the
 * item's source URL through IntentHelper within the given section, recording navFrom. The list is
 * kept exactly as passed and is what getItems returns.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.ui.DisplayUtils;
import core.R;
import flipboard.app.flip.DetailPage;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.IntentHelper;

/**
 * The page after an item with the stories related to it; a tap opens the story's article.
 */
public class RelatedItemsPage extends LinearLayout implements DetailPage {
    private final List<FeedItem> items;

    private RelatedItemsPage(Context context, List<FeedItem> items) {
        super(context);
        this.items = items;
        setOrientation(VERTICAL);
        // The 16dp padding is converted to pixels for the screen's density.
        int padding = (int) DisplayUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
    }

    public static RelatedItemsPage create(final Context context, String title, List<FeedItem> items, final Section section,
                                          FeedItem currentItem, final String navFrom) {
        RelatedItemsPage page = new RelatedItemsPage(context, items);
        TextView header = new TextView(context);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // A null title falls back to the related_stories string.
        header.setText(title != null ? title : context.getString(R.string.related_stories));
        page.addView(header);
        for (final FeedItem item : items) {
            TextView row = new TextView(context);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // The row padding of 24 is in raw pixels, unlike the page padding.
            row.setPadding(0, 24, 0, 24);
            row.setText(item.getTitle());
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener holds its own item, so a tap opens the story of the row that
                    // was tapped.
                    IntentHelper.openLink(context, section, item.getSourceURL(), navFrom);
                }
            });
            page.addView(row);
        }
        return page;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    @Override
    public View getView() {
        return this;
    }
}
