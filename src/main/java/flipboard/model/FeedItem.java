/*
 * A data model of one item, with nested child items, links to author and topic sections, and ad
 * and video data. Most members are fields with plain getters. The type string decides the
 * is-checks, and getAvailableImage searches the item and then its children depth first. Liking
 * notifies observers kept in a copy-on-write list that is marked transient, so serializers that
 * honor that skip it. getPrimaryItem and the like lookup go through FeedItemUtils.unwrap.
 */
package flipboard.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.service.AdTracker;
import flipboard.service.FeedItemUtils;

/**
 * An item of a section: an article, image, video, album, group, post or ad.
 */
public class FeedItem implements ItemFromServer {
    /** Told when the item's commentary, such as its like, changes. */
    public interface CommentaryChangedObserver {
        void onCommentaryChanged(FeedItem item);
    }

    public String id;
    public String type;
    public String title;
    public String text;
    public String sourceURL;
    public String service;
    public String contentService;
    public Image image;
    public long dateCreated;
    public List<FeedItem> items;
    public FeedSectionLink authorSectionLink;
    public FeedSectionLink topicSectionLink;
    public String videoUrl;
    /**
     * canRead, canUnread, canShareLink, canReply and canShare start true, so an item that never
     * sets them allows those actions; canMute starts false.
     */
    public boolean canRead = true;
    public boolean canUnread = true;
    public boolean canShareLink = true;
    public boolean canMute;
    public boolean isRead;
    public boolean isLiked;
    public boolean canReply = true;
    public boolean canShare = true;
    /** The item's web links, the first one preferred; may be null. */
    public List<String> urls;
    /**
     * A copy-on-write list lets an observer add or remove itself while setLiked is iterating,
     * without a ConcurrentModificationException.
     */
    private final transient List<CommentaryChangedObserver> commentaryObservers = new CopyOnWriteArrayList<>();
    /** Video length in seconds; 0 when unknown. */
    public int duration;
    public String sourceMagazineURL;
    public boolean meteringEnabled;
    public String description;
    public String authorDisplayName;
    public Image authorImage;
    public FeedItem refersTo;
    public FeedSection section;
    public boolean isSponsoredStoryboard;
    public String sponsoredBy;
    public String sponsorUrl;
    public boolean sponsoredUrlClickout;
    public String sponsoredItemLogoImageUrlLightMode;
    public String sponsoredItemLogoImageUrlDarkMode;
    public String customizerVideoUrl;
    public String captionText;
    public ItemRenderHints itemRenderHints;
    /** What an ad item reports with its impression. */
    public String impressionValue;

    /**
     * Leaves every field at its default, type included.
     */
    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdString() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getService() {
        return service;
    }

