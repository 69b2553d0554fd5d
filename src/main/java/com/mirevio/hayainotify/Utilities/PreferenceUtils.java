/*
 * Reads and writes the app's default SharedPreferences and turns the stored strings, flags and
 * counters into the values the rest of the app needs: a source-specific API object, the source's
 * type and "ongoing" label, notification settings, LED colour and ringtone URI. When nothing is
 * stored, each reader falls back to a default taken from resources. The typed getters and setters
 * go through the three getPreference and three setPreference overloads at the bottom.
 * getSelectedSource feeds both getOngoing and getSourceType. isRatingEnabled also increments a
 * launch counter, so each call counts as one launch.
 */
package com.mirevio.hayainotify.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mirevio.hayainotify.APIs.API;
import com.mirevio.hayainotify.APIs.AnimeFreakUtils;
import com.mirevio.hayainotify.APIs.AnimeHeavenUtils;
import com.mirevio.hayainotify.APIs.AnimeOneUtils;
import com.mirevio.hayainotify.APIs.AnimeRushUtils;
import com.mirevio.hayainotify.APIs.ChiaAnimeUtils;
import com.mirevio.hayainotify.APIs.GogoAnimeIoUtils;
import com.mirevio.hayainotify.APIs.GogoAnimeUtils;
import com.mirevio.hayainotify.APIs.JaiminisBoxUtils;
import com.mirevio.hayainotify.APIs.MangaFoxUtils;
import com.mirevio.hayainotify.APIs.MangaHereUtils;
import com.mirevio.hayainotify.APIs.MangaPandaUtils;
import com.mirevio.hayainotify.APIs.MangaReaderUtils;
import com.mirevio.hayainotify.APIs.MangaStreamUtils;
import com.mirevio.hayainotify.R;

public class PreferenceUtils {
    /**
     * Compares the source string against localized string resources and returns a new API instance
     * on each call. It returns null when no entry matches, so callers must handle an unknown
     * source. selectedSource must be non-null because equals is called on it.
     */
    public static API getApi(Context context, String selectedSource) {
        if (selectedSource.equals(context.getString(R.string.source_gogoanimeio)))
            return new GogoAnimeIoUtils();
        else if (selectedSource.equals(context.getString(R.string.source_animefreak)))
            return new AnimeFreakUtils();
        else if (selectedSource.equals(context.getString(R.string.source_gogoanime)))
            return new GogoAnimeUtils();
        else if (selectedSource.equals(context.getString(R.string.source_chiaanime)))
            return new ChiaAnimeUtils();
        else if (selectedSource.equals(context.getString(R.string.source_animeheaven)))
            return new AnimeHeavenUtils();
        else if (selectedSource.equals(context.getString(R.string.source_animerush)))
            return new AnimeRushUtils();
        else if (selectedSource.equals(context.getString(R.string.source_animeone)))
            return new AnimeOneUtils();
        else if (selectedSource.equals(context.getString(R.string.source_mangafox)))
            return new MangaFoxUtils();
        else if (selectedSource.equals(context.getString(R.string.source_mangareader)))
            return new MangaReaderUtils();
        else if (selectedSource.equals(context.getString(R.string.source_mangahere)))
            return new MangaHereUtils();
        else if (selectedSource.equals(context.getString(R.string.source_mangastream)))
            return new MangaStreamUtils();
        else if (selectedSource.equals(context.getString(R.string.source_jaiminisbox)))
            return new JaiminisBoxUtils();
        else if (selectedSource.equals(context.getString(R.string.source_mangapanda)))
            return new MangaPandaUtils();
        else
            return null;
    }

    /**
     * Returns the localized "ongoing" label if the selected source is listed in ongoing_sources;
     * otherwise it returns an empty string.
     */
    public static String getOngoing(Context context) {
        String selectedSource = getSelectedSource(context);
        for (String ongoing : context.getResources().getStringArray(R.array.ongoing_sources)) {
            if (selectedSource.equals(ongoing)) {
                return context.getString(R.string.ongoing);
            }
        }
        return "";
    }

    /**
     * Any source not listed in anime_sources is reported as manga, including a source the app does
     * not recognise.
     */
    public static String getSourceType(Context context) {
        String selectedSource = getSelectedSource(context);
        for (String anime : context.getResources().getStringArray(R.array.anime_sources)) {
            if (selectedSource.equals(anime)) {
                return context.getString(R.string.anime);
            }
        }
        return context.getString(R.string.manga);
    }

