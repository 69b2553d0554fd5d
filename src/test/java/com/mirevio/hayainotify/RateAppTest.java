/*
 * Relaunches MainActivity several times and checks on which launch the rate_app_dialog fragment
 * appears. It also checks what each of the prompt's three buttons does to the launch counter, the
 * don't-show flag and the next started activity. Counters are written straight into preferences,
 * so the prompt can be reached again without replaying the earlier launches.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mirevio.hayainotify.Utilities.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Starts the app anew; returns the rate prompt if it shows. */
    private AlertDialog launch() {
        // Each call replaces activity, so answer and getNextStartedActivity act on the latest
        // launch.
        activity = Robolectric.setupActivity(MainActivity.class);
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("rate_app_dialog");
        return prompt == null ? null : (AlertDialog) prompt.getDialog();
    }

    private void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs the main-looper work the click queued, before the next launch reads preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int launchCount() {
        // -1 shows the counter as unset.
        return PreferenceUtils.getPreference(app, "rate_app_launch_count", -1);
    }

    /** The prompt on the fourth launch with five notifications; Yes, Later and No. */
    @Test
    public void ratePrompt() {
        // Clears the active network; this test starts no SitesStandIn.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Five notifications are recorded up front, so the launch count alone decides when the
        // prompt shows.
        PreferenceUtils.setPreference(app, "rate_app_notification_count", 5);
        // Launches one to three show no prompt; the fourth does.
        assertNull(launch());
        assertNull(launch());
        assertNull(launch());

        // Later (neutral) resets the launch count to 0, so the next launch shows nothing.
        answer(launch(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, launchCount());
        assertNull(launch());

        // Count 3 makes the next launch the fourth.
        PreferenceUtils.setPreference(app, "rate_app_launch_count", 3);
        // No (negative) keeps the prompt away even when the count allows it.
        answer(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(launch());

        // Clearing the don't-show flag undoes No before the Yes case.
        PreferenceUtils.setPreference(app, "rate_app_dont_show_again", false);
        PreferenceUtils.setPreference(app, "rate_app_launch_count", 3);
        // Yes (positive) opens the app's market page and also stops later prompts.
        answer(launch(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.mirevio.hayainotify",
                shadowOf(activity).getNextStartedActivity().getDataString());
        PreferenceUtils.setPreference(app, "rate_app_launch_count", 3);
        assertNull(launch());
    }
}
