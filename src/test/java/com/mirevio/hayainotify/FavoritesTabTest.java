/*
 * Tests the favorites tab under Robolectric with no active network, so the list tab fails at once
 * and touches no site. store() inserts rows straight through the content resolver and derives both
 * URLs from the website and the name. openFavorites() selects tab 1 and waits until the grid has
 * an adapter or the empty view shows. shown() lays the grid out at a fixed size so every row has a
 * bound holder, and returns each row's text. The tests cover the grouping by website, the empty
 * view, clearing a reused picture, and the item menu's two entries.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noNetwork() {
        // The list tab then shows its error at once instead of reaching for a site.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private void store(String name, String website, int number, String type, String image) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("website", website);
        values.put("url", "http://" + website + "/" + name);
        values.put("number", number);
        values.put("image", image);
        values.put("additionUrl", "http://" + website + "/more/" + name);
        values.put("type", type);
        app.getContentResolver().insert(AnimangaEntry.CONTENT_URI, values);
    }

    private RecyclerView openFavorites(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView grid = activity.findViewById(R.id.tab_favorites_recyclerview);
        // Either outcome ends the wait: an adapter when there are rows, or the empty view when
        // there are none.
        Host.waitFor(() -> grid.getAdapter() != null
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return grid;
    }

    /** The texts of the shown rows: a header's website, or an item's "name: number". */
    private static List<String> shown(RecyclerView grid) {
        // An exact 720 by 4000 layout puts every row on screen, so
        // findViewHolderForAdapterPosition below finds a holder for each position instead of null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            // A header row is recognised by having a website-name view; any other row is read as
            // an item.
            TextView header = row.findViewById(R.id.header_website_name);
            texts.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.favorites_item_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.favorites_item_number)).getText());
        }
        return texts;
    }

    /** One section a website, in the order of the source arrays; the empty view. */
    @Test
    public void sectionsByWebsite() {
        // Built before any row is stored, so it shows the empty view.
        MainActivity empty = Robolectric.setupActivity(MainActivity.class);
        openFavorites(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        store("Berserk", "MangaFox", 360, "manga", null);
        store("One Piece", "GogoAnime.io", 1000, "anime", null);
        store("Boruto", "GogoAnime.io", 80, "anime", null);
        // A new activity after the inserts, so the tab loads all three rows.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = openFavorites(activity);

        // GogoAnime.io's section comes before MangaFox's even though Berserk was stored first.
        // Inside a section, items keep their insertion order. The label is "Episodes" for anime
        // and "Chapters" for manga.
        assertEquals(List.of("GogoAnime.io", "One Piece: Episodes 1000", "Boruto: Episodes 80",
                "MangaFox", "Berserk: Chapters 360"), shown(grid));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // A holder that showed another favorite's picture shows none for an item without one.
        RecyclerView.ViewHolder berserk = grid.findViewHolderForAdapterPosition(4);
        ImageView image = berserk.itemView.findViewById(R.id.favorites_item_image);
        // A red drawable stands for a picture left over from an earlier binding.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // Binding Berserk again must clear it rather than keep the holder's previous drawable.
        grid.getAdapter().onBindViewHolder(berserk, 4);
        assertNull(image.getDrawable());
    }

    /** The item menu goes to the website, or deletes the row, its image and its section. */
    @Test
    public void itemMenu() throws Exception {
        // A real file, so the test can check that deleting the favorite removes it.
        File image = new File(app.getFilesDir(), "one-piece.jpeg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        store("One Piece", "GogoAnime.io", 1000, "anime", Uri.fromFile(image).toString());
        store("Berserk", "MangaFox", 360, "manga", null);
        // Registers an activity for http ACTION_VIEW intents, so the website intent has somewhere
        // to resolve.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = openFavorites(activity);
        // Called only for its layout, so pick() can find the holders.
        shown(grid);

        // Position 1 is One Piece, because position 0 is its section header. Entry 0 opens the
        // website.
        pick(grid, 1, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent carries the additionUrl, not the url.
        assertEquals("http://GogoAnime.io/more/One Piece", view.getDataString());

        // Entry 1 deletes the item. The GogoAnime.io header goes too, because it had only this
        // item.
        pick(grid, 1, 1);
        assertEquals(List.of("MangaFox", "Berserk: Chapters 360"), shown(grid));
        assertFalse(image.exists());
        try (Cursor rows = app.getContentResolver().query(AnimangaEntry.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    /** Opens the overflow menu of the item at position and clicks its entry. */
    private static void pick(RecyclerView grid, int position, int entry) {
        // Clicking the overflow button posts the popup, and idling the looper lets it show.
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.favorites_item_overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the window added last.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The entry's index serves as both the position and the id of the item click.
        find(windows.get(windows.size() - 1)).performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first ListView in the tree; null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
