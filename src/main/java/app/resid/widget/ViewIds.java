package app.resid.widget;

/**
 * All four fields are set in the static block, so they are not constants and cannot appear as
 * switch case labels.
 */
public final class ViewIds {
    public static final int viewIdA;
    public static final int viewIdB;
    public static final int viewIdC;
    public static final int viewIdD;

    static {
        int id1 = 2131362540;
        viewIdA = id1;

        int id2 = 2131362641;
        viewIdB = id2;

        int id3 = 2131362747;
        viewIdC = id3;

        int id4 = 2131363595;
        viewIdD = id4;
    }


}
