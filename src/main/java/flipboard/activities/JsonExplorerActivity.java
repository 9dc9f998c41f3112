/*
 * Lets a user drill from the list of all sections into one section's feed items and then into one
 * item's JSON. Each level is a new instance of this activity, started with sectionId, feedItemId
 * and displayType extras. onCreate reads the extras, looks up the section among the user's
 * sections and the item within it, then switches on the display type. It either fills the shared
 * list view or serializes an item, or the section's meta object, off the main thread into the text
 * view. A search field highlights matches in that text, and the share action sends it as plain
 * text.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import core.res.R;
import core.util.JsonUtil;
import core.toolbox.SectionListener;
import flipboard.gui.FLMediaView;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionSync;
import flipboard.util.ImageLoader;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewer for the JSON of feed items and sections.
 *
 * The activity is launched with optional sectionId, feedItemId and displayType extras.
 */
public class JsonExplorerActivity extends FlipboardActivity {
    /**
     * Chooses what onCreate shows. ITEM shows one item's JSON, a group's children, or the
     * section's meta JSON when no item is found. SECTION lists a section's items and ALL_SECTIONS
     * lists every section. TOP, used when no type is given, offers the levels the given ids allow.
     */
    public enum DisplayType {
        ITEM, SECTION, ALL_SECTIONS, TOP
    }

    private ListView listView;
    TextView jsonText;
    ProgressBar progressBar;
    String sectionId;
    String feedItemId;
    /**
     * section and feedItem may be null. DisplayTypeAdapter reads both fields directly.
     */
    Section section;
    FeedItem feedItem;
    /**
     * Kept so onResume can refresh the list. TOP builds its own local adapter and leaves this
     * field alone.
     */
    private ItemListAdapter adapter;
    private FLToolbar toolbar;
    /**
     * Set only when a SECTION view has to fetch an empty feed; onDestroy removes it again.
     */
    private SectionListener<Section, Section.Message, Object> sectionObserver;
    private DisplayType displayType;

