/*
 * Drives the settings screen end to end under Robolectric: it opens the screen from the main
 * activity's menu with the second tab selected, then works its preferences by tapping the rows of
 * the PreferenceFragment's list and reading the dialog fragments they open. The helpers share the
 * settings and screen fields, so settingsScreen must set both before calling click or dialog. The
 * checks cover the notification job being cancelled and then scheduled once, the ringtone being
 * saved as silent, and unchecking a saved list deleting only that site's rows through
 * HandleListsService.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evernote.android.job.JobManager;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaList;
import com.mirevio.hayainotify.services.HandleListsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final Host.Sites sites = new Host.Sites();
    private SettingsActivity settings;
    private PreferenceFragment screen;

    /** Opened from the favorites tab's menu: the check switch, the ringtone and the saved lists. */
    @Test
    public void settingsScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Runs the main-thread work queued by the tab change before the menu item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the activity from the intent the menu actually started, so the test sees what
        // MainActivity sent.
        settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        assertNotNull(settings.getSupportActionBar());
        shadowOf(Looper.getMainLooper()).idle();
        // The preference screen sits in the platform fragment manager under android.R.id.content,
        // while the dialogs read in dialog live in the support fragment manager.
        screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        JobManager jobs = JobManager.instance();
        String tag = NotificationServiceUtils.NOTIFICATION_SERVICE_TAG;

        // Two taps on the same row: the first must leave no job request under the tag and the
        // second exactly one, so the count also checks that the job is not scheduled twice.
        click("notification_switch");
        assertTrue(jobs.getAllJobRequestsForTag(tag).isEmpty());
        click("notification_switch");
        assertEquals(1, jobs.getAllJobRequestsForTag(tag).size());

        AlertDialog ringtones = dialog("ringtone", "ringtone_picker_dialog");
        ((RadioGroup) ringtones.findViewById(R.id.ringtone_picker_radio_group)).getChildAt(1).performClick();
        ringtones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("silent", prefs.getString("ringtone", null));

        // Inserts one row for each of two sites first, so the saved-lists dialog has entries and
        // the later counts can show that only AnimeRush's rows go.
        listRow("AnimeRush");
        listRow("MangaPanda");
        AlertDialog lists = dialog("saved_lists", "saved_lists_dialog");
        ViewGroup layout = lists.findViewById(R.id.saved_lists_dialog_layout);
        CheckBox animeRush = null;
        // Scans the dialog's layout for the check box labelled AnimeRush; if none matches,
        // animeRush stays null and isChecked fails with a NullPointerException rather than an
        // assertion message.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof CheckBox && ((CheckBox) v).getText().toString().equals("AnimeRush")) {
                animeRush = (CheckBox) v;
            }
        }
        assertTrue(animeRush.isChecked());
        animeRush.performClick();
        // The default true means this passes only if false was actually written, not if the key is
        // absent.
        assertFalse(prefs.getBoolean("save_list_AnimeRush", true));
        // peekNextStartedService reads the started service without taking it off Robolectric's
        // queue.
        Intent service = shadowOf(settings.getApplication()).peekNextStartedService();
        assertEquals(HandleListsService.class.getName(), service.getComponent().getClassName());
        assertEquals("action_delete_list", service.getAction());
        assertEquals("AnimeRush", service.getStringExtra("website"));
        assertEquals(1, Host.runStartedServices());
        // The counts are read after the service ran: AnimeRush's one row is gone while
        // MangaPanda's one remains.
        assertEquals(0, listRows("AnimeRush"));
        assertEquals(1, listRows("MangaPanda"));
    }

    /** Taps the screen's row for the preference with this key, as the user does. */
    private void click(String key) {
        // Matches by preference key rather than by position, since each item of a
        // PreferenceFragment's list adapter is its Preference. The tap goes through
        // performItemClick with a freshly built row view, and the looper is idled so any dialog or
        // job work it posts has run before the caller checks.
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row carries the key.
        throw new AssertionError("no row " + key);
    }

    /**
     * Taps the row, then finds the dialog by the DialogFragment tag it is shown under; a missing
     * tag gives null and a NullPointerException on getDialog.
     */
    private AlertDialog dialog(String key, String tag) {
        click(key);
        return (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    /**
     * Counts one site's list rows through the content provider; try-with-resources closes the
     * cursor.
     */
    private int listRows(String website) {
        try (Cursor rows = settings.getContentResolver().query(AnimangaList.CONTENT_URI, null,
                "website=?", new String[]{website}, null)) {
            return rows.getCount();
        }
    }

    /**
     * Adds a list row for website with filler name and URLs; only the website tells the rows apart
     * in these checks.
     */
    private void listRow(String website) {
        ContentValues values = new ContentValues();
        values.put("name", "Title");
        values.put("website", website);
        values.put("url", "http://x/");
        values.put("additionUrl", "http://x/");
        settings.getContentResolver().insert(AnimangaList.CONTENT_URI, values);
    }
}
