/*
 * Drives MainActivity's list tab under Robolectric against the pages that SitesStandIn serves from
 * Host.SITES. After each load it checks the info line, the adapter rows, the GogoAnime.io rows
 * stored through the AnimangaList provider, and the URLs that were requested. Loading finishes off
 * the main thread, so shown blocks in Host.waitFor until either the info line or the error message
 * becomes visible. swipe fires the SwipeRefreshLayout's private listener to act like a pull.
 * cached reads the provider directly, so assertions see what was persisted rather than what the
 * list shows.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mirevio.hayainotify.Utilities.PreferenceUtils;
import com.mirevio.hayainotify.data.Animanga;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;
import com.mirevio.hayainotify.sites.SitesStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/** The list tab over the sites stand-in: loading, the cache, the swipe refresh, the error views. */
@RunWith(RobolectricTestRunner.class)
public class ListTabTest {

    /**
     * The info line expected for the default source with the three titles of the served
     * GogoAnime.io page.
     */
    private static final String GOGO = "GogoAnime.io - 3 ongoing anime";

    /**
     * Starts empty; tellsWhyNothingIsListed serves it first with no pages and then with a single
     * blank page.
     */
    @Rule
    public TemporaryFolder emptySites = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Starts SitesStandIn before each test and stops it after; tests read
     * sites.standIn.requested() to count fetches, and one test replaces standIn, which after()
     * then stops.
     */
    @Rule
    public final Host.Sites sites = new Host.Sites();

    /** A new install lists the default source from its site; the next start, from the cache. */
    @Test
    public void listsFromTheSiteThenFromTheCache() {
        // setup() takes the activity through create, start, resume and visible, so the list load
        // starts here.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(GOGO, shown(first.get()));
        assertEquals(Arrays.asList("One Piece", "Boruto", "Black Clover"), names(first.get()));
        // Exactly one fetch, of the GogoAnime.io home page, shows that the first list came from
        // the site.
        assertEquals(Arrays.asList("https://www1.gogoanime.se/"), sites.standIn.requested());
        // Caching runs in the background after the list shows; waiting for three stored rows makes
        // sure the second start can find them.
        Host.waitFor(() -> cached().size() == 3);
        // Tearing the first activity down makes the second start a fresh create rather than a
        // resume.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(GOGO, shown(again));
        assertEquals(Arrays.asList("One Piece", "Boruto", "Black Clover"), names(again));
        // Still one request in total, so the second list was served from the cache, not fetched
        // again.
        assertEquals(1, sites.standIn.requested().size());
    }

    /** MangaEden's list comes from the JSON api, sorted by name. */
    @Test
    public void listsMangaEdenFromItsApi() {
        // Choosing MangaEden before setup makes the first load use that source.
        PreferenceUtils.setPreference(app, app.getString(R.string.selected_source_key), "MangaEden");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The double space is expected: for this source the word between the count and "manga" is
        // empty, whereas GogoAnime.io has "ongoing" there.
        assertEquals("MangaEden - 2  manga", shown(activity));
        assertEquals(Arrays.asList("Alpha & Omega", "Zeta"), names(activity));
        // Item 0 is Alpha & Omega because the rows are sorted by name; its fields show how one api
        // entry maps to the api url, the site page and the image url.
        Animanga alpha = adapter(activity).getItem(0);
        assertEquals("MangaEden", alpha.getWebsite());
        assertEquals("https://www.mangaeden.com/api/manga/5a1", alpha.getUrl());
        assertEquals("https://www.mangaeden.com/en/en-manga/alpha-omega", alpha.getAdditionUrl());
        assertEquals("https://cdn.mangaeden.com/mangasimg/ab/cover.png", alpha.getImageUrl());
        // The second title carries no image url at all.
        assertNull(adapter(activity).getItem(1).getImageUrl());
    }

