/*
 * Lets the user pick the notification sound from a radio list and saves the choice as a
 * preference. Row 0 is the default sound, row 1 is silent, and row i+2 is the ringtone at cursor
 * position i. The OK handler and the preview listener both rely on this layout to map a checked
 * row back to a value. When the dialog opens, the current preference is checked. Selecting a row
 * previews its sound, and OK stores the default marker, the silent marker or the ringtone's URI.
 * The hosting SettingsActivity, held from onAttach to onDetach, supplies context and the inflater.
 */
package com.mirevio.hayainotify.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.SettingsActivity;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

public class RingtonePickerDialog extends DialogFragment {

    /**
     * Set only while attached to a SettingsActivity; onCreateDialog uses it for preferences, the
     * ringtone manager and inflation.
     */
    private SettingsActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsActivity) {
            mContext = (SettingsActivity) context;
        }
    }

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String selectedRingtone = PreferenceUtils.getSelectedRingtone(mContext);
        RingtoneManager ringtoneManager = new RingtoneManager(mContext);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // Kept for the dialog's life and re-read by position in both handlers, so its order must
        // match the order of the rows added below.
        final Cursor ringtonesCursor = ringtoneManager.getCursor();

        final View dialogView = mContext.getLayoutInflater().inflate(R.layout
                .dialog_picker_ringtone, null);
        final RadioGroup ringtoneGroup = dialogView.findViewById(R.id.ringtone_picker_radio_group);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle(getString(R.string.ringtone_title))
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the checked button to its row index. With nothing checked, the ID
                        // is -1, no view is found, indexOfChild returns -1 and nothing is saved.
                        int selectedId = ringtoneGroup.getCheckedRadioButtonId();
                        View radioButton = dialogView.findViewById(selectedId);
                        int idx = ringtoneGroup.indexOfChild(radioButton);
                        // The silent and default markers are resource strings, and onCreateDialog
                        // compares the saved value against them when it next opens.
                        if (idx == 1) {
                            PreferenceUtils.setPreference(mContext,
                                    getString(R.string.ringtone_key),
                                    getString(R.string.ringtone_silent));
                        }
                        if (idx == 0) {
                            PreferenceUtils.setPreference(mContext,
                                    getString(R.string.ringtone_key),
                                    getString(R.string.ringtone_default));
                        }
                        // all ringtones
                        if (idx > 1) {
                            // The row index minus the two fixed rows gives the cursor position,
                            // e.g. row 5 is ringtone 3. The saved value is the URI column, a slash
                            // and the ID column, the same form used below to mark the current
                            // choice.
                            ringtonesCursor.moveToPosition(idx - 2);
                            String uri = ringtonesCursor.getString(RingtoneManager.URI_COLUMN_INDEX)
                                    + "/"
                                    + ringtonesCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                            PreferenceUtils.setPreference(mContext,
                                    getString(R.string.ringtone_key),
                                    uri);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // default button
        RadioButton defaultRadioButton = (RadioButton) mContext.getLayoutInflater().inflate(R
                .layout.radio_button_ringtone_picker, ringtoneGroup, false);
        defaultRadioButton.setText(getString(R.string.ringtone_default_title));
        // The order in which rows are added fixes their indices: this button must be child 0 and
        // the silent button child 1.
        ringtoneGroup.addView(defaultRadioButton);

        // silent button
        RadioButton silentButton = (RadioButton) mContext.getLayoutInflater().inflate(R.layout
                .radio_button_ringtone_picker, ringtoneGroup, false);
        silentButton.setText(getString(R.string.ringtone_silent_title));
        ringtoneGroup.addView(silentButton);

        // one button per ringtone
        for (int i = 0; i < ringtonesCursor.getCount(); i++) {
            ringtonesCursor.moveToPosition(i);
            RadioButton radioButton = (RadioButton) mContext.getLayoutInflater().inflate(R.layout
                    .radio_button_ringtone_picker, ringtoneGroup, false);

            radioButton.setText(ringtonesCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));

            ringtoneGroup.addView(radioButton);

            // selected
            String titleUri = ringtonesCursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" +
                    ringtonesCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            // Each ringtone's URI/ID string is compared with the saved URI; a match checks row
            // i+2.
            Uri selectedRingtoneUri = PreferenceUtils.getSelectedRingtoneUri(mContext);
            if (selectedRingtoneUri != null && selectedRingtoneUri.toString().equals(titleUri)) {
                ringtoneGroup.check(ringtoneGroup.getChildAt(i + 2).getId());
            }
        }

        // These checks run after the loop, so a saved silent or default value decides which row
        // starts checked.
        if (selectedRingtone.equals(getString(R.string.ringtone_silent))) {
            ringtoneGroup.check(ringtoneGroup.getChildAt(1).getId());
        }
        if (selectedRingtone.equals(getString(R.string.ringtone_default))) {
            ringtoneGroup.check(ringtoneGroup.getChildAt(0).getId());
        }

        // The listener is attached after the initial checks, so opening the dialog with a saved
        // choice plays no preview.
        ringtoneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Holds the sample now playing, so the next selection can stop it first.
            Ringtone ringtoneSample;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (ringtoneSample != null) {
                    ringtoneSample.stop();
                }

                View checkedButton = dialogView.findViewById(checkId);
                int index = group.indexOfChild(checkedButton);

                Uri ringtoneUri;

                // Row 0 plays the system default notification sound, row 1 (silent) plays nothing,
                // and any other row plays the cursor entry at index minus 2.
                switch (index) {
                    case 0:
                        ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager
                                .TYPE_NOTIFICATION);
                        ringtoneSample = RingtoneManager.getRingtone(mContext, ringtoneUri);
                        ringtoneSample.play();
                        break;
                    case 1:
                        break;
                    default:
                        ringtonesCursor.moveToPosition(index - 2);
                        ringtoneUri = Uri.parse(ringtonesCursor.getString(RingtoneManager
                                .URI_COLUMN_INDEX)
                                + "/"
                                + ringtonesCursor.getString(RingtoneManager.ID_COLUMN_INDEX));
                        ringtoneSample = RingtoneManager.getRingtone(mContext, ringtoneUri);
                        ringtoneSample.play();
                        break;
                }
            }
        });

        return builder.create();
    }
}
