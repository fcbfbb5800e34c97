package com.rentavik.clinical.server;

import com.rentavik.clinical.server.StubServer.Answer;
import com.rentavik.clinical.server.StubServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * The home screen's calls: shortcuts and their icons, account sync, location, submitting a talk.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(final StubServer s) {
        s.route("GET", "shortcuts", call -> {
            JSONArray shortcuts = new JSONArray();
            for (int i = 0; i < s.table("shortcuts").length(); i++) {
                JSONObject shortcut = new JSONObject(s.table("shortcuts").getJSONObject(i).toString());
                shortcuts.put(shortcut.put("iconUrl", s.url() + "icons/" + shortcut.getString("id") + ".png"));
            }
            return ok(new JSONObject().put("shortcuts", shortcuts));
        });
        s.route("GET", "icons/(\\w+)\\.png", call -> icon(call.path.group(1)));
        s.route("POST", "sync", call -> {
            if (call.user == null) {
                return error(401, "Please sign in");
            }
            JSONObject config = s.data.getJSONObject("appConfig");
            int version = call.body.optInt("versionCode", 0);
            call.user.put("versionCode", version).put("lastSync", System.currentTimeMillis());
            JSONObject answer = new JSONObject().put("user", AccountRoutes.publicUser(call.user))
                    .put("shareEnabled", config.getBoolean("shareEnabled"));
            if (version < config.getInt("latestVersion")) {
                answer.put("notification", config.getJSONObject("notice"));
            }
            return ok(answer);
        });
        s.route("POST", "location", call -> {
            if (call.user == null) {
                return error(401, "Please sign in");
            }
            if (!call.body.has("latitude") || !call.body.has("longitude")) {
                return error(400, "A location is required");
            }
            call.user.put("latitude", call.body.getDouble("latitude")).put("longitude", call.body.getDouble("longitude"));
            return ok(new JSONObject().put("user", AccountRoutes.publicUser(call.user)));
        });
        s.route("POST", "talks", call -> submitTalk(s, call));
    }

    private static Answer submitTalk(StubServer s, Call call) throws JSONException {
        if (call.user == null) {
            return error(401, "Please sign in");
        }
        String title = call.body.optString("title", "").trim();
        if (title.isEmpty()) {
            return error(400, "A title is required");
        }
        JSONObject talk = new JSONObject().put("id", "t" + (s.table("talks").length() + 1)).put("title", title)
                .put("text", call.body.optString("text")).put("authorId", call.user.getString("id"))
                .put("authorName", call.user.optString("name")).put("createdAt", System.currentTimeMillis());
        s.table("talks").put(talk);
        return ok(new JSONObject().put("talk", talk));
    }

    /** The shortcut's placeholder icon, a PNG file beside the seed (icons/ID.png). */
    private static Answer icon(String id) throws JSONException {
        try (InputStream in = HomeRoutes.class.getResourceAsStream("/icons/" + id + ".png")) {
            if (in == null) {
                return error(404, "No such icon");
            }
            Answer answer = new Answer(200, new JSONObject());
            answer.bytes = in.readAllBytes();
            answer.type = "image/png";
            return answer;
        } catch (IOException e) {
            return error(500, e.getMessage());
        }
    }
}
