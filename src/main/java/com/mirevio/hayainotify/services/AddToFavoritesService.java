/*
 * Adds one title to the favorites table from an intent that carries its name, url, imageUrl and
 * additionUrl. AddToFavoritesUtils first decides whether the title may be added. Then the title's
 * details are fetched, through MangaEdenUtils when the selected source matches the MangaEden
 * string resource and through the source's API object otherwise. Any failure during the fetch is
 * logged to Crashlytics, a snackbar message chosen by the kind of exception is shown, and the work
 * stops. On success the fetched fields are inserted as one row through the content resolver, and a
 * snackbar confirms the addition.
 */
package com.mirevio.hayainotify.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.mirevio.hayainotify.APIs.API;
import com.mirevio.hayainotify.APIs.MangaEdenUtils;
import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.Utilities.AddToFavoritesUtils;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;
import com.mirevio.hayainotify.data.Animanga;
import com.mirevio.hayainotify.data.AnimangaContract;

import java.io.IOException;

import org.jsoup.select.Selector;

/**
 * Service that executes the actual adding to favorites operation.
 */

public class AddToFavoritesService extends IntentService {

    private static final String LOG_TAG = AddToFavoritesService.class.getSimpleName();

    public AddToFavoritesService() {
        super("AddToFavoritesService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Crashlytics.log("AddToFavoritesService started");
        if (intent != null) {
            String name = intent.getStringExtra("name");
            String url = intent.getStringExtra("url");
            String imageUrl = intent.getStringExtra("imageUrl");
            String additionUrl = intent.getStringExtra("additionUrl");

            // When the title cannot be added, the method returns quietly, with no log entry and no
            // snackbar.
            if (!AddToFavoritesUtils.isFavoriteAddable(this, additionUrl)) return;

            String website = PreferenceUtils.getSelectedSource(this);
            // Stays null when getApi returns null for the source, and then the method ends after
            // the try block without inserting anything or showing a message.
            Animanga currentAnimanga = null;
            try {
                if (website.equals(getString(R.string.source_mangaeden))) {
                    currentAnimanga = MangaEdenUtils.getAnimanga(
                            name, url, imageUrl, additionUrl, this, website, PreferenceUtils.getSourceType(this));
                } else {
                    API api = PreferenceUtils.getApi(this, website);
                    if (api != null) {
                        currentAnimanga = api.getAnimanga(
                                name, url, additionUrl, this, website, PreferenceUtils.getSourceType(this));
                    }
                }
            } catch (IOException e) {
                // Network failures are reported as the server being down; this branch and the
                // generic one also print the stack trace.
                Crashlytics.log(Log.INFO, LOG_TAG,
                        "AddToFavoritesService IOEx Name: " + name + " Website: " + website + " Url: " + url);
                Crashlytics.logException(e);
                e.printStackTrace();
                AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_server_down));
                return;
            } catch (JsonIOException | JsonSyntaxException | Selector.SelectorParseException e) {
                Crashlytics.log(Log.INFO, LOG_TAG,
                        "AddToFavoritesService JsonEx Name: " + name + " Website: " + website + " Url: " + url);
                Crashlytics.logException(e);
                AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_invalid_data));
                return;
            } catch (IndexOutOfBoundsException e) {
                Crashlytics.log(Log.INFO, LOG_TAG,
                        "AddToFavoritesService IndexEx Name: " + name + " Website: " + website + " Url: " + url);
                Crashlytics.logException(e);
                AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_invalid_data));
                return;
            } catch (Exception e) {
                Crashlytics.log(Log.INFO, LOG_TAG,
                        "AddToFavoritesService Ex Name: " + name + " Website: " + website + " Url" + url);
                Crashlytics.logException(e);
                e.printStackTrace();
                AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_unknown_try_again));
                return;
            }

            if (currentAnimanga != null) {
                // A number of -1 marks a fetched title without a usable number, so no row is
                // stored.
                if (currentAnimanga.getNumber() == -1) {
                    Crashlytics.log(Log.INFO, LOG_TAG,
                            "AddToFavoritesService NoValidNumberEx Name: " + name + " Website: " + website +
                                    " Url: " + url);
                    AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_invalid_data));
                    return;
                }
                // Name and url come from the intent, while website, number, image, imageUrl,
                // additionUrl and type come from the fetched object.
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("website", currentAnimanga.getWebsite());
                values.put("url", url);
                values.put("number", currentAnimanga.getNumber());
                values.put("image", currentAnimanga.getImage());
                values.put("imageUrl", currentAnimanga.getImageUrl());
                values.put("additionUrl", currentAnimanga.getAdditionUrl());
                values.put("type", currentAnimanga.getType());

                try {
                    // An IllegalArgumentException thrown by the insert is shown as an unknown
                    // error, and the success message is skipped.
                    getContentResolver().insert(AnimangaContract.AnimangaEntry.CONTENT_URI, values);
                } catch (IllegalArgumentException e) {
                    Crashlytics.log(Log.INFO, LOG_TAG,
                            "AddToFavoritesService IllegalEx Name: " + name + " Website: " + website + "Url: " + url);
                    Crashlytics.logException(e);
                    AddToFavoritesUtils.showSnackbar(this, getString(R.string.error_message_unknown_try_again));
                    return;
                }
                // The confirmation is the title name followed by a space and the favorites_added
                // string.
                AddToFavoritesUtils.showSnackbar(this, name + " " + getString(R.string.favorites_added));
            }
        }
    }
}
