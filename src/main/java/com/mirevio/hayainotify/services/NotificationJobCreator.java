package com.mirevio.hayainotify.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.mirevio.hayainotify.Utilities.NotificationServiceUtils;

/**
 * Turns the periodic check's tag into the job that runs it; any other tag gives no job.
 */
public class NotificationJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        if (tag.equals(NotificationServiceUtils.NOTIFICATION_SERVICE_TAG)) {
            return new NotificationJob();
        }
        return null;
    }

    /**
     * Checks the favorites for new episodes and chapters.
     */
    static class NotificationJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            NotificationServiceUtils.executeNotificationService(getContext());
            return Result.SUCCESS;
        }
    }
}