    public String getContentService() {
        // Falls back to service only when contentService is null; both null gives null.
        return contentService != null ? contentService : service;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** The item's own image, else the first child's; null when there is none. */
    public Image getAvailableImage() {
        // An image without a valid URL is skipped as if absent.
        if (image != null && image.hasValidUrl()) {
            return image;
        }
        if (items != null) {
            // Depth first, in list order: with no own image and children A (no image, child A1
            // with one) and B (with one), A1's image is returned before B's.
            for (FeedItem child : items) {
                Image childImage = child.getAvailableImage();
                if (childImage != null) {
                    return childImage;
                }
            }
        }
        return null;
    }

    /** Seconds since the epoch. */
    public long getDateCreated() {
        return dateCreated;
    }

    public List<FeedItem> getItems() {
        // A null list gives a new empty list on each call, so adding to it does not change the
        // item.
        return items != null ? items : new ArrayList<FeedItem>();
    }

    public FeedSectionLink getAuthorSectionLink() {
        return authorSectionLink;
    }

    public FeedSectionLink getTopicSectionLink() {
        return topicSectionLink;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isGroup() {
        // These equals checks are case-sensitive and null-safe, so a null type makes every
        // is-check false.
        return "group".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean getCanRead() {
        return canRead;
    }

    public boolean getCanUnread() {
        return canUnread;
    }

    public boolean getCanShareLink() {
        return canShareLink;
    }

    public boolean getCanMute() {
        return canMute;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public String getSourceMagazineURL() {
        return sourceMagazineURL;
    }

    public boolean getMeteringEnabled() {
        return meteringEnabled;
    }

    @Override
    public boolean getCanReply() {
        return canReply;
    }

    public boolean canShare(ConfigService service) {
        return canShare;
    }

    public List<String> getUrls() {
        return urls;
    }

    /** The item the social actions apply to: the one inside a wrapper, else this one. */
    public FeedItem getPrimaryItem() {
        return FeedItemUtils.unwrap(this);
    }

    /** The item a like applies to; null when it has no id to like. */
    public FeedItem getItemForFlipboardLike() {
        FeedItem primary = getPrimaryItem();
        // An unwrapped item without an id gives null, so there is nothing to like.
        return primary.id != null ? primary : null;
    }

    /**
     * Sets the flag, then notifies every observer in the order they were added, even when the
     * value is unchanged.
     */
    public void setLiked(boolean liked) {
        isLiked = liked;
        for (CommentaryChangedObserver observer : commentaryObservers) {
            observer.onCommentaryChanged(this);
        }
    }

    /** A storyboard sponsored by a named brand. */
    public boolean isSponsoredByBrand() {
        // Null or empty means no brand.
        return sponsoredBy != null && !sponsoredBy.isEmpty();
    }

    /** The title without markup, or null. */
    public String getStrippedTitle() {
        // Legacy mode drops the tags and decodes entities, so "A &amp; <b>B</b>" becomes "A & B".
        return title != null ? Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString() : null;
    }

    public void addObserver(CommentaryChangedObserver observer) {
        // Adding the same observer twice makes it notified twice; removeObserver takes out one
        // occurrence per call.
        commentaryObservers.add(observer);
    }

    public void removeObserver(CommentaryChangedObserver observer) {
        commentaryObservers.remove(observer);
    }

    /** The item's article, when it has one. */
    public Article article;
    /** The light (AMP) version of the article, when there is one. */
    public String ampURL;
    /** An ad creative shown as a full page of web content. */
    public boolean mraidFullBleed;
    /** The ad that led to this item or that it shows; a sponsored item brings it in its JSON. */
    public AdTracker.AdHolder adHolder;

    public static class Article {
        public String url;
    }

    public Article getArticle() {
        return article;
    }

    public boolean isAMP() {
        // Only a null ampURL means there is no AMP version.
        return ampURL != null;
    }

    public void setAdHolder(AdTracker.AdHolder adHolder) {
        this.adHolder = adHolder;
    }

    public boolean isMraidFullBleed() {
        return mraidFullBleed;
    }

    /** An ad creative that is a video. */
    public boolean isVideoAd() {
        // Returns true for every item of type "video".
        return isVideo();
    }

    /** The video may be preceded by a pre-roll ad. */
    public boolean adPreRollOk;

    public boolean getAdPreRollOk() {
        return adPreRollOk;
    }

    /** A VAST video ad: its VAST data, the ad it comes from, and its ad panel texts. */
    public Vast vast;
    public Ad flintAd;
    public VideoInfo videoInfo;
    public Reason reason;
    public String cta_text;
    public String clickValue;
    public String articlePartnerID;
    /** Extra usage data the server wants back with the item's events. */
    public java.util.Map<String, Object> additionalUsage;

    /** Why the ad is shown. */
    public static class Reason {
        public String text;

        public String getText() {
            return text;
        }
    }

    public Vast getVAST() {
        return vast;
    }

    public boolean isVast() {
        // True whenever vast is set, whatever it holds.
        return vast != null;
    }

    public Ad getFlintAd() {
        return flintAd;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public Reason getReason() {
        return reason;
    }

    public String getCaption() {
        return captionText;
    }

    public String getCta_text() {
        return cta_text;
    }

    public String getClickValue() {
        return clickValue;
    }

    public String getArticlePartnerID() {
        return articlePartnerID;
    }

    public Object findAdditionalUsage() {
        // Returns the map itself, typed as Object, or null when there is none.
        return additionalUsage;
    }
}
