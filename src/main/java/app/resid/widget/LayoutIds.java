package app.resid.widget;

/**
 * Each blank final gets exactly one assignment below; assigning one twice or leaving one unset
 * fails to compile.
 */
public final class LayoutIds{
    public static final int layoutIdA;
    public static final int layoutIdB;

    static {
        int id1 = 2131558606;
        layoutIdA = id1;

        int id2 = 2131558916;
        layoutIdB = id2;
    }
}
