/*
 * Registers two notification channels and posts a generic habit reminder that opens MainActivity
 * when tapped. On Android 8 and later, createNotificationChannel must run before sendNotification,
 * because a notification posted to an unregistered channel is not shown. Every reminder uses one
 * fixed ID, so each new reminder replaces the last one instead of stacking.
 */
package com.lornetor.habitify.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lornetor.habitify.R;
import com.lornetor.habitify.ui.main.MainActivity;

public class NotificationHelper {
    private static final String CHANNEL_ID = "habit_reminder_channel";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * This class only registers this channel and never posts to it.
     */
    private static final String SKIP_CREDITS_CHANNEL_ID = "skip_credits_expiry";

    public static void createNotificationChannel(Context context) {
        // Main habit reminder channel
        CharSequence name = "Habit Reminders";
        String description = "Notifications for habit tracking";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Registering again with the same IDs keeps an existing channel as the user configured it,
        // so this can be called at every app start.
        notificationManager.createNotificationChannel(channel);

        // Skip credits expiry channel
        NotificationChannel skipChannel = new NotificationChannel(
                SKIP_CREDITS_CHANNEL_ID,
                "Skip Credit Alerts",
                NotificationManager.IMPORTANCE_HIGH
        );
        skipChannel.setDescription("Alerts for expiring skip credits");
        // IMPORTANCE_HIGH allows expiry alerts to appear as heads-up banners, unlike the
        // default-importance reminder channel.
        notificationManager.createNotificationChannel(skipChannel);
    }

    public static void sendNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 together with FLAG_UPDATE_CURRENT means every call reuses one
        // PendingIntent slot, always pointing at MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
