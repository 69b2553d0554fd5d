/*
 * Puts a framework PreferenceFragment into the content view, filled from R.xml.preferences. Clicks
 * on the ringtone and saved-lists entries open support dialogs through the hosting activity's
 * support fragment manager. While the fragment is resumed it listens to the same shared
 * preferences. Changes to the notification switch and the WLAN-only switch then reschedule or
 * cancel the periodic check through NotificationServiceUtils. Changes made while the fragment is
 * paused reach no listener.
 */
package com.mirevio.hayainotify;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import com.mirevio.hayainotify.Dialogs.RingtonePickerDialog;
import com.mirevio.hayainotify.Dialogs.SavedListsDialog;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

/**
 * Shows the settings that PreferenceUtils reads, stored in the default shared preferences, and
 * hosts the ringtone and saved-lists dialogs.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Fragment tags for the two dialogs this screen can open.
     */
    private static final String RINGTONE_PICKER_DIALOG_KEY = "ringtone_picker_dialog";
    private static final String SAVED_LISTS_DIALOG_KEY = "saved_lists_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the framework fragment manager restores the fragment itself, so replacing
        // it again would only build a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Static, so the framework can re-create it from its class without an enclosing activity
     * instance.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered in onResume and removed in onPause, so the listener is attached only
            // while the screen is in front.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // The cast requires this fragment to be hosted by SettingsActivity. The dialogs are
            // support fragments, so they need the activity's support fragment manager, not this
            // fragment's framework one.
            SettingsActivity activity = (SettingsActivity) getActivity();

            // Comparing from the resource string means a preference with no key falls through to
            // the default handling. Returning true marks the click as consumed.
            if (getString(R.string.ringtone_key).equals(preference.getKey())) {
                new RingtonePickerDialog().show(activity.getSupportFragmentManager(), RINGTONE_PICKER_DIALOG_KEY);
                return true;
            } else if (getString(R.string.saved_lists_key).equals(preference.getKey())) {
                new SavedListsDialog().show(activity.getSupportFragmentManager(), SAVED_LISTS_DIALOG_KEY);
                return true;
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(getString(R.string.notification_switch_key))) {
                // The new value is read back through PreferenceUtils rather than from the
                // sharedPreferences argument.
                if (PreferenceUtils.isNotificationServiceEnabled(getActivity())) {
                    NotificationServiceUtils.notificationServiceChanged(getActivity());
                } else {
                    NotificationServiceUtils.cancelNotificationService();
                }
            } else if (key.equals(getString(R.string.wlan_only_mode_switch_key))) {
                // A WLAN-only change calls notificationServiceChanged whatever the notification
                // switch holds.
                NotificationServiceUtils.notificationServiceChanged(getActivity());
            }
        }
    }
}
