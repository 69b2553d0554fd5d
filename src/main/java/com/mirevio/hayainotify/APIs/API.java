package com.mirevio.hayainotify.APIs;

import android.content.Context;

import com.mirevio.hayainotify.Utilities.NetworkUtils;
import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Selector;

/**
 * Base for per-site scrapers: each subclass lists ongoing titles, parses the latest episode number
 * and finds a cover image.
 */
public abstract class API {

    // params
    static final String A_TAG = "a";
    static final String IMG_ATTRIBUTE = "img";
    static final String SRC_ATTRIBUTE = "src";
    static final String OPTION_TAG = "option";
    static final String DATA_ATTRIBUTE = "data";
    static final String TITLE_ATTRIBUTE = "title";
    static final String UL_TAG = "ul";
    static final String LI_TAG = "li";
    static final String HREF_ATTRIBUTE = "href";

    // API methods
    public abstract ArrayList<Animanga> fetchList(String website)
            throws IOException, Selector.SelectorParseException;

    /**
     * Returns the latest episode number as text; subclasses use "-1" for not found and some use
     * "0" for no episode list.
     */
    public abstract String parseNumber(Document document) throws Selector.SelectorParseException;

    public abstract String getImageUrl(Document document) throws Selector.SelectorParseException;

    // additional methods
    public Animanga getAnimanga(String name,
                                String link,
                                String website,
                                Context context,
                                String language,
                                String quality)
            throws IOException, Selector.SelectorParseException {

        // Fetches the page once and reuses it for both the number and the image.
        Document doc = getJsoupDoc(link);
        // Throws NumberFormatException if parseNumber returns a non-numeric string or null.
        int number = Integer.valueOf(parseNumber(doc));
        String imageUrl = getImageUrl(doc);
        String image = NetworkUtils.fetchImage(context, imageUrl);
        Animanga animanga = new Animanga(
                name,
                language,
                link,
                number,
                image,
                imageUrl,
                website,
                quality);

        return animanga;
    }

    public String fetchNumber(String link) throws IOException, Selector.SelectorParseException {
        // maxBodySize(0) removes Jsoup's body size limit so long pages are not truncated before
        // parsing.
        Document doc = Jsoup.connect(link).maxBodySize(0).get();
        return parseNumber(doc);
    }

    /**
     * Index picks a strategy: 0 first word, -1 last word, -2 last word that is an integer in
     * 0..1800, -3 and -4 last word with a range reduced to its end. Returns null when -2 finds
     * nothing or the index is unknown.
     */
    String extractNumber(String text, int index) {
        String number = null;

        // split regex: one or more white spaces
        String[] textArray = text.split("\\s+");

        switch (index) {
            // "Episode 10-11" gives "11"; control then falls into -4, which repeats the check on
            // the same word.
            case -3: {
                // grabs the last element, and results in a string with --> 10-11
                String lastElement = textArray[textArray.length - 1];

                // if range of episodes then grab the last one
                number = lastElement.contains("-")
                        ? lastElement.substring(lastElement.indexOf("-") + 1)
                        : lastElement;
            }
            // falls through
            case -4: {
                // grabs the last element, and results in a string
                String lastElement = textArray[textArray.length - 1];

                // with a period, the number found so far is kept
                if (lastElement.contains("."))
                    break;

                // episode range with no periods: 10-11
                if (lastElement.contains("-")) {
                    number = lastElement.substring(lastElement.indexOf("-") + 1);
                    break;
                }

                number = lastElement;
                break;
            }

            // Scans from the end so the rightmost valid integer wins, e.g. "Episode 12 Part 2"
            // gives "2".
            case -2:
                // find the episode number regardless of its position
                for (int i = textArray.length - 1; i >= 0; i--) {
                    boolean detectedNumber;

                    try {
                        int num = Integer.parseInt(textArray[i]);

                        // ensure stuff like "AnimeXXX" doesn't get through
                        detectedNumber = num >= 0 && num <= 1800;
                    } catch (NumberFormatException e) {
                        detectedNumber = false;
                    }

                    if (detectedNumber) {
                        number = textArray[i];
                        break;
                    }
                }

                break;

            case -1:
                // grabs the last element, and results in a string
                number = textArray[textArray.length - 1];

                break;

            case 0:
                // grabs the first element of the array and result in a string
                number = textArray[0];
                break;
        }

        // special case with "x.5"
        if (number != null && number.contains(".")) {
            number = number.substring(0, number.indexOf("."));
        }

        return number;
    }

    // get the Jsoup Document
    public Document getJsoupDoc(String link) throws IOException, Selector.SelectorParseException {
        return Jsoup.connect(link).maxBodySize(0).get();
    }
}
