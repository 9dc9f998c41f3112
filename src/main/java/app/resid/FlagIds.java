/*
 * Holds one int id, set in a static initializer so callers read it at run time instead of having
 * it copied in at compile time.
 */
package app.resid;

public final class FlagIds {
    public static final int flagId;

    static {
        flagId = 2131034115;
    }
}
