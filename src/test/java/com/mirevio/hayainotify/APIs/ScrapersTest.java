/*
 * Starts SitesStandIn once for the whole class from the files in src/test/resources/sites, and
 * stops it after the last test. Each source test reads that source's list through list(). It then
 * hands inline HTML, parsed by Jsoup, to parseNumber and getImageUrl through numbers() and
 * images(), which walk their arguments as (page, expected) pairs. Results are compared as strings,
 * and each source has its own not-found values: "0", "-1" or null. The last test drives
 * extractNumber through a table of (mode, text, expected) rows.
 */
package com.mirevio.hayainotify.APIs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mirevio.hayainotify.data.Animanga;
import com.mirevio.hayainotify.sites.SitesStandIn;

import org.jsoup.Jsoup;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scrapers' rules: each source's fetchList on its small list page in the sites stand-in, and
 * parseNumber / getImageUrl on tiny title pages (page, expected, page, expected, ...), "not
 * found" included; then API.extractNumber's strategies.
 */
public class ScrapersTest {

    private static SitesStandIn sites;

    @BeforeClass
    public static void startSites() throws IOException {
        sites = SitesStandIn.start(new File("src/test/resources/sites"));
    }

    @AfterClass
    public static void stopSites() throws IOException {
        sites.stop();
    }

    @Test
    public void gogoAnimeIo() throws IOException {
        API api = new GogoAnimeIoUtils();
        // Rows must arrive in exactly this order, because list() compares whole lists.
        list(api, "GogoAnime.io", "One Piece https://www1.gogoanime.se/category/one-piece",
                "Boruto https://www1.gogoanime.se/category/boruto",
                "Black Clover https://www1.gogoanime.se/category/black-clover");
        // From "0-100" and "101-112" the expected 112 is the last link's upper bound. An empty
        // episode list gives "0" and a page without the list gives "-1".
        numbers(api, "<ul id=episode_page><a>0-100</a><a>101-112</a></ul>", "112",
                "<ul id=episode_page></ul>", "0", "", "-1");
        images(api, "<div class=anime_info_body_bg><img src=n.png></div>", "n.png",
                "<div class=anime_info_body_bg><img><img></div>", null, "", null);
    }

    @Test
    public void animeFreak() throws IOException {
        API api = new AnimeFreakUtils();
        list(api, "AnimeFreak", "Naruto http://animefreak.tv/watch/naruto", "Bleach http://animefreak.tv/watch/bleach");
        String nav = "<div class=book-navigation><ul>";
        // "Episode 2-3" gives 3 and "Movie 7" gives 7. Three entries without digits give "3", the
        // number of entries. A lone "Trailer" gives "-1", and an empty page gives "0", the reverse
        // of GogoAnime.io's convention.
        numbers(api, nav + "<li><a>Episode 1</a><li><a>Episode 2-3</a><li><a>Episode Special</a></ul>", "3",
                nav + "<li><a>Trailer</a><li><a>Movie 7</a></ul>", "7",
                nav + "<li><a>OVA</a><li><a>Movie</a><li><a>Special</a></ul>", "3",
                nav + "<li><a>Trailer</a></ul>", "-1", "", "0");
        // With two matching images, the first one's src is expected.
        images(api, "<img align=left src=a.jpg><img align=left src=b.jpg>", "a.jpg", "", null);
    }

    @Test
    public void gogoAnime() throws IOException {
        API api = new GogoAnimeUtils();
        list(api, "GogoAnime", "Naruto http://www.gogoanime.to/category/naruto");
        // "Naruto Special" then "Naruto 3" gives 3. Two entries without numbers, "Special" and
        // "OVA", give 2.
        numbers(api, "<div class=postlist><a>Naruto Episode 12</a></div>", "12",
                "<div class=postlist><a>Naruto Special</a></div><div class=postlist><a>Naruto 3</a></div>", "3",
                "<div class=postlist><a>Special</a></div><div class=postlist><a>OVA</a></div>", "2", "", "-1");
        images(api, "<div id=content><img src=/i/n.jpg></div>", "http://www.gogoanime.com/i/n.jpg",
                "<div id=content><img src=http://x.com/n.jpg></div>", "http://x.com/n.jpg",
                "<div id=content></div>", null);
    }

    @Test
    public void chiaAnime() throws IOException {
        API api = new ChiaAnimeUtils();
        list(api, "ChiaAnime", "Naruto http://ww2.chia-anime.tv/naruto/");
        String h3 = "<h3 itemprop=episodeNumber>";
        numbers(api, h3 + "<a>Naruto Episode 12</a></h3>", "12",
                h3 + "<a>Special</a></h3>" + h3 + "<a>OVA</a></h3>", "2",
                h3 + "Naruto 5</h3>" + h3 + "<a>Naruto Episode 12</a></h3>", "12", "", "-1");
        images(api, "<p style=x><img src=/n.jpg></p>", "http://ww2.chia-anime.tv/n.jpg", "", null);
    }

