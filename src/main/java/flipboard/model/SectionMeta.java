package flipboard.model;

/**
 * A section's metadata as the server gives it.
 */
public class SectionMeta {
    public String remoteid;
    public String title;
    public String service;
    public String feedId;
    public String imageUrl;
    public boolean isPrivate;
    public boolean supportsShowLess;
}
