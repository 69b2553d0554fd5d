package com.mirevio.hayainotify.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.SettingsActivity;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;
import com.mirevio.hayainotify.services.HandleListsService;

/**
 * Dialog that lists every anime and manga source as a checkbox whose state mirrors the per-source
 * save-list preference; unchecking one also starts deletion of that source's saved list.
 */
public class SavedListsDialog extends DialogFragment {

    //context and global variables
    private SettingsActivity mContext;

    //method to get and set context
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is set only when the host is a SettingsActivity; any other host leaves it null
        // and onCreateDialog would then throw.
        if(context instanceof SettingsActivity) {
            mContext = (SettingsActivity) context;
        }
    }

    //method to clear context when detaching
    @Override
    public void onDetach() {
        // Cleared so the fragment does not keep the activity reachable after detaching.
        mContext = null;
        super.onDetach();
    }

    //method to create dialog
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //inflate and find views
        View root = mContext.getLayoutInflater().inflate(R.layout.dialog_lists_save, null);
        // The positive button has no action because every checkbox click is persisted immediately,
        // so there is nothing to commit on close.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.save_list_title))
                .setView(root)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    //ok button only closes the dialog
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        //find linear layout
        LinearLayout linearLayout = root.findViewById(R.id.saved_lists_dialog_layout);

        //inflate anime header
        TextView animeHeader = (TextView) mContext.getLayoutInflater().inflate(R.layout.anime_manga_header,
                linearLayout, false);
        animeHeader.setText(R.string.anime);

        //add anime header
        linearLayout.addView(animeHeader);

        //find anime string array
        String[] animeArray = getResources().getStringArray(R.array.anime_sources);

        //loop through anime names and initialize checkboxes for each name
        for(String name : animeArray) {
            // Inflated with attachToRoot false so the layout params of the parent apply, and the
            // view is then added explicitly in list order.
            CheckBox checkBox = (CheckBox) mContext.getLayoutInflater().inflate(R.layout.checkbox_saved_lists,
                    linearLayout, false);
            checkBox.setText(name);
            linearLayout.addView(checkBox);
            // Called after setText because both the preference lookup and the later key use the
            // checkbox text as the source name.
            initializeCheckbox(checkBox);
        }

        //initalize manga header
        TextView mangaHeader = (TextView) mContext.getLayoutInflater().inflate(R.layout.anime_manga_header,
                linearLayout, false);
        mangaHeader.setText(R.string.manga);

        //add manga header
        linearLayout.addView(mangaHeader);

        //find manga string array
        String[] mangaArray = getResources().getStringArray(R.array.manga_sources);

        //loop through manga names and initialize checkboxes for each name
        for(String name : mangaArray) {
            CheckBox checkBox = (CheckBox) mContext.getLayoutInflater().inflate(R.layout.checkbox_saved_lists,
                    linearLayout, false);
            checkBox.setText(name);
            linearLayout.addView(checkBox);
            initializeCheckbox(checkBox);
        }

        //return finished dialog
        return builder.create();
    }

    //method to initialize checkbox
    private void initializeCheckbox(CheckBox checkBox) {
        //set up on click listener
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxClicked(v);
            }
        });
        // The state is set from the stored preference each time the dialog is built, so the boxes
        // always reflect what was saved, not the last UI state.
        if(PreferenceUtils.isSaveListEnabled(mContext, checkBox.getText().toString())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    //method that gets called when a checkbox at the settings activity was clicked
    private void checkBoxClicked(View view) {
        //check whether checkbox has been checked or unchecked
        CheckBox checkBox = (CheckBox) view;

        //get name of checkbox
        String boxName = checkBox.getText().toString();

        //get key for particular checkbox
        String key = "save_list_" + boxName;

        //if checkbox is checked, then set corresponding preference true
        if(checkBox.isChecked()) {
            // The key is "save_list_" plus the visible source name, so renaming a source string
            // changes which preference it reads.
            PreferenceUtils.setPreference(mContext, key, true);
        } else { //if it is unchecked, then set corresponding preference false and delete database entries
            PreferenceUtils.setPreference(mContext, key, false);
            //delete all entries in the database for that source here
            Intent serviceIntent = new Intent(mContext.getApplicationContext(), HandleListsService.class);
            // The service gets the display name as "website", which must match the website value
            // stored with the list entries for the delete to find them.
            serviceIntent.putExtra("website", boxName);
            serviceIntent.setAction(HandleListsService.ACTION_DELETE_LIST);
            // Started on the application context so the request does not depend on the activity
            // that hosts this dialog.
            mContext.getApplicationContext().startService(serviceIntent);
        }
    }
}
