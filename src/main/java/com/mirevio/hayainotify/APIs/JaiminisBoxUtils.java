package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * Scraper for the paged directory; walks pages until the last one is detected or the page limit is
 * reached.
 */
public class JaiminisBoxUtils extends API {


    //general Url to get all the series for the global List
    private static final String JAIMINIS_BOX_URL = "https://jaiminisbox.com/reader/directory/";

    // things for the title div and the page buttons
    private static final String LIST_SERIES_DIV = "list series";
    private static final String GBUTTON_LEFT = "gbutton fleft";
    private static final String GBUTTON_RIGHT = "gbutton fright";
    private static final String TITLE_DIV = "title";

    //Constants for the group tag
    private static final String GROUP_DIV = "group";

    //Constants for the thumbnail div
    private static final String THUMBNAIL_DIV = "thumbnail";



    // Fetches the list of all series on the website, page by page.
    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {

        // init arraylist
        ArrayList<Animanga> animangaArrayList = new ArrayList<>();
        boolean lastPage = false;

        // At most 24 pages (1 to 24) are fetched, even if the site has more.
        for (int pageNumber = 1; pageNumber < 25; pageNumber++) {

            // get doc
            Document doc = getJsoupDoc(JAIMINIS_BOX_URL + pageNumber + "/");

            // get series list div
            Elements divElements = doc.getElementsByClass(LIST_SERIES_DIV);

            // skip pages without a series list
            if (divElements.size() == 0) {
                // A page without the list is skipped rather than ending the walk.
                continue;
            }

            // check for next and previous page buttons
            Elements leftButtons = divElements.get(0).getElementsByClass(GBUTTON_LEFT);
            Elements rightButtons = divElements.get(0).getElementsByClass(GBUTTON_RIGHT);

            // Treated as the last page when both counts add up to 2 and at least one left button
            // exists, e.g. 2 left and 0 right, or 1 and 1.
            if (leftButtons.size() + rightButtons.size() == 2 && leftButtons.size() > 0) {
                lastPage = true;
            }

            // get the title divs
            Elements divTitleElements = divElements.get(0).getElementsByClass(TITLE_DIV);
            int totalTitleDivs = divTitleElements.size();

            // Starts at 1 and steps by 2, so only every second title div, at odd indexes, is read
            // as a series.
            for (int i = 1; i < totalTitleDivs; i +=2) {

                // get the a element div
                Element aElement = divTitleElements.get(i).child(0);

                // getting title and link
                String title = aElement.ownText();
                String url = aElement.attr("href");

                // create object
                Animanga animanga = new Animanga(title, url, url);
                animanga.setWebsite(website);

                // store object
                animangaArrayList.add(animanga);
            }

            // Checked after the entries are added, so the page flagged as last is still read.
            if (lastPage) {
                break;
            }
        }

        return animangaArrayList;
    }



    // Returns a series latest chapter number
    /* Chapter names are not uniform, so some series need special handling:
     * Mononofu (the chapter is read from the second group div)
     * Smokin Parade (the chapter is read from the fifth group div)
     */
    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {

        // init String
        String latestChapter = "-1";

        // get the groups in the doc
        Elements gDivElements = doc.getElementsByClass(GROUP_DIV);

        // if not found, return 0
        if (gDivElements.size() == 0) {
            // With no group divs this returns "0", while too few links below returns "-1".
            return "0";
        }

        // extract link from each div
        Elements aElements = gDivElements.get(0).getElementsByTag("a");

        // Needs more than two links in the first group; index 1 is read below.
        if (aElements.size() <= 2) {
            return latestChapter; // return -1. Chapter not yet posted.
        }

        String seriesLink = aElements.get(0).attr("href");

        String latestChapterName;

        if (seriesLink.contains("mononofu")) {
            // For this series the name comes from the second group div; it fails with an index
            // error if that div or its second link is missing.
            latestChapterName = gDivElements.get(1).getElementsByTag("a").get(1).ownText();
        }
        else if (seriesLink.contains("smokin-parade")) {
            // Reads the fifth group div; needs at least five groups.
            latestChapterName = gDivElements.get(4).getElementsByTag("a").get(1).ownText();
        }
        else {
            latestChapterName = aElements.get(1).ownText();
        }

        // get the chapter's number
        if (latestChapterName.contains(":")) { // keep only the part before ":"

            // reset it
            String theName = latestChapterName.substring(0, latestChapterName.indexOf(":"));

            // strip special name parts and let extractNumber take care of the rest
            if (theName.contains("flight")) {
                // Cuts from the first "0"; indexOf returns -1 without a "0", and substring then
                // throws.
                theName = theName.substring(theName.indexOf("0"));
            }
            if (theName.contains("Z=")) {
                theName = theName.substring(theName.indexOf("=") + 1);
            }
            if (theName.contains("round") || theName.contains("Barking") || theName.contains("Punch")) {
                if (theName.contains("th")) {
                    // Each ordinal suffix cut keeps the text before its first letter, e.g. "12th
                    // round" becomes "12".
                    theName = theName.substring(0, theName.indexOf("t"));
                }
                if (theName.contains("st")) {
                    theName = theName.substring(0, theName.indexOf("s"));
                }
                if (theName.contains("rd")) {
                    theName = theName.substring(0, theName.indexOf("r"));
                }
                if (theName.contains("nd")) {
                    theName = theName.substring(0, theName.indexOf("n"));
                }
            }

            // Only the text before the first ":" is parsed, e.g. "Chapter 5: Title" gives "Chapter
            // 5".
            latestChapter = extractNumber(theName, -1);
        }
        else {
            latestChapter = extractNumber(latestChapterName, -1);
        }

        return latestChapter;
    }




    /**
     * Needs exactly one thumbnail div with exactly one child, else null.
     */
    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {

        // init String
        String imageUrl = null;

        // get div element
        Elements divTags = doc.getElementsByClass(THUMBNAIL_DIV);

        // if doc not found
        if (divTags.size() != 1) {
            return null;
        }

        // get children of the anchor
        Elements imgTag = divTags.get(0).children();

        // if multiple images
        if (imgTag.size() != 1) {
            return null;
        }

        // extracting the src
        imageUrl = imgTag.attr("src");

        return imageUrl;
    }

}
