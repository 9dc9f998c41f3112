/*
 * Mirrors six colour resource ids as static fields, copied once when the class is first
 * initialised.
 */
package app.resid;

/**
 * Colour ids, set in the static block from the generated R class.
 */
public final class ResourceColors {
    public static final int textPrimary;
    public static final int textSecondary;
    public static final int background;
    public static final int backgroundTint;
    public static final int post_button_text;
    public static final int triangle_color;

    static {
        // These are assigned here rather than where they are declared, so they are not
        // compile-time constants and cannot be switch case labels.
        textPrimary = flipboard.app.R.color.textPrimary;
        textSecondary = flipboard.app.R.color.textSecondary;
        background = flipboard.app.R.color.background;
        backgroundTint = flipboard.app.R.color.backgroundTint;
        post_button_text = flipboard.app.R.color.post_button_text;
        triangle_color = flipboard.app.R.color.triangle_color;
    }
}
