/*
 * Inserts favorites with a stored number through the AnimangaEntry provider. It then runs the
 * notification job the app scheduled, through android-job's JobProxy.Common as PlatformJobService
 * would. Finally it checks the posted notifications, the numbers written back and the rate-app
 * counter. scheduleCheck recreates the channel and the job request before every test, and
 * runScheduledCheck takes the first request under NOTIFICATION_SERVICE_TAG, so each test depends
 * on that setup.
 */
package com.mirevio.hayainotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;
import com.mirevio.hayainotify.data.AnimangaContract.AnimangaEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The periodic check, run as the phone runs the job that the app scheduled. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCheckTest {

    /**
     * Both pages reach number 13, so a favorite stored below 13 expects the gap to be reported.
     */
    private static final String ANIME_PAGE = "http://www.animerush.tv/check-13.html";
    private static final String MANGA_PAGE = "https://www.mangapanda.com/check-13.html";

    @Rule
    public final Host.Sites sites = new Host.Sites();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Shadows the same manager the app posts to, so posted notifications can be counted and read
     * back by id.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void scheduleCheck() {
        // The channel must exist before the job posts to it.
        NotificationServiceUtils.createNotificationChannel(app);
        // A new request each test: the one of an earlier test in this JVM may have just run.
        NotificationServiceUtils.notificationServiceChanged(app);
    }

    @Test
    public void notifiesOnceOfNewEpisodes() throws Exception {
        // Stored at 10, so 11, 12 and 13 are new: "Episodes 11-13".
        long naruto = favorite("Naruto", "AnimeRush", "anime", ANIME_PAGE, 10);
        // Its page is not served, so this favorite must keep 5 and post nothing.
        long gone = favorite("Gone", "AnimeRush", "anime", "http://www.animerush.tv/check-gone.html", 5);

        runScheduledCheck();

        // Only Naruto notifies; the failing page is skipped while the job still reports success.
        assertEquals(1, notifications.size());
        // The notification id is the favorite's row id, so the cast id finds it.
        Notification n = notifications.getNotification((int) naruto);
        assertEquals("Naruto - AnimeRush", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Episodes 11-13 online", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Go to website", n.actions[0].title.toString());
        // The action opens the additionUrl, which favorite() builds as url plus "#add".
        assertEquals(Uri.parse(ANIME_PAGE + "#add"),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getData());
        // The stored number advances to the newest one seen, 13.
        assertEquals(13, number(naruto));
        assertEquals(5, number(gone));
        // One notification posted raises the rate-app notification count from 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("rate_app_notification_count", 0));

        // Clearing the notifications lets the second run show that nothing new is posted.
        manager.cancelAll();
        Thread.sleep(2100); // the job runner refuses a periodic job that finished under 2 s ago
        runScheduledCheck();
        // The stored number is already 13, so the same page yields nothing new.
        assertEquals(0, notifications.size());
        assertEquals(13, number(naruto));
    }

    /** One and two new numbers, for anime and manga (many is above). */
    @Test
    public void numberTexts() throws Exception {
        // Stored at 12 and 11 against pages at 13, these give one and two new numbers; anime
        // favorites say Episode, manga favorites say Chapter.
        long[] ids = {
                favorite("A", "AnimeRush", "anime", ANIME_PAGE, 12),
                favorite("B", "AnimeRush", "anime", ANIME_PAGE, 11),
                favorite("C", "MangaPanda", "manga", MANGA_PAGE, 12),
                favorite("D", "MangaPanda", "manga", MANGA_PAGE, 11)};
        String[] texts = {"Episode 13 online", "Episodes 12, 13 online",
                "Chapter 13 online", "Chapters 12, 13 online"};

        runScheduledCheck();

        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], notifications.getNotification((int) ids[i])
                    .extras.getString(Notification.EXTRA_TEXT));
        }
    }

    /** Runs the scheduled request as android-job's platform service does. */
    private void runScheduledCheck() {
        // iterator().next() throws if no request with the tag is scheduled.
        JobRequest request = JobManager.instance()
                .getAllJobRequestsForTag(NotificationServiceUtils.NOTIFICATION_SERVICE_TAG)
                .iterator().next();
        // Common runs the request through android-job's own checks and the app's job code, with a
        // PlatformJobService built by Robolectric as its service.
        JobProxy.Common common = new JobProxy.Common(
                Robolectric.setupService(PlatformJobService.class), new JobCat("test"), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, true);
        // The job must report SUCCESS, so a refused or failed run fails the test here.
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(pending, null));
    }

    /**
     * Inserts a favorite with every field the provider requires and returns its row id, which is
     * also its notification id.
     */
    private long favorite(String name, String website, String type, String url, int number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("website", website);
        values.put("type", type);
        values.put("url", url);
        values.put("additionUrl", url + "#add");
        values.put("number", number);
        return ContentUris.parseId(app.getContentResolver().insert(AnimangaEntry.CONTENT_URI, values));
    }

    private int number(long id) {
        try (Cursor c = app.getContentResolver().query(
                ContentUris.withAppendedId(AnimangaEntry.CONTENT_URI, id), null, null, null, null)) {
            // The row must exist; the result of moveToFirst is not checked.
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("number"));
        }
    }
}
