package com.mirevio.hayainotify;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.mirevio.hayainotify.services.NotificationJobCreator;

/**
 * Creates android-job's JobManager once per process, with the creator of the periodic check, so
 * that the requests NotificationServiceUtils schedules can run.
 */
public class HayaiNotifyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new NotificationJobCreator());
    }
}
