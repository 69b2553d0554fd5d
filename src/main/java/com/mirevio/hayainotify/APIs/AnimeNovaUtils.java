/*
 * Scrapes an anime site whose ongoing list is split over numbered pages: fetchList walks those
 * pages and returns the series sorted by name. parseNumber and getImageUrl read one series page
 * handed over by API.getAnimanga. parseNumber returns "-1" when the page has no videos block and
 * "0" when that block has no links; otherwise it returns an episode number found from the link
 * texts.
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

public class AnimeNovaUtils extends API {

    // anime nova
    private static final String ANIME_NOVA_URL = "http://www.animenova.org/ongoing-anime/";
    private static final String SERIES_LIST_DIV = "series_list";
    private static final String H3_TAG = "h3";
    private static final String SERIES_INFO_DIV_ID = "series_info";
    private static final String LEFT_COL_DIV = "left_col";
    private static final String PAGINATION_UL = "pagination";
    private static final String VIDEOS_DIV_ID = "videos";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();

        // Fetches at most 24 pages, numbered 1 to 24 and appended to the list URL. A page without
        // a series_list block adds nothing, and the loop goes on to the next page. An IOException
        // on any page propagates and discards the entries gathered so far.
        for (int count = 1; count < 25; count++) {
            Document doc = getJsoupDoc(ANIME_NOVA_URL + count);
            Elements elements = doc.getElementsByClass(SERIES_LIST_DIV);

            if (elements.size() != 0) {
                elements = elements.get(0).getElementsByTag(H3_TAG); // returned each a tag

                for (int i = 0; i < elements.size(); i++) {
                    String name = elements.get(i).child(0).ownText();
                    String link = elements.get(i).child(0).attr(HREF_ATTRIBUTE);

                    Animanga anime = new Animanga(name, link, link);
                    anime.setWebsite(site);
                    list.add(anime);
                }

                // A page with fewer than 25 headings is taken as the last one, so 17 series on
                // page 3 end the loop after page 3.
                if (elements.size() < 25) {
                    break;
                }

                // add check for pages beyond specified page
                elements = doc.getElementsByClass(PAGINATION_UL);

                if (elements.size() != 0) {
                    elements = elements.get(0).children();

                    // With a full page, paging continues only while the last pagination item's
                    // first child reads exactly Next. If there is no pagination block at all, the
                    // next page is fetched anyway.
                    if (elements.size() != 0 && !elements.last().child(0).ownText().equals("Next")) {
                        break;
                    }
                }
            }
        }

        // sort list
        Collections.sort(list, new Comparator<Animanga>() {
            @Override
            public int compare(Animanga o1, Animanga o2) {
                // String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and
                // capitalised names come before lower-case ones.
                return o1.getName().compareTo(o2.getName());
            }
        });

        return list;
    }

    @Override
    public String parseNumber(Document doc) throws Selector.SelectorParseException {
        String number = "-1";
        Element element = doc.getElementById(VIDEOS_DIV_ID);

        if (element != null) {
            Elements elements = element.getElementsByTag(A_TAG);

            if (elements.size() > 0) {
                // sometimes entries have p tags so this is needed in order to get an accurate number
                for (int i = 0; i < elements.size(); i++) {
                    String text = elements.get(i).ownText();

                    // Takes the first link, in page order, whose text has Episode and an extracted
                    // number between 0 and 1800. For example, "Episode 7.5" gives "7" through
                    // extractNumber's decimal trim, while "Episode Preview" fails parseInt and the
                    // next link is tried.
                    if (text.contains("Episode")) {
                        // returns "xx" or "xx-yy"
                        String episodeNumber = extractNumber(text, -3);
                        boolean numberFound;

                        try {
                            int value = Integer.parseInt(episodeNumber);
                            numberFound = value >= 0 && value <= 1800;
                        } catch (NumberFormatException e) {
                            numberFound = false;
                        }

                        if (numberFound) {
                            return episodeNumber;
                        }
                    }
                }

                // in case the above didn't work, try this
                if (elements.size() > 0) {
                    // get the latest episode
                    String text = elements.get(0).ownText();

                    // remove everything but the episode number
                    String latestNumber = extractNumber(text, -2);

                    // in case there's no number, try to look for common keywords and use
                    // the size as the latest count
                    if (latestNumber != null) {
                        return latestNumber;
                    } else if (text.contains("OVA")
                            || text.contains("ONA")
                            || text.contains("Movie")
                            || text.contains("Special")) {

                        // With no standalone number in range, an OVA, ONA, Movie or Special title
                        // uses the link count, so 3 links give "3"; any other text leaves "-1".
                        return Integer.toString(elements.size());
                    }
                }
            } else {
                number = "0";
            }
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Element element = doc.getElementById(SERIES_INFO_DIV_ID);

        if (element != null) {
            Elements elements = element.getElementsByClass(LEFT_COL_DIV);

            if (elements.size() > 0) {
                elements = elements.get(0).children();

                if (elements.size() > 0) {
                    // The src of left_col's first child is returned as given; any missing level
                    // yields null.
                    return elements.get(0).attr(SRC_ATTRIBUTE);
                }
            }
        }

        return null;
    }
}
