/*
 * Tests the YouTube player screen: the video id it loads, fullscreen hiding the toolbar and system
 * UI, and playing only while resumed. It also checks the result and section time on finish,
 * release on destroy, initialization failures and usage events. start builds the activity with a
 * video id carrying a ?t=30 suffix and returns the player fragment, whose player the assertions
 * read.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.*;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import flipboard.AppTest;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeEvent;

public class YouTubePlayerActivityTest extends AppTest {
    ActivityController<YouTubePlayerActivity> c;
    YouTubePlayerActivity a;

    YouTubePlayerSupportFragment start(String item, boolean log) {
        c = Robolectric.buildActivity(YouTubePlayerActivity.class, new Intent().putExtra("sid", "section/video")
                .putExtra("extra_current_item", item).putExtra("youtube_video_id", "abc123?t=30").putExtra("log_usage", log)).setup();
        a = c.get();
        return (YouTubePlayerSupportFragment) a.getSupportFragmentManager().findFragmentById(R.id.player_container);
    }

    @Test
    public void playsVideoWithToolbarFullscreenAndResult() {
        List<SectionTimeEvent> times = new ArrayList<>();
        SectionEvents.bus.events().subscribe(times::add);
        StandInYouTubePlayer p = start("video-1", false).getPlayer();
        // The ?t=30 suffix is stripped, leaving the bare id.
        assertEquals("abc123", p.getVideoId());
        assertEquals(12, p.getFullscreenControlFlags());
        FLToolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().size() > 0);
        View decor = a.getWindow().getDecorView();
        p.setFullscreen(true);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertNotEquals(0, decor.getSystemUiVisibility());
        // Fullscreen hides the toolbar and sets system UI flags; leaving fullscreen restores both.
        p.setFullscreen(false);
        assertTrue(toolbar.isShown());
        assertEquals(0, decor.getSystemUiVisibility());
        settle();
        assertTrue(p.isPlaying());
        // Playback begins only after settle and stops on pause.
        c.pause();
        assertFalse(p.isPlaying());
        a.finish();
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals("section/video", times.get(0).sectionId);
        c.destroy();
        assertTrue(p.isReleased());
    }

    @Test
    public void initFailureShowsDialogOnceOrToastAndRetries() {
        // Start will fail with SERVICE_MISSING, which opens an error dialog.
        YouTubePlayerSupportFragment.setNextInitializationResult(YouTubeInitializationResult.SERVICE_MISSING);
        YouTubePlayerSupportFragment f = start("video-1", false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        a.onInitializationFailure(f, YouTubeInitializationResult.SERVICE_MISSING);
        // A repeated SERVICE_MISSING keeps the same dialog instead of opening another, while
        // NETWORK_ERROR gives a toast naming the error.
        assertSame(d, ShadowDialog.getLatestDialog());
        a.onInitializationFailure(f, YouTubeInitializationResult.NETWORK_ERROR);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NETWORK_ERROR"));
        // An activity result for request 1 with code 0 closes the dialog and retries, after which
        // the player has loaded the id.
        a.onActivityResult(1, 0, null);
        assertFalse(d.isShowing());
        assertEquals("abc123", f.getPlayer().getVideoId());
    }

    @Test
    public void usageOpenedOnCreateViewedOnDestroy() {
        start("video-4", true);
        c.pause().stop().destroy();
        settle();
        List<String> actions = new ArrayList<>();
        server.usageEvents().stream().filter(e -> new JsonPrimitive("video-4").equals(e.get("item_id")))
                .forEach(e -> actions.add(e.get("event_action").getAsString()));
        // With log_usage on, create reports enter and destroy reports exit for the current item,
        // in that order.
        assertEquals(List.of("enter", "exit"), actions);
    }

    @Test
    public void noItemNoExtrasFinishes() {
        // With no item and no extras, the activity finishes during create.
        assertTrue(Robolectric.buildActivity(YouTubePlayerActivity.class, new Intent()).create().get().isFinishing());
    }
}
