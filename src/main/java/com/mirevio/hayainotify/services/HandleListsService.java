/*
 * Deletes stored data for the one website named by the intent's "website" extra, using one of two
 * actions. ACTION_DELETE_LIST removes that website's rows from the list table.
 * ACTION_DELETE_SOURCE first deletes the local image file recorded for each of the website's
 * entries, then deletes the entries, then clears the list rows. The website field is set in
 * onHandleIntent before either helper runs, and both helpers read it from there.
 */
package com.mirevio.hayainotify.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.mirevio.hayainotify.data.AnimangaContract;

import java.io.File;

/**
 * Service to handle the deleting of website lists.
 */

public class HandleListsService extends IntentService {

    private String website;
    public static final String ACTION_DELETE_LIST = "action_delete_list";
    public static final String ACTION_DELETE_SOURCE = "action_delete_source";

    public HandleListsService() {
        super("HandleListsService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                website = intent.getStringExtra("website");
                // An action that matches neither constant falls through the switch, so nothing is
                // deleted.
                switch (action) {
                    case ACTION_DELETE_LIST:
                        deleteList();
                        break;
                    case ACTION_DELETE_SOURCE:
                        deleteSource();
                        break;
                }
            }
        }
    }

    private void deleteList() {
        getContentResolver().delete(AnimangaContract.AnimangaList.CONTENT_URI,
                "website=?", new String[]{website});
    }

    private void deleteSource() {
        // The entries are read before they are deleted, because the image paths exist only in
        // those rows.
        Cursor cursor = getContentResolver().query(AnimangaContract.AnimangaEntry.CONTENT_URI, null,
                "website=?", new String[]{website}, null);
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The image column holds a URI string, and its path part is used as the file
                // location; a null value means there is no local file, and a failed delete is
                // ignored.
                String localImage = cursor.getString(cursor.getColumnIndex("image"));
                if (localImage != null) {
                    Uri imageUri = Uri.parse(localImage);
                    File image = new File(imageUri.getPath());
                    //noinspection ResultOfMethodCallIgnored
                    image.delete();
                }
            }
            cursor.close();
        }
        // Entries are removed only after their files are gone, and then deleteList clears the
        // matching list rows.
        getContentResolver().delete(AnimangaContract.AnimangaEntry.CONTENT_URI,
                "website=?", new String[]{website});
        deleteList();
    }
}
