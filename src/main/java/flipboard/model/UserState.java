/*
 * The server's snapshot of the user: id, followed sections, magazines, accounts and feature flags;
 * socialEnabled starts true.
 */
package flipboard.model;

import java.util.List;

/**
 * The user's state as the server gives it.
 */
public class UserState {
    public String uid;
    public List<SectionMeta> sections;
    public List<Magazine> magazines;
    public List<Account> accounts;
    public boolean socialEnabled = true;
    public boolean likeDisabled;
    /** Null when the server says nothing: the app runs. */
    public AppState appState;
}
