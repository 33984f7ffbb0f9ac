/*
 * Arms one-shot AlarmManager alarm-clock alarms for habit reminders and for three daily summary
 * broadcasts. scheduleAllReminders and scheduleDailySummaries push their work onto one shared
 * background thread, which runs tasks one at a time in submission order. scheduleReminder runs on
 * the caller's thread and is also called by ReminderReceiver to re-arm a reminder after it fires.
 * Each alarm is tied to a PendingIntent whose request code is a non-negative hash of a stable key,
 * so scheduling again replaces the earlier alarm and cancelReminder can rebuild the same
 * PendingIntent to remove it.
 */
package com.lornetor.habitify.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.HabitReminder;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages AlarmManager scheduling for habit reminders.
 *
 * Key design:
 * - Uses setAlarmClock() for reminders and daily summaries
 * - Registers daily summary alarms at 7 AM, 12 PM, and 6 PM
 * - All DB queries are offloaded to a background thread
 */
public class SmartReminderScheduler {

    /**
     * One thread serves the whole process, so overlapping scheduling requests queue up instead of
     * running at once; nothing here ever shuts it down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Schedule all active reminders on a background thread.
     */
    public static void scheduleAllReminders(Context context) {
        executor.execute(() -> {
            HabitDatabase db = HabitDatabase.getInstance(context);
            // Only reminders the DAO reports as active are armed; reminders left out are not
            // cancelled by this method.
            List<HabitReminder> reminders = db.habitReminderDao().getAllActiveReminders();

            Log.d("SmartReminderScheduler", "Scheduling " + reminders.size() + " reminders");

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null)
                return;

            for (HabitReminder reminder : reminders) {
                scheduleReminder(context, am, reminder);
            }

            // Schedule recurring daily summary notifications
            scheduleDailySummariesInternal(context, am);
        });
    }

    /**
     * Schedule (or re-schedule) the 3 daily summary alarms.
     */
    public static void scheduleDailySummaries(Context context) {
        executor.execute(() -> {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null)
                scheduleDailySummariesInternal(context, am);
        });
    }

    /**
     * Schedule summaries at 7:00 AM, 12:00 PM, and 6:00 PM.
     */
    private static void scheduleDailySummariesInternal(Context context, AlarmManager am) {
        // Define the 3 fixed times: [hour, minute, period hash]
        int[][] summaryTimes = {
                { 7, 0, "morning".hashCode() },
                { 12, 0, "afternoon".hashCode() },
                { 18, 0, "evening".hashCode() }
        };
        // Indexed in step with summaryTimes; each period string is both the period extra sent with
        // the broadcast and the request-code key.
        String[] periods = { "morning", "afternoon", "evening" };

        for (int i = 0; i < summaryTimes.length; i++) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, summaryTimes[i][0]);
            cal.set(Calendar.MINUTE, summaryTimes[i][1]);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // If this time has already passed today, schedule for tomorrow
            if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }

            Intent intent = new Intent(context, DailySummaryReceiver.class);
            intent.putExtra("period", periods[i]);

            // Masking with 0x7FFFFFFF clears the sign bit so the code is non-negative. The fixed
            // key per period means rescheduling updates the same PendingIntent and replaces the
            // earlier alarm instead of adding another.
            int requestCode = ("daily_summary_" + periods[i]).hashCode() & 0x7FFFFFFF;

            PendingIntent pending = PendingIntent.getBroadcast(
                    context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Each period is tried on its own, so one failure is logged and the remaining periods
            // are still scheduled.
            try {
                // setAlarmClock is exempt from Doze and shows in the status bar
                AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                        cal.getTimeInMillis(), pending);
                am.setAlarmClock(clockInfo, pending);
                Log.d("SmartReminderScheduler", "Scheduled daily summary [" + periods[i] + "] for " + cal.getTime());
            } catch (Exception e) {
                Log.e("SmartReminderScheduler", "Failed to schedule daily summary: " + e.getMessage());
            }
        }
    }

    /**
     * Schedule a single reminder using setAlarmClock().
     */
    public static void scheduleReminder(Context context, AlarmManager am,
            HabitReminder reminder) {
        // Expects "HH:mm". An empty, missing or three-part time leaves the reminder unscheduled
        // silently; a non-numeric part is logged first.
        if (reminder.getTime() == null || reminder.getTime().isEmpty())
            return;

        // Parse "HH:mm" time string
        String[] parts = reminder.getTime().split(":");
        if (parts.length != 2)
            return;

        int hour, minute;
        try {
            // Whitespace around either part is accepted, so " 7 : 05" becomes hour 7, minute 5.
            hour = Integer.parseInt(parts[0].trim());
            minute = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            Log.e("SmartReminderScheduler", "Invalid time format: " + reminder.getTime());
            return;
        }

        // Calculate trigger time
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // If time already passed today, schedule for tomorrow
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            // This is the same rollover as the summaries: a reminder for 08:00 checked at 08:00:30
            // is set for 08:00 tomorrow.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        Log.d("SmartReminderScheduler", "Scheduling reminder [" +
                reminder.getId() + "] for " + cal.getTime());

        // Build PendingIntent
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("reminder_id", reminder.getId());
        intent.putExtra("habit_id", reminder.getHabitId());
        intent.putExtra("label", reminder.getLabel());
        intent.putExtra("sound_name", reminder.getSoundUri()); // Sound URI is passed under the sound_name key

        // This must stay identical to the formula in cancelReminder, or cancelling would not find
        // this alarm.
        int requestCode = reminder.getId().hashCode() & 0x7FFFFFFF;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Use setAlarmClock
        try {
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                    cal.getTimeInMillis(), pendingIntent);
            am.setAlarmClock(clockInfo, pendingIntent);
        } catch (Exception e) {
            Log.e("SmartReminderScheduler", "Failed to schedule alarm: " + e.getMessage());
        }
    }

    /**
     * Cancel a reminder's alarm.
     */
    public static void cancelReminder(Context context, HabitReminder reminder) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null)
            return;

        // No extras are added because PendingIntent matching ignores extras; the receiver class
        // plus the request code are enough to match the alarm armed by scheduleReminder.
        Intent intent = new Intent(context, ReminderReceiver.class);
        int requestCode = reminder.getId().hashCode() & 0x7FFFFFFF;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        am.cancel(pendingIntent);
    }
}
