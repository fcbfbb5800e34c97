package com.rentavik.clinical.entities.search;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A talk as a list shows it: its id, title and text.
 */
public class SearchResult {

    public String id;
    public String title;
    public String text;

    /**
     * @return the talks of the array, none for null
     */
    public static SearchResult[] fromJson(JSONArray talks) {
        SearchResult[] results = new SearchResult[talks == null ? 0 : talks.length()];
        for (int i = 0; i < results.length; i++) {
            JSONObject talk = talks.optJSONObject(i);
            results[i] = new SearchResult();
            results[i].id = talk.optString("id");
            results[i].title = talk.optString("title");
            results[i].text = talk.optString("text");
        }
        return results;
    }
}
