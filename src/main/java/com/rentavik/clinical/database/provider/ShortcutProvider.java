/*
 * Maps each URI to a table by its first path segment, checked against TABLES, and runs queries and
 * writes on one SQLite database opened through the nested helper. After each write, observers of
 * the query-free URI and of the root CONTENT_URI are told, unless the URI says otherwise. Returned
 * cursors watch the same query-free URI, so a cursor hears of writes to its table. The table check
 * is skipped only by the raw SQL path.
 */
package com.rentavik.clinical.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.rentavik.clinical.database.DatabaseContract.InAppMessages;
import com.rentavik.clinical.database.DatabaseContract.LibraryFiles;
import com.rentavik.clinical.database.DatabaseContract.PharmaFiles;
import com.rentavik.clinical.database.DatabaseContract.RoundComments;
import com.rentavik.clinical.database.DatabaseContract.Rounds;

import java.util.Arrays;
import java.util.List;

/**
 * The app's one content provider over its SQLite database. The URI's first path segment names the
 * table. "notify=false" keeps a write from notifying observers; "customquery=true" runs the
 * selection as a whole query with its arguments. Rows with the "id" of an existing row replace it.
 */
public class ShortcutProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.rentavik.clinical.contentprovider");
    /**
     * Any higher value makes onUpgrade drop and recreate every table, discarding all cached rows.
     */
    public static final int DATABASE_VERSION = 1;

    /** Every table, in the order they are created. */

    public static final List<String> TABLES = Arrays.asList(InAppMessages.TABLE, RoundComments.TABLE,
            Rounds.TABLE, LibraryFiles.TABLE, PharmaFiles.TABLE);

    /**
     * Created in onCreate; the database file itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private Helper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return table;
    }

    private void notifyChange(Uri uri) {
        // Any value but the exact string "false", including a missing parameter, notifies.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            // The query is stripped so the notified URI matches the parameter-free URIs that
            // cursors and observers watch.
            getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null);
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        if ("true".equals(uri.getQueryParameter("customquery"))) {
            // Here selection is the whole SQL statement; projection, sortOrder and the table
            // segment are ignored.
            cursor = db.rawQuery(selection, selectionArgs);
        } else {
            cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri.buildUpon().clearQuery().build());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.rentavik." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With REPLACE, SQLite deletes the row whose unique id matches and inserts the new one, so
        // a replaced row gets a fresh _id.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        // insertWithOnConflict returns -1 on failure, which becomes null instead of a row URI.
        return id < 0 ? null : android.content.ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes all rows land together and lets observers be told just once, after
        // the commit.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        // Counts the rows given, not the rows stored: a row whose insert fails returns -1 without
        // stopping the loop.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "clinical.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The unique id column is what the REPLACE inserts key on; seen defaults to 0, so new
            // messages count as unseen for the badge query.
            db.execSQL("CREATE TABLE " + InAppMessages.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, "
                    + "title TEXT, description TEXT, content_type TEXT, content_id TEXT, "
                    + "seen INTEGER NOT NULL DEFAULT 0, created_at INTEGER)");
            db.execSQL("CREATE TABLE " + RoundComments.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, "
                    + "rounds_id TEXT, json TEXT)");
            // These three tables share one schema: a title beside the whole JSON.
            for (String table : new String[]{Rounds.TABLE, LibraryFiles.TABLE, PharmaFiles.TABLE}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, "
                        + "title TEXT, json TEXT)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Schema changes are handled by dropping every table and recreating them from scratch.
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
