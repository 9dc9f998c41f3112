/*
 * A refresh the user started always fetches a new first page; otherwise a section that is already
 * loaded is left as it is.
 */
package flipboard.service;

/**
 * Keeps a section's feed up to date.
 */
public class SectionSync {
    /** Fetches the section's items anew; observers get END_UPDATE when it is done. */
    public static void updateFeed(Section section, boolean userInitiated) {
        SectionFetcher.load(section, userInitiated);
    }
}
