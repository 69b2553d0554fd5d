/*
 * Scrapes an anime site's index into Animanga entries and reads a series page's episode number and
 * cover. parseNumber returns "-1" when no episode headings exist. Otherwise it returns the first
 * in-range number found in a heading or, failing that, the heading count.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class ChiaAnimeUtils extends API {

    // chia anime
    private static final String CHIA_ANIME_BASE_URL = "http://ww2.chia-anime.tv";
    private static final String CHIA_ANIME_URL = CHIA_ANIME_BASE_URL + "/index/";
    /**
     * The $= operator matches h3 tags whose itemprop value ends in episodeNumber.
     */
    private static final String H3_TAG = "h3[itemprop$=episodeNumber]";
    private static final String P_TAG = "p[style]";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();
        Document doc = getJsoupDoc(CHIA_ANIME_URL);
        // Every li in the whole page is read, so each must have a second child element whose first
        // child holds the name. Otherwise child(1) or child(0) throws IndexOutOfBoundsException
        // and no list is returned.
        Elements elements = doc.getElementsByTag(LI_TAG);

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i).child(1); // it is presented as an <a>

            String name = element.child(0).ownText(); // text nested inside a span
            String link = element.attr(HREF_ATTRIBUTE);

            Animanga anime = new Animanga(name, link, link);
            anime.setWebsite(site);
            list.add(anime);
        }

        return list;
    }

    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {
        String number = "-1";
        Elements elements = doc.select(H3_TAG); // a list of them

        if (elements.size() != 0) {
            // A heading without children leaves it null, so later headings and the count still try.
            number = null;
            for (int i = 0; i < elements.size(); i++) {
                Elements child = elements.get(i).children();

                if (child.size() != 0) {
                    number = extractNumber(child.get(0).ownText(), -2);
                }

                if (number != null) {
                    return number;
                }
            }

            // in case the above didn't work, use the episode count
            if (number == null) {
                // For example, three headings, none holding a number from 0 to 1800, give "3".
                number = Integer.toString(elements.size());
            }
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Elements elements = doc.select(P_TAG);

        if (elements.size() != 0) {
            Elements children = elements.get(0).children();

            if (children.size() != 0) {
                String link = children.get(0).attr(SRC_ATTRIBUTE);

                // The src is appended to the base URL, so it must be a path starting with a slash;
                // a missing src yields the base URL alone.
                return CHIA_ANIME_BASE_URL + link;
            }
        }

        return null;
    }
}
