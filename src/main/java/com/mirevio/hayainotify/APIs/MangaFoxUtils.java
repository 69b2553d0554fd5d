package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the MangaFox list; links without "http" receive the "http:" prefix.
 */
public class MangaFoxUtils extends API {

    private static final String MANGA_FOX_URL = "http://fanfox.net/manga/";
    private static final String MANGA_LIST_DIV = "div[class=manga_list]";
    private static final String PROTOCOL = "http:";

    private static final String CHAPTERS_DIV = "chapters";
    private static final String H3_TAG = "h3";

    private static final String COVER_DIV = "div[class=cover]";



    /**
     * Collects every li link from all manga_list divs.
     */
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(MANGA_FOX_URL);

        // get manga list divs
        Elements divElements = doc.select(MANGA_LIST_DIV);

        for (int i = 0; i < divElements.size(); i++) {

            // get <li> elements
            Elements liElements = divElements.get(i).getElementsByTag("li");

            for (int k = 0; k < liElements.size(); k++) {

                // getting title and link
                Element aElement = liElements.get(k).child(0);

                String title = aElement.ownText();
                String url = aElement.attr("href");

                // make the link absolute
                if (!url.contains("http")) {
                    url = PROTOCOL + url;
                }

                // create object
                Animanga animanga = new Animanga(title, url, url);
                animanga.setWebsite(website);

                // store object
                animangaArrayList.add(animanga);
            }
        }

        return animangaArrayList;
    }



    // Returns a series latest chapter number
    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {

        // init String
        String latestChapter = "-1";

        // get div tag which contains the chapters
        Element divTags = doc.getElementById(CHAPTERS_DIV);

        // if not found
        if (divTags == null) {
            return latestChapter;
        }

        // getting li tags
        Elements lTags = divTags.getElementsByTag("li");

        // if series empty
        if (lTags.size() == 0) {
            // "0" means the chapter list exists but is empty, "-1" that it was not found.
            return "0";
        }

        Elements items = lTags.get(0).getElementsByTag(H3_TAG);
        if (items.size() != 0) {

            // getting num
            latestChapter = extractNumber(items.get(0).child(0).ownText(), -1);
        }

        return latestChapter;
    }




    /**
     * Returns the src of the first child of the first cover div, or null.
     */
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl = null;

        // get div element
        Elements divTag = doc.select(COVER_DIV);

        // if doc not found
        if (divTag.size() == 0) {
            return null;
        }

        // get children of the div
        Elements imgTag = divTag.get(0).children();

        // extracting the src
        if (imgTag.size() != 0) {
            imageUrl = imgTag.get(0).attr("src");
        }

        return imageUrl;
    }

}
