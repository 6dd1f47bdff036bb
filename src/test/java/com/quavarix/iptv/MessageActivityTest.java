/*
 * Opens MessageActivity against ApiServer and checks the message list. Checks that the list loads
 * and that a tapped row opens ActivationMessage with that message. Also checks that reaching the
 * end asks for the next page while messages remain, and that an empty result shows a notice.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import Models.SoftErrors;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
        // Each test starts from the data file and may replace its messages before loading it into
        // ApiServer.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json"))));
    }

    private MessageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("DataObj", Host.item("{title:'Messages',description:'',thumbnail:'',id:'0'}"));
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @Test
    public void listsMessagesAndOpensOne() throws Exception {
        MessageActivity screen = open();
        // The list fills asynchronously, so the looper runs until both served messages are
        // present.
        assertTrue(Host.idleUntil(() -> screen._menu.size() == 2));
        ListView list = screen.findViewById(R.id.MenuGrid);
        // Position 1 is the second message. Its title and description are expected as the
        // SoftErrors subject and message.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivationMessage.class.getName(), next.getComponent().getClassName());
        SoftErrors shown = (SoftErrors) next.getSerializableExtra("DataObj");
        assertEquals("Maintenance", shown.getSubject());
        assertEquals("Service pause on Sunday night.", shown.getMessage());
        // After a short wait only one list request must have been made, so opening a message does
        // not reload the list.
        Host.idleUntil(() -> false, 10);
        assertEquals(1, ApiServer.callsTo("/api/v2/smartlist/").size());
    }

    @Test
    public void asksTheNextPageAtTheEndWhileMoreRemain() throws Exception {
        JSONArray messages = new JSONArray();
        for (int i = 1; i <= 25; i++) messages.put(new JSONObject().put("id", i).put("title", "Note " + i).put("description", "").put("thumbnail", ""));
        ApiServer.load(data.put("messages", messages).toString());
        MessageActivity screen = open();
        // With 25 messages, the first load is expected to stop at 20, leaving 5 for page 2.
        assertTrue(Host.idleUntil(() -> screen._menu.size() == 20));
        ((ListView) screen.findViewById(R.id.MenuGrid)).setSelection(19);
        assertTrue(Host.idleUntil(() -> screen._menu.size() == 25));
        assertEquals(2, new JSONObject(ApiServer.callsTo("/api/v2/smartlist/").get(1).body).getInt("Page"));
    }

    @Test
    public void saysSoWhenThereAreNone() throws Exception {
        ApiServer.load(data.put("messages", new JSONArray()).toString());
        MessageActivity screen = open();
        // An empty messages array is expected to show No Record Found in display_txt.
        assertTrue(Host.idleUntil(() -> "No Record Found".equals(Host.text(screen, R.id.display_txt))));
    }
}
