/*
 * Scrapes another anime site: fetchList lists the ongoing series from the home page, and
 * parseNumber and getImageUrl read a series page passed in by API.getAnimanga. parseNumber returns
 * the episode text unprocessed, so getAnimanga's Integer.valueOf throws NumberFormatException when
 * that text is not a plain integer.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class AnimeHeavenUtils extends API {

    // anime heaven
    private static final String BASE_URL = "http://animeheaven.eu/";
    private static final String ANIME_HEAVEN_URL = BASE_URL;
    private static final String IMAGE_TAG = "posteri";
    private static final String ONGOING_DIV = "ongoingbox";
    private static final String INFO_EPT_DIV = "infoept";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();
        Document doc = getJsoupDoc(ANIME_HEAVEN_URL);
        Elements elements = doc.getElementsByClass(ONGOING_DIV);

        // Requires exactly one ongoingbox block; zero or several leave the list empty. Each name
        // is the own text of the link's first child element, and each href is a path appended to
        // the base URL.
        if (elements.size() == 1) {
            elements = elements.get(0).getElementsByTag(A_TAG);

            for (int i = 0; i < elements.size(); i++) {
                String name = elements.get(i).child(0).ownText();
                String link = BASE_URL + elements.get(i).attr(HREF_ATTRIBUTE);

                Animanga anime = new Animanga(name, link, link);
                anime.setWebsite(site);
                list.add(anime);
            }
        }

        return list;
    }

    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {
        String number = "-1";
        Elements elements = doc.getElementsByClass(INFO_EPT_DIV);

        // Walks from infoept's first block to its second child div and then to that div's first
        // child; any missing level leaves "-1".
        if (elements.size() != 0) {
            // first child is a "div"
            elements = elements.get(0).children();

            if (elements.size() > 1) {
                // the second div's children hold the episode count
                elements = elements.get(1).children(); // a div

                if (elements.size() != 0) {
                    number = elements.get(0).ownText(); // a p
                }
            }
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Elements elements = doc.getElementsByClass(IMAGE_TAG);

        if (elements.size() != 0) {
            // The poster's src is relative, so it is prefixed with the base URL; with no poster
            // the result is null.
            return BASE_URL + elements.get(0).attr(SRC_ATTRIBUTE);
        }

        return null;
    }
}
