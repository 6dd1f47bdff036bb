/*
 * Content provider keeping recent search queries as suggestions, registering its authority and
 * query-only mode when constructed.
 */
package com.quavarix.iptv;

import android.content.SearchRecentSuggestionsProvider;

public class RecentSugestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.quavarix.iptv.RecentSugestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RecentSugestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