    /**
     * Returns the source unchanged when the query does not occur, otherwise a copy with a yellow
     * background over each match. The one caller here only passes queries of three or more
     * characters.
     */
    public static CharSequence highlightMatches(String query, String source) {
        // The query and the source are compared in the same form, without accents and in lower case.
        query = matchForm(query);
        String normalized = matchForm(source);
        int index = normalized.indexOf(query);
        if (index < 0) {
            return source;
        } else {
            Spannable spannable = new SpannableString(source);
            while (index >= 0) {
                // Offsets found in the normalized text are applied to the original string. They
                // are clamped to its length in case normalizing or lower-casing changed the
                // length.
                int start = Math.min(index, source.length());
                int end = Math.min(index + query.length(), source.length());
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes at the end of the last match, so matches never overlap. Query
                // "ab" in "xABab" normalizes to "xabab" and marks [1,3) and [3,5).
                index = normalized.indexOf(query, end);
            }
            return spannable;
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which are stripped, so
     * "é" compares as "e"; the result is in lower case.
     */
    private static String matchForm(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
    }

    /**
     * Serializes on a background thread and posts the text back to the main thread, where views
     * may be touched. A null result shows a fallback message, and the progress bar the caller
     * showed is hidden either way.
     */
    private void loadJson(final Object item) {
        FlipboardManager.getInstance().runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final String json = JsonUtil.toJson(item);
                FlipboardManager.getInstance().postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        jsonText.setText(json == null ? "Could not load JSON" : json);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    protected void applyOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * The enum travels as a Serializable extra that onCreate reads with getSerializableExtra. A
     * null feedItemId comes back as null, which makes the ITEM view fall back to the section's
     * meta JSON.
     */
    public Intent createIntent(DisplayType displayType, String sectionId, String feedItemId) {
        Intent intent = new Intent(this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("feedItemId", feedItemId);
        intent.putExtra("displayType", displayType);
        return intent;
    }

    /**
     * Replaces both the adapter and the click handler. Tapping a row opens ITEM view for that
     * item's id within the same sectionId.
     */
    void showFeedItems(List<FeedItem> feedItems, String title) {
        toolbar.setTitle(title);
        adapter = new FeedItemAdapter(feedItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                intent.putExtra("sectionId", sectionId);
                // getItemAtPosition goes through the list's wrapping adapter, which accounts for
                // the header button that SECTION view adds, so positions need no offset.
                intent.putExtra("feedItemId", ((FeedItem) parent.getItemAtPosition(position)).getId());
                intent.putExtra("displayType", DisplayType.ITEM);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have started finishing this activity; setup is skipped then.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.json_explorer_activity);
        listView = findViewById(R.id.list);
        jsonText = findViewById(R.id.json);
        progressBar = findViewById(R.id.progress);
        toolbar = findViewById(R.id.toolbar);
        SearchView searchView = findViewById(R.id.json_search);
        attachToolbar(toolbar);

        // Shares whatever text jsonText holds when the action is tapped, as plain text.
        toolbar.addMenuListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.json_share) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, jsonText.getText().toString());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    return true;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        section = FlipboardManager.getInstance().getUser().findSectionById(sectionId);
        displayType = (DisplayType) intent.getSerializableExtra("displayType");
        if (displayType == null) {
            displayType = DisplayType.TOP;
        }
        // ITEM and SECTION need a section the user has. Otherwise the screen closes at once; TOP and
        // ALL_SECTIONS work without one.
        if (section == null && (displayType == DisplayType.ITEM || displayType == DisplayType.SECTION)) {
            finish();
            return;
        }
        // The item lookup needs a section. When no item is found the field stays null, and ITEM
        // view then shows the section's meta JSON.
        feedItem = section == null ? null : section.findItem(feedItemId);
        switch (displayType) {
            case ITEM:
                if (feedItem != null) {
                    // Group items are shown as a list of their children, each opening its own ITEM
                    // view.
                    if (feedItem.isGroup()) {
                        showFeedItems(feedItem.getItems(), feedItem.getTitle());
                    } else {
                        // The list is hidden so the JSON text fills the screen, and swipe-back is
                        // turned off for this view.
                        listView.setVisibility(View.GONE);
                        swipeBackEnabled = false;
                        progressBar.setVisibility(View.VISIBLE);
                        loadJson(feedItem);
                        if (feedItem.getTitle() == null || feedItem.getTitle().length() == 0) {
                            toolbar.setTitle("~ No Title Found ~");
                        } else {
                            toolbar.setTitle(feedItem.getTitle());
                        }
                        // Search is wired only in this branch, so other views ignore the search
                        // field.
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                // Shorter queries leave the text, and any earlier highlight, as it
                                // is. The text is read back with toString, which drops earlier
                                // spans, so each accepted change marks only the latest query.
                                if (!TextUtils.isEmpty(query) && query.length() >= 3) {
                                    jsonText.setText(highlightMatches(query, jsonText.getText().toString()));
                                }
                                return false;
                            }
                        });
                        attachToolbar(toolbar);
                    }
                    break;
                } else {
                    listView.setVisibility(View.GONE);
                    swipeBackEnabled = false;
                    progressBar.setVisibility(View.VISIBLE);
                    loadJson(section.getMeta());
                    toolbar.setTitle(section.getTitle());
                }
                break;

            case SECTION:
                // The header button opens ITEM view with no item id, which shows the section's
                // meta JSON.
                Button button = new Button(this);
                button.setText("Section JSON");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(createIntent(DisplayType.ITEM, sectionId, null));
                    }
                });
                listView.addHeaderView(button);
                List<FeedItem> feedItems = section.getItems();
                // An empty section is fetched first, with the progress bar showing meanwhile. The
                // observer lists the items on the main thread at END_UPDATE. Each later END_UPDATE
                // rebuilds the list until onDestroy removes the observer.
                if (feedItems.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    sectionObserver = new SectionListener<Section, Section.Message, Object>() {
                        @Override
                        public void onEvent(Section updatedSection, Section.Message event, Object payload) {
                            if (event == Section.Message.END_UPDATE) {
                                FlipboardManager.getInstance().postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        showFeedItems(section.getItems(), section.getTitle());
                                    }
                                });
                            }
                        }
                    };
                    section.addObserver(sectionObserver);
                    SectionSync.updateFeed(section, true);
                    break;

                } else {
                    showFeedItems(feedItems, section.getTitle());
                }
                break;

            case ALL_SECTIONS:
                toolbar.setTitle("JSON Explorer");
                // Each row opens a SECTION view for that section. The adapter is kept in the field
                // so onResume can refresh the item counts.
                List<Section> sections = FlipboardManager.getInstance().getSections();
                adapter = new SectionAdapter(sections);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(JsonExplorerActivity.this, JsonExplorerActivity.class);
                        intent.putExtra("sectionId", ((Section) parent.getItemAtPosition(position)).getSectionId());
                        intent.putExtra("displayType", DisplayType.SECTION);
                        startActivity(intent);
                    }
                });
                break;

            default:
                // With neither an item nor a section there is nothing to offer, so the
                // all-sections list opens instead; this instance stays behind it.
                if (feedItem == null && section == null) {
                    startActivity(createIntent(DisplayType.ALL_SECTIONS, null, null));
                    break;
                }

                toolbar.setTitle("JSON Explorer");
                // Options appear only for what exists, plus ALL_SECTIONS always. Opened with a
                // section but no item, the list is [SECTION, ALL_SECTIONS].
                final List<DisplayType> displayTypes = new ArrayList<>();
                if (feedItem != null) {
                    displayTypes.add(DisplayType.ITEM);
                }
                if (section != null) {
                    displayTypes.add(DisplayType.SECTION);
                }
                displayTypes.add(DisplayType.ALL_SECTIONS);
                final DisplayTypeAdapter displayTypeAdapter = new DisplayTypeAdapter(displayTypes);
                listView.setAdapter(displayTypeAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DisplayType selectedType = displayTypeAdapter.getItem(position);
                        startActivity(createIntent(selectedType, sectionId, feedItemId));
                    }
                });
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.json, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // sectionObserver exists only after a SECTION view fetched an empty section. Removing it
        // stops END_UPDATE callbacks from reaching this destroyed activity's views.
        super.onDestroy();
        if (sectionObserver != null && section != null) {
            section.removeObserver(sectionObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only ALL_SECTIONS refreshes on return, so its "items loaded" counts reflect feeds
        // fetched in a SECTION view opened from here.
        if (displayType == DisplayType.ALL_SECTIONS) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the three views of section_list_item in the row's tag, so recycled rows skip
     * findViewById. All three adapters share it.
     */
    static class ItemViewHolder {
        FLMediaView mediaView;
        TextDisplay titleView;
        TextDisplay subtitleView;
    }

    /**
     * A null list becomes an empty one, so getCount never reads null. Item ids are just positions.
     */
    private static abstract class ItemListAdapter<E> extends BaseAdapter {
        List<E> items;

        public ItemListAdapter(List<E> items) {
            this.items = items == null ? new ArrayList<E>() : items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public E getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class SectionAdapter extends ItemListAdapter<Section> {
        public SectionAdapter(List<Section> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.section_list_item, null);
                holder = new ItemViewHolder();
                holder.mediaView = convertView.findViewById(R.id.image);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.subtitleView = convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            Section section = items.get(position);
            // The cover item's image is preferred, with the section's icon URL as the fallback.
            FeedItem coverItem = section.getCoverItem();
            if (coverItem != null) {
                ImageLoader.with(JsonExplorerActivity.this).load(coverItem.getAvailableImage()).into(holder.mediaView);
            } else {
                ImageLoader.with(JsonExplorerActivity.this).load(section.getIconUrl()).into(holder.mediaView);
            }
            holder.titleView.setText(section.getTitle());
            int itemCount = section.getItems().size();
            // An empty section gets a prompt instead of a count, since opening it in SECTION view
            // fetches its feed.
            if (itemCount == 0) {
                holder.subtitleView.setText("Select to fetch new items");
            } else {
                holder.subtitleView.setText(itemCount + " items loaded");
            }
            return convertView;
        }
    }

    private class FeedItemAdapter extends ItemListAdapter<FeedItem> {
        public FeedItemAdapter(List<FeedItem> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.section_list_item, null);
                holder = new ItemViewHolder();
                holder.mediaView = convertView.findViewById(R.id.image);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.subtitleView = convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            FeedItem item = items.get(position);
            ImageLoader.with(JsonExplorerActivity.this).load(item.getAvailableImage()).into(holder.mediaView);
            holder.titleView.setText(item.getTitle());
            // getDateCreated is multiplied by 1000 because DateUtils takes milliseconds, so 1,500
            // becomes 1,500,000. Flags 0 give the date, and FORMAT_SHOW_TIME gives the time of
            // day.
            long createdAt = item.getDateCreated() * 1000L;
            String dateString = DateUtils.formatDateTime(JsonExplorerActivity.this, createdAt, 0);
            String timeString = DateUtils.formatDateTime(JsonExplorerActivity.this, createdAt, DateUtils.FORMAT_SHOW_TIME);
            holder.subtitleView.setText("created " + dateString + " at " + timeString);
            return convertView;
        }
    }

    private class DisplayTypeAdapter extends ItemListAdapter<DisplayType> {
        public DisplayTypeAdapter(List<DisplayType> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.section_list_item, null);
                holder = new ItemViewHolder();
                holder.mediaView = convertView.findViewById(R.id.image);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.subtitleView = convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            DisplayType type = getItem(position);
            // TOP adds ITEM only when feedItem is non-null and SECTION only when section is
            // non-null. These rows rely on that when they read those fields.
            switch (type) {
                case ITEM:
                    Image image = feedItem.getAvailableImage();
                    if (image != null) {
                        ImageLoader.with(JsonExplorerActivity.this).load(image).into(holder.mediaView);
                    }
                    holder.titleView.setText(feedItem.getTitle());
                    long createdAt = feedItem.getDateCreated() * 1000L;
                    String dateString = DateUtils.formatDateTime(JsonExplorerActivity.this, createdAt, 0);
                    String timeString = DateUtils.formatDateTime(JsonExplorerActivity.this, createdAt, DateUtils.FORMAT_SHOW_TIME);
                    holder.subtitleView.setText("created " + dateString + " at " + timeString);
                    break;

                case SECTION:
                    FeedItem coverItem = section.getCoverItem();
                    if (coverItem != null) {
                        image = coverItem.getAvailableImage();
                        if (image != null) {
                            ImageLoader.with(JsonExplorerActivity.this).load(image).into(holder.mediaView);
                        }
                    } else if (section.getIconUrl() != null) {
                        ImageLoader.with(JsonExplorerActivity.this).load(section.getIconUrl()).into(holder.mediaView);
                    }
                    holder.titleView.setText(section.getTitle());
                    holder.subtitleView.setText(section.getItems().size() + " items loaded");
                    break;

                case ALL_SECTIONS:
                    holder.titleView.setText("All Sections");
                    int size = FlipboardManager.getInstance().getSections().size();
                    holder.subtitleView.setText(size + " Sections");
                    holder.mediaView.setImageResource(R.drawable.icon_all_sections);
                    break;
            }
            return convertView;
        }
    }

    @Override
    public String getPageName() {
        return "json_explorer";
    }
}
