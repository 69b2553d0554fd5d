/*
 * Checks the rules the app's content provider keeps for favorites (AnimangaEntry) and for the
 * cached list (AnimangaList), and the defaults PreferenceUtils derives from preferences. refused
 * passes only if the call throws IllegalArgumentException or IllegalStateException. names joins
 * the name column of a query ordered by _id with ";", so a whole result set compares as one
 * string.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.mirevio.hayainotify.Utilities.PreferenceUtils;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * A complete favorite row; tests remove or change one field to see which change the provider
     * refuses.
     */
    private static ContentValues favorite(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("website", "GogoAnime.io");
        values.put("url", "u");
        values.put("number", 3);
        values.put("additionUrl", "a");
        values.put("type", "anime");
        return values;
    }

    /**
     * Any other exception propagates and fails the test as an error; a normal return reaches fail.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
        } catch (IllegalArgumentException | IllegalStateException e) {
            return;
        }
        fail("not refused");
    }

    private String names(Uri uri, String selection, String... args) {
        StringBuilder names = new StringBuilder();
        try (Cursor rows = resolver.query(uri, new String[] {"name"}, selection, args, "_id")) {
            while (rows.moveToNext()) names.append(rows.getString(0)).append(';');
        }
        return names.toString();
    }

    @Test
    public void providerRules() {
        // Each of the five text fields is required; without any one of them the insert is refused.
        for (String key : new String[] {"name", "website", "url", "additionUrl", "type"}) {
            ContentValues values = favorite("Boruto");
            values.remove(key);
            refused(() -> resolver.insert(AnimangaEntry.CONTENT_URI, values));
        }
        ContentValues noNumber = favorite("Boruto");
        // A negative number is refused as well.
        noNumber.put("number", -1);
        refused(() -> resolver.insert(AnimangaEntry.CONTENT_URI, noNumber));
        // None of the refused inserts left a row behind.
        assertEquals("", names(AnimangaEntry.CONTENT_URI, null));

        // A path the provider doesn't match is refused by every one of the six operations.
        Uri unknown = Uri.parse("content://com.mirevio.hayainotify/other");
        refused(() -> resolver.query(unknown, null, null, null, null));
        refused(() -> resolver.insert(unknown, favorite("Boruto")));
        refused(() -> resolver.bulkInsert(unknown, new ContentValues[] {favorite("Boruto")}));
        refused(() -> resolver.update(unknown, favorite("Boruto"), null, null));
        refused(() -> resolver.delete(unknown, null, null));
        refused(() -> resolver.getType(unknown));

        ContentValues[] list = {favorite("One Piece"), favorite("Bleach")};
        // bulkInsert is refused on the favorites URI but accepted on the list URI, which returns
        // the number of rows inserted.
        refused(() -> resolver.bulkInsert(AnimangaEntry.CONTENT_URI, list));
        assertEquals(2, resolver.bulkInsert(AnimangaList.CONTENT_URI, list));

        // A single-row URI names its row by id, whatever selection is given.
        long first = ContentUris.parseId(resolver.insert(AnimangaEntry.CONTENT_URI, favorite("Naruto")));
        resolver.insert(AnimangaEntry.CONTENT_URI, favorite("Bleach"));
        Uri naruto = ContentUris.withAppendedId(AnimangaEntry.CONTENT_URI, first);
        // The selection name=? with Bleach is ignored; the row found is Naruto, by its id.
        assertEquals("Naruto;", names(naruto, "name=?", "Bleach"));
        assertEquals(1, resolver.update(naruto, favorite("Naruto 2"), "name=?", new String[] {"Bleach"}));
        boolean[] changed = {false};
        // Observes favorites and their descendants, so a change notified for the single-row URI is
        // seen.
        resolver.registerContentObserver(AnimangaEntry.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        // Delete also ignores the selection, removes Naruto, and notifies.
        assertEquals(1, resolver.delete(naruto, "name=?", new String[] {"Bleach"}));
        assertTrue(changed[0]);
        // Only the second favorite, Bleach, remains.
        assertEquals("Bleach;", names(AnimangaEntry.CONTENT_URI, null));

        // Id 1 is One Piece, the first row bulk-inserted into the list table.
        Uri onePiece = ContentUris.withAppendedId(AnimangaList.CONTENT_URI, 1);
        assertEquals("One Piece;", names(onePiece, "name=?", "Bleach"));
        // The update renames One Piece to Boruto despite the selection, and the delete then
        // removes that row, leaving Bleach.
        assertEquals(1, resolver.update(onePiece, favorite("Boruto"), "name=?", new String[] {"Bleach"}));
        assertEquals(1, resolver.delete(onePiece, "name=?", new String[] {"Bleach"}));
        assertEquals("Bleach;", names(AnimangaList.CONTENT_URI, null));
    }

    @Test
    public void preferenceRules() {
        // The defaults with no source chosen: the ongoing word and the anime type.
        assertEquals("ongoing", PreferenceUtils.getOngoing(app));
        assertEquals("anime", PreferenceUtils.getSourceType(app));
        PreferenceUtils.setPreference(app, "selected_source", "MangaFox");
        // MangaFox empties the ongoing word and switches the type to manga.
        assertEquals("", PreferenceUtils.getOngoing(app));
        assertEquals("manga", PreferenceUtils.getSourceType(app));
        PreferenceUtils.setPreference(app, "selected_source", "Unknown");
        // An unrecognized source also counts as manga.
        assertEquals("manga", PreferenceUtils.getSourceType(app));

        // With no ringtone preference set, the system default notification sound is used.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, PreferenceUtils.getSelectedRingtoneUri(app));
        PreferenceUtils.setPreference(app, "ringtone", "silent");
        // "silent" means no sound and comes back as null.
        assertNull(PreferenceUtils.getSelectedRingtoneUri(app));
        PreferenceUtils.setPreference(app, "ringtone", "content://media/internal/audio/media/7");
        assertEquals(Uri.parse("content://media/internal/audio/media/7"),
                PreferenceUtils.getSelectedRingtoneUri(app));
    }
}
