/*
 * Wraps the server's list of blocked users, each given as a section link.
 */
package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.FeedSectionLink;

/**
 * The users the user blocked on a service.
 */
public class BlockedUsersResponse {
    public List<FeedSectionLink> items;
}
