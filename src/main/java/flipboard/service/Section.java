/*
 * Holds one section's metadata and the items loaded so far, and tells listeners when a fetch
 * starts, when it ends and when items are appended. SectionFetcher drives it: beginUpdate guards
 * against a second fetch, setFirstPage or addItems with onPageLoaded stores the page and its
 * next-page key, and endUpdate releases the guard. Items and listeners are kept in copy-on-write
 * lists because pages are written from pool threads while screens iterate them.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.toolbox.SectionListener;
import flipboard.model.FeedItem;
import flipboard.model.SectionMeta;

/**
 * A section of the user: its metadata and the items loaded so far, a page at a time.
 */
public class Section {
    public enum Message { IN_PROGRESS, END_UPDATE, ITEMS_ADDED }

    private final String sectionId;
    private SectionMeta meta;
    private final List<FeedItem> items = new CopyOnWriteArrayList<>();
    private final List<SectionListener<Section, Message, Object>> observers = new CopyOnWriteArrayList<>();
    /**
     * Null after the last page; onPageLoaded derives endReached from it.
     */
    private String nextPageKey;
    private boolean endReached;
    private boolean fetched;
    private boolean updating;
    private long lastViewed;

    public Section(String sectionId, String title, String service, String imageUrl, String remoteId, boolean isPrivate) {
        this.sectionId = sectionId;
        meta = new SectionMeta();
        // A missing remote id falls back to the section id, so the two ids are then the same.
        meta.remoteid = remoteId != null ? remoteId : sectionId;
        meta.title = title;
        meta.service = service;
        meta.imageUrl = imageUrl;
        meta.isPrivate = isPrivate;
    }

    public Section(SectionMeta meta) {
        // A section made from server metadata uses the remote id as its section id.
        this.sectionId = meta.remoteid;
        this.meta = meta;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getRemoteId() {
        return meta.remoteid;
    }

    public String getFeedId() {
        // A section whose metadata names no feed id uses its own section id.
        return meta.feedId != null ? meta.feedId : sectionId;
    }

    public String getTitle() {
        return meta.title;
    }

    public String getService() {
        return meta.service;
    }

    public String getIconUrl() {
        return meta.imageUrl;
    }

    public SectionMeta getMeta() {
        return meta;
    }

    public void setMeta(SectionMeta meta) {
        // A null meta, as from a page without metadata, keeps the current one.
        if (meta != null) {
            this.meta = meta;
        }
    }

    public boolean getSupportsShowLess() {
        return meta.supportsShowLess;
    }

    /** The items loaded so far; never null. */
    public List<FeedItem> getItems() {
        // A read-only view over the live list, so pages loaded later show up in it.
        return Collections.unmodifiableList(items);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isEndReached() {
        return endReached;
    }

    public boolean isFetched() {
        return fetched;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public FeedItem getCoverItem() {
        // Prefers the first item with an image. With none, it takes the first item, and with no
        // items it returns null.
        for (FeedItem item : items) {
            if (item.getAvailableImage() != null) {
                return item;
            }
        }
        return items.isEmpty() ? null : items.get(0);
    }

    /** The item with this id, or the group item that holds it; null for a null or unknown id. */
    public FeedItem findItem(String id) {
        if (id == null) {
            return null;
        }
        // Looks one level into group items. For example, if an album holds child c, a search for c
        // returns the album, while a non-album group returns c itself.
        for (FeedItem item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
            if (item.getItems() != null) {
                for (FeedItem child : item.getItems()) {
                    if (id.equals(child.getId())) {
                        return item.isAlbum() ? item : child;
                    }
                }
            }
        }
        return null;
    }

    public boolean containsItem(FeedItem item) {
        return item != null && findItem(item.getId()) != null;
    }

    /** The next item of the given type after the given one, or null. */
    public FeedItem getNextItem(FeedItem current, String type) {
        int index = items.indexOf(current);
        // When current is not in the list, indexOf gives -1 and the index check ends the loop
        // before any item is read.
        for (int i = index + 1; index >= 0 && i < items.size(); i++) {
            if (matches(items.get(i), type)) {
                return items.get(i);
            }
        }
        return null;
    }

    /** The previous item of the given type before the given one, or null. */
    public FeedItem getPreviousItem(FeedItem current, String type) {
        int index = items.indexOf(current);
        // When current is not in the list, the loop starts at -2 and so runs zero times.
        for (int i = index - 1; i >= 0; i--) {
            if (matches(items.get(i), type)) {
                return items.get(i);
            }
        }
        return null;
    }

    private static boolean matches(FeedItem item, String type) {
        // A null type matches every item.
        return type == null || type.equals(item.getType());
    }

    public void addItems(List<FeedItem> newItems) {
        List<FeedItem> added = new ArrayList<>();
        for (FeedItem item : newItems) {
            // Each new item is checked against the items already held, group children included,
            // but not against the other items in the same batch.
            if (findItem(item.getId()) == null) {
                added.add(item);
            }
        }
        items.addAll(added);
        // Listeners receive only the newly added items, and nothing when the whole page was
        // already held.
        if (!added.isEmpty()) {
            notifyObservers(Message.ITEMS_ADDED, added);
        }
    }

    /** Replaces the items with a fresh first page. */
    void setFirstPage(List<FeedItem> page, String nextPageKey) {
        // Replacing the items sends no ITEMS_ADDED.
        items.clear();
        items.addAll(page);
        onPageLoaded(nextPageKey);
    }

    void onPageLoaded(String nextPageKey) {
        this.nextPageKey = nextPageKey;
        // A null key marks the last page, so loadMore stops asking for more.
        endReached = nextPageKey == null;
        fetched = true;
    }

    boolean beginUpdate() {
        // The check and the set happen under one lock, so when two fetches start together only one
        // gets true.
        synchronized (this) {
            if (updating) {
                return false;
            }
            updating = true;
        }
        // Listeners are called after the lock is released, not while it is held.
        notifyObservers(Message.IN_PROGRESS, Boolean.TRUE);
        return true;
    }

    void endUpdate() {
        synchronized (this) {
            // The flag is cleared before listeners run, so a listener that starts another fetch on
            // END_UPDATE is let through.
            updating = false;
        }
        notifyObservers(Message.END_UPDATE, Boolean.FALSE);
    }

    public void markViewed() {
        lastViewed = System.currentTimeMillis();
    }

    public void addObserver(SectionListener<Section, Message, Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(SectionListener<Section, Message, Object> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(Message message, Object payload) {
        // Listeners run on the calling thread, which for a fetch is a pool thread. The
        // copy-on-write list lets a listener remove itself during the loop.
        for (SectionListener<Section, Message, Object> observer : observers) {
            observer.onEvent(this, message, payload);
        }
    }

    @Override
    public String toString() {
        return "Section{" + sectionId + ", " + meta.title + ", " + items.size() + " items}";
    }
}
