package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the MangaHere list; works like the MangaFox parser.
 */
public class MangaHereUtils extends API {

    private static final String MANGA_HERE_URL = "http://www.mangahere.cc/mangalist/";
    private static final String LIST_MANGA_DIV = "div[class=list_manga]";
    private static final String PROTOCOL = "http:";

    private static final String DETAIL_LIST_DIV = "div[class=detail_list]";
    private static final String MANGA_DETAIL_DIV = "div[class=manga_detail]";


    // Fetches the list of all series on the website.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();

        // get doc
        Document doc = getJsoupDoc(MANGA_HERE_URL);

        // get manga list divs
        Elements divElements = doc.select(LIST_MANGA_DIV);

        for (int i = 0; i < divElements.size(); i++) {

            // get <li> elements
            Elements liElements = divElements.get(i).getElementsByTag("li");

            for (int k = 0; k < liElements.size(); k++) {

                // getting title and link
                Element aElement = liElements.get(k).getElementsByTag("a").get(0);

                String title = aElement.ownText();
                String url = aElement.attr("href");

                // make the link absolute
                if (!url.contains("http")) {
                    // Prefixes "http:" onto protocol-relative links.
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
        Elements divTags = doc.select(DETAIL_LIST_DIV);

        // if not found
        if (divTags.size() == 0) {
            return latestChapter;
        }

        // getting ul tags
        Elements uTags = divTags.get(0).getElementsByTag("ul");

        // if not found
        if (uTags.size() == 0) {
            // A missing ul returns "-1", the same as a missing detail block.
            return latestChapter;
        }

        // getting the chapter links
        Elements aTags = uTags.get(0).getElementsByTag("a");

        if (aTags.size() != 0) {
            // The first link of the first ul is taken as the newest chapter.
            latestChapter = extractNumber(aTags.get(0).ownText(), -1);
        }
        else {
            // series empty
            latestChapter = "0";
        }

        return latestChapter;
    }




    /**
     * Null when the detail div or its img is missing.
     */
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl = null;

        // get div element
        Elements divTags = doc.select(MANGA_DETAIL_DIV);

        // get the img tags of the div
        Elements imgTag = (divTags.size() != 0) ? divTags.get(0).getElementsByTag("img") : null;

        // extracting the src
        if (imgTag != null && imgTag.size() != 0) {
            imageUrl = imgTag.get(0).attr("src");
        }

        return imageUrl;
    }

}
