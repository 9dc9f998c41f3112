/*
 * Plain data for one service login; the getter returns the profile image URL field unchanged.
 */
package flipboard.model;

/**
 * The user's account with one service.
 */
public class Account {
    public String service;
    public String name;
    public String profileImageUrl;

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
