/*
 * Scrapes a home page side list for anime titles and links, and reads a series page for its latest
 * episode number and image. fetchList takes links only from the first side list. parseNumber reads
 * the episode select box. getImageUrl follows the first layer div down two levels to an image
 * source.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class SoulAnimeUtils extends API {

    private static final String SOUL_ANIME_URL = "https://ww1.soul-anime.us/";
    private static final String LAYER_DIV = "div[id=layer]";
    private static final String SIDE_LIST_UL = "ul[class=side_list]";
    private static final String SIDE_LIST_SELECT = "anime_select_episode";

    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {
        ArrayList<Animanga> animangaList = new ArrayList<>();
        Elements contentDiv = getJsoupDoc(SOUL_ANIME_URL).select(SIDE_LIST_UL);

        if (contentDiv.size() != 0) {
            Elements items = contentDiv.get(0).getElementsByTag("a");
            for (int i = 0; i < items.size(); i++) {
                String name = items.get(i).ownText();
                String contentUrl = items.get(i).attr("href");

                Animanga animanga = new Animanga(name, contentUrl, contentUrl);
                animanga.setWebsite(website);
                animangaList.add(animanga);
            }
        }
        return animangaList;
    }

    @Override
    public String parseNumber(Document document) throws Selector.SelectorParseException {
        String finalNumber = "-1";
        // With no episode select box the result stays -1. A box with at most one option gives 0.
        Element contentRaw = document.getElementById(SIDE_LIST_SELECT);
        if (contentRaw != null) {
            Elements options = contentRaw.getElementsByTag("option");
            if (options.size() > 1) {
                // With two or more options, the number comes from the last option's text.
                finalNumber = options.last().ownText();
                finalNumber = extractNumber(finalNumber, -1);
            } else {
                finalNumber = "0";
            }
        }
        return finalNumber;
    }

    @Override
    public String getImageUrl(Document document) throws Selector.SelectorParseException {
        Elements contentDiv = document.select(LAYER_DIV);
        if (contentDiv.size() != 0) {
            // Requires the layer div to have a first child that itself has a first child; that
            // grandchild's src is returned.
            return contentDiv.get(0).child(0).child(0).attr("src");
        }
        return null;
    }
}
