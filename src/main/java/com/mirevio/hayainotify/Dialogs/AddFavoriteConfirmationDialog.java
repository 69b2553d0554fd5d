/*
 * Asks the user to confirm adding a title to favorites and, on yes, starts the add-to-favorites
 * service if the title can be added. newInstance packs the title's name, URL, image URL and
 * addition URL into the fragment arguments so they survive recreation. onCreateDialog reads them
 * back and builds the message with the name highlighted. The hosting MainActivity is held from
 * onAttach to onDetach and serves as the builder's context and color source.
 */
package com.mirevio.hayainotify.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.mirevio.hayainotify.MainActivity;
import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.Utilities.AddToFavoritesUtils;
import com.mirevio.hayainotify.data.Animanga;

public class AddFavoriteConfirmationDialog extends DialogFragment {

    /**
     * Set only while attached to a MainActivity and cleared on detach; onCreateDialog builds the
     * dialog with it.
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

    public static AddFavoriteConfirmationDialog newInstance(Animanga animanga) {
        AddFavoriteConfirmationDialog dialog = new AddFavoriteConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("name", animanga.getName());
        args.putString("url", animanga.getUrl());
        args.putString("imageUrl", animanga.getImageUrl());
        args.putString("additionUrl", animanga.getAdditionUrl());
        dialog.setArguments(args);
        return dialog;
    }

    private void addFavorite(String name, String url, String imageUrl, String additionUrl) {
        // When isFavoriteAddable returns false for this addition URL, the add is skipped and this
        // method shows no message.
        if (AddToFavoritesUtils.isFavoriteAddable(getContext(), additionUrl)) {
            AddToFavoritesUtils.startAddToFavoritesService(getContext(), name, url, imageUrl,
                    additionUrl);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.favorite_confirm_dialog_title)
                .setNegativeButton(R.string.favorite_confirm_dialog_no, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Bundle args = getArguments();
        // Without arguments the dialog still shows, but only with its title and the No button.
        if (args != null) {
            final String name = args.getString("name");
            final String url = args.getString("url");
            final String imageUrl = args.getString("imageUrl");
            final String additionUrl = args.getString("additionUrl");
            String messagePart1 = getString(R.string.favorite_confirm_dialog_message_part1);
            String messagePart2 = getString(R.string.favorite_confirm_dialog_message_part2);
            String message = messagePart1 + " " + name + " " + messagePart2;
            SpannableString spannable = new SpannableString(message);
            // The span starts after part1 and its space and ends where part2 begins. For example,
            // part1 Add, name Foo and part2 to favorites? give a 21-character message, and the
            // span runs from 4 to 8, which covers Foo and the space after it.
            int messageStart = messagePart1.length() + 1;
            int messageEnd = message.length() - messagePart2.length();
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                    R.color.colorAccent)), messageStart, messageEnd, 0);
            builder.setMessage(spannable)
                    .setPositiveButton(R.string.favorite_confirm_dialog_yes, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The captured final locals come from the arguments, so the click adds
                            // the title the dialog was created for.
                            addFavorite(name, url, imageUrl, additionUrl);
                        }
                    });
        }
        return builder.create();
    }
}
