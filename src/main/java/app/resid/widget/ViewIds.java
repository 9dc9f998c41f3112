/*
 * Holds four int ids set in the static initializer, rising strictly from viewIdA's 2131362540 to
 * viewIdD's 2131363595.
 */
package app.resid.widget;

public final class ViewIds {
    public static final int viewIdA;
    public static final int viewIdB;
    public static final int viewIdC;
    public static final int viewIdD;

    static {
        viewIdA = 2131362540;

        viewIdB = 2131362641;

        viewIdC = 2131362747;

        viewIdD = 2131363595;
    }


}