    @Test
    public void animeHeaven() throws IOException {
        API api = new AnimeHeavenUtils();
        list(api, "AnimeHeaven", "Naruto http://animeheaven.eu/i.php?a=Naruto");
        // Only the nested div's own text counts: "Episodes: 12" in a single div gives "-1".
        numbers(api, "<div class=infoept><div>Episodes:</div><div><div>12</div></div></div>", "12",
                "<div class=infoept><div>Episodes: 12</div></div>", "-1", "", "-1");
        images(api, "<img class=posteri src=images/n.jpg>", "http://animeheaven.eu/images/n.jpg", "", null);
    }

    @Test
    public void animeRush() throws IOException {
        API api = new AnimeRushUtils();
        list(api, "AnimeRush", "Naruto http://www.animerush.tv/anime/naruto/", "Bleach http://www.animerush.tv/anime/bleach/");
        numbers(api, "<div class=episode_list><div title='Naruto Episode 12'></div></div>", "12",
                "<div class=episode_list></div>", "-1", "", "0");
        // The protocol-relative data attribute "//img..." is expected with "http:" added.
        images(api, "<div class=cat_image><a data=//img.animerush.tv/n.jpg></a></div>", "http://img.animerush.tv/n.jpg",
                "", null);
    }

    @Test
    public void animeOne() throws IOException {
        API api = new AnimeOneUtils();
        list(api, "Anime1", "Bleach http://www.anime1.com/watch/bleach", "Naruto http://www.anime1.com/watch/naruto");
        // "Naruto Movie" comes first, yet "Naruto Episode 11" gives the expected 11.
        numbers(api, "<ul class=anime-list><li><a>Naruto Movie</a><li><a>Naruto Episode 11</a></ul>", "11", "", "-1");
        images(api, "<div class=detail-cover><a><img src=n.jpg></a></div>", "n.jpg", "", null);
    }

    @Test
    public void mangaFox() throws IOException {
        API api = new MangaFoxUtils();
        list(api, "MangaFox", "Naruto http://fanfox.net/manga/naruto/", "Bleach http://fanfox.net/manga/bleach/");
        // "Naruto 700.5" gives 700: the fraction is dropped, and the first chapter is used.
        numbers(api, "<div id=chapters><ul><li><h3><a>Naruto 700.5</a></h3><li><h3><a>Naruto 699</a></h3></ul></div>", "700",
                "<div id=chapters></div>", "0", "", "-1");
        images(api, "<div class=cover><img src=n.jpg></div>", "n.jpg", "", null);
    }

    @Test
    public void mangaReader() throws IOException {
        API api = new MangaReaderUtils();
        list(api, "MangaReader", "Naruto https://www.mangareader.net/naruto", "Bleach https://www.mangareader.net/bleach");
        numbers(api, "<div id=latestchapters><a>Naruto 700</a><a>Naruto 699</a></div>", "700",
                "<div id=latestchapters></div>", "0", "", "-1");
        // An http image URL is expected back as https.
        images(api, "<div id=mangaimg><img src=http://s.mangareader.net/n.jpg></div>", "https://s.mangareader.net/n.jpg",
                "", null);
    }

    @Test
    public void mangaHere() throws IOException {
        API api = new MangaHereUtils();
        list(api, "MangaHere", "Naruto http://www.mangahere.cc/manga/naruto/");
        // An empty list inside detail_list gives "0", and detail_list without a list gives "-1".
        numbers(api, "<div class=detail_list><ul><li><a>Naruto 700</a></ul></div>", "700",
                "<div class=detail_list><ul></ul></div>", "0", "<div class=detail_list></div>", "-1");
        images(api, "<div class=manga_detail><img src=n.jpg></div>", "n.jpg", "", null);
    }

    @Test
    public void mangaStream() throws IOException {
        API api = new MangaStreamUtils();
        list(api, "MangaStream", "One Piece https://readms.net/manga/one_piece", "Naruto https://mangastream.com/manga/naruto");
        String table = "<table class='table table-striped'><tr><td><a>";
        // "0890" gives 890. "Final" followed by 899 gives 900, "Final" alone gives 1, and "12B"
        // and "#12" both give 12.
        numbers(api, table + "0890 - Title</a></table>", "890",
                table + "Final - End</a><tr><td><a>899 - Title</a></table>", "900",
                table + "Final - End</a></table>", "1",
                table + "12B - Title</a></table>", "12",
                table + "#12 - Title</a></table>", "12", "", "-1");
        // No image URL is expected even when the page has an img.
        images(api, "<img src=n.jpg>", null);
    }

