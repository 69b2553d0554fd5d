/*
 * Runs MainActivity under Robolectric with the Host.Sites rule. tap() waits for the three list
 * rows, clicks one and waits for the confirmation dialog. yes() presses the positive button and
 * drains the main looper. Host.runStartedServices then runs whatever services the click started
 * and returns their count. Snackbars are found by walking the coordinator layout's view tree. One
 * test stores a title and checks that a repeat is refused before any service starts; the other
 * covers a page without a number and a missing network.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Over the sites stand-in: tap a title, confirm, AddToFavoritesService stores it. */
@RunWith(RobolectricTestRunner.class)
public class AddFavoriteTest {

    /**
     * Expected as both the url and the additionUrl of the stored row.
     */
    private static final String ONE_PIECE = "https://www1.gogoanime.se/category/one-piece";

    /**
     * Queries through this context's content resolver see the rows the app's service wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final Host.Sites sites = new Host.Sites();

    @Test
    public void addsTheTappedTitle() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Position 0 is One Piece, the first row of GogoAnime.io's list.
        AlertDialog dialog = tap(activity, 0);
        assertEquals("Add One Piece to your favorites?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        yes(dialog);
        // Confirming starts exactly one service, which does the fetching and storing.
        assertEquals(1, Host.runStartedServices());
        waitForSnackbar(activity, "One Piece added");

        try (Cursor row = app.getContentResolver().query(AnimangaEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("One Piece", text(row, "name"));
            assertEquals("GogoAnime.io", text(row, "website"));
            assertEquals(ONE_PIECE, text(row, "url"));
            // 1084 is read from the title page, and no number is passed in by the tap.
            assertEquals(1084, row.getInt(row.getColumnIndex("number")));
            // The image column holds a file URI, and its path must point to an existing file.
            assertTrue(new File(Uri.parse(text(row, "image")).getPath()).isFile());
            assertEquals("http://www1.gogoanime.se/images/one-piece.png", text(row, "imageUrl"));
            assertEquals(ONE_PIECE, text(row, "additionUrl"));
            assertEquals("anime", text(row, "type"));
        }

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView favorites = activity.findViewById(R.id.tab_favorites_recyclerview);
        // Waits because the favorites grid may fill only after the tab is selected.
        Host.waitFor(() -> favorites.findViewById(R.id.favorites_item_name) != null);
        assertEquals("One Piece", ((TextView) favorites.findViewById(R.id.favorites_item_name)).getText().toString());
        // An anime row is labelled "Episodes".
        assertEquals("Episodes 1084", ((TextView) favorites.findViewById(R.id.favorites_item_number)).getText().toString());

        // The same title a second time starts no service and shows the already-added message, so
        // the duplicate is caught before any fetch.
        confirm(activity, 0);
        assertEquals(0, Host.runStartedServices());
        waitForSnackbar(activity, app.getString(R.string.error_message_already_added));
    }

    /** Refused: a title page without a number (nothing stored), and any title with no network. */
    @Test
    public void refusesWhatCannotBeAdded() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The title at position 1 has a page without a number.
        confirm(activity, 1);
        // The service does start here, so the refusal comes after the page is fetched, and no row
        // is left behind.
        assertEquals(1, Host.runStartedServices());
        waitForSnackbar(activity, app.getString(R.string.error_message_invalid_data));
        try (Cursor rows = app.getContentResolver().query(AnimangaEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }

        // With no active network, the check happens before any service is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm(activity, 0);
        assertEquals(0, Host.runStartedServices());
        waitForSnackbar(activity, app.getString(R.string.error_message_no_network));
    }

    /** Taps the row at position once the list shows, and returns the dialog that opens. */
    private static AlertDialog tap(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.tab_list_recyclerview);
        // Three is the row count of the list page the tests use; the wait also covers the list
        // loading late.
        Host.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(position).performClick();
        // Waits until an AlertDialog is both the latest dialog and showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(MainActivity activity, int position) {
        yes(tap(activity, position));
    }

    /** The button's click reaches its listener through the main looper, as on the phone. */
    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the listener's posted work runs before the test checks
        // services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Cursor row, String column) {
        return row.getString(row.getColumnIndex(column));
    }

    /** Waits until a snackbar says text (others, such as "GogoAnime.io cached", may show too). */
    private static void waitForSnackbar(MainActivity activity, String text) {
        Host.waitFor(() -> says(activity.findViewById(R.id.main_coordinator_layout), text));
    }

    private static boolean says(View view, String text) {
        // Matches the design library's snackbar text view by id; other snackbars may be on screen
        // at the same time.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return text.equals(((TextView) view).getText().toString());
        }
        // Depth-first over all children; the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (says(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
