/*
 * An immutable pair of a section's id and title, set once in the constructor.
 */
package flipboard.model;

/**
 * A link to a section that can be opened: the section's id and title.
 */
public class ValidSectionLink {
    public final String remoteid;
    public final String title;

    public ValidSectionLink(String remoteid, String title) {
        this.remoteid = remoteid;
        this.title = title;
    }
}
