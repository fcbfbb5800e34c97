package com.rentavik.clinical.network.rounds;

import com.rentavik.clinical.models.ApiResult;
import com.rentavik.clinical.models.Comment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of a talk's comments (talkId, offset), or a new comment (commentTalkId, commentText,
 * commentType, commentParentId for a reply); comments holds the answered comments.
 */
public class CommentRequest extends ApiResult {

    public int offset;
    public String talkId;
    public String commentTalkId;
    public String commentText;
    public int commentType;
    public String commentParentId;
    public List<Comment> comments;

    public JSONObject toJson() {
        try {
            return new JSONObject().put("text", commentText).put("type", commentType)
                    .putOpt("parentId", commentParentId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
