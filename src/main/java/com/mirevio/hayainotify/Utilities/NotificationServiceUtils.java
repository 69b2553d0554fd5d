package com.mirevio.hayainotify.Utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.mirevio.hayainotify.APIs.API;
import com.mirevio.hayainotify.APIs.MangaEdenUtils;
import com.mirevio.hayainotify.R;
import com.mirevio.hayainotify.data.AnimangaContract;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Periodic check of each favorite against its source, posting a notification and storing the new
 * number when it grew.
 */
public class NotificationServiceUtils {
    
    //constants
    private static final String LOG_TAG = "NotificationServiceUtils";
    public static final String NOTIFICATION_CHANNEL_ID = "com.mirevio.hayainotify.NOTIFICATION";
    private static final int NOTIFICATION_LED_ON_TIME = 1000;
    private static final int NOTIFICATION_LED_OFF_TIME = 500;
    private static final int NOTIFICATION_SERVICE_INTERVAL = 30; //minutes
    /**
     * 30 minutes is 1,800,000 ms and the 5-minute flex is 300,000 ms, both well within int range.
     */
    private static final int NOTIFICATION_SERVICE_INTERVAL_MILLIS =
            (int) TimeUnit.MINUTES.toMillis(NOTIFICATION_SERVICE_INTERVAL);
    private static final int NOTIFICATION_SERVICE_INTERVAL_WINDOW = 5;
    private static final int NOTIFICATION_SERVICE_INTERVAL_WINDOW_MILLIS =
            (int) TimeUnit.MINUTES.toMillis(NOTIFICATION_SERVICE_INTERVAL_WINDOW);
    public static final String NOTIFICATION_SERVICE_TAG = "notification_service_tag";

    //whether the notification job has already been scheduled
    private static boolean sInitialized = false;

