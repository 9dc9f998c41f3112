/*
 * Holds two int ids, layoutIdA below layoutIdB, both set when the class initializes.
 */
package app.resid.widget;

public final class LayoutIds{
    public static final int layoutIdA;
    public static final int layoutIdB;

    static {
        layoutIdA = 2131558606;

        layoutIdB = 2131558916;
    }
}
