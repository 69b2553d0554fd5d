package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for MangaReader, laid out like the MangaPanda parser.
 */
public class MangaReaderUtils extends API {

    // Base url
    private static final String MANGA_READER_URL = "https://www.mangareader.net/alphabetical";
    private static final String MANGA_READER_BASE_URL = "https://www.mangareader.net";

    // divs that contain all the series links
    private static final String SERIES_COLUMN_DIV = "div[class=series_col]";

    // div that contains the latest chapters
    private static final String LATEST_CHAPTER_DIV = "latestchapters";

    // the div that contains the image
    private static final String IMAGE_DIV = "mangaimg";



    // Fetches the list of all series on the website.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException,
            Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(MANGA_READER_URL);

        // get series column divs
        Elements divElements = doc.select(SERIES_COLUMN_DIV);

        for (int i = 0; i < divElements.size(); i++) {

            // get <li> elements
            Elements liElements = divElements.get(i).getElementsByTag("li");

            for (int k = 0; k < liElements.size(); k++) {

                // getting title and link
                Element aElement = liElements.get(k).getElementsByTag("a").get(0);

                String title = aElement.ownText();
                // Relative hrefs are joined to the site root without a separator.
                String url = MANGA_READER_BASE_URL + aElement.attr("href");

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
            // "-1" for a missing block, "0" for one with no links.
            return latestChapter;
        }

        // extract link from the div
        Elements aElements = divElement.getElementsByTag("a");

        if (aElements.size() != 0) {
            // The first link in the latest chapters block is read as the newest chapter.
            latestChapter = extractNumber(aElements.get(0).ownText(), -1);
        }
        else {
            // nothing new for the series
            return "0";
        }

        return latestChapter;
    }



    // Returns a series image url
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl;

        // get the div element
        Element divElement = doc.getElementById(IMAGE_DIV);

        // if doc not found
        if (divElement == null || divElement.children().size() == 0) {
            // Null when the image div is missing or empty; otherwise its first child is used.
            return null;
        }

        // get children of the div
        Element imgElement = divElement.child(0);

        // extracting the src
        imageUrl = imgElement.attr("src");

        // force https for the image url
        imageUrl = imageUrl.replace("http:", "https:");

        return imageUrl;
    }
}
