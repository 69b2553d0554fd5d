/*
 * Covers the toolbar search and the source picker on a list tab that has already loaded.
 * startWithTheList builds MainActivity and waits until the info line is visible, so both tests
 * begin with the GogoAnime.io rows from SitesStandIn in the adapter. info is kept so the second
 * test can watch the line change.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirevio.hayainotify.Utilities.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSourceTest {

    @Rule
    public final Host.Sites sites = new Host.Sites();
    private MainActivity activity;
    private TextView info;

    @Before
    public void startWithTheList() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        info = activity.findViewById(R.id.source_and_number_info);
        Host.waitFor(() -> info.getVisibility() == View.VISIBLE);
    }

    /** The search item opens the search toolbar; typed text narrows the rows, case ignored. */
    @Test
    public void searchNarrowsTheList() {
        TabListAdapter rows = (TabListAdapter)
                ((RecyclerView) activity.findViewById(R.id.tab_list_recyclerview)).getAdapter();
        // Three rows before any search.
        assertEquals(3, rows.getItemCount());

        // clickMenuItem returns true only if the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
        View searchToolbar = activity.findViewById(R.id.searchtoolbar);
        Host.waitFor(() -> searchToolbar.getVisibility() == View.VISIBLE);
        // The tabs hide while the search toolbar shows.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());

        EditText query = searchToolbar.findViewById(R.id.search_src_text);
        // The mixed-case "bLACK" still matches Black Clover, so matching ignores case.
        query.setText("bLACK");
        // The filter may apply after a pass of the main looper, so the test waits rather than
        // asserting at once.
        Host.waitFor(() -> rows.getItemCount() == 1);
        assertEquals("Black Clover", rows.getItem(0).getName());

        query.setText("");
        // An empty query restores all three rows.
        Host.waitFor(() -> rows.getItemCount() == 3);
    }

    /** The source button's dialog checks the current source; picking another reloads. */
    @Test
    public void pickingASourceLoadsIt() {
        // The button shows the source_selection_dialog fragment.
        activity.findViewById(R.id.selection_source_fab).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("source_selection_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("source_selection_dialog");
        ViewGroup group = dialog.getDialog().findViewById(R.id.source_selection_radio_group);

        RadioButton rush = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The group may hold views other than radio buttons; only RadioButtons are checked.
            if (!(group.getChildAt(i) instanceof RadioButton)) continue;
            RadioButton button = (RadioButton) group.getChildAt(i);
            String name = button.getText().toString();
            // Exactly the current source, GogoAnime.io, is checked; the name serves as the failure
            // message.
            assertEquals(name, name.equals("GogoAnime.io"), button.isChecked());
            if (name.equals("AnimeRush")) rush = button;
        }

        // If no button is named AnimeRush, rush is still null and this call throws.
        rush.performClick();
        // Picking a source closes the dialog.
        Host.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("source_selection_dialog") == null);
        assertEquals("AnimeRush", PreferenceUtils.getSelectedSource(activity));
        TabListAdapter rows = (TabListAdapter)
                ((RecyclerView) activity.findViewById(R.id.tab_list_recyclerview)).getAdapter();
        // The info line changes only once the AnimeRush list has loaded.
        Host.waitFor(() -> info.getText().toString().startsWith("AnimeRush"));
        // The count comes from the adapter, so the line must agree with the rows.
        assertEquals("AnimeRush - " + rows.getItemCount() + " ongoing anime", info.getText().toString());
        assertEquals("Naruto", rows.getItem(0).getName());
        // The AnimeRush home page was fetched.
        assertTrue(sites.standIn.requested().contains("http://www.animerush.tv/"));
    }
}
