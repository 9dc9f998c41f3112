/*
 * Creates YouTube player fragments that start initializing with the developer key as soon as they
 * are created, and report success or failure to the given listener. The log is a public, mutable
 * static that callers share.
 */
package flipboard.util;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * The YouTube player: its log and its fragment.
 */
public class YouTubeUtil {
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
    public static DebugLog log = DebugLog.create("youtube");

    /** A player fragment that initializes as soon as it starts and tells the listener. */
    public static YouTubePlayerSupportFragment newPlayerFragment(YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
        fragment.initialize(DEVELOPER_KEY, listener);
        return fragment;
    }
}
