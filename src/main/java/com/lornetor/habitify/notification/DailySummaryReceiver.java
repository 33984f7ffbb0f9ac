/*
 * Posts a time-of-day greeting notification when a scheduled broadcast arrives, choosing morning,
 * afternoon or evening from the intent's period extra. On a background thread it counts the
 * active, unpaused habits in HabitDatabase and picks a random line from that period's message
 * pool. It builds a body that includes the habit count only when the count is above zero.
 * createChannelAndNotify makes sure the daily_summary channel exists and posts with an ID derived
 * from the period, so each period replaces only its own earlier notification.
 * SmartReminderScheduler is then asked to schedule the summaries again.
 */
package com.lornetor.habitify.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.MainActivity;

import java.util.List;
import java.util.Random;

/**
 * DailySummaryReceiver — fires at scheduled times during the day to show a
 * summary notification with a motivational message and a reminder of how many
 * active habits there are.
 */
public class DailySummaryReceiver extends BroadcastReceiver {
    /**
     * The channel is registered under this ID; changing it creates a separate channel instead of
     * renaming the old one.
     */
    private static final String CHANNEL_ID = "daily_summary";
    private static final String CHANNEL_NAME = "Daily Habit Summary";

    /**
     * Each pool is indexed at random in onReceive, so lines can be added or removed freely. A pool
     * must never be empty, though, or nextInt(0) throws IllegalArgumentException.
     */
    private static final String[] MORNING_MESSAGES = {
            "Rise and shine! A fresh start awaits — stay disciplined, build momentum.",
            "Every morning is a new opportunity to become a better version of yourself.",
            "Champions are built in the morning. Let's crush today's habits!",
            "Good habits create great days. Start strong, finish stronger.",
            "The secret to success is found in your daily routine. Let's go!"
    };

    private static final String[] AFTERNOON_MESSAGES = {
            "Halfway through the day — keep the energy up and stay on track!",
            "Don't let the afternoon slump win. Push through your habits!",
            "Consistency beats perfection. Keep showing up for yourself.",
            "Your future self will thank you for the effort you put in today.",
            "Small steps every day lead to massive results. Keep going!"
    };

    private static final String[] EVENING_MESSAGES = {
            "Wind down strong — complete your evening habits before the day ends.",
            "A great day is defined by how you finish it. Wrap up your habits!",
            "Discipline is choosing what you want most over what you want now.",
            "One more push! End today on a high note and carry that energy into tomorrow.",
            "Reflect on your wins today and set yourself up for tomorrow's success."
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String period = intent.getStringExtra("period");
        // A missing period is treated as morning, and any unrecognised value also falls into the
        // default (morning) branch of both switches below.
        if (period == null) period = "morning";

        final String finalPeriod = period;
        // Room rejects queries on the main thread, where onReceive runs, so the whole sequence of
        // count, build and post runs on a new thread.
        new Thread(() -> {
            // Count active, unpaused habits; completion is not checked
            int remaining = 0;
            // If the query throws, the count stays 0 and the notification still goes out, carrying
            // only the quote.
            try {
                HabitDatabase db = HabitDatabase.getInstance(context);
                List<Habit> activeHabits = db.habitDao().getActiveHabitsList();
                for (Habit h : activeHabits) {
                    if (!h.isPaused()) {
                        remaining++;
                    }
                }
            } catch (Exception e) {
                // ignore
            }

            // Build the message based on the period
            Random random = new Random();
            String greeting;
            String emoji;
            String[] messages;

            switch (finalPeriod) {
                case "afternoon":
                    greeting = "Good Afternoon";
                    emoji = "☀️";
                    messages = AFTERNOON_MESSAGES;
                    break;
                case "evening":
                    greeting = "Good Evening";
                    emoji = "🌙";
                    messages = EVENING_MESSAGES;
                    break;
                default:
                    greeting = "Good Morning";
                    emoji = "🌅";
                    messages = MORNING_MESSAGES;
                    break;
            }

            // nextInt(length) returns a value from 0 to length-1, so every line in the chosen pool
            // is equally likely.
            String quote = messages[random.nextInt(messages.length)];
            String title = greeting + " " + emoji;
            
            String body;
            // For example, evening with 1 counted habit gives "You have 1 habit to complete this
            // evening." followed by the quote on a new line. Morning with 3 gives "You have 3
            // habits to complete today."
            if (remaining > 0) {
                // Adjust wording based on time of day
                String timeRef;
                switch (finalPeriod) {
                    case "evening":
                        timeRef = "this evening";
                        break;
                    case "afternoon":
                        timeRef = "this afternoon";
                        break;
                    default:
                        timeRef = "today";
                        break;
                }
                body = "You have " + remaining + " habit" + (remaining == 1 ? "" : "s")
                        + " to complete " + timeRef + ".\n" + quote;
            } else {
                body = quote;
            }

            // The notification is posted first; scheduleDailySummaries runs afterwards on this
            // same thread, even if counting failed.
            createChannelAndNotify(context, title, body, finalPeriod);

            // Reschedule the daily summaries
            SmartReminderScheduler.scheduleDailySummaries(context);
        }).start();
    }

    private void createChannelAndNotify(Context context, String title, String body, String period) {
        // Registering a channel ID that already exists keeps the user's settings for it, so doing
        // this on every broadcast does not reset anything.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Daily motivational habit summaries");
        NotificationManager mgr = context.getSystemService(NotificationManager.class);
        if (mgr != null) {
            mgr.createNotificationChannel(channel);
        }

        // String.hashCode gives a fixed number for each period, so "daily_morning" always maps to
        // the same ID. Each period therefore has one notification slot, and using the same value
        // as the request code keeps the three PendingIntents separate.
        int notificationId = ("daily_" + period).hashCode();

        Intent openAppIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP removes
        // any activities above an existing MainActivity in that task.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle lets the two-line body that ends with the quote expand, instead of being
        // cut to a single line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // If this lookup returns null, nothing is posted and no error is raised.
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            notifyManager.notify(notificationId, builder.build());
        }
    }
}
