/*
 * Builds an event tagged with a section id, an item id and a service. Any of these that is null
 * leaves its key out, because set drops null values.
 */
package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Usage events about a section and an item.
 */
public class UsageEvents {
    public static UsageEvent create(UsageEvent.EventCategory category, UsageEvent.EventAction action, Section section,
                                    FeedItem item, String service) {
        return UsageEvent.create(action, category)
                .set(UsageEvent.CommonEventData.section_id, section != null ? section.getSectionId() : null)
                .set(UsageEvent.CommonEventData.item_id, item != null ? item.getId() : null)
                .set(UsageEvent.CommonEventData.service, service);
    }
}
