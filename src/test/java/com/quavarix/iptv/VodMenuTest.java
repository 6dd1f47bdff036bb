/*
 * Exercises VodMenu, which loads a category of films page by page from ApiServer's smartlist
 * endpoint and shows a list plus details of the selected film. open() starts it on a movie
 * category and waits for the first answer. lastAsked() reads the newest request, so each test can
 * check the sort, search and page fields the screen sends. Some tests lower
 * Constents.DEFAULT_LIMIT to force paging, and tearDown writes the original value back after every
 * test.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import helpers.Constents;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VodMenuTest {

    private VodMenu screen;
    /**
     * Captured before any test changes the shared static, so tearDown can restore it.
     */
    private final int limit = Constents.DEFAULT_LIMIT;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
    }

    @After
    public void tearDown() {
        Constents.DEFAULT_LIMIT = limit;
    }

    private void open() throws Exception {
        ValueObjectBase genre = Host.item("{title:'Movies',description:'',thumbnail:'',id:'10',flag:'movie'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodMenu.class).putExtra("DataObj", genre);
        screen = Robolectric.buildActivity(VodMenu.class, intent).setup().get();
        // Answers arrive later, so the test waits until the list's first label is the one
        // expected.
        awaitFirst("Arctic Voyage");
    }

    private void awaitFirst(String label) throws Exception {
        assertTrue(Host.idleUntil(() -> !screen._menu.isEmpty() && screen._menu.get(0).getLabel().equals(label)));
    }

    /**
     * Reads the body of the newest smartlist request; it fails with an index error if none has
     * been made.
     */
    private JSONObject lastAsked() throws Exception {
        List<ApiServer.Call> calls = ApiServer.callsTo("/api/v2/smartlist/");
        return new JSONObject(calls.get(calls.size() - 1).body);
    }

    @Test
    public void listsTheCategoryAndFillsTheDetails() throws Exception {
        open();
        JSONObject asked = lastAsked();
        assertEquals(Host.DEVICE_ID, asked.getString("DeviceId"));
        assertEquals("movie", asked.getString("Flag"));
        assertEquals(1, asked.getInt("Page"));
        // The category travels as a nested JSON string under JsonObject, not as an object.
        assertEquals("10", new JSONObject(asked.getString("JsonObject")).getString("Id"));
        assertEquals("", asked.getString("SearchTerm"));
        // With no sort chosen, the request carries no OrderBy key at all.
        assertFalse(asked.has("OrderBy"));
        assertEquals(Arrays.asList("Arctic Voyage", "Desert Road", "City Lights"), Host.labels(screen._menu));
        assertEquals("Arctic Voyage", Host.text(screen, R.id.title));
        assertEquals("A ship in the ice.\nFilmed on board.", Host.text(screen, R.id.LangSelect));
        ImageView thumb = screen.findViewById(R.id.thumb);
        // The thumbnail view is expected to show the app's launcher icon drawable.
        assertEquals(R.drawable.ic_launcher, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        ListView list = screen.findViewById(R.id.MenuGrid);
        // Opening row 1 passes the whole list of three and the index 1 to VideoPlayer along with
        // the item, id 102.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(102, ((ValueObjectBase) next.getSerializableExtra("DataObj")).getID());
        assertEquals(3, ((List<?>) next.getSerializableExtra("_menu")).size());
        assertEquals(1, next.getIntExtra("index", -1));
    }

    @Test
    public void sortButtonsAndKeysAskAgain() throws Exception {
        open();
        int[] buttons = {R.id.titleSortAsc, R.id.titleSortDesc, R.id.dateSort, R.id.dateZSort};
        int[] keys = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4};
        // Each row gives the expected OrderBy, OrderDir and first label for one button and its
        // number key: dateSort and key 3 ask date descending, dateZSort and key 4 date ascending.
        String[][] expected = {{"title", "asc", "Arctic Voyage"}, {"title", "desc", "Desert Road"},
                {"date", "desc", "City Lights"}, {"date", "asc", "Desert Road"}};
        for (int i = 0; i < 4; i++) {
            for (int by = 0; by < 2; by++) {
                // Key 1 resets to title ascending between tries, so each button or key must start
                // a fresh request; for the first row the reset and the target share a first label,
                // and only OrderBy and OrderDir tell them apart.
                screen.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
                awaitFirst("Arctic Voyage");
                if (by == 0) screen.findViewById(buttons[i]).performClick();
                else screen.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
                awaitFirst(expected[i][2]);
                assertEquals(expected[i][0], lastAsked().getString("OrderBy"));
                assertEquals(expected[i][1], lastAsked().getString("OrderDir"));
            }
        }
    }

    @Test
    public void searchSendsTheKeywordAndEmptyAnswersSayNoRecord() throws Exception {
        open();
        ((ListView) screen.findViewById(R.id.MenuGrid)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        search("no such film");
        // An empty answer shows no_record and empties _menu; a later answer with rows clears that
        // text again.
        assertTrue(Host.idleUntil(() -> screen.getString(R.string.no_record).equals(Host.text(screen, R.id.display_txt))));
        assertTrue(screen._menu.isEmpty());

        search("road");
        awaitFirst("Desert Road");
        assertEquals("road", lastAsked().getString("SearchTerm"));
        assertEquals(1, screen._menu.size());
        assertEquals("Desert Road", Host.text(screen, R.id.title));
        assertEquals("", Host.text(screen, R.id.display_txt));
    }

    private void search(String keyword) {
        screen.findViewById(R.id.searchBtnMain).performClick();
        ((EditText) screen.findViewById(R.id.keywords)).setText(keyword);
        screen.findViewById(R.id.searchPanel).findViewWithTag("search").performClick();
    }

    /** Volley's network threads now running. */
    private static long networkThreads() {
        // Counts live threads by the class name NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("NetworkDispatcher")).count();
    }

    @Test
    public void scrollingToTheEndAsksTheNextPage() throws Exception {
        // With a page size of 2 the first answer cannot hold all three films, so reaching the
        // list's end asks for page 2.
        Constents.DEFAULT_LIMIT = 2;
        open();
        long threads = networkThreads();
        assertTrue(Host.idleUntil(() -> screen._menu.size() == 3));
        assertEquals(2, lastAsked().getInt("Page"));
        Host.idleUntil(() -> false, 10);
        // After page 2 brings the list to three, idling longer must not ask a third time.
        assertEquals(2, ApiServer.callsTo("/api/v2/smartlist/").size());
        search("road");
        awaitFirst("Desert Road");
        assertEquals(1, lastAsked().getInt("Page"));
        // A search starts again at page 1 and must not add dispatcher threads.
        assertEquals(threads, networkThreads());
    }

    @Test
    public void aSortDropsThePageStillComingForTheOldOrder() throws Exception {
        // A page size of 1 keeps later pages coming while the sort is changed.
        Constents.DEFAULT_LIMIT = 1;
        open();
        assertTrue(Host.idleUntil(() -> ApiServer.callsTo("/api/v2/smartlist/").size() >= 2));
        screen.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        assertTrue(Host.idleUntil(() -> screen._menu.size() >= 3));
        Host.idleUntil(() -> false, 10);
        // The final list holds only the new title-descending order, with no film from the old
        // order's pending page mixed in or repeated.
        assertEquals(Arrays.asList("Desert Road", "City Lights", "Arctic Voyage"), Host.labels(screen._menu));
    }

    @Test
    public void anItemWithoutAThumbnailIsDetailed() throws Exception {
        // Reads the data file relative to the working directory, drops the first item's thumbnail
        // and hands the changed text to ApiServer.load.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json"))));
        data.getJSONArray("items").getJSONObject(0).remove("thumbnail");
        ApiServer.load(data.toString());
        open();
        assertEquals("Arctic Voyage", Host.text(screen, R.id.title));
    }
}
