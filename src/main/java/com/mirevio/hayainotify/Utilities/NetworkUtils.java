/*
 * Helpers for HTTP, connectivity checks and images cached as local files. getHttpResponse runs a
 * blocking GET through the shared OkHttpClient singleton and passes any IOException to the caller.
 * fetchImage downloads an image with Picasso, saves it as a JPEG in app-private storage and
 * returns a file URI string, which getImage later decodes again. Both image methods catch every
 * exception and return null instead.
 */
package com.mirevio.hayainotify.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    //method to get http response
    public static Response getHttpResponse(String webUrl) throws IOException {
        OkHttpClient client = OkHttpClientSingleton.getInstance();
        Request request = new Request.Builder()
                .url(webUrl)
                .build();
        // execute() blocks the calling thread until the response arrives, and the caller must
        // close the returned Response.
        return client.newCall(request).execute();
    }

    public static boolean isNetworkNotAvailable(Context context) {
        //get connectivity manager
        ConnectivityManager manager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService can return null, so a missing manager leaves this null and the method
        // reports no network.
        NetworkInfo activeNetwork = null;

        if (manager != null) {
            activeNetwork = manager.getActiveNetworkInfo();
        }

        // check to see if there is an internet connection
        return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
    }

    public static String fetchImage(Context context, String imageUrl) {
        String internalPath = null;
        if(imageUrl != null) {
            try {
                Bitmap bitmap = Picasso.with(context).load(imageUrl).get();
                //save bitmap as jpeg in internal storage
                String imageFileName = imageUrl.replaceAll("[^A-Za-z0-9]+", "-") + ".jpeg";
                // openFileOutput writes into getFilesDir, so this File names the same file and is
                // used only to build the returned URI.
                File file = new File(context.getFilesDir(), imageFileName);

                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream out = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
                // This is reached only after a successful write, so any failure leaves
                // internalPath null.
                internalPath = Uri.fromFile(file).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return internalPath;
    }

    public static Bitmap getImage(Context context, String path) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.parse(path);
            bitmap = Picasso.with(context).
                    load(uri).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                    get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
