/*
 * Drives page loads for a section. load and loadMore choose the page, fetch runs it on
 * FlipboardManager's pool under the section's update guard, and fetchPage makes the blocking call
 * and stores the result. Every path leads to an END_UPDATE, even when nothing was fetched or the
 * fetch failed.
 */
package flipboard.service;

import flipboard.model.SectionPage;
import flipboard.util.DebugLog;

/**
 * Loads a section's items from the server a page at a time, off the main thread. Observers of the
 * section get IN_PROGRESS when a fetch starts and END_UPDATE when it ends.
 */
public class SectionFetcher {
    private static final DebugLog log = DebugLog.create("fetcher");

    /** Fetches the first page again, unless one is loaded and force is false. */
    public static void load(final Section section, final boolean force) {
        // A loaded section without force fetches nothing but still sends END_UPDATE, so listeners
        // waiting on it are released.
        if (!force && section.isFetched()) {
            section.endUpdate();
            return;
        }
        fetch(section, null);
    }

    /** Fetches the next page, when there is one. */
    public static void loadMore(Section section) {
        if (!section.isFetched()) {
            fetch(section, null);
        } else if (!section.isEndReached()) {
            fetch(section, section.getNextPageKey());
        } else {
            section.endUpdate();
        }
    }

    /** Fetches one page and adds it to the section; the first page (null key) replaces its items. Blocking. */
    static void fetchPage(FlapClient client, Section section, String pageKey) {
        SectionPage page = client.getSectionPage(section.getSectionId(), pageKey);
        section.setMeta(page.meta);
        if (pageKey == null) {
            section.setFirstPage(page.items, page.nextPageKey);
        } else {
            section.addItems(page.items);
            section.onPageLoaded(page.nextPageKey);
        }
    }

    private static void fetch(final Section section, final String pageKey) {
        // If a fetch is already running, this one is dropped; the running fetch's END_UPDATE
        // serves both.
        if (!section.beginUpdate()) {
            return;
        }
        final FlipboardManager manager = FlipboardManager.getInstance();
        manager.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchPage(manager.getFlapClient(), section, pageKey);
                } catch (RuntimeException e) {
                    log.warning("fetch of " + section.getSectionId() + " failed: " + e);
                }
                // Placed after the catch, so a failed fetch still releases the guard.
                section.endUpdate();
            }
        });
    }
}
