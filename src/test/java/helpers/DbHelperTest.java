/*
 * Checks DbHelper's tables directly against the application's database. It covers channel lists
 * filtered by genre and label pattern, genre lists by parent, EPG rows kept per channel, saved
 * video positions and the single settings row. row() builds every item the same way, with order
 * stored as channelNumber and parent as categoryId, so one helper serves both channels and genres.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import com.quavarix.iptv.Host;
import com.quavarix.iptv.ValueObjectBase;
import com.quavarix.iptv.sqlite.models.SettingsModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private DbHelper db;

    @Before
    public void setUp() {
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private static ValueObjectBase row(int id, int order, int parent, String label, String flag) throws Exception {
        return new ValueObjectBase(new JSONObject().put("title", label).put("description", "").put("thumbnail", "")
                .put("id", id).put("channelNumber", order).put("categoryId", parent).put("flag", flag));
    }

    @Test
    public void channelQueriesFilterGroupAndOrder() throws Exception {
        // Id 1 appears in genres 7 and 8, yet News One is expected once in the all-channels list:
        // one row per id, ordered by number, and the pattern "%news%" matches both News rows
        // despite its lower case.
        db.insertChannels(Arrays.asList(row(1, 3, 7, "News One", ""), row(1, 3, 8, "News One", ""),
                row(2, 1, 7, "Sports", ""), row(3, 2, 8, "News Two", "")));
        assertEquals(Arrays.asList("Sports", "News Two", "News One"), Host.labels(db.getAllChannels("number ASC", "%")));
        assertEquals(Arrays.asList("News One", "News Two"), Host.labels(db.getAllChannels("number DESC", "%news%")));
        assertEquals(Arrays.asList("Sports", "News One"), Host.labels(db.getChannelsByGenre("7", "number ASC", "%")));
        // Genre 7 ordered by number starts with Sports, whose id is 2.
        assertEquals(2, db.getChannelsByGenre("7", "number ASC", "%").get(0).getID());
    }

    @Test
    public void genresKeepToTheirParentInDisplayOrder() throws Exception {
        db.insertGenre(Arrays.asList(row(10, 2, 0, "Movies", "movie"), row(11, 1, 0, "Live", "tvlist"),
                row(12, 1, 10, "Action", "movie")));
        // Parent "0" holds the top-level genres; Live with order 1 comes before Movies with order
        // 2, and Action appears only under parent 10.
        List<ValueObjectBase> root = db.getGenreList("0");
        assertEquals(Arrays.asList("Live", "Movies"), Host.labels(root));
        assertEquals("tvlist", root.get(0).getFlag());
        assertEquals(Arrays.asList("Action"), Host.labels(db.getGenreList("10")));
    }

    @Test
    public void epgSkipsBadEntriesEndedOnesAndKeepsTen() throws Exception {
        // The API's EndTime is wall-clock time 5 hours behind UTC.
        SimpleDateFormat wall = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        wall.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        long now = System.currentTimeMillis();
        // Of 15 entries, Ended finished a minute ago and Bad time cannot be parsed, so both are
        // dropped; On now plus Show 0 to Show 8 fill the ten kept, leaving Show 9 to Show 11 out.
        JSONArray epg = new JSONArray()
                .put(new JSONObject().put("Id", 1).put("Title", "Ended").put("EndTime", wall.format(new Date(now - 60000L))))
                .put(new JSONObject().put("Id", 2).put("Title", "Bad time").put("EndTime", "tomorrow"))
                .put(new JSONObject().put("Id", 3).put("Title", "On now").put("EndTime", wall.format(new Date(now + 600000L))));
        for (int i = 0; i < 12; i++) {
            epg.put(new JSONObject().put("Id", 10 + i).put("Title", "Show " + i).put("EndTime", wall.format(new Date(now + (i + 1) * 3600000L))));
        }
        db.insertEPG(epg, 5);
        List<String> shown = db.getEPG(5);
        assertEquals(10, shown.size());
        assertEquals("On now", shown.get(0));
        assertEquals("Show 8", shown.get(9));
        assertEquals("On now", db.getNowPlaying(5));
        // Rows are tied to channel 5, so channel 6 gets none.
        assertEquals(0, db.getEPG(6).size());
    }

    @Test
    public void seekPositionsAndSettingsRoundTrip() {
        // An unknown key reads as 0.
        assertEquals(0, db.getSeek("movie_1"));
        db.saveVideoInfo("movie_1", 5000);
        db.saveVideoInfo("movie_1", 9000);
        assertEquals(9000, db.getSeek("movie_1"));
        // Saving the same key twice updates one row rather than adding another.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "VideoPlayInfo"));

        SettingsModel saved = new SettingsModel("jane", "4abc");
        saved.setUserId(42);
        // The first save passes 0; the second, under 42, changes only the nickname while name,
        // pref string and user id stay, and last auth reads 0 since none was set.
        db.saveUpdateSettings(0, saved);
        saved.setNickName("Lounge");
        db.saveUpdateSettings(42, saved);
        SettingsModel read = db.getSettings();
        assertEquals(42, read.getUserId());
        assertEquals("jane", read.getUserName());
        assertEquals("4abc", read.getPrefString());
        assertEquals("Lounge", read.getNickName());
        assertEquals(0, read.getLastAuth());
        db.deleteSettings();
        // After deletion getSettings still returns an object, with user id 0.
        assertEquals(0, db.getSettings().getUserId());
    }
}
