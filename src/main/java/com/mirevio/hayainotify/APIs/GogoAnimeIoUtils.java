package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the GogoAnime listing; each series link becomes an Animanga whose url doubles as its
 * second url argument.
 */
public class GogoAnimeIoUtils extends API {


    // Base GogoAnime url
    private static final String BASE_URL = "https://www1.gogoanime.se/";

    // url of the page listing all the series
    private static final String GOGO_ANIME_IO_URL = "https://www1.gogoanime.se/";

    //bottom cron menu (each link is a series)
    private static final String NAV_MENU_SERIES_CRON = "menu_series cron";

    //episode page ul which contains all the episodes links
    private static final String EPISODE_PAGE_UL = "episode_page";

    //the div that contains the image of the series
    private static final String IMAGE_DIV = "anime_info_body_bg";



    // Fetches the list of all series on the website.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(GOGO_ANIME_IO_URL);

        // get series menu div
        Elements divElements = doc.getElementsByClass(NAV_MENU_SERIES_CRON);

        // check for error
        if (divElements.size() == 0) {
            // An empty list, not an exception, signals that the menu class was not found on the
            // page.
            return animangaArrayList; // return empty ArrayList
        }

        // get all <a> elements
        Elements aElements = divElements.get(0).getElementsByTag("a");

        for (int i = 0; i < aElements.size(); i++) {

            String title = aElements.get(i).ownText();
            // The href is appended to the site root as is, so a leading slash in it gives a double
            // slash in the url.
            String url = GOGO_ANIME_IO_URL + aElements.get(i).attr("href");

            // create object
            Animanga animanga = new Animanga(title, url, url);
            // The caller's website tag is stored on every entry so later lookups know which parser
            // to use.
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

        // getting ul content
        Element ulContent = doc.getElementById(EPISODE_PAGE_UL);

        // if not found return -1
        if (ulContent == null) {
            // "-1" means the episode list was missing, which differs from "0" below for a series
            // with no episodes.
            return latestChapter;
        }

        // extract link
        Elements aElements = ulContent.getElementsByTag("a");

        if (aElements.size() != 0) {
            // The last link in the episode list is taken as the newest episode; -3 is passed to
            // extractNumber as its second argument.
            latestChapter = extractNumber(aElements.get(aElements.size() - 1).ownText(), -3);
        }
        else {
            // no episode for series
            return "0";
        }

        return latestChapter;
    }



    /**
     * Returns the src of the single img inside the info block, or null when the block is missing
     * or holds zero or several images.
     */
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl;

        // get div tag which contains the image
        Elements divTag = doc.getElementsByClass(IMAGE_DIV);

        // if img div not found
        if (divTag.size() == 0) {
            return null;
        }

        // getting img tag
        Elements imgTag = divTag.get(0).getElementsByTag("img");

        // if not one
        if (imgTag.size() != 1) {
            return null;
        }

        // extracting the url
        imageUrl = imgTag.get(0).attr("src");

        return imageUrl;
    }
}
