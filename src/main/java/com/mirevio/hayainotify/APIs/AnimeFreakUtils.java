/*
 * Scrapes one anime site with jsoup: fetchList turns the catalogue page into Animanga entries,
 * while parseNumber and getImageUrl read a single series page that API.getAnimanga fetches once
 * and passes to both. parseNumber returns a string that getAnimanga converts with Integer.valueOf.
 * That string is "0" when the page lacks the navigation block and "-1" when nothing usable is
 * found.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class AnimeFreakUtils extends API {

    // anime freak
    private static final String BASE_URL = "http://animefreak.tv";
    private static final String ANIME_FREAK_URL = BASE_URL + "/book";
    private static final String ITEM_LIST_DIV = "item-list";
    private static final String BOOK_NAVIGATION_DIV = "book-navigation";
    private static final String IMAGE = "img[align=left]";

    @Override
    public ArrayList<Animanga> fetchList(String site)
            throws IOException, Selector.SelectorParseException {

        ArrayList<Animanga> list = new ArrayList<>();
        Document doc = getJsoupDoc(ANIME_FREAK_URL);
        // Only the first item-list block is read, and with none the list comes back empty. The
        // site argument is only stored on each entry and does not choose which page is fetched.
        Elements elements = doc.getElementsByClass(ITEM_LIST_DIV);

        if (elements.size() > 0) {
            elements = elements.get(0).getElementsByTag(A_TAG);

            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String name = element.ownText();
                // The href is appended straight to the base URL, so it must be a site-relative
                // path beginning with a slash.
                String link = BASE_URL + element.attr(HREF_ATTRIBUTE);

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
        Elements elements = doc.getElementsByClass(BOOK_NAVIGATION_DIV);

        if (elements.size() > 0) {
            elements = elements.get(0).getElementsByTag(LI_TAG);

            // Scans from the last item backwards for an Episode link whose extracted number lies
            // in 0 to 1800. For example, "Episode 12 Special" yields "Special", which fails
            // parseInt, so the scan moves on to an earlier "Episode 10-11", which yields "11".
            for (int i = elements.size() - 1; i >= 0; i--) {
                Element el = elements.get(i);
                String textToParse = el.child(0).ownText();

                if (textToParse.contains("Episode")) {
                    String episodeNumber = extractNumber(textToParse, -3);
                    boolean epNumberFound;

                    try {
                        int num = Integer.parseInt(episodeNumber);

                        // sometimes Special or Extra episodes exist so we need to check
                        // that we have found the right number
                        epNumberFound = num >= 0 && num <= 1800;
                    } catch (NumberFormatException e) {
                        epNumberFound = false;
                    }

                    if (epNumberFound) {
                        return episodeNumber;
                    }
                }
            }

            // in case the above didn't work, attempt to find the last number
            if (elements.size() > 0) {
                // Fallback: take the right-most in-range number in the last item's text. If there
                // is none, a Movie, Special or OVA title uses the item count instead, so 5 items
                // give "5"; any other text leaves "-1".
                String textToParse = elements.get(elements.size() - 1).child(0).ownText();
                String lastNumber = extractNumber(textToParse, -2);

                // in case there's no number, try to look for common keywords and use
                // the size as the latest count
                if (lastNumber != null) {
                    return lastNumber;
                } else if (textToParse.contains("Movie") ||
                        textToParse.contains("Special") ||
                        textToParse.contains("OVA")) {

                    return Integer.toString(elements.size());
                }
            }
        } else {
            number = "0";
        }

        return number;
    }

    @Override
    public String getImageUrl(Document doc) throws Selector.SelectorParseException {
        Elements elements = doc.select(IMAGE);

        // The first match's src is used only when there are one or two matches; none, or three and
        // more, give null.
        if (elements.size() == 1 || elements.size() == 2) {
            return elements.get(0).attr(SRC_ATTRIBUTE);
        }

        return null;
    }
}
