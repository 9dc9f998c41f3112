/*
 * Saves an item's image to app-specific external storage. ImageDownloader does the download,
 * save() writes the file on an IO thread, and a toast on the main thread reports the outcome.
 * perform() returns right after subscribing, so true only means a save was started.
 */
package flipboard.util;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import core.R;
import core.toolbox.rx.Result;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The save action of an image: downloads the item's image into the app's pictures folder.
 */
public class ItemActionHelper {
    private static final DebugLog log = DebugLog.create("save-image");

    /** Starts saving the item's image; false when the item has none. */
    public static boolean perform(final Context context, FeedItem item, Section section) {
        Image image = item.getAvailableImage();
        if (image == null) {
            return false;
        }
        final String url = image.getBestUrl();
        // This is null when external storage is unavailable; save() then returns false instead of
        // throwing.
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        ImageDownloader.download(url)
                .observeOn(Schedulers.io())
                .map(result -> save(result, dir, url))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> Toast.makeText(context, saved ? R.string.image_saved : R.string.image_not_saved, Toast.LENGTH_SHORT).show(),
                        e -> log.error(e));
        return true;
    }

    private static boolean save(Result<Pair<byte[], String>> result, File dir, String url) {
        if (result.getValue() == null || dir == null) {
            return false;
        }
        String type = result.getValue().second;
        // The name stays the same for a given URL, so saving the same image again overwrites the
        // file. For example, a URL whose hashCode is 255 with a JPEG type saves as "image-ff.jpg".
        // Any type without "jpeg", including none, gets ".png".
        String name = "image-" + Integer.toHexString(url.hashCode())
                + (type != null && type.contains("jpeg") ? ".jpg" : ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(result.getValue().first);
            return true;
        } catch (IOException e) {
            log.error(e);
            return false;
        }
    }
}
