/*
 * Shows a rate-the-app prompt and records the answer in preferences. Yes opens the app's store
 * page, rate_app_link, falls back to rate_app_link_website when no app can handle it, and then
 * sets the don't-show-again flag. Later resets the launch count to 0. No sets the don't-show-again
 * flag. The hosting MainActivity, kept from onAttach to onDetach, is the
 * context for the builder, the strings and the preference writes.
 */
package com.mirevio.hayainotify.Dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mirevio.hayainotify.MainActivity;
import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

public class RateAppDialog extends DialogFragment {

    /**
     * Set only while attached to a MainActivity and cleared on detach; the button handlers read it
     * at click time.
     */
    private MainActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mContext = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.rate_app_dialog_title)
                .setMessage(R.string.rate_app_dialog_message)
                .setPositiveButton(R.string.rate_app_dialog_yes, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ActivityNotFoundException means nothing on the device handles the first
                        // URI, so the second URI is tried. If the second one also has no handler,
                        // the exception is not caught here.
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mContext.getString(
                                    R.string.rate_app_link)));
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mContext.getString(
                                            R.string.rate_app_link_website)));
                            startActivity(marketIntent);
                        }
                        // Written after either launch attempt, so the flag is set whether the
                        // first or the fallback link opened.
                        PreferenceUtils.setPreference(mContext,
                                getString(R.string.rate_app_dont_show_again_key), true);
                    }
                })
                .setNeutralButton(R.string.rate_app_dialog_later, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the launch count instead of setting the flag, so the prompt is
                        // not turned off for good.
                        PreferenceUtils.setPreference(mContext,
                                getString(R.string.rate_app_launch_count_key), 0);
                    }
                })
                .setNegativeButton(R.string.rate_app_dialog_no, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtils.setPreference(mContext,
                                getString(R.string.rate_app_dont_show_again_key), true);
                        dialog.dismiss();
                    }
                })
                .create();
        return dialog;
    }
}
