package com.rentavik.clinical.database;

import android.net.Uri;

import com.rentavik.clinical.database.provider.ShortcutProvider;

/**
 * Tables and columns of the app's database. Every table has a unique "id" (the server's id)
 * besides its row id "_id".
 */
public final class DatabaseContract {

    public static final String ID = "id";
    public static final String JSON = "json";
    public static final String TITLE = "title";

    private DatabaseContract() {
    }

    /** Notifications (in-app messages), with a seen flag. */
    public static final class InAppMessages {
        public static final String TABLE = "inappmessages";
        public static final Uri CONTENT_URI = ContentUris.InAppMessagesUris.notifyOn;
        public static final String DESCRIPTION = "description";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT_ID = "content_id";
        public static final String SEEN = "seen";
        public static final String CREATED_AT = "created_at";
    }

    /** Cached comments, each kept as a round of its own (rounds_id = the comment id). */
    public static final class RoundComments {
        public static final String TABLE = "round_comments";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ShortcutProvider.CONTENT_URI, TABLE);
        public static final String ROUNDS_ID = "rounds_id";
    }

    /** Talks (rounds) cached as fetched. */
    public static final class Rounds {
        public static final String TABLE = "rounds";
        public static final Uri CONTENT_URI = ContentUris.RoundsUris.notifyOn;
    }

    /** The library's file index. */
    public static final class LibraryFiles {
        public static final String TABLE = "libraryfile";
        public static final Uri CONTENT_URI = ContentUris.LibraryFileUris.notifyOn;
    }

    /** The pharma file index. */
    public static final class PharmaFiles {
        public static final String TABLE = "pharma_file";
        public static final Uri CONTENT_URI = ContentUris.PharmaFileUris.notifyOn;
    }
}
