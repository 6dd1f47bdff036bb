/*
 * Checks helper rules through their visible results. Covers how a ValueObjectBase picks its class
 * and shortens its message, and how SmartHelper cuts a window from a long list. Also covers where
 * the network dialog's retry leads, Constents formatting and encoding, and GlobalClass's lower
 * bound on the stats interval. Finally covers how the row adapters fill labels, EPG lines and
 * icons.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import Models.AudioTrack;

import helpers.Constents;
import helpers.EpgAdaptor;
import helpers.IconItemRandrer;
import helpers.SmartHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void valueObjectsResolveTheirClassAndShortenTheirMessage() throws Exception {
        // A className is expected to resolve to its screen class; an empty one falls back to
        // VideoPlayer.
        assertSame(VodMenu.class, Host.item("{title:'a',description:'',thumbnail:'',id:'1',className:'com.iptv.app.VodMenu'}").getClassObj());
        assertSame(VideoPlayer.class, Host.item("{title:'a',description:'',thumbnail:'',id:'1',className:''}").getClassObj());
        // A description equal to the text "null" counts as absent, so the label becomes the
        // message. A 40-character description is cut to its first 30 characters plus "...".
        assertEquals("Label only", Host.item("{title:'Label only',description:'null',thumbnail:'',id:'1'}").getMessage());
        assertEquals("123456789012345678901234567890...",
                Host.item("{title:'a',description:'1234567890123456789012345678901234567890',thumbnail:'',id:'1'}").getMessage());
    }

    @Test
    public void subListWindowsAroundTheIndexAndAtTheEnd() {
        List<ValueObjectBase> all = new ArrayList<>();
        for (int i = 0; i < 100; i++) all.add(new ValueObjectBase());
        List<ValueObjectBase> window = new ArrayList<>();
        // With 100 items and index 50, the window is expected to start at item 15 and hold
        // SUBLIST_LIMIT items. The return value, 35, is the index's position inside the window (50
        // − 15).
        assertEquals(35, SmartHelper.getSubListSize(100, 50, all, window));
        assertEquals(Constents.SUBLIST_LIMIT, window.size());
        assertSame(all.get(15), window.get(0));
        window.clear();
        // Near the end, at index 97, the window is expected to stop at the last item and start at
        // 30, which gives 67 = 97 − 30.
        assertEquals(67, SmartHelper.getSubListSize(100, 97, all, window));
        assertSame(all.get(30), window.get(0));
        assertSame(all.get(99), window.get(Constents.SUBLIST_LIMIT - 1));
        window.clear();
        // A list shorter than the limit is expected to be copied whole, with the index unchanged.
        assertEquals(2, SmartHelper.getSubListSize(3, 2, all.subList(0, 3), window));
        assertEquals(all.subList(0, 3), window);
    }

    @Test
    public void networkDialogWithRetryOpensWifiSettings() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SmartHelper.openNetworkDialog(screen, screen, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void constantsFormatAndEncode() {
        // 3725 seconds is 1 h 2 min 5 s. Hours do not wrap at 24 and may exceed two digits, so
        // 360000 seconds gives 100:00:00.
        assertEquals("01:02:05", Constents.formatIntoHHMMSS("3725"));
        assertEquals("100:00:00", Constents.formatIntoHHMMSS("360000"));
        // An undetermined language is expected to become hindi for track 0 when the title mentions
        // Hindi, eng for track 1, and to stay und for track 9.
        assertEquals("hindi", Constents.DefaultTrackLanguages("und", "Hindi movie", 0));
        assertEquals("eng", Constents.DefaultTrackLanguages("und", "Movie", 1));
        assertEquals("und", Constents.DefaultTrackLanguages("und", "Movie", 9));
        // Encoding followed by decoding must give back text that contains a caret.
        assertEquals("jane^s3cret", Constents.Base64Decode(Constents.Base64Encode("jane^s3cret")));
        AudioTrack track = new AudioTrack();
        // setLang is expected to treat "UND" like "und", while a real code such as fre is kept.
        track.setLang("UND", "Hindi movie", 0);
        assertEquals("hindi", track.getLang());
        track.setLang("fre", "Hindi movie", 0);
        assertEquals("fre", track.getLang());
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        // 100000 is expected to be raised to 120000, while 300000 is kept as given.
        app.setStatsUpdateTime(100000);
        assertEquals(120000, app.getStatsUpdateTime());
        app.setStatsUpdateTime(300000);
        assertEquals(300000, app.getStatsUpdateTime());
    }

    /** An item with EPG, as the adapters read it: a JSON array of programmes. */
    static class WithEpg extends ValueObjectBase {
        private final String epg;

        /**
         * Copies a parsed item's label, message and thumbnail, then sets the flag tvleaf and the
         * EPG text.
         */
        WithEpg(ValueObjectBase base, String epg) {
            Label = base.Label;
            Message = base.Message;
            Thumbnail = base.Thumbnail;
            setFlag("tvleaf");
            this.epg = epg;
        }

        /**
         * Lets the test supply EPG text directly. Its unquoted keys parse because org.json reads
         * JSON leniently.
         */
        @Override
        public String getEPG() { return epg; }
    }

    @Test
    public void rowsShowLabelsEpgAndThumbnails() {
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        List<ValueObjectBase> items = Arrays.asList(
                new WithEpg(Host.item("{title:'news',description:'d',thumbnail:'ic_launcher',id:'1'}"),
                        "[{Title:'Now on'},{Title:'Next'},{Title:'Later'}]"),
                Host.item("{title:'sport',description:'d',thumbnail:'http://media.example/a.png',id:'2'}"),
                Host.item("{title:'kids',description:'d',thumbnail:'null',id:'3'}"),
                new WithEpg(Host.item("{title:'film',description:'d',thumbnail:'null',id:'4'}"), "[{Title:'Only'}]"));
        IconItemRandrer rows = new IconItemRandrer(RuntimeEnvironment.getApplication(), items, R.layout.sub_menu_layout, R.drawable.list_selector);
        // A call without a convertView inflates a new row. The label is expected in upper case,
        // and the three EPG titles fill message, nextPrgm and nextPrgm2.
        View row = rows.getView(0, null, parent);
        assertEquals("NEWS", ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertEquals("Now on", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("Next", ((TextView) row.findViewById(R.id.nextPrgm)).getText().toString());
        assertEquals("Later", ((TextView) row.findViewById(R.id.nextPrgm2)).getText().toString());
        // Reusing the row for an item with a single programme must blank nextPrgm2, so no text is
        // left over from the earlier item.
        rows.getView(3, row, parent);
        assertEquals("Only", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.nextPrgm2)).getText().toString());
        rows.getView(0, row, parent);
        // After an EPG row, an item without EPG must blank both next-programme lines.
        rows.getView(1, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.nextPrgm)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.nextPrgm2)).getText().toString());
        // Rows 0 to 2 are expected to show ic_launcher whether the thumbnail names that drawable,
        // is a URL, or is the text null.
        for (int i = 0; i < 3; i++) {
            ImageView icon = rows.getView(i, null, parent).findViewById(androidx.media.R.id.icon);
            assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Each string is parsed as one programme, and its Title is expected in upper case.
        EpgAdaptor epg = new EpgAdaptor(RuntimeEnvironment.getApplication(), Arrays.asList("{\"Title\":\"late show\"}"), R.layout.activity_vod_menu);
        assertEquals("LATE SHOW", ((TextView) epg.getView(0, null, parent).findViewById(androidx.media.R.id.title)).getText().toString());
    }
}
