/*
 * Exercises SubMenu, the channel list of one genre. Before each test four channels are written to
 * the local database and the screen opens on genre 7. The tests cover ordering and search over the
 * stored rows, the preview player and its single fall-back stream, and EPG data fetched once from
 * ApiServer and then read from the store. They also cover full-screen stepping by key and the
 * periodic stats request that pauses while the activity is stopped. controller keeps the
 * activity's lifecycle so a test can pause and resume it, and open() can replace screen with a
 * fresh instance.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.VideoView;

import helpers.DbHelper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubMenuTest {

    private SubMenu screen;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
        // Three channels share genre 7 and Delta Music sits in genre 3, so no list on this screen
        // should ever contain it.
        new DbHelper(RuntimeEnvironment.getApplication()).insertChannels(Arrays.asList(
                channel(5, 2, 7, "Alpha News"), channel(6, 1, 7, "Beta Sports"),
                channel(8, 3, 7, "Gamma Kids"), channel(9, 4, 3, "Delta Music")));
        screen = open();
    }

    /**
     * Builds an item from single-quoted JSON text; each channel's play and failover addresses end
     * in its id, which lets tests tell which stream is playing.
     */
    static ValueObjectBase channel(int id, int number, int genre, String label) {
        return Host.item("{title:'" + label + "',description:'',thumbnail:'',id:'" + id + "',channelNumber:'" + number
                + "',categoryId:'" + genre + "',securePlayUrl:'http://media.example/live/" + id
                + "',failoverPlayUrl:'http://backup.example/live/" + id + "'}");
    }

    private ActivityController<SubMenu> controller;

    private SubMenu open() {
        // The genre item carries flag tvlist and id 7, the categoryId given to three of the
        // channels.
        ValueObjectBase genre = Host.item("{title:'Live',description:'',thumbnail:'',id:'7',flag:'tvlist'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubMenu.class).putExtra("DataObj", genre);
        controller = Robolectric.buildActivity(SubMenu.class, intent).setup();
        return controller.get();
    }

    private ShadowVideoView player() {
        return shadowOf((VideoView) screen.findViewById(R.id.videoView1));
    }

    @Test
    public void listsTheGenreSortsAndSearches() {
        // Although the buttons are named for titles, the expected orders follow channelNumber:
        // Beta 1, Alpha 2, Gamma 3 ascending, and the reverse when descending.
        assertEquals(Arrays.asList("Beta Sports", "Alpha News", "Gamma Kids"), Host.labels(screen._menu));
        screen.findViewById(R.id.titleSortDesc).performClick();
        assertEquals(Arrays.asList("Gamma Kids", "Alpha News", "Beta Sports"), Host.labels(screen._menu));
        screen.findViewById(R.id.titleSortAsc).performClick();
        assertEquals(Arrays.asList("Beta Sports", "Alpha News", "Gamma Kids"), Host.labels(screen._menu));

        ((ListView) screen.findViewById(R.id.MenuGrid)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The search button is looked up by its tag once and reused, since the panel is only
        // hidden and shown again between searches.
        View search = screen.findViewById(R.id.searchPanel).findViewWithTag("search");
        screen.findViewById(R.id.searchBtnMain).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchPanel).getVisibility());
        ((EditText) screen.findViewById(R.id.keywords)).setText("news");
        search.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.searchPanel).getVisibility());
        assertEquals(Arrays.asList("Alpha News"), Host.labels(screen._menu));
        assertEquals("Alpha News", Host.text(screen, R.id.ChannelName));
        screen.findViewById(R.id.searchBtnMain).performClick();
        ((EditText) screen.findViewById(R.id.keywords)).setText("nothing like it");
        search.performClick();
        // A keyword matching nothing leaves the list empty and shows the no_record string instead.
        assertEquals(screen.getString(R.string.no_record), Host.text(screen, R.id.display_txt));
        assertEquals(0, ((ListView) screen.findViewById(R.id.MenuGrid)).getCount());

        screen.findViewById(R.id.searchBtnMain).performClick();
        screen.findViewById(R.id.searchPanel).findViewWithTag("close").performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.searchPanel).getVisibility());
    }

    @Test
    public void withoutNetworkASortStillListsTheStoredChannels() {
        // Reopening with no network shows the list still comes from the stored rows, with Delta
        // Music still left out.
        Host.device(false);
        screen = open();
        screen.findViewById(R.id.titleSortDesc).performClick();
        assertEquals(Arrays.asList("Gamma Kids", "Alpha News", "Beta Sports"), Host.labels(screen._menu));
        assertEquals(3, ((ListView) screen.findViewById(R.id.MenuGrid)).getCount());
    }

    @Test
    public void previewsTheFirstChannelWithOneFailover() {
        assertEquals("Beta Sports", Host.text(screen, R.id.title));
        assertEquals("Beta Sports", Host.text(screen, R.id.ChannelName));
        assertEquals("http://media.example/live/6", player().getVideoURIString());
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        // The first error switches to the failover address with a toast; the second error stops
        // playback, so there is one retry and no loop between the two addresses.
        player().getOnErrorListener().onError(null, 1, 0);
        assertEquals("Connecting to backup stream.", ShadowToast.getTextOfLatestToast());
        assertEquals("http://backup.example/live/6", player().getVideoURIString());
        assertEquals(ShadowVideoView.START, player().getCurrentVideoState());
        player().getOnErrorListener().onError(null, 1, 0);
        assertEquals(ShadowVideoView.STOP, player().getCurrentVideoState());
    }

    @Test
    public void epgComesFromTheServerOnceThenFromTheStore() throws Exception {
        assertTrue(Host.idleUntil(() -> Host.text(screen, R.id.nowPlaying).startsWith("Playing Now:")));
        // The API's EPG times are wall-clock time 5 hours behind UTC: EndTime and each Title's clock.
        SimpleDateFormat wall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa", Locale.US);
        wall.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        clock.setTimeZone(wall.getTimeZone());
        // epg_date holds the Cartoons entry's end time; subtracting 45 minutes gives its start,
        // which must be within a minute of now. For example, run at 15:00 UTC the wall clock reads
        // 10:00, epg_date reads 10:45:00 and the label shows 10:00 AM.
        long cartoonsStart = wall.parse(DatabaseUtils.stringForQuery(new DbHelper(screen).getReadableDatabase(),
                "SELECT epg_date FROM epg WHERE label LIKE ?", new String[]{"% Cartoons"})).getTime() - 45 * 60000L;
        assertTrue(Math.abs(System.currentTimeMillis() - cartoonsStart) < 60000);
        assertEquals("Playing Now: " + clock.format(new Date(cartoonsStart)) + " Cartoons", Host.text(screen, R.id.nowPlaying));
        assertEquals("Now: Cartoons", Host.text(screen, R.id.now_playing));
        TableLayout table = screen.findViewById(R.id.epgTable);
        // Only one upcoming row is expected in the table, ending with the next show's title.
        assertEquals(1, table.getChildCount());
        assertTrue(((android.widget.TextView) table.getChildAt(0).findViewById(R.id.label)).getText().toString().endsWith("Quiz Hour 1/2"));
        // The EPG request names the previewed channel, id 6 for Beta Sports.
        JSONObject asked = new JSONObject(ApiServer.callsTo("/api/v2/epg/").get(0).body);
        assertEquals(6, asked.getInt("Id"));

        // A second instance must show the stored programme without another EPG request, so the
        // count stays at one.
        screen = open();
        assertEquals("Now: Cartoons", Host.text(screen, R.id.now_playing));
        assertEquals(1, ApiServer.callsTo("/api/v2/epg/").size());
    }

    @Test
    public void fullScreenStepsThroughChannelsWithWrapAround() {
        ListView list = screen.findViewById(R.id.MenuGrid);
        // Clicking row 0 enters full screen, which hides layoutFocus.
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutFocus).getVisibility());
        // Down moves backwards and wraps: from row 0 (Beta) it lands on the last row, Gamma Kids,
        // id 8; up from that last row wraps forward to row 0.
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("Gamma Kids", Host.text(screen, R.id.ChannelName));
        assertEquals("http://media.example/live/8", player().getVideoURIString());
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("Beta Sports", Host.text(screen, R.id.ChannelName));
        // Back leaves full screen rather than closing the activity.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutFocus).getVisibility());
    }

    @Test
    public void sendsTvStatsForTheSelectedChannel() throws Exception {
        assertTrue(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty()));
        JSONObject record = new JSONObject(ApiServer.callsTo("/api/v2/stats/").get(0).body);
        // The first stats record names the previewed channel, id 6, and the device id that Host
        // sets.
        assertEquals(6, record.getInt("Id"));
        assertEquals(Host.DEVICE_ID, record.getString("DeviceId"));

        controller.pause().stop();
        ApiServer.calls.clear();
        // Five minutes of looper time while stopped must produce no stats request; after restart
        // and resume the requests come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty(), 10));
        controller.restart().resume();
        assertTrue(Host.idleUntil(() -> !ApiServer.callsTo("/api/v2/stats/").isEmpty()));
    }
}
