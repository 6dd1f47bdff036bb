/*
 * Opens Home on a root menu item, over genres seeded into the database, with ApiServer answering
 * the update check. Checks which genres fill the grid and in what order, and where each tile
 * leads. Also checks the offline state with its reload, and that an update dialog appears only for
 * a newer version.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import helpers.DbHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Three genres have categoryId 0 and one has 12. The root grid is expected to show only
        // the three with category 0, ordered by channelNumber: Live (1), Movies (2), More (3).
        new DbHelper(RuntimeEnvironment.getApplication()).insertGenre(Arrays.asList(
                Host.item("{title:'Movies',description:'',thumbnail:'',id:'10',channelNumber:'2',categoryId:'0',flag:'movie'}"),
                Host.item("{title:'Live',description:'',thumbnail:'',id:'7',channelNumber:'1',categoryId:'0',flag:'tvlist'}"),
                Host.item("{title:'More',description:'',thumbnail:'',id:'12',channelNumber:'3',categoryId:'0',flag:'folder'}"),
                Host.item("{title:'Drama',description:'',thumbnail:'',id:'11',channelNumber:'1',categoryId:'12',flag:'drama'}")));
    }

    private static Home open() {
        // Id 0 with flag MenuItem opens Home at the top level, where the category-0 genres are
        // expected.
        ValueObjectBase root = new ValueObjectBase();
        root.setId(0);
        root.setFlag("MenuItem");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("DataObj", root);
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    @Test
    public void rootGenresOpenTheScreenOfTheirFlag() {
        Host.device(true);
        Home home = open();
        assertEquals("Device Id:" + Host.DEVICE_ID.toUpperCase(), Host.text(home, R.id.deviceId));
        GridView grid = home.findViewById(R.id.MenuGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // Flag tvlist is expected to open SubMenu, movie to open VodMenu, and folder another Home.
        // Each receives the tile's item under DataObj.
        String[] expected = {SubMenu.class.getName(), VodMenu.class.getName(), Home.class.getName()};
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"Live", "Movies", "More"}[i], home._menu.get(i).getLabel());
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i], next.getComponent().getClassName());
            assertEquals(home._menu.get(i).getID(), ((ValueObjectBase) next.getSerializableExtra("DataObj")).getID());
        }
        // Opens the key-reading screen, with the View argument given as null.
        home.openReadKey(null);
        assertEquals(ReadKeys.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkOffersReloadThatRunsTheScreenAgain() {
        Host.device(false);
        Home home = open();
        // Lets delayed main-looper work run, after which the network dialog is expected to be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Network Connection", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.MenuGrid).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.reLoadBtn).getVisibility());
        // Restoring the network before the reload lets the grid come back with the same three
        // tiles.
        Host.device(true);
        home.reLoadMenu(home.findViewById(R.id.reLoadBtn));
        assertEquals(View.VISIBLE, home.findViewById(R.id.MenuGrid).getVisibility());
        assertEquals(3, ((GridView) home.findViewById(R.id.MenuGrid)).getAdapter().getCount());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        Host.device(true);
        // Reads the served data from stubs/data.json so that the second run changes only the
        // update block.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json"))));
        open();
        assertTrue(Host.idleUntil(() -> ApiServer.callsTo("/updates/api_update.json").size() == 1));
        // The single update check is expected to use a secure connection.
        assertTrue(ApiServer.callsTo("/updates/api_update.json").get(0).secure);
        // Twenty more 50 ms steps, about a second, give a reply time to arrive. A missing dialog
        // then means no offer, rather than no answer yet.
        Host.idleUntil(() -> false, 20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising versionCode to 2 in the served data is expected to produce the dialog, with the
        // served message.
        data.getJSONObject("update").put("versionCode", 2).put("updateMessage", "Version 2 is out.");
        ApiServer.load(data.toString());
        open();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Version 2 is out.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
