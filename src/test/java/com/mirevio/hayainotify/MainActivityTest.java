/*
 * Starts MainActivity against SitesStandIn and checks that it shows the List and Favorites tabs,
 * that the list tab ends its load with either the info line or the error message, that some page
 * was fetched, and that a job was scheduled under NOTIFICATION_SERVICE_TAG. A second test shows a
 * snackbar through AddToFavoritesUtils and reads its text back.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.mirevio.hayainotify.Utilities.AddToFavoritesUtils;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Host.Sites sites = new Host.Sites();

    /** The README's start command: the app as its host starts it, over the sites stand-in. */
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("List", tabs.getTabAt(0).getText());
        assertEquals("Favorites", tabs.getTabAt(1).getText());

        TextView info = activity.findViewById(R.id.source_and_number_info);
        TextView error = activity.findViewById(R.id.tab_list_error_message);
        // Either outcome passes; the println records which one occurred, with the row count when
        // the list loaded.
        Host.waitFor(() -> info.getVisibility() == View.VISIBLE || error.getVisibility() == View.VISIBLE);
        RecyclerView list = activity.findViewById(R.id.tab_list_recyclerview);
        System.out.println("List tab: " + (info.getVisibility() == View.VISIBLE
                ? info.getText() + ", " + list.getAdapter().getItemCount() + " titles" : error.getText()));
        // Only the fact that a fetch happened is checked, not its result, so the test holds
        // whatever pages Host.SITES serves.
        assertFalse(sites.standIn.requested().isEmpty());

        // Starting the activity must leave at least one android-job request under the notification
        // tag.
        assertFalse(JobManager.instance()
                .getAllJobRequestsForTag(NotificationServiceUtils.NOTIFICATION_SERVICE_TAG).isEmpty());
    }

    @Test
    public void showsTheBroadcastSnackbars() {
        // No list is cached, so no "cached" snackbar comes first.
        PreferenceUtils.setPreference(RuntimeEnvironment.getApplication(), "save_list_GogoAnime.io", false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AddToFavoritesUtils.showSnackbar(activity, "One Piece added");
        // Host.waitFor idles the main looper until the snackbar's text view appears, in case
        // adding it is posted.
        Host.waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);

        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals("One Piece added", text.getText().toString());
    }
}
