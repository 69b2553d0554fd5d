package com.mirevio.hayainotify.APIs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.mirevio.hayainotify.APIs.GsonClasses.Manga;
import com.mirevio.hayainotify.APIs.GsonClasses.MangaList;
import com.mirevio.hayainotify.APIs.GsonClasses.SingleManga;
import com.mirevio.hayainotify.Utilities.NetworkUtils;
import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Static client for the MangaEden JSON api, parsed with Gson rather than page scraping.
 */
public class MangaEdenUtils {

    private static final String MANGA_EDEN_URL = "https://www.mangaeden.com/api/list/0/"; // Get all mangas
    private static final String MANGA_BASE_URL = "https://www.mangaeden.com/api/manga/"; // Get specific series' chapters
    private static final String ADDITION_BASE_URL = "https://www.mangaeden.com/en/en-manga/"; // Construct link after getting the manga site
    private static final String IMAGE_BASE_URL = "https://cdn.mangaeden.com/mangasimg/"; // Tag is image variable



    // Fetches the list of all mangas from the JSON api, sorted by name.
    public static ArrayList<Animanga> fetchList(String website) throws IOException,
            JsonIOException, JsonSyntaxException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get the manga list
        MangaList mangaList = getJsonObjectsFromResponse();

        // check for error
        if (mangaList == null) {
            return animangaArrayList; // return empty ArrayList
        }
        // Assumes the parsed list is non-null; a body without a manga field would throw here.
        List<Manga> mangas = mangaList.manga;

        for (int i = 0; i < mangas.size(); i++) {

            // getting title, link, and additionAppendedLink
            String title = StringEscapeUtils.unescapeHtml4(mangas.get(i).title);
            String url = MANGA_BASE_URL + mangas.get(i).id;
            String additionAppendedLink = ADDITION_BASE_URL + mangas.get(i).alias;
            // The image url stays null when the api has no image, instead of holding only the base
            // url.
            String imageUrl = (mangas.get(i).image == null) ? null : IMAGE_BASE_URL + mangas.get(i).image;

            // create object
            Animanga animanga = new Animanga(title, url, imageUrl, additionAppendedLink);
            animanga.setWebsite(website);

            // store object
            animangaArrayList.add(animanga);
        }

        // sort
        Collections.sort(animangaArrayList, new Comparator<Animanga>() {
            @Override
            public int compare(Animanga a, Animanga b) {
                // Sorts by name, case-sensitive as defined by String.compareTo.
                return a.getName().compareTo(b.getName());
            }
        });

        return animangaArrayList;
    }




    // to fill the remaining fields
    public static Animanga getAnimanga(String title, String url, String imageUrl,
                                       String additionUrl, Context context, String website, String type)
            throws IOException, JsonIOException, JsonSyntaxException {

        // Integer.valueOf throws NumberFormatException if the chapter string is not a whole
        // number.
        int number = Integer.valueOf(fetchNumber(url));
        String originalImage = NetworkUtils.fetchImage(context, imageUrl);

        return new Animanga(title, website, url, number, originalImage, imageUrl,
                additionUrl, type);
    }



    /**
     * Returns the first chapter entry's first field with any decimal part dropped, e.g. "105.5"
     * becomes "105"; "0" when the list is empty.
     */
    public static String fetchNumber(String series) throws IOException, JsonIOException, JsonSyntaxException {

        // get JSON Data first.
        SingleManga singleManga = getJsonObjectsFromResponse(series);

        if (singleManga == null) {
            // A missing response is turned into an IOException so callers handle it like a network
            // failure.
            throw new IOException(); // no data received
        }

        // init String
        String latestChapter = "0";

        if (singleManga.chapters.size() != 0) {

            // The first chapter array entry is assumed to be the newest and its first element the
            // chapter number.
            latestChapter = singleManga.chapters.get(0)[0];

            if (latestChapter.contains(".")) {
                latestChapter = latestChapter.substring(0, latestChapter.indexOf("."));
            }
        }

        return latestChapter;
    }




    // Returns null if something went wrong.
    private static MangaList getJsonObjectsFromResponse() throws IOException, JsonIOException,
            JsonSyntaxException {

        // A failed request or empty body returns null; Gson parse errors are thrown.
        try (Response httpResponse = NetworkUtils.getHttpResponse(MANGA_EDEN_URL)) {

            if (httpResponse.isSuccessful()) {

                // Getting body and stream
                ResponseBody responseBody = httpResponse.body();

                if (responseBody != null) {

                    // create the character stream
                    Reader characterStream = responseBody.charStream();

                    // get Gson builder
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();

                    // Convert Json to the manga list
                    return gson.fromJson(characterStream, MangaList.class);
                }
            }
        }

        // error
        return null;
    }




    // Returns null if something went wrong.
    private static SingleManga getJsonObjectsFromResponse(String subUrl) throws IOException {

        // Used with a full url, as fetchNumber passes the series url built from the manga base
        // url.
        try (Response httpResponse = NetworkUtils.getHttpResponse(subUrl)) {

            if (httpResponse.isSuccessful()) {

                // Getting body and stream
                ResponseBody responseBody = httpResponse.body();

                if (responseBody != null) {

                    // create the character stream
                    Reader characterStream = responseBody.charStream();

                    // get Gson builder
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();

                    // Convert Json to a single manga
                    return gson.fromJson(characterStream, SingleManga.class);
                }
            }
        }

        // error
        return null;
    }
}
