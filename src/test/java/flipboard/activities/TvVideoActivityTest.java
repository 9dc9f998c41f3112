/*
 * Tests the TV video player: it autoplays the URL it was started with, lists the section's videos
 * beside it, steps to the next one, holds playback for a pre-roll ad, and toggles controls,
 * fullscreen and the orientation sensor. build launches through TvVideoActivity.Starter from a
 * plain host activity and wraps the started intent in a controller. A test can then run setup at
 * once or step the lifecycle itself. Each build replaces c and a, which every other helper reads.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.*;
import android.view.*;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import flipboard.AppTest;
import flipboard.app.R;
import flipboard.service.AdManager;

public class TvVideoActivityTest extends AppTest {
    ActivityController<TvVideoActivity> c;
    TvVideoActivity a;

    void start(String item) {
        build(item).setup();
    }

    /**
     * The intent under test is the one Starter actually started, so its extras are exactly those
     * Starter writes.
     */
    ActivityController<TvVideoActivity> build(String item) {
        Activity host = Robolectric.setupActivity(Activity.class);
        TvVideoActivity.Starter.start(host, "http://v/" + item, "feed", "section/video", null, item, true, null);
        c = Robolectric.buildActivity(TvVideoActivity.class, shadowOf(host).getNextStartedActivity());
        a = c.get();
        return c;
    }

    Player player() {
        return ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    String uri() {
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    ViewGroup feed() {
        settle();
        // The row views sit two containers below feedContainer; settle runs first so that rows
        // fetched after start are present.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.feedContainer)).getChildAt(0)).getChildAt(0);
    }

    String text(int i, int id) {
        View v = feed().getChildAt(i).findViewById(id);
        // A hidden field returns null, which is how row 2 shows that it has no duration.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    long events(String action, String item) {
        settle();
        // An event lacking either key gives null from get, which never equals the primitive, so
        // that event is not counted.
        return server.usageEvents().stream().filter(e -> new JsonPrimitive(action).equals(e.get("event_action"))
                && new JsonPrimitive(item).equals(e.get("item_id"))).count();
    }

    void tap() {
        a.findViewById(R.id.playerView).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 0, 0, 0));
        settle();
    }

    @Test
    public void startPlaysUrlAndListsSectionVideos() {
        start("video-1");
        assertEquals("http://v/video-1", uri());
        assertTrue(player().getPlayWhenReady());
        assertEquals("Building a Cedar Canoe", ((TextView) a.findViewById(R.id.titleTextViewFullscreen)).getText().toString());
        assertEquals(5, feed().getChildCount());
        assertEquals("Building a Cedar Canoe", text(0, R.id.item_video_title));
        assertEquals("02:05", text(0, R.id.item_video_playback_duration));
        assertNull(text(2, R.id.item_video_playback_duration));
        assertTrue(feed().getChildAt(0).isActivated());
    }

    @Test
    public void nextPlaysNeighbourInRunningActivity() {
        start("video-3");
        a.findViewById(R.id.tv_control_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Because of FLAG_ACTIVITY_SINGLE_TOP, the intent goes to the running activity through
        // newIntent. That must log exactly one exit for video-3, then play video-4 with row 3
        // highlighted.
        c.newIntent(next);
        assertEquals(1, events("exit", "video-3"));
        assertTrue(uri().endsWith("/video/video-4.mp4"));
        assertTrue(feed().getChildAt(3).isActivated());
    }

    @Test
    public void preRollHoldsPlaybackUntilLoaded() {
        // Stopping before resume lets the pre-roll be checked while playback is held:
        // playWhenReady turns true only on resume and turns false again on pause.
        build("video-2").create().start();
        settle();
        assertNotNull(AdManager.getPreRollAdTag());
        assertFalse(player().getPlayWhenReady());
        c.resume();
        assertTrue(player().getPlayWhenReady());
        c.pause();
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void tapsToggleControlsFullscreenRotatesAndBackFinishes() {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start("video-1");
        assertEquals(1, sensors.getListeners().size());
        View back = a.findViewById(R.id.backImageView);
        tap();
        assertTrue(back.isShown());
        tap();
        assertFalse(back.isShown());
        a.findViewById(R.id.tv_control_fullscreen).performClick();
        assertEquals(6, a.getRequestedOrientation());
        // After fullscreen requests orientation 6, the landscape configuration is applied by hand
        // with setQualifiers and configurationChange.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(a.getResources().getConfiguration());
        assertEquals(2, ((Group) a.findViewById(R.id.backTitleGroup)).getReferencedIds().length);
        back.performClick();
        assertTrue(a.isFinishing());
        c.destroy();
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(1, events("playback", "video-1"));
    }
}
