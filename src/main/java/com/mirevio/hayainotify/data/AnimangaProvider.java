/*
 * Exposes the two contract tables through a content provider. A shared UriMatcher routes each URI
 * to a whole-table case or a single-row case. Table URIs pass the caller's selection through,
 * while id URIs replace it with an _id match. Inserts into animanga, and updates of either table,
 * check required values before touching the database. Successful writes notify observers of the
 * URI, so cursors registered in query reload. Bulk insert is supported only for the list table and
 * runs in one transaction.
 */
package com.mirevio.hayainotify.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;

import static com.mirevio.hayainotify.data.AnimangaContract.CONTENT_AUTHORITY;
import static com.mirevio.hayainotify.data.AnimangaContract.PATH_ANIMANGA;
import static com.mirevio.hayainotify.data.AnimangaContract.PATH_LIST;

public class AnimangaProvider extends ContentProvider {
    /**
     * These are the match codes returned by sUriMatcher, and each switch below branches on them.
     * An unmatched URI yields NO_MATCH (-1) and falls to the default case.
     */
    private static final int ANIMANGA = 1;
    private static final int ANIMANGA_ID = 2;
    private static final int LIST = 3;
    private static final int LIST_ID = 4;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric path segment. So ".../animanga/7" maps to ANIMANGA_ID, while
        // ".../animanga/abc" matches nothing.
        sUriMatcher.addURI(CONTENT_AUTHORITY, PATH_ANIMANGA, ANIMANGA);
        sUriMatcher.addURI(CONTENT_AUTHORITY, PATH_ANIMANGA + "/#", ANIMANGA_ID);
        sUriMatcher.addURI(CONTENT_AUTHORITY, PATH_LIST, LIST);
        sUriMatcher.addURI(CONTENT_AUTHORITY, PATH_LIST + "/#", LIST_ID);
    }

    /**
     * Assigned in onCreate, so every other method relies on onCreate having run first.
     */
    private AnimangaDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new AnimangaDbHelper(getContext());
        // Returning true reports a successful start. The database itself opens only when a method
        // first requests it.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A readable database is enough because query only reads.
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor;

        switch (sUriMatcher.match(uri)) {
            case ANIMANGA:
                cursor = database.query(AnimangaEntry.TABLE_NAME,
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case ANIMANGA_ID:
                // The caller's selection and arguments are discarded. For ".../animanga/7",
                // parseId gives 7, so the query becomes "_id=?" with the argument "7".
                selection = AnimangaEntry._ID + "=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                cursor = database.query(AnimangaEntry.TABLE_NAME,
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case LIST:
                cursor = database.query(AnimangaList.TABLE_NAME,
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case LIST_ID:
                selection = AnimangaList._ID + "=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                cursor = database.query(AnimangaList.TABLE_NAME,
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Registers the cursor for change notifications on this URI so that observers requery
        // after insert, update or delete.
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Returns the directory MIME type for table URIs and the item type for id URIs. An unknown
        // URI throws IllegalStateException instead of returning null.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case ANIMANGA:
                return AnimangaEntry.CONTENT_LIST_TYPE;
            case ANIMANGA_ID:
                return AnimangaEntry.CONTENT_ITEM_TYPE;
            case LIST:
                return AnimangaList.CONTENT_LIST_TYPE;
            case LIST_ID:
                return AnimangaList.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        final int match = sUriMatcher.match(uri);
        String name, website, url, additionUrl, type;
        int number;
        long id;

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        switch (match) {
            case ANIMANGA:
                // The required fields mirror the NOT NULL columns. number is read as an Integer,
                // and a value of -1 is rejected as absent.
                name = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_NAME);
                website = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_WEBSITE);
                url = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_URL);
                number = contentValues.getAsInteger(AnimangaEntry.COLUMN_ANIMANGA_NUMBER);
                additionUrl = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_ADDITION_URL);
                type = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_TYPE);

                if (name == null || website == null || url == null || number == -1 ||
                        additionUrl == null || type == null) {
                    throw new IllegalArgumentException("No valid entry for URI " + uri);
                }

                // SQLiteDatabase.insert returns -1 when the row is refused, for example on a
                // constraint violation. Here that result becomes an exception.
                id = database.insert(AnimangaEntry.TABLE_NAME, null, contentValues);
                if (id == -1) {
                    throw new IllegalArgumentException("Insertion failed for URI" + uri);
                }
                break;
            case LIST:
                // Rows for the list table are written without field checks, so SQLite's NOT NULL
                // constraints are the only enforcement.
                id = database.insert(AnimangaList.TABLE_NAME, null, contentValues);
                break;
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }

        Context context = getContext();
        if (context != null) {
            // Notifies observers of the table URI that a row was added.
            context.getContentResolver().notifyChange(uri, null);
        }

        // Builds the new row's URI from its id; id 12 on the animanga URI gives ".../animanga/12".
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValues) {
        int noOfRowsInserted = 0;
        final int match = sUriMatcher.match(uri);
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        switch (match) {
            case LIST:
                try {
                    // Every row goes into one transaction, and the rows are committed together
                    // after the loop.
                    database.beginTransaction();
                    for (ContentValues value : contentValues) {
                        long id = database.insert(AnimangaList.TABLE_NAME, null, value);
                        // Rows the database refuses come back as -1 and are skipped rather than
                        // counted. For example, 10 values with 2 refused returns 8.
                        if (id > 0) {
                            noOfRowsInserted++;
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
                break;
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }

        return noOfRowsInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;

        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);

        switch (match) {
            case ANIMANGA:
                // A null selection deletes every row in the table.
                rowsDeleted = database.delete(AnimangaEntry.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case ANIMANGA_ID:
                // As in query, an id URI replaces the caller's selection with a single _id match.
                selection = AnimangaEntry._ID + "=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsDeleted = database.delete(AnimangaEntry.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case LIST:
                rowsDeleted = database.delete(AnimangaList.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case LIST_ID:
                selection = AnimangaList._ID + "=?";
                selectionArgs = new String[]{
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsDeleted = database.delete(AnimangaList.TABLE_NAME, selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }

        // Observers are notified only when at least one row was actually removed.
        if (rowsDeleted != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection,
            String[] selectionArgs) {

        // These checks use AnimangaEntry column names, which equal AnimangaList's, so they apply
        // to both tables. Only keys present in contentValues are checked, so partial updates pass.
        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_NAME)) {
            String name = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_NAME);
            if (name == null) {
                throw new IllegalArgumentException("name is null");
            }
        }

        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_WEBSITE)) {
            String website = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_WEBSITE);
            if (website == null) {
                throw new IllegalArgumentException("website is null");
            }
        }

        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_URL)) {
            String url = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_URL);
            if (url == null) {
                throw new IllegalArgumentException("url is null");
            }
        }

        // As in insert, -1 is treated as a missing number.
        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_NUMBER)) {
            int number = contentValues.getAsInteger(AnimangaEntry.COLUMN_ANIMANGA_NUMBER);
            if (number == -1) {
                throw new IllegalArgumentException("number is null");
            }
        }

        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_ADDITION_URL)) {
            String additionUrl = contentValues.getAsString(
                    AnimangaEntry.COLUMN_ANIMANGA_ADDITION_URL);
            if (additionUrl == null) {
                throw new IllegalArgumentException("additionUrl is null");
            }
        }

        if (contentValues.containsKey(AnimangaEntry.COLUMN_ANIMANGA_TYPE)) {
            String type = contentValues.getAsString(AnimangaEntry.COLUMN_ANIMANGA_TYPE);
            if (type == null) {
                throw new IllegalArgumentException("type is null");
            }
        }

        // Validation runs before the URI is matched, so a bad value throws
        // IllegalArgumentException even when the URI is unsupported.
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        int rowsUpdated = 0;

        switch (match) {
            case ANIMANGA:
                rowsUpdated = database.update(AnimangaEntry.TABLE_NAME, contentValues,
                        selection, selectionArgs);
                break;
            case ANIMANGA_ID:
                selection = AnimangaEntry._ID + "=?";
                selectionArgs = new String[] {
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsUpdated = database.update(AnimangaEntry.TABLE_NAME, contentValues,
                        selection, selectionArgs);
                break;
            case LIST:
                rowsUpdated = database.update(AnimangaList.TABLE_NAME, contentValues,
                        selection, selectionArgs);
                break;
            case LIST_ID:
                selection = AnimangaList._ID + "=?";
                selectionArgs = new String[] {
                        String.valueOf(ContentUris.parseId(uri))
                };
                rowsUpdated = database.update(AnimangaList.TABLE_NAME, contentValues,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }

        // As in delete, observers hear about the change only when at least one row was updated.
        if (rowsUpdated != 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }
}
