package com.mirevio.hayainotify.Utilities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.data.AnimangaContract;
import com.mirevio.hayainotify.services.AddToFavoritesService;

/**
 * Helpers for queuing a new favorite and checking whether it may be added.
 */
public class AddToFavoritesUtils {

    //method to send new anime record to the service
    public static void startAddToFavoritesService(Context context, String name, String url, String imageUrl, String additionUrl) {
        //start service and send anime as intent extra
        Intent serviceIntent = new Intent(context, AddToFavoritesService.class);
        serviceIntent.putExtra("name", name);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("imageUrl", imageUrl);
        serviceIntent.putExtra("additionUrl", additionUrl);
        // All details travel as intent extras under fixed keys that the service reads back.
        context.startService(serviceIntent);

    }

    //method that checks whether new anime is addable
    public static boolean isFavoriteAddable(Context context, String additionUrl) {
        // Both checks run even after the first fails, so both snackbars can be sent for one
        // attempt.
        boolean addable = true;

        //check whether internet is available
        if(NetworkUtils.isNetworkNotAvailable(context)) {
            //return false and show snackbar
            addable = false;
            showSnackbar(context, context.getString(R.string.error_message_no_network));
        }

        //check whether this entry has already been added to the database for the selected source
        String website = PreferenceUtils.getSelectedSource(context);
        // The duplicate check is limited to the currently selected source, so the same additionUrl
        // on another source is still addable.
        String[] selectionArgs = {website, additionUrl};
        Cursor cursor = context.getContentResolver().query(AnimangaContract.AnimangaEntry.CONTENT_URI,
                null,
                "website=? AND additionUrl=?",
                selectionArgs,
                null);

        if(cursor != null) {
            if(cursor.getCount() > 0) { //if something gets returned, then it means there is already an entry
                addable = false;
                showSnackbar(context, context.getString(R.string.error_message_already_added));
            }
            // Closed only when non-null; a null cursor leaves addable unchanged.
            cursor.close();
        }

        return addable;
    }

    //method that sends intent to favorites screen and triggers snackbar from there
    public static void showSnackbar(Context context, String message) {
        //show snackbar via local broadcaster
        Intent intent = new Intent(context.getString(R.string.snackbar_message_receiver_filter));
        // Delivered through a local broadcast, so only receivers registered for this filter in
        // this process show it.
        intent.putExtra(context.getString(R.string.snackbar_message), message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
