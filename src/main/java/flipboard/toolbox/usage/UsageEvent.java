/*
 * Builds one analytics event: an action and a category fixed at creation, plus keyed data filled
 * in by chained set calls. toMap flattens the event into the shape that is sent, and submit hands
 * that map to FlipboardManager's server client, so the manager must be initialized.
 */
package flipboard.toolbox.usage;

import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.service.FlipboardManager;

/**
 * One usage event: what was done (action) to what (category), with its data. submit() sends it to the
 * server.
 */
public class UsageEvent {
    public enum EventAction { enter, exit, display, playback, playback_progress, tap_action, tap_view_on_web, tap_show_less }

    public enum EventCategory { general, item }

    public enum CommonEventData {
        item_id, section_id, service, url, nav_from, type, success, time_spent, server_properties, item_partner_id,
        flip_count, page_count, last_page_reached, position, promoted, device_type, progress, method,
        closed_captions_time, player_state
    }

    public enum EventDataType { reader_mode }

    /** How a video's playback was started. */
    public enum PlaybackStartMethodData { manual, auto }

    public final EventAction action;
    public final EventCategory category;
    /**
     * Keyed by enum name in insertion order, so the sent map lists the data in the order set was
     * called.
     */
    private final Map<String, Object> data = new LinkedHashMap<>();

    private UsageEvent(EventAction action, EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public static UsageEvent create(EventAction action, EventCategory category) {
        return new UsageEvent(action, category);
    }

    /** Sets a value; an enum goes by its name, and null leaves the key out. */
    public UsageEvent set(CommonEventData key, Object value) {
        if (value == null) {
            // Null removes the key, so setting null clears a value that was set before.
            data.remove(key.name());
        } else {
            // An enum is stored by its name; for example, PlaybackStartMethodData.manual is stored
            // as "manual".
            data.put(key.name(), value instanceof Enum ? ((Enum<?>) value).name() : value);
        }
        return this;
    }

    public Object get(CommonEventData key) {
        return data.get(key.name());
    }

    /** The event as it is sent: action, category, time and the data. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("event_action", action.name());
        map.put("event_category", category.name());
        // The time is taken when the map is built, not when the event was created.
        map.put("time", System.currentTimeMillis());
        // Data keys come from CommonEventData, and none of its names is event_action,
        // event_category or time, so the data never overwrites those three.
        map.putAll(data);
        return map;
    }

    /** Sends the event to the server off the main thread. */
    public void submit() {
        FlipboardManager.getInstance().getFlapClient().submitUsage(toMap());
    }
}
