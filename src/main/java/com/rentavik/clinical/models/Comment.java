/*
 * Turns a comment's JSON into a tree. fromJson reads the fields and hands the replies array to
 * listFromJson, which calls fromJson again for each element, so replies nest as deep as the JSON
 * does.
 */
package com.rentavik.clinical.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a talk, or a reply to another comment (parentId set), with its replies.
 */
public class Comment implements Serializable {

    public String id;
    public String parentId;
    public String text;
    public String authorName;
    /**
     * Never null; it stays empty when the JSON has no replies.
     */
    public ArrayList<Comment> replies = new ArrayList<>();
    /** The comment as the server sent it. */
    public String json;

    public static Comment fromJson(JSONObject json) {
        Comment comment = new Comment();
        comment.id = json.optString("id");
        comment.parentId = json.optString("parentId", null);
        comment.text = json.optString("text");
        comment.authorName = json.optString("authorName");
        comment.replies.addAll(listFromJson(json.optJSONArray("replies")));
        // The raw JSON still holds the nested replies, so storing it keeps the whole thread.
        comment.json = json.toString();
        return comment;
    }

    public static List<Comment> listFromJson(JSONArray array) {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            comments.add(fromJson(array.optJSONObject(i)));
        }
        return comments;
    }
}
