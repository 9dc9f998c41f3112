/*
 * Returns the first hint that has a unit id; an empty list, or one where no hint has a unit id,
 * gives null.
 */
package flipboard.util;

import java.util.List;

import flipboard.model.AdUnit;

/**
 * Helpers on ads.
 */
public class AdUtil {
    /** The first ad unit of the hints that has a unit id, or null. */
    public static AdUnit getAdUnit(List<AdUnit> adHints) {
        for (AdUnit adUnit : adHints) {
            if (adUnit.unit_id != null) {
                return adUnit;
            }
        }
        return null;
    }
}
