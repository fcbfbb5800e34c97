package com.rentavik.clinical.database.contenturi;

import android.net.Uri;

import java.util.Locale;

/**
 * Content Uri by table
 */
public abstract class ContentUriTemplate {

    /**
     * Table name
     */
    public abstract String getTable();

    /**
     * @return content uri for notification enabled case
     */
    public final Uri getNotifyOnUri() {
        return Uri.parse(String.format(Locale.getDefault(),
                "content://%s/%s?%s=%s",
                "com.rentavik.clinical.contentprovider",
                getTable(), "notify", "true"));
    }

    /**
     * @return content uri for notification disabled case
     */

    public final Uri getNotifyOffUri() {
        return Uri.parse(String.format(Locale.getDefault(),
                "content://%s/%s?%s=%s",
                "com.rentavik.clinical.contentprovider",
                getTable(), "notify", "false"));
    }

    /**
     * @return content uri for custom query case
     */
    public final Uri getCustomQueryUri() {
        // Built from the notify-on URI, so the result always carries notify=true followed by
        // customquery=true.
        return getNotifyOnUri().buildUpon().appendQueryParameter("customquery", "true").build();
    }
}
