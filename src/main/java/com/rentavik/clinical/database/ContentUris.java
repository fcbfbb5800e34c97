/*
 * Holds fixed content URIs for the content provider at authority
 * com.rentavik.clinical.contentprovider, one pair per table path, plus a helper that marks a URI
 * builder for a custom query. Each nested class exposes notifyOn and notifyOff, which differ only
 * in the value of the notify query parameter, true or false, on the same path. The URIs are parsed
 * once, when the nested class holding them is first used, and every caller shares them as static
 * constants. Nothing here depends on the order of calls.
 */
package com.rentavik.clinical.database;

import android.net.Uri;

/**
 * The class has only static members, and each nested class is initialized on its own, so using
 * PublicUserUris does not parse the URIs of any other nested class.
 */
public final class ContentUris {

    /**
     * Decorate content uri builder with the custom query flag
     *
     * @param builder uri
     * @return decorated uri
     */
    public static Uri.Builder withCustomQuery(Uri.Builder builder) {
        return builder.appendQueryParameter("customquery", "true");
    }

    /*========================================================Base Content Uris */

    public static class BaseUris {
    }

    /**
     * Path segments are used exactly as written. public_user, view_count and local_user have
     * underscores, while libraryfile, recentfilesearch and inappmessages do not. A new pair must
     * spell its segment exactly as the table path it addresses.
     */
    public static final class PublicUserUris {
        /**
         * getQueryParameter("notify") returns "true" here and "false" on notifyOff, and that is
         * the only difference between the two URIs.
         */
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/public_user?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/public_user?notify=false");
    }

    public static final class NetworkRetryUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/network_retry?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/network_retry?notify=false");
    }

    public static final class RegistryUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/registry?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/registry?notify=false");
    }

    public static final class CaseQuestionUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/case_question?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/case_question?notify=false");
    }

    public static final class AttSpecialityUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/att_speciality?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/att_speciality?notify=false");
    }

    public static final class CommunityUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/community?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/community?notify=false");
    }

    public static final class PharmaFoldersUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/pharma_folders?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/pharma_folders?notify=false");
    }

    public static final class PharmaFileUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/pharma_file?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/pharma_file?notify=false");
    }

    public static final class FoldersUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/folders?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/folders?notify=false");
    }

    public static final class LibraryFileUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/libraryfile?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/libraryfile?notify=false");
    }

    public static final class RecentFileSearchUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/recentfilesearch?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/recentfilesearch?notify=false");
    }

    public static final class ViewCountUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/view_count?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/view_count?notify=false");
    }

    public static final class LocalUserUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/local_user?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/local_user?notify=false");
    }

    public static final class ConUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/con?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/con?notify=false");
    }

    /*========================================================Rounds Content Uris */

    public static final class RoundsUris extends BaseUris {
        /**
         * RoundsUris is the only class here that extends BaseUris, and BaseUris declares no
         * members, so these two fields are its own and behave like those of the other classes.
         */
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/rounds?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/rounds?notify=false");
    }

    /*=======================================================InApp Content Uris */
    public static final class InAppMessagesUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/inappmessages?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/inappmessages?notify=false");
    }

    /*====================================================Comment draft uris */
    public static final class CommentDraftUris {
        public static final Uri notifyOn = Uri.parse("content://com.rentavik.clinical.contentprovider/comment_draft?notify=true");
        public static final Uri notifyOff = Uri.parse("content://com.rentavik.clinical.contentprovider/comment_draft?notify=false");

    }


}
