/*
 * Needs a child image view with id video_detail_image from the layout the view is inflated with.
 * setItem tags that image with the item and loads the item's available image into it through
 * ImageLoader. Calling setItem again retags and reloads the image.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.R;
import flipboard.model.FeedItem;
import flipboard.util.ImageLoader;

/**
 * A video item's page: its image, which opens the video when tapped (the image's tag is the item).
 */
public class VideoDetailView extends FrameLayout {
    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        ImageView image = findViewById(R.id.video_detail_image);
        image.setTag(item);
        ImageLoader.with(getContext()).load(item.getAvailableImage()).into(image);
    }
}
