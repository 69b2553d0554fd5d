/*
 * Builds a two-page pager whose titles feed the tab bar, and listens on a local broadcast whose
 * action and extra key both come from string resources, so any sender must use the same two
 * resources for its message to appear. Each received message becomes a long snackbar on the
 * coordinator layout. The receiver is registered in onCreate and removed in onDestroy, so it lives
 * exactly as long as the activity instance. The channel, scheduling and rate-dialog steps run only
 * when there is no saved state.
 */
package com.mirevio.hayainotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.mirevio.hayainotify.Dialogs.RateAppDialog;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

/**
 * Hosts the list tab and the favorites tab, shows the snackbars that the services and tasks
 * broadcast through AddToFavoritesUtils.showSnackbar, and on each new launch sets up the periodic
 * check and the rate prompt.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tag under which the rate dialog is added to the support fragment manager.
     */
    private static final String RATE_APP_DIALOG_KEY = "rate_app_dialog";

    private final BroadcastReceiver mSnackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read under the key R.string.snackbar_message, the same resource the
            // sender must put it under.
            String message = intent.getStringExtra(getString(R.string.snackbar_message));
            // The view is looked up on each message, so the snackbar attaches to the current
            // coordinator layout.
            Snackbar.make(findViewById(R.id.main_coordinator_layout), message, Snackbar.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the list tab and any other position gives favorites, so this
                // ternary and getPageTitle's must change together with getCount.
                return position == 0 ? new TabList() : new TabFavorites();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_list_title : R.string.tab_favorites_title);
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Creates one tab per page from getPageTitle and keeps the tab selection and the pager in
        // step.
        tabLayout.setupWithViewPager(viewPager);

        LocalBroadcastManager.getInstance(this).registerReceiver(mSnackbarReceiver,
                new IntentFilter(getString(R.string.snackbar_message_receiver_filter)));

        // Saved state is null only on a fresh creation, so recreating the activity (for example on
        // rotation) neither reschedules the check nor shows the rate dialog a second time.
        if (savedInstanceState == null) {
            NotificationServiceUtils.createNotificationChannel(this);
            NotificationServiceUtils.scheduleNotificationService(this);

            if (PreferenceUtils.isRatingEnabled(this)) {
                new RateAppDialog().show(getSupportFragmentManager(), RATE_APP_DIALOG_KEY);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no snackbar is posted to a view hierarchy that is being
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSnackbarReceiver);
        super.onDestroy();
    }
}
