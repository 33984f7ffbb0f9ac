/*
 * A WorkManager job that posts a fixed habit reminder through NotificationHelper each time it
 * runs.
 */
package com.lornetor.habitify.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWorker extends Worker {
    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // This relies on the reminder channel having been created already; the worker reports
        // success whether or not the notification is shown.
        NotificationHelper.sendNotification(getApplicationContext(), "Habit Reminder", "Don't forget to complete your habits today!");
        return Result.success();
    }
}
