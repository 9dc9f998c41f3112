/*
 * Checks the author link, then the topic link, and takes the first one that has a remote id; after
 * that it falls back to the item's own section. A link with a null remoteid is skipped even when
 * it has a title.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.FeedSection;
import flipboard.model.FeedSectionLink;
import flipboard.model.ValidSectionLink;

/**
 * Finds the section an item's byline opens.
 */
public final class ValidSectionLinkResolver {
    private ValidSectionLinkResolver() {
    }

    /**
     * The item's author section, else its topic, else the section the item stands for. An item with
     * none of them gets a link without an id.
     */
    public static ValidSectionLink resolve(FeedItem item) {
        for (FeedSectionLink link : new FeedSectionLink[]{item.getAuthorSectionLink(), item.getTopicSectionLink()}) {
            if (link != null && link.remoteid != null) {
                return new ValidSectionLink(link.remoteid, link.title);
            }
        }
        FeedSection section = item.section;
        return section != null ? new ValidSectionLink(section.remoteid, section.title) : new ValidSectionLink(null, null);
    }
}
