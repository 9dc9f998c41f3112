/*
 * Lets callers ask an item whether it can be replied to.
 */
package flipboard.model;

/**
 * What the server allows on an item.
 */
public interface ItemFromServer {
    boolean getCanReply();
}
