/*
 * Scrapes a manga listing for titles and links, and reads a title page for its latest chapter
 * number. fetchList turns the first child of each strong element in the first striped table into
 * an Animanga whose URL and addition URL are the same link. parseNumber walks that table's links
 * on an already loaded page until one yields a number in range. getImageUrl always returns null.
 */
package com.mirevio.hayainotify.APIs;

import com.mirevio.hayainotify.data.Animanga;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class MangaStreamUtils extends API {

    private static final String MANGA_STREAM_URL = "https://readms.net/manga";
    private static final String BASE_URL = "https://readms.net";
    private static final String TABLE_CLASS = "table table-striped";
    private static final String STRONG = "strong";

    private static final String FINAL_CHAPTER = "Final";

    @Override
    public ArrayList<Animanga> fetchList(String website) throws IOException, Selector
            .SelectorParseException {
        ArrayList<Animanga> animangaList = new ArrayList<>();
        // Only the first matching table is read; with none, an empty list is returned.
        Elements contentDiv = getJsoupDoc(MANGA_STREAM_URL).getElementsByClass(TABLE_CLASS);
        if (contentDiv.size() != 0) {
            Elements items = contentDiv.get(0).getElementsByTag(STRONG);
            for (int i = 0; i < items.size(); i++) {
                String name = items.get(i).child(0).ownText();

                String contentUrl = items.get(i).child(0)
                        .attr("href");
                
                // Hrefs without mangastream in them get BASE_URL prefixed, e.g. /manga/x; any
                // other href is kept as is.
                if (!contentUrl.contains("mangastream")) {
                    contentUrl = BASE_URL + contentUrl;
                }

                Animanga animanga = new Animanga(name, contentUrl, contentUrl);
                animanga.setWebsite(website);
                animangaList.add(animanga);

            }
        }
        return animangaList;
    }

    @Override
    public String parseNumber(Document document) throws Selector.SelectorParseException {
        // Stays -1 when there is no table or no link yields a usable number.
        String finalNumber = "-1";

        Elements contentDiv = document.getElementsByClass(TABLE_CLASS);
        if (contentDiv.size() != 0) {
            Elements aTags = contentDiv.get(0).getElementsByTag("a");
            for (int i = 0; i < aTags.size(); i++) {
                String text = aTags.get(i).ownText();
                String number = extractNumber(text, 0);
                // Leading zeros are stripped, so 007 becomes 7; all zeros become an empty string,
                // which is not valid.
                number = StringUtils.stripStart(number, "0");
                if (isValidNumber(number)) {
                    finalNumber = number;
                    break;
                } else if (number.equals(FINAL_CHAPTER)) {
                    if (i + 1 < aTags.size()) {
                        try {
                            finalNumber = Integer.toString(
                                    Integer.parseInt(aTags.get(i + 1).ownText().split("\\s+")[0]) + 1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        finalNumber = "1";
                    }
                }
                // These checks run after the branch above and can override it: a number of 12B
                // gives 12, and #12 gives 12.
                if (number.contains("B")) {
                    finalNumber = number.substring(0, number.indexOf("B"));
                }
                if (number.contains("#")) {
                    finalNumber = number.substring(1);
                }
                if (isValidNumber(finalNumber)) {
                    break;
                }
            }
        }
        return finalNumber;
    }

    /**
     * True only for text that parses as an int from 0 to 1800 inclusive; empty, null or
     * non-numeric text gives false.
     */
    private boolean isValidNumber(String number) {
        boolean isValidNumber = false;
        try {
            int parsedNumber = Integer.parseInt(number);
            if (parsedNumber >= 0 && parsedNumber <= 1800) {
                isValidNumber = true;
            }
        } catch (NumberFormatException e) {
            //contains a non-numeric character
        }
        return isValidNumber;
    }

    @Override
    public String getImageUrl(Document document) throws Selector.SelectorParseException {
        return null;
    }
}
