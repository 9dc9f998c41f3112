package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import flipboard.AppTest;
import flipboard.app.R;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeEvent;
import flipboard.model.AdMetricValues;

public class VideoActivityTest extends AppTest {
    private ActivityController<VideoActivity> c;
    private VideoActivity a;
    private ShadowVideoView v;
    private MediaPlayer mp;

    private Intent intent(String item, String url) {
        return new Intent().putExtra("video_url", "v/" + item).putExtra("video_type", "type_h264").putExtra("article_url", url)
                .putExtra("extra_section_id", "section/video").putExtra("feed_item_id", item);
    }

    private void start(Intent i) {
        c = Robolectric.buildActivity(VideoActivity.class, i).setup();
        a = c.get();
        v = shadowOf(a.videoView);
    }

    private void prepare(int ms) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("m"), new ShadowMediaPlayer.MediaInfo(ms, 0));
        mp = new MediaPlayer();
        mp.setDataSource("m");
        mp.prepare();
        v.setDuration(ms);
        v.getOnPreparedListener().onPrepared(mp);
    }

    private int busy() {
        ViewGroup g = a.findViewById(R.id.video_container);
        return g.getChildAt(g.getChildCount() - 1).getVisibility();
    }

    private void tap() {
        a.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private List<Integer> playbacks(String url) {
        settle();
        List<Integer> r = new ArrayList<>();
        server.usageEvents().stream().filter(e -> "playback".equals(e.get("event_action").getAsString())
                && new JsonPrimitive(url).equals(e.get("url"))).forEach(e -> r.add(e.get("success").getAsInt()));
        return r;
    }

    private long hits(String page) {
        settle();
        return server.pageHits().stream().filter(page::equals).count();
    }

    @Test
    public void playsWithControlsAndNavigates() throws Exception {
        start(intent("video-2", "u-2").putExtra("vast_seek_to", 5000));
        assertEquals("v/video-2", v.getVideoURIString());
        assertEquals(5000, v.getCurrentPosition());
        prepare(60000);
        assertEquals(View.VISIBLE, busy());
        a.onVideoSizeChanged(mp, 640, 360);
        assertEquals(View.GONE, busy());
        tap();
        assertTrue(a.controls.isShowing());
        tap();
        assertFalse(a.controls.isShowing());
        tap();
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_controls_previous).getVisibility());
        a.findViewById(R.id.video_controls_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("video-3", next.getStringExtra("feed_item_id"));
        c.pause().newIntent(next).resume();
        assertEquals(next.getStringExtra("video_url"), v.getVideoURIString());
        assertEquals(1, playbacks("u-2").size());
    }

    @Test
    public void completionKeepsControlsUpAndFinishReturnsResult() throws Exception {
        List<SectionTimeEvent> times = new ArrayList<>();
        SectionEvents.bus.events().subscribe(times::add);
        start(intent("video-1", "u-1"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.video_controls_previous).getVisibility());
        prepare(60000);
        v.getOnCompletionListener().onCompletion(mp);
        assertTrue(a.controls.isShowing());
        assertFalse(a.isFinishing());
        a.finish();
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(3, shadowOf(a).getResultCode());
        assertTrue(r.getBooleanExtra("result_data_playback_completed", false));
        assertTrue(r.getBooleanArrayExtra("video_fired_imp")[4]);
        assertTrue(r.hasExtra("vast_seek_to"));
        assertEquals("section/video", times.get(0).sectionId);
    }

    @Test
    public void adEndErrorAndMissingUrlFinish() throws Exception {
        start(intent("video-5", "u-5"));
        prepare(15000);
        v.getOnCompletionListener().onCompletion(mp);
        assertTrue(a.isFinishing());
        start(intent("video-1", "u-err"));
        v.getOnErrorListener().onError(mp, 1, 0);
        assertTrue(a.isFinishing());
        assertEquals(List.of(0), playbacks("u-err"));
        assertTrue(Robolectric.buildActivity(VideoActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void vastAdPanelClickProgressAndMetrics() throws Exception {
        AdMetricValues m = new AdMetricValues();
        m.start = server.url() + "pages/m-start";
        m.pause = server.url() + "pages/m-pause";
        m.resume = server.url() + "pages/m-resume";
        start(intent("video-5", "u-5").putExtra("impressionValues", m));
        prepare(15000);
        View cta = a.findViewById(R.id.video_ad_cta);
        assertTrue(cta.isShown());
        cta.performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("detail_open_url").endsWith("/pages/kettleworks"));
        a.videoView.start();
        a.controls.show();
        a.findViewById(R.id.video_controls_play).performClick();
        a.findViewById(R.id.video_controls_play).performClick();
        a.onBackPressed();
        for (String page : new String[]{"vast-click-105", "m-start", "m-pause", "vast-pause-105", "m-resume", "vast-collapse-105"}) {
            assertEquals(page, 1, hits(page));
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("viewability: start viewable=true")));
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(land);
        assertFalse(cta.isShown());
    }

    @Test
    public void usageWithCompletionFromPosition() throws Exception {
        start(intent("video-4", "u-4").putExtra("log_usage", true));
        prepare(120000);
        a.videoView.seekTo(40000);
        c.pause().destroy();
        assertEquals(List.of(33), playbacks("u-4"));
        assertTrue(server.usageEvents().stream().filter(e -> new JsonPrimitive("video-4").equals(e.get("item_id")))
                .map(e -> e.get("event_action").getAsString()).toList().containsAll(List.of("enter", "exit")));
    }

    @Test
    public void completionPercentIsZeroUnpreparedAndFullAtEnd() throws Exception {
        start(intent("video-1", "u-0"));
        a.onBackPressed();
        start(intent("video-1", "u-100"));
        prepare(60000);
        v.getOnCompletionListener().onCompletion(mp);
        a.onBackPressed();
        assertEquals(List.of(0), playbacks("u-0"));
        assertEquals(List.of(100), playbacks("u-100"));
    }

    @Test
    public void reconnectRestartsUnstartedVideoOrResumes() throws Exception {
        start(intent("video-1", "u-n"));
        prepare(60000);
        a.onVideoSizeChanged(mp, 640, 360);
        reconnect();
        assertEquals(View.VISIBLE, busy());
        a.videoView.seekTo(3000);
        a.videoView.pause();
        reconnect();
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
    }

    private void reconnect() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(null);
            cb.onAvailable(null);
        }
        settle();
    }
}
