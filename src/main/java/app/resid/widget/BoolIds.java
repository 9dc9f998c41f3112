/*
 * Holds one int id, fixed when this class initializes rather than at compile time.
 */
package app.resid.widget;

public final class BoolIds {
    public static final int boolFlagId;

    static {
        boolFlagId = 2131099809;
    }
}
