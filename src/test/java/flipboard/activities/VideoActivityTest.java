/*
 * Tests the VideoView player: preparing media, the busy indicator, tap-toggled controls, next
 * navigation, completion, errors, VAST ad tracking, and the completion percent reported in usage
 * events. The view is a Robolectric ShadowVideoView, so prepare registers media of a given length,
 * prepares a MediaPlayer on it and calls the view's prepared listener itself. ev settles and then
 * reads events back from the server. Each start replaces c, a and v, which lets one test run two
 * activities in turn.
 */
package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.*;

import com.google.gson.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import core.ads.ViewabilitySession;
import flipboard.AppTest;
import flipboard.app.R;
import flipboard.gui.section.*;
import flipboard.model.AdMetricValues;

public class VideoActivityTest extends AppTest {
    ActivityController<VideoActivity> c;
    VideoActivity a;
    ShadowVideoView v;
    MediaPlayer mp;

    /**
     * Intent n plays video URL "vn" as item video-n. The article URL given here is the value that
     * usage events are later filtered on.
     */
    Intent in(int n, String url) {
        return new Intent().putExtra("video_url", "v" + n).putExtra("video_type", "type_h264").putExtra("article_url", url)
                .putExtra("extra_section_id", "section/video").putExtra("feed_item_id", "video-" + n);
    }

    void start(Intent i) {
        c = Robolectric.buildActivity(VideoActivity.class, i).setup();
        a = c.get();
        v = shadowOf(a.videoView);
    }

    void prepare(int ms) throws Exception {
        // The duration goes to ShadowMediaPlayer for source "m", which prepare needs, and also to
        // the VideoView shadow, so both report the same length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("m"), new ShadowMediaPlayer.MediaInfo(ms, 0));
        mp = new MediaPlayer();
        mp.setDataSource("m");
        mp.prepare();
        v.setDuration(ms);
        v.getOnPreparedListener().onPrepared(mp);
    }

    int busy() {
        ViewGroup g = a.findViewById(R.id.video_container);
        // Returns the visibility of the container's last child, the busy indicator: VISIBLE, which
        // is 0, until the video reports a size, then GONE.
        return g.getChildAt(g.getChildCount() - 1).getVisibility();
    }

    void tap() {
        a.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    List<String> ev(String key, String val, String field) {
        settle();
        List<String> r = new ArrayList<>();
        for (JsonObject e : server.usageEvents()) if (new JsonPrimitive(val).equals(e.get(key))) r.add(e.get(field).getAsString());
        return r;
    }

    @Test
    public void playsWithControlsAndNavigates() throws Exception {
        // vast_seek_to sets the start position to 5000 ms before any media is prepared.
        start(in(2, "u-2").putExtra("vast_seek_to", 5000));
        assertEquals("v2", v.getVideoURIString());
        assertEquals(5000, a.videoView.getCurrentPosition());
        prepare(60000);
        assertEquals(0, busy());
        a.onVideoSizeChanged(mp, 640, 360);
        assertEquals(View.GONE, busy());
        tap();
        tap();
        assertFalse(a.controls.isShowing());
        // Controls start hidden after prepare: two taps show and then hide them, and a third shows
        // them along with the previous button.
        tap();
        assertTrue(a.findViewById(R.id.video_controls_previous).isShown());
        a.findViewById(R.id.video_controls_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("video-3", next.getStringExtra("feed_item_id"));
        // Next is delivered as a new intent to the paused activity. The activity switches to the
        // next URL and reports one success row for u-2.
        c.pause().newIntent(next).resume();
        assertEquals(next.getStringExtra("video_url"), v.getVideoURIString());
        assertEquals(1, ev("url", "u-2", "success").size());
    }

    @Test
    public void completionKeepsControlsUpAndFinishReturnsResult() throws Exception {
        List<SectionTimeEvent> times = new ArrayList<>();
        SectionEvents.bus.events().subscribe(times::add);
        start(in(1, "u-1"));
        prepare(60000);
        v.getOnCompletionListener().onCompletion(mp);
        assertTrue(a.controls.isShowing());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.video_controls_previous).getVisibility());
        a.finish();
        Intent r = shadowOf(a).getResultIntent();
        // Finishing after completion returns code 3 with playback completed set and index 4 of
        // video_fired_imp set.
        assertEquals(3, shadowOf(a).getResultCode());
        assertTrue(r.getBooleanExtra("result_data_playback_completed", false));
        assertTrue(r.getBooleanArrayExtra("video_fired_imp")[4]);
        assertEquals("section/video", times.get(0).sectionId);
    }

