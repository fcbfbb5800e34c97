package com.rentavik.clinical.models.rounds;

import org.json.JSONObject;

/**
 * A talk: a clinician's post that others comment on, optionally with a PDF.
 */
public class Talk {

    public String id;
    public String title;
    public String text;
    public String authorName;
    /** Path of the talk's PDF, or null. */
    public String pdf;

    public static Talk fromJson(JSONObject json) {
        Talk talk = new Talk();
        talk.id = json.optString("id");
        talk.title = json.optString("title");
        talk.text = json.optString("text");
        talk.authorName = json.optString("authorName");
        talk.pdf = json.optString("pdf", null);
        return talk;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
