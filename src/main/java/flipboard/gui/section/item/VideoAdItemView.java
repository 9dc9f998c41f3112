/*
 * Shows a video ad item's image, cropped to fill the page, and plays the ad's video when tapped. A
 * tap does nothing until setItem is called. Each call tags the image with the item, loads its
 * image and replaces the click listener, so a tap always plays the last item set.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ImageLoader;
import flipboard.util.UsageTracker;

/**
 * A video ad as a page between an item's pages: its image; a tap plays it.
 */
public class VideoAdItemView extends FrameLayout {
    private final ImageView image;

    public VideoAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setItem(final Section section, final FeedItem adItem) {
        image.setTag(adItem);
        ImageLoader.with(getContext()).load(adItem.getAvailableImage()).into(image);
        // The context must be an Activity; a null section sends a null section id.
        setOnClickListener(v -> UsageTracker.openVideo((Activity) getContext(),
                section != null ? section.getSectionId() : null, null, null, adItem, "ad", false));
    }
}
