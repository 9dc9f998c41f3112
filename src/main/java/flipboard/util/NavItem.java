/*
 * A screen element reports its kind to usage logging and records which paywall exit the user took.
 */
package flipboard.util;

/**
 * A screen element the user leaves by one of the paywall's exit paths.
 */
public interface NavItem {
    /** What kind of element this is, for usage ("opened from"). */
    String getViewType();

    void setExitPath(MeteringHelper.ExitPath exitPath);
}
