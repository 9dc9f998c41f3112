/*
 * Holds a magazine's server id and title.
 */
package flipboard.model;

/**
 * A magazine of the user, into which items and URLs can be flipped.
 */
public class Magazine {
    public String remoteid;
    public String title;
}
