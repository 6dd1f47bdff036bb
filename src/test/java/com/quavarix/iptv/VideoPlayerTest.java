/*
 * Exercises VideoPlayer on one movie item, with a resume position of 42000 ms saved before each
 * test, and checks NewVideoPlayer once. Prepared subclasses MediaPlayer to report a fixed position
 * of 60000 ms, a 120000 ms duration and hand-built tracks, and it records which track the player
 * selects. Tests hand it to the VideoView's prepared listener the way the platform would. The
 * tests cover resume, key seeks, pausing from the settings panel and saving the position on back.
 * They also cover reset on completion, audio track buttons, stats requests and switching to a
 * channel sent through eventSuccess.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import helpers.DbHelper;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static final String MOVIE = "{title:'Arctic Voyage',description:'',thumbnail:'',id:'101',flag:'movie',"
            + "securePlayUrl:'http://media.example/vod/101.m3u8'}";

    /** A prepared player as the platform hands it over: a position and the stream's tracks. */
    static class Prepared extends MediaPlayer {
        /**
         * Kept fixed: every seek is computed from this value, not from where earlier seeks left
         * the view.
         */
        int position = 60000;
        /**
         * Stays -1 until selectTrack is called, so a test can tell whether any track was chosen.
         */
        int selected = -1;
        MediaPlayer.TrackInfo[] tracks;

        Prepared(String... languages) throws Exception {
            // TrackInfo has no public constructor, so reflection opens the (int, MediaFormat) one
            // to build tracks with a chosen type and language.
            Constructor<MediaPlayer.TrackInfo> make = MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            make.setAccessible(true);
            tracks = new MediaPlayer.TrackInfo[languages.length];
            for (int i = 0; i < languages.length; i++) {
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_LANGUAGE, languages[i]);
                // The string "video" marks a video track; every other string makes an audio track
                // tagged with that language.
                tracks[i] = make.newInstance(languages[i].equals("video") ? MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO
                        : MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, format);
            }
        }

        @Override public int getCurrentPosition() { return position; }
        @Override public int getDuration() { return 120000; }
        @Override public MediaPlayer.TrackInfo[] getTrackInfo() { return tracks; }
        @Override public void selectTrack(int index) {
            // As the platform does: only audio (or text) tracks can be selected.
            if (tracks[index].getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) throw new IllegalStateException();
            selected = index;
        }
    }

    private ActivityController<VideoPlayer> controller;
    private VideoPlayer screen;
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
        db = new DbHelper(RuntimeEnvironment.getApplication());
        // The key joins the item's flag and id; the player is expected to start from this 42000
        // ms.
        db.saveVideoInfo("movie_101", 42000);
        ArrayList<ValueObjectBase> menu = new ArrayList<>();
        menu.add(Host.item(MOVIE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("DataObj", menu.get(0)).putExtra("_menu", menu).putExtra("index", 0);
        controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        screen = controller.get();
    }

    private ShadowVideoView player() {
        return shadowOf((VideoView) screen.findViewById(R.id.videoView1));
    }

    private void key(int code) {
        screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void resumesSeeksPausesAndSavesOnBack() throws Exception {
        assertEquals("http://media.example/vod/101.m3u8", player().getVideoURIString());
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        assertEquals(42000, ((VideoView) screen.findViewById(R.id.videoView1)).getCurrentPosition());
        // From here on the view's position comes from seeks made against Prepared's 60000 ms.
        player().getOnPreparedListener().onPrepared(new Prepared());
        // Each key seeks 10000 ms from the player's reported 60000: 269 gives 50000 and 271 gives
        // 70000, not the 60000 that a step from 50000 would give.
        key(269);
        assertEquals(50000, ((VideoView) screen.findViewById(R.id.videoView1)).getCurrentPosition());
        key(271);
        assertEquals(70000, ((VideoView) screen.findViewById(R.id.videoView1)).getCurrentPosition());
        // The pause control is the settings-panel view tagged "23"; a centre key press while it
        // has focus pauses, and a click resumes, so one control toggles.
        View pause = screen.findViewById(R.id.settingPanel).findViewWithTag("23");
        pause.requestFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(ShadowVideoView.PAUSE, player().getCurrentVideoState());
        pause.performClick();
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        screen.onBackPressed();
        // Back stores Prepared's 60000 ms under the movie's key before finishing.
        assertEquals(60000, db.getSeek("movie_101"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void completionResetsThePositionAndCloses() {
        player().getOnCompletionListener().onCompletion(null);
        // Completion stores 0, so the next opening starts from the beginning.
        assertEquals(0, db.getSeek("movie_101"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void audioTrackButtonsSelectTheirTrack() throws Exception {
        // Three audio tracks: und gets no button, English is expected to be selected at once
        // (index 2), and the French button selects index 1.
        Prepared prepared = new Prepared("und", "fre", "eng");
        player().getOnPreparedListener().onPrepared(prepared);
        LinearLayout panel = screen.findViewById(R.id.audioTrackPanel);
        assertEquals(2, panel.getChildCount());
        assertEquals("French-fre", ((Button) panel.getChildAt(0)).getText().toString());
        assertEquals("English-eng", ((Button) panel.getChildAt(1)).getText().toString());
        assertEquals(2, prepared.selected);
        panel.getChildAt(0).performClick();
        assertEquals(1, prepared.selected);

        // With a video track first and no English, index 1 (spa) is expected to be selected.
        prepared = new Prepared("video", "spa", "ger");
        player().getOnPreparedListener().onPrepared(prepared);
        assertEquals(1, prepared.selected);
    }

    @Test
    public void sendsVideoStatsHasAMenuAndPlaysARemoteChannel() throws Exception {
        // Stats are expected only after ten seconds of looper time; the record names the movie's
        // id 101 and its flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty()));
        JSONObject record = new JSONObject(ApiServer.callsTo("/api/v2/stats/").get(0).body);
        assertEquals(101, record.getInt("Id"));
        assertEquals("movie", record.getString("Flag"));

        assertTrue(screen.onCreateOptionsMenu(new RoboMenu(screen)));

        // A remote_call event carries a new item under data; the player switches to its address
        // and name at once.
        screen.eventSuccess("remote_call", new JSONObject().put("data", new JSONObject(
                "{title:'Channel 9',description:'',thumbnail:'',id:'9',securePlayUrl:'http://media.example/live/9'}")));
        assertEquals("http://media.example/live/9", player().getVideoURIString());
        assertEquals("Channel 9", Host.text(screen, R.id.ChannelName));

        ApiServer.calls.clear();
        // Two minutes later exactly one stats request follows, now for channel 9, and the extra
        // idle shows no second one is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty()));
        Host.idleUntil(() -> false, 10);
        assertEquals(1, ApiServer.callsTo("/api/v2/stats/").size());
        assertEquals(9, new JSONObject(ApiServer.callsTo("/api/v2/stats/").get(0).body).getInt("Id"));

        controller.pause().stop();
        ApiServer.calls.clear();
        // While stopped, five minutes pass with no stats; after resume, stats return within two
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty(), 10));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty()));
    }

    @Test
    public void plainPlayerPlaysItsItem() {
        // NewVideoPlayer needs only DataObj and plays its secure address on its own view id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewVideoPlayer.class).putExtra("DataObj", Host.item(MOVIE));
        NewVideoPlayer plain = Robolectric.buildActivity(NewVideoPlayer.class, intent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) plain.findViewById(R.id.videoPlayer));
        assertEquals("http://media.example/vod/101.m3u8", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }
}
