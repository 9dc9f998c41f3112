/*
 * Shows an ad's image on a page that fills its parent and opens the ad on tap. setAdHolder loads
 * the holder's asset and keeps its ad and section. setVideoInfo can replace the ad, and setItem
 * records the section and tags the view with the host item. On a tap, open plays video ad items
 * and sends other ads through the click-URL path; it does nothing until an ad with an item is set.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdTracker;
import flipboard.service.Section;
import flipboard.util.ImageLoader;
import flipboard.util.UsageTracker;

/**
 * An image ad as a page between an item's pages: the asset that fits the slot. A tap plays the
 * ad's video when it has one, else opens the ad's page.
 */
public class AdItemView extends FrameLayout {
    private final ImageView image;
    private Section section;
    private Ad ad;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set once here; open reads ad and section at tap time, so later setter calls take effect
        // without re-registering.
        setOnClickListener(v -> open());
    }

    public void setAdHolder(Section section, AdTracker.AdHolder holder) {
        this.section = section;
        this.ad = holder.ad;
        // With no asset, no image is loaded, but the ad and section are still stored, so a tap
        // still works.
        if (holder.asset != null) {
            ImageLoader.with(getContext()).load(holder.asset.url).into(image);
        }
    }

    /** The ad whose creative a tap opens: its video, or its page. */
    public void setVideoInfo(Ad ad) {
        this.ad = ad;
    }

    /** The item whose pages the ad sits between (the view's tag). */
    public void setItem(Section section, FeedItem hostItem) {
        this.section = section;
        setTag(hostItem);
    }

    private void open() {
        if (ad == null || ad.item == null) {
            return;
        }
        // Precondition: the view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        // With no section, a null id is passed on.
        String sectionId = section != null ? section.getSectionId() : null;
        if (ad.item.isVideo()) {
            UsageTracker.openVideo(activity, sectionId, null, null, ad.item, "ad", false);
        } else {
            AdTracker.openClickUrl(activity, section, ad, ad.item.getSourceURL());
        }
    }
}
