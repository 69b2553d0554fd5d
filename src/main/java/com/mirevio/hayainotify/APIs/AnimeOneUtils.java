/*
 * Scrapes an anime site's ongoing page: fetchList collects each listed series and sorts them by
 * name, and parseNumber and getImageUrl read a series page passed in by API.getAnimanga.
 * parseNumber returns the first episode entry whose last word is an integer, or "-1" when none is.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class AnimeOneUtils extends API {

    // anime one
    private static final String ANIME_ONE_URL = "http://www.anime1.com/ongoing/";
    private static final String ANIME_LIST_UL = "anime-list";
    /**
     * The [class=an-text] form compares the whole class attribute, so an element carrying other
     * classes besides an-text is not matched.
     */
    private static final String ANTEXT_DIV = "div[class=an-text]";
    private static final String DETAIL_COVER_DIV = "div[class=detail-cover]";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();
        Document doc = getJsoupDoc(ANIME_ONE_URL);
        Elements elements = doc.select(ANTEXT_DIV);

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i).child(0); // <a>

            if (element != null) {
                // Name and href are both read from the first child of that first child.
                String name = element.child(0).ownText();
                String link = element.child(0).attr(HREF_ATTRIBUTE);

                Animanga anime = new Animanga(name, link, link);
                anime.setWebsite(site);
                list.add(anime);
            }
        }

        // sort list
        Collections.sort(list, new Comparator<Animanga>() {
            @Override
            public int compare(Animanga o1, Animanga o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        return list;
    }

    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {
        String number = "-1";
        Elements elements = doc.getElementsByClass(ANIME_LIST_UL);

        if (elements.size() != 0) {
            elements = elements.get(0).children();

            for (int i = 0; i < elements.size(); i++) {
                // Uses the last word of each entry's first child, in order, with no 0 to 1800
                // range check. "Episode 24" gives "24", but "Episode 10-11" gives "10-11", which
                // parseInt rejects, so the next entry is tried; "Episode 7.5" gives "7".
                String candidate = extractNumber(elements.get(i).child(0).ownText(), -1);

                try {
                    Integer.parseInt(candidate);  // make sure the string is a number
                    return candidate;
                } catch (NumberFormatException e) {
                    continue;
                }
            }
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Elements elements = doc.select(DETAIL_COVER_DIV);

        if (elements.size() != 0) {
            Element element = elements.get(0).child(0); // <a>

            if (element != null) {
                // The img src is returned as found, with no base URL added.
                return element.child(0).attr(SRC_ATTRIBUTE); // <img>
            }
        }

        return null;
    }
}
