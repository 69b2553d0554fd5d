package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the alphabetical MangaPanda page; hrefs are joined to the site root.
 */
public class MangaPandaUtils extends API {


    // Base mangapanda url
    private static final String MANGA_PANDA_URL = "https://www.mangapanda.com/alphabetical";
    private static final String MANGA_PANDA_BASE_URL = "https://www.mangapanda.com";

    // divs that contain all the series links
    private static final String SERIES_COLUMN_DIV = "div[class=series_col]";

    // div that contains the latest chapters
    private static final String LATEST_CHAPTER_DIV = "latestchapters";

    // the upper div that contains the image
    private static final String IMAGE_DIV = "mangaimg";




    // Fetches the list of all series on the website.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(MANGA_PANDA_URL);

        // get series column divs
        Elements divElements = doc.select(SERIES_COLUMN_DIV);

        for (int i = 0; i < divElements.size(); i++) {

            // get <li> elements
            Elements liElements = divElements.get(i).getElementsByTag("li");

            for (int k = 0; k < liElements.size(); k++) {

                // getting title and link
                Element aElement = liElements.get(k).getElementsByTag("a").get(0);

                String title = aElement.ownText();
                String url = MANGA_PANDA_BASE_URL + aElement.attr("href");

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

        // get doc
        Element divElement = doc.getElementById(LATEST_CHAPTER_DIV);

        // if not found
        if (divElement == null) {
            // "-1" for a missing block, "0" for a block with no links.
            return latestChapter;
        }

        // extract link from the div
        Elements aElements = divElement.getElementsByTag("a");

        if (aElements.size() != 0) {
            // First link in the latest chapters block is read as the newest chapter.
            latestChapter = extractNumber(aElements.get(0).ownText(), -1);
        }
        else {
            // no episode for series
           return "0";
        }

        return latestChapter;
    }




    // Returns a series image url
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl;

        // get div element
        Element divTag = doc.getElementById(IMAGE_DIV);

        // if doc not found
        if (divTag == null || divTag.children().size() == 0) {
            // The first child of the image div is taken as the img.
            return null;
        }

        // get children of the div
        Element imgTag = divTag.child(0);

        // extracting the src
        imageUrl = imgTag.attr("src");

        // force https for the image url
        imageUrl = imageUrl.replace("http:", "https:");

        return imageUrl;
    }
}
