/*
 * Builds a GIF view and an image view through one MediaViewFactory, then checks that each adapter
 * refuses to reset the other kind of view, while the factory recycles both and clears the image's
 * drawable.
 */
package com.inmobi.media;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import flipboard.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaAdaptersTest extends AppTest {
    @Test
    public void adaptersBindAndResetOnlyTheirOwnViews() {
        MediaViewFactory m = new MediaViewFactory();
        RenderContext rc = new RenderContext(2, null);
        GifView gif = (GifView) m.getView(RuntimeEnvironment.getApplication(), new NativeAsset(NativeAsset.Type.GIF, 0, 0), rc);
        ImageView image = (ImageView) m.getView(RuntimeEnvironment.getApplication(), new NativeAsset(NativeAsset.Type.IMAGE, 0, 0).setImage(new ColorDrawable()), rc);
        // The drawable has to be present here, or the later assertNull could not show that
        // recycleView cleared it.
        assertNotNull(image.getDrawable());
        assertFalse(new ImageViewAdapter(m).resetView(gif));
        assertFalse(new GifViewAdapter(m).resetView(image));
        assertTrue(m.recycleView(image));
        assertNull(image.getDrawable());
        assertTrue(m.recycleView(gif));
    }
}
