/*
 * Scrapes an anime site's airing list into Animanga entries and reads a series page's latest
 * episode and cover, prefixing http: to addresses that lack it. parseNumber returns "0" when the
 * page has no episode_list block and "-1" when that block is empty.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class AnimeRushUtils extends API {

    // anime rush
    private static final String PROTOCOL = "http:";
    private static final String ANIME_RUSH_URL = PROTOCOL + "//www.animerush.tv/";
    private static final String AIRING_DIV = "div[class=airing_box_mid]";
    private static final String CAT_IMAGE_DIV = "div[class=cat_image]";
    private static final String EPISODE_LIST_DIV = "div[class=episode_list]";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();
        Document doc = getJsoupDoc(ANIME_RUSH_URL);
        Elements elements = doc.select(AIRING_DIV);

        if (elements.size() != 0) {
            elements = elements.get(0).getElementsByTag(A_TAG);

            for (int i = 0; i < elements.size(); i++) {
                String name = elements.get(i).ownText();
                String link = elements.get(i).attr(HREF_ATTRIBUTE);

                // Protocol-relative hrefs start with //, so prefixing http: makes them absolute. A
                // link that already contains http anywhere is left unchanged.
                if (!link.contains("http")) {
                    link = PROTOCOL + link;
                }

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
        Elements elements = doc.select(EPISODE_LIST_DIV);

        if (elements.size() != 0) {
            elements = elements.get(0).children();

            if (elements.size() != 0) {
                // The first child of episode_list is read through its title attribute, and the
                // last word of that title is returned with no check that it is numeric. For
                // example, a title ending "Episode 15" gives "15".
                number = extractNumber(elements.get(0).attr(TITLE_ATTRIBUTE), -1);
            }
        } else {
            number = "0";
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Elements elements = doc.select(CAT_IMAGE_DIV);

        if (elements.size() != 0) {
            Element element = elements.get(0).child(0); // <a>

            if (element != null) {
                // The cover address comes from the link's data attribute rather than src, and it
                // gets the same http: prefix as the list links.
                String link = element.attr(DATA_ATTRIBUTE);

                if (!link.contains("http")) {
                    link = PROTOCOL + link;
                }

                return link;
            }
        }

        return null;
    }
}
