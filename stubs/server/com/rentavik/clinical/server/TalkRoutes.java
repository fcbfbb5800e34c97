package com.rentavik.clinical.server;

import com.rentavik.clinical.server.StubServer.Answer;
import com.rentavik.clinical.server.StubServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * Talks and their comments: a talk, its comments newest first 10 a page (each with its replies, oldest
 * first), new comments.
 */
final class TalkRoutes {

    static final int PAGE = 10;
    /** The error code of a page past the last comment. */
    static final int END_OF_LIST = 1004;

    private TalkRoutes() {
    }

    static void register(final StubServer s) {
        s.route("GET", "talks/([^/]+)", call -> {
            JSONObject talk = s.find("talks", "id", call.path.group(1));
            return talk == null ? error(404, "No such talk") : ok(new JSONObject().put("talks", new JSONArray().put(talk)));
        });
        s.route("GET", "talks/([^/]+)/comments", call -> comments(s, call));
        s.route("POST", "talks/([^/]+)/comments", call -> addComment(s, call));
    }

    /** The comments answering the talk (parentId null) or the comment. */
    private static List<JSONObject> answers(StubServer s, String talkId, String parentId) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = s.table("comments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (talkId.equals(c.optString("talkId")) && Objects.equals(parentId, c.optString("parentId", null))) {
                found.add(c);
            }
        }
        return found;
    }

    private static Answer comments(StubServer s, Call call) throws JSONException {
        String talkId = call.path.group(1);
        if (s.find("talks", "id", talkId) == null) {
            return error(404, "No such talk");
        }
        List<JSONObject> top = answers(s, talkId, null);
        Collections.reverse(top);
        int offset = call.intParam("offset", 0);
        if (offset >= top.size()) {
            return ok(new JSONObject().put("comments", new JSONArray()).put("errorCode", END_OF_LIST)
                    .put("message", "No more comments"));
        }
        JSONArray page = new JSONArray();
        for (JSONObject c : top.subList(offset, Math.min(offset + PAGE, top.size()))) {
            page.put(new JSONObject(c.toString()).put("replies", new JSONArray(answers(s, talkId, c.getString("id")))));
        }
        return ok(new JSONObject().put("comments", page));
    }

    private static Answer addComment(StubServer s, Call call) throws JSONException {
        String talkId = call.path.group(1);
        String parentId = call.body.optString("parentId", null);
        if (call.user == null) {
            return error(401, "Please sign in");
        }
        if (s.find("talks", "id", talkId) == null || parentId != null && s.find("comments", "id", parentId) == null) {
            return error(404, "No such talk or comment");
        }
        if (call.body.optString("text").trim().isEmpty()) {
            return error(400, "A comment needs text");
        }
        JSONObject comment = new JSONObject().put("id", "cm" + (s.table("comments").length() + 1)).put("talkId", talkId)
                .putOpt("parentId", parentId).put("text", call.body.getString("text"))
                .put("type", call.body.optInt("type", 1)).put("authorId", call.user.getString("id"))
                .put("authorName", call.user.optString("name")).put("createdAt", System.currentTimeMillis());
        s.table("comments").put(comment);
        return ok(new JSONObject().put("comments", new JSONArray().put(comment)));
    }
}
