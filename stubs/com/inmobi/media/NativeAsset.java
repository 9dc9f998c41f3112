// Stand-in for the native-ad SDK's media asset, as the media adapters use it: no
// registry serves the SDK. Own small code: what a media view shows.
package com.inmobi.media;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** One media asset of a native ad: an image or a GIF, its size in dp and its content. */
public class NativeAsset {
    public enum Type { IMAGE, GIF }

    private final Type type;
    private final int widthDp;
    private final int heightDp;
    private Drawable image;
    private Uri imageUri;
    private GifView.GifImpl gif;
    private String description;

    public NativeAsset(Type type, int widthDp, int heightDp) {
        this.type = type;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public Type getType() {
        return type;
    }

    /** Width in dp; 0 or less when unknown. */
    public int getWidthDp() {
        return widthDp;
    }

    /** Height in dp; 0 or less when unknown. */
    public int getHeightDp() {
        return heightDp;
    }

    public Drawable getImage() {
        return image;
    }

    public NativeAsset setImage(Drawable image) {
        this.image = image;
        return this;
    }

    /** A local (file or content) image, used when there is no drawable. */
    public Uri getImageUri() {
        return imageUri;
    }

    public NativeAsset setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    public GifView.GifImpl getGif() {
        return gif;
    }

    public NativeAsset setGif(GifView.GifImpl gif) {
        this.gif = gif;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public NativeAsset setDescription(String description) {
        this.description = description;
        return this;
    }
}