    @Test
    public void adEndErrorAndMissingUrlFinish() throws Exception {
        start(in(5, "u-5"));
        prepare(15000);
        // Completion of item 5 finishes the activity, unlike item 1 in the previous test, where
        // the controls stay up.
        v.getOnCompletionListener().onCompletion(mp);
        assertTrue(a.isFinishing());
        start(in(1, "u-err"));
        // The error listener must return true, finish the activity, and report success "0" for
        // that URL.
        assertTrue(v.getOnErrorListener().onError(mp, 1, 0));
        assertTrue(a.isFinishing());
        assertEquals(List.of("0"), ev("url", "u-err", "success"));
        assertTrue(Robolectric.buildActivity(VideoActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void vastAdPanelClickProgressAndMetrics() throws Exception {
        AdMetricValues m = new AdMetricValues();
        String p = server.url() + "pages/m-";
        m.start = p + "start";
        m.pause = p + "pause";
        m.resume = p + "resume";
        start(in(5, "u-5").putExtra("impressionValues", m));
        prepare(15000);
        // The session is read reflectively before pause, so the test can check that the first
        // session is released by the pause and resume.
        ViewabilitySession first = ReflectionHelpers.getField(a, "viewabilitySession");
        c.pause().resume();
        assertEquals(ViewabilitySession.State.RELEASED, first.getState());
        View cta = a.findViewById(R.id.video_ad_cta);
        assertTrue(cta.isShown());
        cta.performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("detail_open_url").endsWith("/pages/kettleworks"));
        a.videoView.start();
        a.controls.show();
        a.findViewById(R.id.video_controls_play).performClick();
        a.findViewById(R.id.video_controls_play).performClick();
        a.onBackPressed();
        settle();
        // Each tracking page must be hit exactly once: the two play clicks give one pause and one
        // resume, and back gives collapse.
        for (String h : List.of("vast-start-105", "vast-click-105", "m-start", "m-pause", "vast-pause-105", "m-resume", "vast-collapse-105")) {
            assertEquals(h, 1, Collections.frequency(server.pageHits(), h));
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("viewability: start")));
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(a.getResources().getConfiguration());
        assertFalse(cta.isShown());
    }

    @Test
    public void usageWithCompletionFromPosition() throws Exception {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start(in(4, "u-4").putExtra("log_usage", true));
        assertEquals(1, sensors.getListeners().size());
        prepare(120000);
        a.videoView.seekTo(40000);
        c.pause().destroy();
        assertTrue(sensors.getListeners().isEmpty());
        // 40000 ms out of 120000 ms is 33.3 percent, reported as 33.
        assertEquals(List.of("33"), ev("url", "u-4", "success"));
        assertTrue(ev("item_id", "video-4", "event_action").containsAll(List.of("enter", "exit")));
    }

    @Test
    public void completionPercentIsZeroUnpreparedAndFullAtEnd() throws Exception {
        start(in(1, "u-0"));
        a.onBackPressed();
        start(in(1, "u-100"));
        prepare(60000);
        v.getOnCompletionListener().onCompletion(mp);
        a.onBackPressed();
        // Backing out before prepare reports 0; backing out after completion reports 100.
        assertEquals(List.of("0"), ev("url", "u-0", "success"));
        assertEquals(List.of("100"), ev("url", "u-100", "success"));
    }

    @Test
    public void reconnectRestartsUnstartedVideoOrResumes() throws Exception {
        start(in(1, "u-n"));
        prepare(60000);
        a.onVideoSizeChanged(mp, 640, 360);
        reconnect();
        assertEquals(0, busy());
        a.videoView.seekTo(3000);
        a.videoView.pause();
        // Reconnecting before playback starts shows the busy indicator again; after a seek and a
        // pause, reconnecting leaves the view in START state.
        reconnect();
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
    }

    void reconnect() {
        // Replays a lost-then-available network on every registered callback, passing null as the
        // Network.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            cb.onLost(null);
            cb.onAvailable(null);
        }
        settle();
    }
}
