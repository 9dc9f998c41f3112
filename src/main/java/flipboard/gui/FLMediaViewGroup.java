/*
 * A horizontal row that rebuilds one cropped image view per image on each setImages call, loading
 * each one through ImageLoader.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import flipboard.model.Image;
import flipboard.util.ImageLoader;

/**
 * Shows an item's images side by side.
 */
public class FLMediaViewGroup extends LinearLayout {
    public FLMediaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the shown images; a tap on one goes to the listener and its description to the description, when given. */
    public void setImages(List<Image> images, View.OnClickListener onImageClick, CharSequence contentDescription) {
        removeAllViews();
        for (Image image : images) {
            FLMediaView view = new FLMediaView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setContentDescription(contentDescription);
            view.setOnClickListener(onImageClick);
            // setOnClickListener makes a view clickable even for a null listener, so this line
            // resets the flag to match; without a listener, the image does not take taps.
            view.setClickable(onImageClick != null);
            // Width 0 with weight 1 splits the row evenly, so three images get a third each.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            ImageLoader.with(getContext()).load(image).into(view);
        }
    }
}
