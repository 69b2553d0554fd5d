/*
 * Creates and upgrades the SQLite database behind the provider, which holds the animanga and list
 * tables defined by the contract. On a fresh install, onCreate builds both tables. On an older
 * schema, onUpgrade runs every step whose threshold is above the old version. Some of those steps
 * ask HandleListsService to delete the stored lists of named websites.
 */
package com.mirevio.hayainotify.data;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;
import com.mirevio.hayainotify.services.HandleListsService;

public class AnimangaDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "animanga.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. Each new
     * step belongs there as another oldVersion check.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Kept so that onUpgrade can start services. It is set to null at the end of onUpgrade.
     */
    private Context context;

    /**
     * In the animanga table, number, additionUrl and type are required, while image and imageUrl
     * may be null.
     */
    private final String SQL_CREATE_ANIMANGA_TABLE = "CREATE TABLE " +
            AnimangaEntry.TABLE_NAME + "("
            + AnimangaEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AnimangaEntry.COLUMN_ANIMANGA_NAME + " TEXT NOT NULL, "
            + AnimangaEntry.COLUMN_ANIMANGA_WEBSITE + " TEXT NOT NULL, "
            + AnimangaEntry.COLUMN_ANIMANGA_URL + " TEXT NOT NULL, "
            + AnimangaEntry.COLUMN_ANIMANGA_NUMBER + " INTEGER NOT NULL, "
            + AnimangaEntry.COLUMN_ANIMANGA_IMAGE + " TEXT, "
            + AnimangaEntry.COLUMN_ANIMANGA_IMAGE_URL + " TEXT, "
            + AnimangaEntry.COLUMN_ANIMANGA_ADDITION_URL + " TEXT NOT NULL, "
            + AnimangaEntry.COLUMN_ANIMANGA_TYPE + " TEXT NOT NULL);";

    /**
     * Unlike the animanga table, number and type may be null here. name, website, url and
     * additionUrl are still required.
     */
    private final String SQL_CREATE_LIST_TABLE = "CREATE TABLE " +
            AnimangaList.TABLE_NAME + "("
            + AnimangaList._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AnimangaList.COLUMN_ANIMANGA_NAME + " TEXT NOT NULL, "
            + AnimangaList.COLUMN_ANIMANGA_WEBSITE + " TEXT NOT NULL, "
            + AnimangaList.COLUMN_ANIMANGA_URL + " TEXT NOT NULL, "
            + AnimangaList.COLUMN_ANIMANGA_NUMBER + " INTEGER, "
            + AnimangaList.COLUMN_ANIMANGA_IMAGE + " TEXT, "
            + AnimangaList.COLUMN_ANIMANGA_IMAGE_URL + " TEXT, "
            + AnimangaList.COLUMN_ANIMANGA_ADDITION_URL + " TEXT NOT NULL, "
            + AnimangaList.COLUMN_ANIMANGA_TYPE + " TEXT);";

    public AnimangaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ANIMANGA_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_LIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-ifs, so they accumulate. Upgrading from version 3
        // to 5 runs the "below 4" and "below 5" steps and starts two delete requests; upgrading
        // from version 1 runs every step.
        if (oldVersion < 2) {
            // Databases older than version 2 had only the animanga table.
            sqLiteDatabase.execSQL(SQL_CREATE_LIST_TABLE);
        }
        if (oldVersion < 3 && context != null) {
            // Each request is an ACTION_DELETE_SOURCE intent with the website name in the
            // "website" extra. The deletion runs in the service, outside this upgrade transaction.
            Intent deleteAnimeSeason = new Intent(context, HandleListsService.class);
            deleteAnimeSeason.putExtra("website", "AnimeSeason");
            deleteAnimeSeason.setAction(HandleListsService.ACTION_DELETE_SOURCE);
            context.startService(deleteAnimeSeason);

            Intent deleteAnimeNova = new Intent(context, HandleListsService.class);
            deleteAnimeNova.putExtra("website", "AnimeNova");
            deleteAnimeNova.setAction(HandleListsService.ACTION_DELETE_SOURCE);
            context.startService(deleteAnimeNova);
        }
        if (oldVersion < 4) {
            Intent deleteSoulAnime = new Intent(context, HandleListsService.class);
            deleteSoulAnime.putExtra("website", "SoulAnime");
            deleteSoulAnime.setAction(HandleListsService.ACTION_DELETE_SOURCE);
            context.startService(deleteSoulAnime);
        }
        if (oldVersion < 5) {
            Intent delete9Anime = new Intent(context, HandleListsService.class);
            delete9Anime.putExtra("website", "9Anime");
            delete9Anime.setAction(HandleListsService.ACTION_DELETE_SOURCE);
            context.startService(delete9Anime);
        }
        // After this line the helper holds no Context reference.
        context = null;
    }
}
