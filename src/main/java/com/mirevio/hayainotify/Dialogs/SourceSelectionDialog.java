package com.mirevio.hayainotify.Dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirevio.hayainotify.MainActivity;
import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.Utilities.PreferenceUtils;

/**
 * Dialog offering the sources as radio buttons; a click stores the chosen source and closes the
 * dialog.
 */
public class SourceSelectionDialog extends DialogFragment {

    //context
    private MainActivity mContext;
    /**
     * Read once per onCreateDialog and compared by text against each button to preselect the
     * current source.
     */
    private String selectedSource;

    //method to set animation
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window can be null, so the animation is set only when it exists; this runs after the
        // dialog has been created.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations =
                    R.style.DialogAnimation;
        }
    }

    //method to get and set context
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host sets mContext; otherwise onCreateDialog fails on the null
        // context.
        if(context instanceof MainActivity) {
            mContext = (MainActivity) context;
        }
    }

    //method to clear context when detaching
    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    //method to create dialog
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

        //inflate and find views
        View root = mContext.getLayoutInflater().inflate(R.layout.dialog_selection_source, null);
        // Headers are added to the same RadioGroup as the buttons, so the group holds non-button
        // children between the source lists.
        RadioGroup radioGroup = root.findViewById(R.id.source_selection_radio_group);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        //fill out dialog
        builder.setTitle(R.string.source_selection_dialog_title)
                .setView(root)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        //get selected source
        selectedSource = PreferenceUtils.getSelectedSource(mContext);

        //inflate anime header
        TextView animeHeader = (TextView) mContext.getLayoutInflater().inflate(R.layout.anime_manga_header,
                radioGroup, false);
        animeHeader.setText(R.string.anime);

        //add anime header
        radioGroup.addView(animeHeader);

        //find anime string array
        String[] animeArray = getResources().getStringArray(R.array.anime_sources);

        //loop through anime names and initialize radio buttons for each name
        for(String name : animeArray) {
            RadioButton radioButton = (RadioButton) mContext.getLayoutInflater().inflate(R.layout.radio_button_source_selection,
                    radioGroup, false);

            radioButton.setText(name);
            radioGroup.addView(radioButton);
            // Runs after setText so the comparison with selectedSource sees the name.
            initializeRadioButton(radioButton);
        }

        //initalize manga header
        TextView mangaHeader = (TextView) mContext.getLayoutInflater().inflate(R.layout.anime_manga_header,
                radioGroup, false);
        mangaHeader.setText(R.string.manga);

        //add manga header
        radioGroup.addView(mangaHeader);

        //find manga string array
        String[] mangaArray = getResources().getStringArray(R.array.manga_sources);

        //loop through manga names and initialize radio buttons for each name
        for(String name : mangaArray) {
            RadioButton radioButton = (RadioButton) mContext.getLayoutInflater().inflate(R.layout.radio_button_source_selection,
                    radioGroup, false);

            radioButton.setText(name);
            radioGroup.addView(radioButton);
            initializeRadioButton(radioButton);
        }


        return builder.create();
    }

    //method to initialize radio button
    private void initializeRadioButton(RadioButton radioButton) {
        //set up on click listener
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonClicked(v);
            }
        });
        // Called on selectedSource, so a null stored source would throw here; matching is exact
        // and case-sensitive.
        if(selectedSource.equals(radioButton.getText().toString())) {
            radioButton.setChecked(true);
        }
    }

    //method that gets called when a radio button in the source selection dialog was clicked
    private void radioButtonClicked(View view) {
        RadioButton radioButton = (RadioButton) view;

        //if radio button is checked, then save its source as the selected source
        if(radioButton.isChecked()) {
            // The button text itself is stored as the selected source, so the other code must
            // compare against these display names.
            PreferenceUtils.setPreference(mContext, mContext.getString(R.string.selected_source_key),
                    radioButton.getText().toString());
        }

        // The dialog closes on any click, even if the button was already checked and nothing
        // changed.
        dismiss();
    }
}
