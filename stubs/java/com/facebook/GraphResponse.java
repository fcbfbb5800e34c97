package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph answer.
 */
public class GraphResponse {

    /**
     * Holds only the JSON object, while the SDK's response also carries any request error.
     */
    private final JSONObject object;

    public GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return "{Response: " + object + "}";
    }
}
