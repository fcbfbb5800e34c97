package com.rentavik.clinical.content.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quick link on the home header: a title, the URL it opens and the URL of its icon. Its
 * string form is JSON, which fromJson reads back.
 */
public class Shortcut {

    private String title;
    private String target;
    private String iconUrl;

    public static <T extends Shortcut> T fromJson(String json, Class<T> type) throws JSONException,
            ReflectiveOperationException {
        return fromJson(new JSONObject(json), type);
    }

    public static <T extends Shortcut> T fromJson(JSONObject json, Class<T> type) throws ReflectiveOperationException {
        T shortcut = type.getDeclaredConstructor().newInstance();
        Shortcut fields = shortcut;
        fields.title = json.optString("title", null);
        fields.target = json.optString("target", null);
        fields.iconUrl = json.optString("iconUrl", null);
        return shortcut;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return an intent that views the target, or null when there is none
     */
    public Intent toIntent(Context context) {
        return TextUtils.isEmpty(target) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(target));
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("title", title).putOpt("target", target).putOpt("iconUrl", iconUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