    /** A swipe reloads from the site; cached only when saving is on, then the snackbar. */
    @Test
    public void swipeReloadsFromTheSite() throws Exception {
        // With saving off for GogoAnime.io, a swipe must reload the list without writing any rows.
        PreferenceUtils.setPreference(app, "save_list_GogoAnime.io", false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(GOGO, shown(activity));
        swipe(activity);
        assertEquals(GOGO, shown(activity));
        // Two requests, the initial load plus the swipe, so the swipe went to the site.
        assertEquals(2, sites.standIn.requested().size());
        // An empty task queued on AsyncTask.SERIAL_EXECUTOR runs only after every task queued
        // before it. Once it is done, any caching task from the swipe has finished, and the empty
        // result below is conclusive.
        FutureTask<Void> afterCaching = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterCaching);
        Host.waitFor(afterCaching::isDone);
        assertEquals(new ArrayList<>(), cached());

        // A stale row for the same website; with saving on, the next swipe must replace it, so
        // only the three fresh names remain.
        ContentValues old = new ContentValues();
        old.put("name", "Old Title");
        old.put("website", "GogoAnime.io");
        app.getContentResolver().insert(AnimangaList.CONTENT_URI, old);
        PreferenceUtils.setPreference(app, "save_list_GogoAnime.io", true);
        swipe(activity);
        assertEquals(GOGO, shown(activity));
        // The snackbar view exists only once caching reports back, so the test waits for it before
        // reading its text.
        Host.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("GogoAnime.io cached", ((TextView) activity.findViewById(
                android.support.design.R.id.snackbar_text)).getText().toString());
        // Old Title is gone, and the rows keep the page's order.
        assertEquals(Arrays.asList("One Piece", "Boruto", "Black Clover"), cached());
    }

    /** A site that answers 404 says the server is down; a page with no titles, unknown. */
    @Test
    public void tellsWhyNothingIsListed() throws Exception {
        // Swaps in a SitesStandIn over the empty folder; the rule's after() stops this new one.
        sites.standIn.stop();
        sites.standIn = SitesStandIn.start(emptySites.getRoot());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no page for the site the load fails and the server-down message shows.
        assertEquals(app.getString(R.string.error_message_server_down), shown(activity));

        // A page for the GogoAnime.io host with an empty body, so the next load gets an answer but
        // finds no titles.
        File page = new File(emptySites.getRoot(), "www1.gogoanime.se/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><body></body></html>".getBytes());
        swipe(activity);
        // An answer with nothing to parse gives the unknown-error message, not server-down.
        assertEquals(app.getString(R.string.error_message_unknown), shown(activity));
    }

    /** The info line once the load ends, or the error message if that shows instead. */
    private static String shown(MainActivity activity) {
        TextView info = activity.findViewById(R.id.source_and_number_info);
        TextView error = activity.findViewById(R.id.tab_list_error_message);
        // Whichever view turns visible first is the outcome of the load; if neither does within
        // Host.waitFor's 20 seconds, the test fails.
        Host.waitFor(() -> info.getVisibility() == View.VISIBLE || error.getVisibility() == View.VISIBLE);
        return (info.getVisibility() == View.VISIBLE ? info : error).getText().toString();
    }

    private static TabListAdapter adapter(MainActivity activity) {
        // The cast requires the list's adapter to be a TabListAdapter, which exposes getItem.
        return (TabListAdapter) ((RecyclerView) activity.findViewById(R.id.tab_list_recyclerview)).getAdapter();
    }

    /**
     * Collects the adapter's names in display order, which is what the sorting and loading
     * assertions compare.
     */
    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) names.add(adapter(activity).getItem(i).getName());
        return names;
    }

    /** The names of the cached rows of GogoAnime.io. */
    private List<String> cached() {
        List<String> names = new ArrayList<>();
        // Filters on the website column so that rows of other sources don't count.
        try (Cursor cursor = app.getContentResolver().query(AnimangaList.CONTENT_URI, new String[] {"name"},
                "website=?", new String[] {"GogoAnime.io"}, null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        return names;
    }

    /** What a pull on the list does: the spinner shows and the layout calls its refresh listener. */
    private static void swipe(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.tab_list_swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection; this relies on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Showing the spinner first copies the real gesture, so code that hides it when loading
        // ends finds it set.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