    //method that iterates through all anime movies/series and shows a notification if a new episode or chapter was found
    public static void executeNotificationService(Context context) {
        //log entry point
        Crashlytics.log(Log.INFO, LOG_TAG, "ExecuteNotificationService started");

        //variable definitions
        int currentNumber;
        String website;
        String url;
        int newNumber;
        String additionUrl;
        String type;
        String name;
        String numbersString;
        String imagePath;
        // Starts true so only the first new release of a run alerts with sound and vibration.
        Boolean playAlert = true;

        //get cursor of anime database
        Cursor cursor = getAllFavorites(context);

        if(cursor == null) {
            return;
        }

        // An empty cursor still has to be closed before returning.
        if(cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        //loop through cursor and compare the stored number with the fetched one for every entry in the database
        for(int i = 0; i < (cursor.getCount()); i++) {
            //move to position in cursor
            cursor.moveToPosition(i);

            //get anime information from that position
            currentNumber = cursor.getInt(cursor.
                    getColumnIndex("number"));
            website = cursor.getString(cursor.
                    getColumnIndex("website"));
            url = cursor.getString(cursor.
                    getColumnIndex("url"));
            type = cursor.getString(cursor.getColumnIndex("type"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            imagePath = cursor.getString(cursor.getColumnIndex("image"));
            additionUrl = cursor.getString(cursor.
                    getColumnIndex("additionUrl"));

            //load stored image
            Bitmap image = null;
            if(imagePath != null) {
                image = NetworkUtils.getImage(context, imagePath);
            }

            //get id of current anime
            int animeId = cursor.getInt(cursor.getColumnIndex("_id"));

            //get api for current website
            API api = PreferenceUtils.getApi(context, website);

            //fetch number of selected anime or manga directly from website.
            //MangaEden is fetched through its own utility class instead of an API
            String fetchedNumber = "";
            try {
                // MangaEden entries are checked by name before the API, so they work even when
                // getApi returns null.
                if (website.equals(context.getString(R.string.source_mangaeden))) {
                    fetchedNumber = MangaEdenUtils.fetchNumber(url);
                } else if(api != null) {
                    fetchedNumber = api.fetchNumber(url);
                }
                // If no fetcher applies, the empty string fails to parse and is logged by the
                // generic catch with -1.
                newNumber = Integer.valueOf(fetchedNumber);
            } catch (IOException e) {
                    e.printStackTrace();
                    // -1 marks a failed fetch so the comparison below skips the entry and the
                    // stored number is left unchanged.
                    newNumber = -1;
            } catch (Exception e) {
                    Crashlytics.log(Log.INFO, LOG_TAG, "FetchNumber Ex " + "Name: " +
                            name + "Website: " + website);
                    Crashlytics.logException(e);
                    newNumber = -1;
            }

            //compare number with current number
            //if a new episode has been released, reflect that in the database
            if(currentNumber < newNumber && newNumber != -1) {
                //build notification text
                numbersString = getNumbersString(currentNumber, newNumber,type,context);
                //wait before each notification on Oreo and above
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // A 2 s pause precedes each notification on Oreo and later, delaying the
                        // whole job by 2 s per update.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                showNotification(name, website, numbersString, additionUrl, image, context, animeId, playAlert);

                // The number is stored only after notifying, so a crash between them leads to
                // notifying again next run.
                updateDatabase(context, animeId, newNumber);

                //only the first notification plays sound and vibration
                playAlert = false;

                //increase app rating notification count
                int prefCount = PreferenceUtils.getPreference(context,
                        context.getResources().getString(R.string.rate_app_notification_count_key), 0);
                // Counts every notification toward the rate-app prompt threshold.
                PreferenceUtils.setPreference(context,
                        context.getResources().getString(R.string.rate_app_notification_count_key), prefCount + 1);
            }
        }

        //close cursor
        cursor.close();

        //log finish
        Crashlytics.log(Log.INFO, LOG_TAG, "ExecuteNotificationService finished");
    }

    //method to update database
    private static void updateDatabase(Context context, int animeId, int newNumber) {
        // Updates the single row by its _id.
        Uri uri = ContentUris.withAppendedId(AnimangaContract.AnimangaEntry.CONTENT_URI, animeId);

        //update database
        ContentValues cv = new ContentValues();
        cv.put("number", newNumber);
        context.getContentResolver().update(uri, cv, null, null);
    }

    //method to get all anime from database
    private static Cursor getAllFavorites(Context context) {
        //now get data from provider
        return context.getContentResolver().query(AnimangaContract.AnimangaEntry.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    //method to create notification channel
    public static void createNotificationChannel(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists with the same id is harmless, so this can run
            // at every start.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.WHITE);
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    //method to schedule periodic job for notification tasks
    public static void scheduleNotificationService(Context context) {
        //log
        Crashlytics.log(Log.INFO, LOG_TAG, "ScheduleNotificationService started");

        if(PreferenceUtils.isNotificationServiceEnabled(context)) {
            // Prevents scheduling again in the same process unless notificationServiceChanged
            // resets the flag.
            if (!sInitialized) {

                JobRequest.Builder builder = new JobRequest.Builder(NOTIFICATION_SERVICE_TAG)
                        .setPeriodic(NOTIFICATION_SERVICE_INTERVAL_MILLIS,
                                NOTIFICATION_SERVICE_INTERVAL_WINDOW_MILLIS)
                        .setRequirementsEnforced(true)
                        .setUpdateCurrent(true);

                if (PreferenceUtils.isWlanOnlyModeEnabled(context)) {
                    // UNMETERED limits runs to Wi-Fi-like networks; otherwise any connection
                    // suffices.
                    builder.setRequiredNetworkType(JobRequest.NetworkType.UNMETERED);
                } else {
                    builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
                }

                builder.build()
                        .schedule();

                sInitialized = true;
            }
        }


    }

    //method to reschedule service after notification settings changed
    public static void notificationServiceChanged(Context context) {
        //reset service
        sInitialized = false;
        // Resetting the flag forces a reschedule so new network settings replace the current job.
        scheduleNotificationService(context);
    }

    //method to cancel notification service
    public static void cancelNotificationService() {
        // Removes every job with this tag; sInitialized is left unchanged here.
        JobManager.instance().cancelAllForTag(NOTIFICATION_SERVICE_TAG);
    }

    //method to build notification text describing the new episodes or chapters
    private static String getNumbersString(int oldNumber, int newNumber, String type, Context context) {

        //find out difference of old and new number
        int difference = newNumber - oldNumber;

        String contentTypeString;

        //rewrite content type string
        if (type.equals(context.getString(R.string.anime))) {
            // Differences above 1 use the plural; 1 or less uses the singular.
            if (difference > 1) {
                contentTypeString = context.getString(R.string.notification_episodes) + " ";
            } else {
                contentTypeString = context.getString(R.string.notification_episode) + " ";
            }
        } else {
            if (difference > 1) {
                contentTypeString = context.getString(R.string.notification_chapters) + " ";
            } else {
                contentTypeString = context.getString(R.string.notification_chapter) + " ";
            }
        }

        //then add numbers
        String resultString;
        // Example: old 10, new 13 gives difference 3 and "Episodes 11-13 online"; old 11, new 13
        // gives "Episodes 12, 13 online".
        switch (difference) {
            case 1:
                //string will look like: 'Episode 12 online'
                resultString = contentTypeString + Integer.toString(newNumber) + " " + context.getString(R.string.online);
                break;
            case 2:
                //string will look like: 'Episodes 12, 13 online'
                resultString = contentTypeString + Integer.toString(newNumber - 1) + ", " +
                        Integer.toString(newNumber) + " " + context.getString(R.string.online);
                break;
            default:
                //string will look like: 'Episodes 2-25 online'
                resultString = contentTypeString + Integer.toString(oldNumber + 1) + "-" +
                        Integer.toString(newNumber) + " " + context.getString(R.string.online);
                break;
        }

        //return the result string
        return resultString;
    }

    //method to show notification
    private static void showNotification(String name, String website, String numberString, String url,
                                         Bitmap image, Context context, int animeId, Boolean playAlert) {

        //get selected ringtone uri
        Uri selectedRingtoneUri = PreferenceUtils.getSelectedRingtoneUri(context);
        int selectedLedColor = PreferenceUtils.getSelectedLedColor(context);

        //init intent
        Intent intent = new Intent();
        // An empty intent, so tapping the body only dismisses the notification through
        // auto-cancel.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        //init second intent
        Uri anime = Uri.parse(url);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, anime);
        // Request code 1 with FLAG_UPDATE_CURRENT means all notifications share this
        // PendingIntent, and each new one replaces the URL of the earlier ones.
        PendingIntent pIntent2 = PendingIntent.getActivity(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        //init action
        NotificationCompat.Action action =
                new NotificationCompat.Action(0, context.getString(R.string.go_to_website), pIntent2);

        //init notification builder
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setContentTitle(name + " - " + website)
                        .setContentText(numberString)
                        .setContentIntent(pIntent)
                        .addAction(action)
                        .setAutoCancel(true);
        if(playAlert && selectedRingtoneUri != null) {
            builder.setSound(selectedRingtoneUri);
        }

        if(image != null) {
            builder.setLargeIcon(getCircleBitmap(image));
        }

        if(playAlert && PreferenceUtils.isVibrationEnabled(context)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // A color of 0 means no LED color was chosen, so no lights are set.
        if(selectedLedColor != 0) {
            builder.setLights(selectedLedColor, NOTIFICATION_LED_ON_TIME, NOTIFICATION_LED_OFF_TIME);
        }

        NotificationManager manager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        if(manager != null) {
            manager.notify(animeId, builder.build());
        }

    }

    //method to get circular bitmap
    private static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap circleBitmap = null;
        Rect srcRect;
        Rect destRect;
        float centerRadius;
        //calculate size and position of initial bitmap and circle bitmap page and circle radius
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Crops the centered square from the longer side, e.g. 300x200 uses x 50..250, and divides
        // the circle radius as an int, so odd sizes round down.
        if(width > height) {
            circleBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            int horizontalOffset = (width-height)/2;
            srcRect = new Rect(horizontalOffset, 0, horizontalOffset + height, height);
            destRect = new Rect(0, 0, height, height);
            centerRadius = height / 2;
        } else {
            circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            int verticalOffset = (height-width)/2;
            srcRect = new Rect(0, verticalOffset, width, verticalOffset + width);
            destRect = new Rect(0, 0, width, width);
            centerRadius = width / 2;
        }

        //initialize canvas with circle bitmap
        Canvas canvas = new Canvas(circleBitmap);

        //initialize paint and tweak it
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        //now draw the circle and the image inside it
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(centerRadius, centerRadius, centerRadius, paint);
        // SRC_IN keeps the image only where the circle was drawn, cutting it to a circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        //recycle image to free up space
        bitmap.recycle();

        return circleBitmap;
    }
}
