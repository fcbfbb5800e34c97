package com.rentavik.clinical.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * Talks as lists: search (20 a page), the feed, and the signed-in user's saved talks and items.
 */
final class SearchRoutes {

    private static final int PAGE = 20;

    private SearchRoutes() {
    }

    static void register(final StubServer s) {
        s.route("GET", "search", call -> {
            String query = call.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            int skip = call.intParam("offset", 0);
            JSONArray page = new JSONArray();
            JSONArray talks = s.table("talks");
            for (int i = 0; i < talks.length() && page.length() < PAGE && !query.isEmpty(); i++) {
                JSONObject talk = talks.getJSONObject(i);
                String words = (talk.optString("title") + " " + talk.optString("text")).toLowerCase(Locale.ROOT);
                if (words.contains(query) && skip-- <= 0) {
                    page.put(talk);
                }
            }
            return ok(new JSONObject().put("talks", page));
        });
        s.route("GET", "feed", call -> ok(new JSONObject().put("talks", s.table("talks"))));
        s.route("GET", "saved", call -> {
            if (call.user == null) {
                return error(401, "Please sign in");
            }
            JSONObject saved = s.data.getJSONObject("saved").optJSONObject(call.user.getString("id"));
            return ok(new JSONObject().put("talks", pick(s, "talks", saved)).put("items", pick(s, "library", saved)));
        });
    }

    /** The rows of the table whose ids the user's saved list of that name holds. */
    private static JSONArray pick(StubServer s, String table, JSONObject saved) {
        JSONArray ids = saved == null ? null : saved.optJSONArray(table);
        JSONArray rows = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject row = s.find(table, "id", ids.optString(i));
            if (row != null) {
                rows.put(row);
            }
        }
        return rows;
    }
}
