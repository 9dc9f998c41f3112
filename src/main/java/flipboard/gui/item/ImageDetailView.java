/*
 * Shows one downloaded image in a zoomable ImageViewTouch on a black background. The first
 * constructor fills in the caption and starts the download. When the bytes arrive on the main
 * thread, they are decoded into a bitmap. Then, if the view sits in a DetailActivity, the toolbar
 * is set up with the item. The second constructor takes the URL and title from a FeedItem, then
 * stores the item and tags the image with it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.R;
import flipboard.activities.DetailActivity;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.DebugLog;
import flipboard.util.ImageDownloader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * An image full screen, to zoom and pan, with its caption below and the toolbar on top. Once the
 * image has downloaded, a detail screen sets up the toolbar for it.
 */
public class ImageDetailView extends FrameLayout {
    private static final DebugLog log = DebugLog.create("image-detail");
    private final ImageViewTouch imageView;
    private FeedItem item;

    public ImageDetailView(Context context, final String imageUrl, String caption) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.image_detail_view, this);
        imageView = findViewById(R.id.image_detail_image);
        // The caption view is made visible only when there is a caption.
        if (caption != null) {
            TextView captionView = findViewById(R.id.image_detail_caption);
            captionView.setText(caption);
            captionView.setVisibility(View.VISIBLE);
        }
        // With a null URL nothing is downloaded, and setupActionBar is never called.
        if (imageUrl != null) {
            ImageDownloader.download(imageUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                // A failed download gives a null bitmap. decodeByteArray also gives null for bytes
                // it cannot decode, and both cases lead to the warning.
                Bitmap bitmap = result.getValue() != null
                        ? BitmapFactory.decodeByteArray(result.getValue().first, 0, result.getValue().first.length) : null;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    log.warning("no image from %s", imageUrl);
                }
                // This runs whether or not decoding worked. The callback is posted to the main
                // thread, so for a view built there it runs after the second constructor has set
                // item.
                if (getContext() instanceof DetailActivity) {
                    DetailActivity.setupActionBar(this, item, (DetailActivity) getContext());
                }
            }, e -> log.error(e));
        }
    }

    public ImageDetailView(Context context, Section section, FeedItem item) {
        // If the item has no available image, the URL is null and nothing is downloaded.
        this(context, bestUrl(item.getAvailableImage()), item.getTitle());
        this.item = item;
        // The tag lets code that only holds the image view reach the item.
        imageView.setTag(item);
    }

    private static String bestUrl(Image image) {
        return image != null ? image.getBestUrl() : null;
    }

    public void setOnSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        imageView.setSingleTapListener(listener);
    }

    public ImageViewTouch getImageView() {
        return imageView;
    }
}
