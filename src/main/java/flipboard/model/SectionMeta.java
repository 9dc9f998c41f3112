/*
 * Describes a section as the server sends it: ids, title, service, feed id, image, privacy,
 * show-less support and ad hints.
 */
package flipboard.model;

import java.util.List;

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
    /** The ad units the server suggests for the section; may be null. */
    public List<AdUnit> adHints;
}
