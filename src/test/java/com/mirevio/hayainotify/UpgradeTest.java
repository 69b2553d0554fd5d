/*
 * Checks the migration from a hand-built version-2 animanga.db. Its two tables, animanga and list,
 * each hold a Naruto row from AnimeNova and a One Piece row from GogoAnime.io whose image columns
 * point to files on disk. The first provider query still sees both sites. Only after
 * Host.runStartedServices has run at least one service are the AnimeNova rows gone from both
 * tables and its image file deleted, while the GogoAnime.io row and image stay.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Opening a version-2 database drops the rows and images of a removed source. */
    @Test
    public void upgradeDropsRemovedSources() throws Exception {
        File dropped = image("nova.jpeg");
        File kept = image("gogo.jpeg");
        File path = app.getDatabasePath("animanga.db");
        // A fresh app has no databases folder yet, and openOrCreateDatabase needs the parent
        // folder to exist.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Both tables get the same columns, so one INSERT text fills either.
        for (String table : new String[] {"animanga", "list"}) {
            old.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, website TEXT NOT NULL, url TEXT NOT NULL, number INTEGER, "
                    + "image TEXT, imageUrl TEXT, additionUrl TEXT NOT NULL, type TEXT)");
            // The two ? placeholders take the file: URIs of the images in row order: the AnimeNova
            // row gets nova.jpeg and the GogoAnime.io row gets gogo.jpeg.
            old.execSQL("INSERT INTO " + table + " (name, website, url, number, image, additionUrl, type)"
                    + " VALUES ('Naruto', 'AnimeNova', 'u', 1, ?, 'a', 'anime'),"
                    + " ('One Piece', 'GogoAnime.io', 'u', 2, ?, 'a', 'anime')",
                    new Object[] {Uri.fromFile(dropped).toString(), Uri.fromFile(kept).toString()});
        }
        // This is the stored version the app's database code reads on first open; closing releases
        // the file before the provider opens it.
        old.setVersion(2);
        old.close();

        // Opening through the provider does not remove the rows by itself; both sites are still
        // listed until the started services run.
        assertEquals("[AnimeNova, GogoAnime.io]", websites(AnimangaEntry.CONTENT_URI));
        assertTrue(Host.runStartedServices() > 0);

        assertEquals("[GogoAnime.io]", websites(AnimangaEntry.CONTENT_URI));
        assertEquals("[GogoAnime.io]", websites(AnimangaList.CONTENT_URI));
        assertFalse(dropped.exists());
        assertTrue(kept.exists());
    }

    private File image(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // One byte is enough for the file to exist, and only its presence is checked.
        Files.write(file.toPath(), new byte[] {1});
        return file;
    }

    /**
     * Returns the website column of every row, sorted, as List.toString, for example "[AnimeNova,
     * GogoAnime.io]"; a site with two rows would appear twice.
     */
    private String websites(Uri table) {
        List<String> websites = new ArrayList<>();
        try (Cursor rows = app.getContentResolver().query(table, new String[] {"website"},
                null, null, "website")) {
            while (rows.moveToNext()) websites.add(rows.getString(0));
        }
        return websites.toString();
    }
}
