/*
 * Saves a recent query through SearchRecentSuggestions, using the provider's authority and mode.
 * Then queries the provider's suggestion path and expects the saved text in the first row's
 * SUGGEST_COLUMN_TEXT_1.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentSugestionProviderTest {

    @Test
    public void savedQueriesComeBackAsSuggestions() throws Exception {
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), RecentSugestionProvider.AUTHORITY,
                RecentSugestionProvider.MODE).saveRecentQuery("news at nine", null);
        Uri uri = Uri.parse("content://" + RecentSugestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // saveRecentQuery writes on a background thread, so the query is retried while the looper
        // and the clock advance.
        assertTrue(Host.idleUntil(() -> {
            // try-with-resources closes the cursor on every attempt. The selection argument "news"
            // is the text matched against saved queries.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[]{"news"}, null)) {
                return c != null && c.moveToFirst()
                        && "news at nine".equals(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }));
    }
}