    @Test
    public void jaiminisBox() throws IOException {
        API api = new JaiminisBoxUtils();
        list(api, "Jaimini's Box", "Naruto https://jaiminisbox.com/reader/series/naruto/",
                "Bleach https://jaiminisbox.com/reader/series/bleach/");
        String group = "<div class=group><a href=/naruto/>Naruto</a>";
        // "Chapter 12: Title" and "12th round: Title" both give 12. With two groups the expected
        // 30 comes from the second. A group whose only chapter is "Chapter 1" gives "-1", and an
        // empty page gives "0".
        numbers(api, group + "<a>Chapter 12: Title</a><a>Chapter 11</a></div>", "12",
                group + "<a>12th round: Title</a><a>x</a></div>", "12",
                "<div class=group><a href=/mononofu/>M</a><a>Chapter 1</a><a>x</a></div>"
                        + "<div class=group><a>M</a><a>Chapter 30</a></div>", "30",
                group + "<a>Chapter 1</a></div>", "-1", "", "0");
        images(api, "<div class=thumbnail><img src=n.jpg></div>", "n.jpg",
                "<div class=thumbnail><img><img></div>", null, "", null);
    }

    @Test
    public void mangaPanda() throws IOException {
        API api = new MangaPandaUtils();
        list(api, "MangaPanda", "Naruto https://www.mangapanda.com/naruto");
        numbers(api, "<div id=latestchapters><a>Naruto 700</a></div>", "700",
                "<div id=latestchapters></div>", "0", "", "-1");
        images(api, "<div id=mangaimg><img src=http://s.mangapanda.com/n.jpg></div>", "https://s.mangapanda.com/n.jpg",
                "", null);
    }

    /** MangaEden's list is read in ListTabTest; here its number, from the api's chapters. */
    @Test
    public void mangaEden() throws IOException {
        String api = "https://www.mangaeden.com/api/manga/";
        // Ids 5a1 and 5a2 are served with their expected numbers; an unknown id must raise
        // IOException rather than return a value.
        assertEquals("105", MangaEdenUtils.fetchNumber(api + "5a1"));
        assertEquals("0", MangaEdenUtils.fetchNumber(api + "5a2"));
        assertThrows(IOException.class, () -> MangaEdenUtils.fetchNumber(api + "missing"));
    }

    @Test
    public void extractNumber() {
        API api = new GogoAnimeIoUtils();
        // Each row is {mode, text, expected}. Mode 0 reads the leading number ("12 Title" gives
        // 12). Mode -1 gives 12 for "Title 12.5". Mode -2 gives 2 for "Episode 12 Part 2" and null
        // for "Episode 2000 Special". Modes -3 and -4 give the range's end, 11 for "10-11" and for
        // "10-11.5". Mode -4 also accepts a lone 7. Mode 5 gives null.
        Object[][] cases = {
                {0, "12 Title", "12"}, {-1, "Title 12.5", "12"},
                {-2, "Episode 12 Part 2", "2"}, {-2, "Episode 2000 Special", null},
                {-3, "Episode 10-11", "11"}, {-3, "Episode 10-11.5", "11"},
                {-4, "Episode 10-11", "11"}, {-4, "Episode 7", "7"}, {5, "Episode 7", null}};
        for (Object[] c : cases) {
            // The message "mode text" names the failing row.
            assertEquals(c[0] + " " + c[1], c[2], api.extractNumber((String) c[1], (Integer) c[0]));
        }
    }

    /** fetchList's rows as "name url", each with the url as its addition URL and the website set. */
    private static void list(API api, String website, String... rows) throws IOException {
        List<String> found = new ArrayList<>();
        // Rows are collected in fetchList's order for the whole-list comparison below.
        for (Animanga animanga : api.fetchList(website)) {
            assertEquals(animanga.getUrl(), animanga.getAdditionUrl());
            assertEquals(website, animanga.getWebsite());
            found.add(animanga.getName() + " " + animanga.getUrl());
        }
        assertEquals(Arrays.asList(rows), found);
    }

    private static void numbers(API api, String... pagesAndNumbers) {
        // Arguments must come in pairs. The page HTML is the failure message, so a failing pair
        // can be found.
        for (int i = 0; i < pagesAndNumbers.length; i += 2) {
            assertEquals(pagesAndNumbers[i], pagesAndNumbers[i + 1], api.parseNumber(Jsoup.parse(pagesAndNumbers[i])));
        }
    }

    private static void images(API api, String... pagesAndUrls) {
        for (int i = 0; i < pagesAndUrls.length; i += 2) {
            assertEquals(pagesAndUrls[i], pagesAndUrls[i + 1], api.getImageUrl(Jsoup.parse(pagesAndUrls[i])));
        }
    }
}
