/*
 * Turns a fired reminder alarm into a notification and then arms the same reminder again for its
 * next daily time. onReceive reads the extras that SmartReminderScheduler.scheduleReminder packed
 * and moves to a worker thread. There it loads the habit and today's completion from
 * HabitDatabase, builds the title and body text, picks a channel keyed by the reminder's sound,
 * and posts the notification. Habits whose friction type is above zero also get a full-screen
 * intent to HabitAlarmActivity. Finally the reminder is reloaded and, if still enabled, handed
 * back to scheduleReminder, so each alarm is one-shot and the daily chain continues only through
 * this receiver.
 */
package com.lornetor.habitify.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitReminder;

/**
 * BroadcastReceiver that fires when a scheduled reminder time is reached.
 *
 * Shows a personalised notification with the habit's name,
 * streak, and today's progress.
 *
 * After firing, reschedules the alarm for the next day.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Base channel ID only; createNotificationChannel always appends a suffix, so no channel with
     * exactly this ID is ever created here.
     */
    private static final String CHANNEL_ID = "habit_reminders";
    /**
     * User-visible name shared by every sound-specific channel, so several channels can carry the
     * same name in system settings.
     */
    private static final String CHANNEL_NAME = "Habit Reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // These keys must match the extras put in SmartReminderScheduler.scheduleReminder; any of
        // them may be null, and each null case has its own fallback below.
        String reminderId = intent.getStringExtra("reminder_id");
        String habitId = intent.getStringExtra("habit_id");
        String label = intent.getStringExtra("label");
        String soundName = intent.getStringExtra("sound_name");

        // Run on background thread since we query the database
        new Thread(() -> {
            // Both start at their fallback values so a database failure still leaves usable
            // inputs: a null habit selects the generic text, and 0 shows no progress.
            Habit habit = null;
            int todayValue = 0;
            // Any exception is swallowed. If it happens after the habit loads, the personalised
            // text still appears with progress 0; if it happens before, the fallback text is used.
            try {
                HabitDatabase db = HabitDatabase.getInstance(context);
                if (habitId != null) {
                    habit = db.habitDao().getHabitByIdSync(habitId);
                }

                // Get today's progress
                if (habit != null) {
                    // The streak shown comes from the completions (nothing keeps the habit's field)
                    habit.setCurrentStreak(com.lornetor.habitify.utils.HabitDateUtils.calculateCurrentStreak(habit,
                            com.lornetor.habitify.utils.HabitDateUtils.getCompletedDates(habit, db.completionDao().getAllCompletionsSync())));
                    // Midnight at the start of today in the device's time zone is the date passed
                    // to the completion lookup; a reminder firing at 19:45 queries with
                    // 00:00:00.000 of the same day.
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    cal.set(java.util.Calendar.MINUTE, 0);
                    cal.set(java.util.Calendar.SECOND, 0);
                    cal.set(java.util.Calendar.MILLISECOND, 0);
                    CompletionEntry todayEntry = db.completionDao()
                            .getCompletionForDate(habitId, cal.getTime());
                    // Soft-deleted entries count as no progress, and the value is narrowed to int
                    // for the x/goal display.
                    if (todayEntry != null && !todayEntry.isDeleted()) {
                        todayValue = (int) todayEntry.getValue();
                    }
                }
            } catch (Exception ignored) {
            }

            // ── Build personalised notification ──────────────────────────────
            String title;
            String body;

            if (habit != null) {
                title = (habit.getName() != null) ? habit.getName() : "Your Habit";
                int streak = habit.getCurrentStreak();
                int goal = habit.getGoal();
                String unit = (habit.getUnit() != null) ? habit.getUnit() : "";
                String encouragement = habit.getEncouragement();

                // Build the body text
                StringBuilder sb = new StringBuilder();

                // Each part is added only when it has content. With streak 5, goal 8, today 3,
                // unit "glasses" and no encouragement, the body is "🔥 5-day streak • 3/8 glasses",
                // then a new line with the keep-the-momentum text. With streak 0 and goal 0 the
                // body starts with a newline before the start-now line.
                if (streak > 0) {
                    sb.append("🔥 ").append(streak).append("-day streak");
                }

                if (goal > 0) {
                    // The bullet separator appears only when the streak part was written first.
                    if (sb.length() > 0)
                        sb.append(" • ");
                    sb.append(todayValue).append("/").append(goal);
                    if (!unit.isEmpty()) {
                        sb.append(" ").append(unit);
                    }
                }

                // A custom encouragement always wins; otherwise the closing line depends on
                // whether a streak exists.
                if (encouragement != null && !encouragement.isEmpty()) {
                    sb.append("\n").append(encouragement);
                } else if (streak > 0) {
                    sb.append("\nKeep the momentum going! Don't break the chain.");
                } else {
                    sb.append("\nTime to build your streak. Start now!");
                }

                body = sb.toString();
            } else {
                // Fallback when the habit can't be loaded
                title = "Habit Reminder";
                // When the habit is missing or failed to load, the reminder's own label is
                // preferred over the stock text.
                body = (label != null) ? label : "Time to work on your habit!";
            }

            // Create notification channel
            String channelId = createNotificationChannel(context, soundName);

            // Unique notification ID
            int notificationId = (reminderId != null) ? reminderId.hashCode() : (int) System.currentTimeMillis();

            // Tap action — open the app
            Intent openAppIntent = new Intent(context,
                    com.lornetor.habitify.ui.main.MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP clears
            // activities above an existing MainActivity in the task instead of stacking another
            // one.
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification ID comes from reminder_id, so each firing of the same reminder
            // replaces its previous notification instead of stacking. It also serves as the
            // request code for this tap intent. Without reminder_id, the current time in
            // milliseconds truncated to int is used.
            android.app.PendingIntent contentPendingIntent = android.app.PendingIntent.getActivity(context,
                    notificationId,
                    openAppIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT |
                            android.app.PendingIntent.FLAG_IMMUTABLE);

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(contentPendingIntent);

            // ─── Basic Friction logic ───────────────────────────────────────────
            if (habit != null && habit.getFrictionType() > 0) {
                Intent alarmIntent = new Intent(context,
                        com.lornetor.habitify.ui.focus.HabitAlarmActivity.class);
                alarmIntent.putExtra("habit_id", habitId);
                alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // notificationId + 1 gives the full-screen PendingIntent a request code different
                // from the tap intent's; at Integer.MAX_VALUE it wraps to Integer.MIN_VALUE and
                // stays distinct.
                android.app.PendingIntent fullScreenIntent = android.app.PendingIntent.getActivity(context,
                        notificationId + 1,
                        alarmIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT |
                                android.app.PendingIntent.FLAG_IMMUTABLE);

                // The true flag marks it high priority, so the system may open HabitAlarmActivity
                // directly instead of only showing the notification.
                builder.setFullScreenIntent(fullScreenIntent, true);
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.notify(notificationId, builder.build());
            }

            // ── Reschedule for next day ───────────────────────────────────────
            if (reminderId != null) {
                // The reminder is reloaded rather than rebuilt from the extras, so edits made
                // since scheduling, including disabling, are respected. scheduleReminder then
                // usually lands on tomorrow, because today's HH:mm:00 is already at or before now.
                try {
                    HabitDatabase db = HabitDatabase.getInstance(context);
                    HabitReminder reminder = db.habitReminderDao().getReminderById(reminderId);
                    if (reminder != null && reminder.isEnabled()) {
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (am != null) {
                            SmartReminderScheduler.scheduleReminder(context, am, reminder);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Create the notification channel for the given sound and return its ID.
     */
    private String createNotificationChannel(Context context, String soundName) {
        // Include stable hash of sound in channel ID since OS
        // notification channels are immutable
        String effChannelId = CHANNEL_ID;
        // Each distinct sound string gets its own ID: null gives habit_reminders_default, and any
        // other string gives habit_reminders_ plus its String.hashCode. Creating a channel again
        // with an existing ID does not change the sound it was first given.
        if (soundName != null) {
            effChannelId += "_" + soundName.hashCode();
        } else {
            effChannelId += "_default";
        }

        NotificationChannel channel = new NotificationChannel(
                effChannelId,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Notifications for habit reminders");

        // Extract the sound URI if specified
        android.net.Uri soundUri = null;
        if (soundName != null && soundName.startsWith("sys://")) {
            if ("sys://default".equals(soundName)) {
                soundUri = android.media.RingtoneManager
                        .getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
            } else {
                try {
                    // Remove the "sys://" prefix and parse
                    soundUri = android.net.Uri.parse(soundName.substring(6));
                } catch (Exception ignored) {
                }
            }
        } else if (soundName != null) {
            // "app://<name>" is one of the app's sounds (res/raw/sound_<name>); anything else is
            // the URI the system sound picker returned.
            soundUri = android.net.Uri.parse(soundName.startsWith("app://")
                    ? "android.resource://" + context.getPackageName() + "/raw/sound_" + soundName.substring(6)
                    : soundName);
        }

        // Sonification content with notification usage is the attribute pair for an ordinary
        // notification sound.
        if (soundUri != null) {
            android.media.AudioAttributes audioAttributes = new android.media.AudioAttributes.Builder()
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, audioAttributes);
        }

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
        // The ID is returned even when the manager was unavailable and no channel got registered.
        return effChannelId;
    }
}
