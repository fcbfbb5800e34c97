/*
 * Copies each legacy preference into AppSettings by its type, then clears the legacy file and
 * stores the database version. Being synchronized on the class keeps two concurrent calls from
 * copying at the same time; a later call finds the legacy file empty and only writes the version
 * again.
 */
package com.rentavik.clinical.ui.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.AppSettings;
import com.rentavik.clinical.database.provider.ShortcutProvider;

import java.util.Map;

/**
 * Moves the settings of the app's earlier version (the "MEDENGAGELOG" preferences) into
 * AppSettings, and records the database version the data was migrated to.
 */
public final class DataMigrator {

    private DataMigrator() {
    }

    public static synchronized void migrate() {
        Context context = DailyRoundApplication.getInstance();
        SharedPreferences legacy = context.getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE);
        AppSettings settings = AppSettings.getInstance(context);
        for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
            Object value = entry.getValue();
            // Integer, Long and Boolean values keep their type; anything else, such as a Float or
            // a string set, is stored as the text of String.valueOf, so 1.5f becomes "1.5".
            if (value instanceof Integer) {
                settings.put(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                settings.put(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                settings.put(entry.getKey(), (Boolean) value);
            } else if (value != null) {
                settings.put(entry.getKey(), String.valueOf(value));
            }
        }
        // Cleared only after every value is copied; apply empties the in-memory preferences at
        // once and writes the file in the background.
        legacy.edit().clear().apply();
        // Records the database version current at migration time.
        settings.put("old_db_version", ShortcutProvider.DATABASE_VERSION);
    }
}
