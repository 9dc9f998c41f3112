/*
 * Carries a server action's success flag and its optional message.
 */
package flipboard.model;

/**
 * The server's answer to an action: whether it worked, and why not.
 */
public class FlapObjectResult {
    public boolean success;
    public String message;
}
