package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a section: an article, image, video, album, group, post or ad.
 */
public class FeedItem {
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
    public boolean canRead = true;
    public boolean canUnread = true;
    public boolean canShareLink = true;
    public boolean canMute;
    public boolean isRead;
    public boolean isLiked;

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
        if (image != null && image.hasValidUrl()) {
            return image;
        }
        if (items != null) {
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
}