    @NonNull
    public static String getSelectedSource(Context context) {
        // The resource default is returned when the key has never been stored, which is what the
        // @NonNull annotation relies on.
        String defaultValue = context.getResources().getString(R.string.selected_source_default);
        String valueKey = context.getResources().getString(R.string.selected_source_key);
        return getPreference(context, valueKey, defaultValue);
    }

    /**
     * Each call adds one to the stored launch count, so call it once per launch. The decision uses
     * the count read before the increment. With a stored launch count of 2 and a notification
     * count of 5, this call returns false and stores 3. The next call sees 3 and returns true,
     * unless "don't show again" is set.
     */
    public static boolean isRatingEnabled(Context context) {
        Boolean ratePref = getPreference(context, context.getResources()
                .getString(R.string.rate_app_dont_show_again_key),
                context.getResources().getBoolean(R.bool.rate_app_dont_show_again_default));

        int launchCount = getPreference(context, context.getResources()
                .getString(R.string.rate_app_launch_count_key), 0);
        int notificationCount = getPreference(context, context.getResources()
                .getString(R.string.rate_app_notification_count_key), 0);

        setPreference(context, context.getResources()
                .getString(R.string.rate_app_launch_count_key), launchCount + 1);

        return (!ratePref && launchCount >= 3 && notificationCount >= 5);
    }

    /**
     * The flag is stored per source under "save_list_" plus the source string, so source "X" uses
     * key "save_list_X". Every source starts from the same resource default.
     */
    public static boolean isSaveListEnabled(Context context, String source) {
        boolean saveList = context.getResources().getBoolean(R.bool.save_list_default);
        return getPreference(context, "save_list_" + source, saveList);
    }

    public static boolean isNotificationServiceEnabled(Context context) {
        boolean notificationSwitchPref = context.getResources().getBoolean(R.bool.notification_switch_default);
        return getPreference(context, context.getString(R.string.notification_switch_key), notificationSwitchPref);
    }

    public static boolean isWlanOnlyModeEnabled(Context context) {
        boolean wlanOnlyModePref = context.getResources().getBoolean(R.bool.wlan_only_mode_switch_default);
        return getPreference(context, context.getString(R.string.wlan_only_mode_switch_key), wlanOnlyModePref);
    }

    public static boolean isVibrationEnabled(Context context) {
        boolean vibrationPref = context.getResources().getBoolean(R.bool.vibrate_switch_default);
        return getPreference(context, context.getString(R.string.vibrate_switch_key), vibrationPref);
    }

    /**
     * Returns 0 when the stored value equals the "none" value. Any other value must be a string
     * Color.parseColor accepts, or the call throws IllegalArgumentException; for example,
     * "#FF0000" gives 0xFFFF0000.
     */
    public static int getSelectedLedColor(Context context) {
        int selectedLedColor = 0;
        String selectedLedColorPref = getPreference(context, context.getString(R.string.led_color_key),
                context.getString(R.string.led_color_default));

        if (!selectedLedColorPref.equals(context.getString(R.string.led_color_none_value))) {
            selectedLedColor = Color.parseColor(selectedLedColorPref);
        }
        return selectedLedColor;
    }

    @NonNull
    public static String getSelectedRingtone(Context context) {
        String defaultRingtone = context.getString(R.string.ringtone_default);
        return getPreference(context, context.getString(R.string.ringtone_key), defaultRingtone);
    }

    @Nullable
    public static Uri getSelectedRingtoneUri(Context context) {
        String selectedRingtone = PreferenceUtils.getSelectedRingtone(context);
        Uri selectedRingtoneUri;

        if (selectedRingtone.equals(context.getString(R.string.ringtone_default))) {
            selectedRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (selectedRingtone.equals(context.getString(R.string.ringtone_silent))) {
            selectedRingtoneUri = null;
        } else {
            selectedRingtoneUri = Uri.parse(selectedRingtone);
        }
        return selectedRingtoneUri;
    }

    /**
     * All reads go through these overloads on the default SharedPreferences. Reading a key with a
     * different type from the one it was stored with throws ClassCastException.
     */
    public static String getPreference(Context context, String valueKey, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(valueKey, defaultValue);
    }

    public static Boolean getPreference(Context context, String valueKey, Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(valueKey, defaultValue);
    }

    public static int getPreference(Context context, String valueKey, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(valueKey, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getPreference sees the new value without waiting.
     */
    public static void setPreference(Context context, String valueKey, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(valueKey, value);
        editor.apply();
    }

    public static void setPreference(Context context, String valueKey, Boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(valueKey, value);
        editor.apply();
    }

    public static void setPreference(Context context, String valueKey, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(valueKey, value);
        editor.apply();
    }
}
