package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the older GogoAnime site; sidebar links are used as absolute urls without any
 * prefix.
 */
public class GogoAnimeUtils extends API {


    // Base gogoanime url
    private static final String GOGO_ANIME_URL = "http://www.gogoanime.to/";

    // the name of the protocol (only http) to check if the url is absolute
    private static final String HTTP = "http";

    // baseUrl for the image
    private static final String IMAGE_BASE_URL = "http://www.gogoanime.com";

    // general objects names. Used to get their objects
    private static final String L_SIDEBAR_DIV = "lsidebar";
    private static final String CONTENT_ID = "content";

    // divs that contain the episode links
    private static final String POSTLIST_CLASS = "postlist";



    // Fetches the list of all series on the website.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(GOGO_ANIME_URL);

        // get sidebar div
        Elements divElements = doc.getElementsByClass(L_SIDEBAR_DIV);

        // check for error
        if (divElements.size() == 0) {
            return animangaArrayList; // return empty ArrayList
        }

        // get all <a> elements
        Elements aElements = divElements.get(0).getElementsByTag("a");

        for (int i = 0; i < aElements.size(); i++) {

            String title = aElements.get(i).ownText();
            // The href is stored unchanged, so a relative link here stays relative.
            String url = aElements.get(i).attr("href");
            // create object
            Animanga animanga = new Animanga(title, url, url);
            animanga.setWebsite(website);

            // store object
            animangaArrayList.add(animanga);
        }

        return animangaArrayList;
    }



    // Returns a series latest chapter number
    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {

        // init String
        String latestChapter = "-1";

        // getting links
        Elements divElements = doc.getElementsByClass(POSTLIST_CLASS);

        // if not found, return -1
        if (divElements.size() == 0) {
            return latestChapter;
        }

        // extract link from each div until a number is found; a div without links tries the next
        latestChapter = null;
        for (int i = 0; i < divElements.size(); i++) {

            // extract link
            Elements aElements = divElements.get(i).getElementsByTag("a");

            if (aElements.size() != 0) {
                // Only the first link of each postlist div is tried, with -2 as the second
                // argument to extractNumber.
                latestChapter = extractNumber(aElements.get(0).ownText(), -2);
            }

            // Stops at the first div that gave a non-null number.
            if (latestChapter != null) {
                break;
            }
        }

        // if no number could be extracted, fall back to the number of post lists
        if (latestChapter == null) {
            // Fallback when no number was parsed: the count of postlist divs, e.g. 12 divs gives
            // "12".
            latestChapter = Integer.toString(divElements.size());
        }

        return latestChapter;
    }




    /**
     * Returns the first img src inside the content element, prefixed with the image host when it
     * lacks "http".
     */
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl = null;

        // get div tag which contains the image
        Element divTag = doc.getElementById(CONTENT_ID);

        if (divTag == null) {
            return null;
        }

        // getting img tags if they exist
        Elements imgTags = divTag.getElementsByTag("img");

        if (imgTags.size() != 0) {
            imageUrl = imgTags.get(0).attr("src");
        }

        // make relative urls absolute
        if (imageUrl == null) {
            return null;
        }
        else if (!imageUrl.contains(HTTP)) {
            // A src such as "/img/a.jpg" becomes the image host followed by "/img/a.jpg".
            imageUrl = IMAGE_BASE_URL + imageUrl;
        }

        return imageUrl;
    }

}
