/*
 * Defines the content URIs, MIME types, table names and column names shared by the database helper
 * and the content provider. There are two tables, animanga and list, and both use identical column
 * names. The provider builds its UriMatcher from CONTENT_AUTHORITY and the two PATH constants, so
 * changing these constants changes which URIs it accepts.
 */
package com.mirevio.hayainotify.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AnimangaContract {
    /**
     * Must equal the authority the provider is registered under, or content resolver calls will
     * not reach it.
     */
    public static final String CONTENT_AUTHORITY = "com.mirevio.hayainotify";

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_ANIMANGA = "animanga";
    public static final String PATH_LIST = "list";

    private AnimangaContract() {}

    public static final class AnimangaEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_ANIMANGA);

        /**
         * This is the directory MIME type for the whole table,
         * "vnd.android.cursor.dir/com.mirevio.hayainotify/animanga". CONTENT_ITEM_TYPE uses the
         * cursor item base type instead, for a single row.
         */
        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ANIMANGA;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_ANIMANGA;

        public static final String TABLE_NAME = "animanga";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_ANIMANGA_NAME = "name";
        public static final String COLUMN_ANIMANGA_WEBSITE = "website";
        public static final String COLUMN_ANIMANGA_URL = "url";
        public static final String COLUMN_ANIMANGA_NUMBER = "number";
        public static final String COLUMN_ANIMANGA_IMAGE = "image";
        public static final String COLUMN_ANIMANGA_IMAGE_URL = "imageUrl";
        public static final String COLUMN_ANIMANGA_ADDITION_URL = "additionUrl";
        public static final String COLUMN_ANIMANGA_TYPE = "type";
    }

    /**
     * Uses the same column names as AnimangaEntry but its own table and path. Because the names
     * match, the provider can validate values for either table with AnimangaEntry's constants.
     */
    public static final class AnimangaList implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, PATH_LIST);

        public static final String CONTENT_LIST_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LIST;

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LIST;

        public static final String TABLE_NAME = "list";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_ANIMANGA_NAME = "name";
        public static final String COLUMN_ANIMANGA_WEBSITE = "website";
        public static final String COLUMN_ANIMANGA_URL = "url";
        public static final String COLUMN_ANIMANGA_NUMBER = "number";
        public static final String COLUMN_ANIMANGA_IMAGE = "image";
        public static final String COLUMN_ANIMANGA_IMAGE_URL = "imageUrl";
        public static final String COLUMN_ANIMANGA_ADDITION_URL = "additionUrl";
        public static final String COLUMN_ANIMANGA_TYPE = "type";
    }
}
