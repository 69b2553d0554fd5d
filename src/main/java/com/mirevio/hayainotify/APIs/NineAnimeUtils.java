/*
 * Scrapes a paged listing of ongoing series and reads a series page for its newest episode number
 * and cover image. fetchList requests pages 1 to 9 in turn and collects every link in each page's
 * first link-list element. It returns the list sorted by name when a page has no links, or after
 * page 9. parseNumber prefers a range element and otherwise scans active episode lists for the
 * largest number. getImageUrl returns the src of the thumbnail's single child, or null.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class NineAnimeUtils extends API {

    private static final String NINE_ANIME_URL = "https://www4.9anime.is/ongoing?page=";
    private static final String LINK_LIST_DIV = "link-list";
    private static final String EPISODES_RANGE_UL = "ul[class=episodes range active]";
    private static final String RANGER_DIV = "div[class=range]";
    private static final String IMAGE_DIV = "thumb col-md-5 hidden-sm hidden-xs";


    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector.SelectorParseException {
        ArrayList<Animanga> animangaList = new ArrayList<>();
        // Only pages 1 to 9 are fetched; a page without a link-list element is skipped and the
        // loop goes on.
        for (int i = 1; i < 10; i++) {
            Elements contentDiv = getJsoupDoc(NINE_ANIME_URL + i).getElementsByClass(LINK_LIST_DIV);
            if (contentDiv.size() != 0) {
                Elements items = contentDiv.get(0).getElementsByTag("a");

                // An empty link list marks the end of the listing, so the names gathered so far
                // are sorted and returned early.
                if (items.size() == 0) {
                    // String.compareTo is case-sensitive, so uppercase initials sort before
                    // lowercase ones.
                    Collections.sort(animangaList, new Comparator<Animanga>() {
                        @Override
                        public int compare(Animanga ci1, Animanga ci2) {
                            return ci1.getName().compareTo(ci2.getName());
                        }
                    });
                    return animangaList;
                }

                for (int j = 0; j < items.size(); j++) {
                    String name = items.get(j).ownText();
                    String contentUrl = items.get(j).attr("href");

                    Animanga animanga = new Animanga(name, contentUrl, contentUrl);
                    animanga.setWebsite(website);
                    animangaList.add(animanga);
                }
            }
        }
        Collections.sort(animangaList, new Comparator<Animanga>() {
            @Override
            public int compare(Animanga ci1, Animanga ci2) {
                return ci1.getName().compareTo(ci2.getName());
            }
        });
        return animangaList;
    }

    @Override
    public String parseNumber(Document document) throws Selector.SelectorParseException {
        String finalNumber = "-1";

        // When a range element exists, the text of its last child is taken as holding the newest
        // number.
        Elements contentDiv = document.select(RANGER_DIV);

        if (contentDiv.size() > 0) {
            Elements items = contentDiv.get(0).children();
            if (items.size() != 0) {
                String text = items.get(items.size() - 1).ownText();
                finalNumber = extractNumber(text, -1);
            }
        } else {
            Elements contentRaws = document.select(EPISODES_RANGE_UL);
            // With no active episode list the result is 0. The result stays -1 only when lists
            // exist but none yields a number.
            if (contentRaws.size() == 0) {
                finalNumber = "0";
            }
            for (int i = 0; i < contentRaws.size(); i++) {
                Elements aTags = contentRaws.get(i).getElementsByTag("a");
                if (aTags.size() != 0) {
                    String text = aTags.get(aTags.size() - 1).ownText();

                    // Only the last link of each list is examined. A Preview, Raw, Teaser or
                    // Trailer entry sets the result to 0, which also replaces any larger number
                    // taken from an earlier list.
                    if (!(text.contains("Preview") || text.contains("Raw") || text.contains("Teaser")
                            || text.contains("Trailer") || text.contains("RAW"))) {
                        // For ranged labels that contain a or b, the part before the dash is kept,
                        // e.g. 12-13b gives 12. Other ranges go through extractNumber.
                        if (text.contains("-")) {
                            if (text.contains("a") || text.contains("b")) {
                                text = text.substring(0, text.indexOf("-"));
                            } else {
                                text = extractNumber(text, -3);
                            }
                        }
                        if (text.contains("+")) {
                            text = extractNumber(text, -1);
                        }
                        // Keeps the maximum over all lists, e.g. lists ending in 12 and 24 give
                        // 24. Text that is still not a plain integer is skipped.
                        try {
                            int textInt = Integer.parseInt(text);
                            int finalNumberLoopInt = Integer.parseInt(finalNumber);
                            if (textInt > finalNumberLoopInt) {
                                finalNumber = Integer.toString(textInt);
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        finalNumber = "0";
                    }
                }
            }
        }
        return finalNumber;
    }

    @Override
    public String getImageUrl(Document document) throws Selector.SelectorParseException {
        // Only one thumbnail element with exactly one child counts; items.attr reads that child's
        // src. Anything else yields null.
        Elements contentDiv = document.getElementsByClass(IMAGE_DIV);
        if (contentDiv.size() == 1) {
            Elements items = contentDiv.get(0).children();
            if (items.size() == 1) {
                return items.attr("src");
            }
        }
        return null;
    }
}
