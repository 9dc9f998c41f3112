/*
 * Plain fields for a linked section or user: ids, title, description, service, verification type
 * and image.
 */
package flipboard.model;

/**
 * A link from an item to a section, such as its author, or a user.
 */
public class FeedSectionLink {
    public String remoteid;
    public String title;
    public String description;
    public String userID;
    public String service;
    public String verifiedType;
    public Image image;
}
