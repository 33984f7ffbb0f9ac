/*
 * Schedules or cancels one alarm per habit that opens HabitAlarmActivity at the habit's "HH:mm"
 * friction time. scheduleAlarm resolves that time to its next occurrence, either today or
 * tomorrow, and sets a single one-shot alarm. Both methods build the PendingIntent from the same
 * activity and a request code derived from the habit id's hash, so they address the same alarm and
 * rescheduling replaces the old one.
 */
package com.lornetor.habitify.ui.focus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lornetor.habitify.data.model.Habit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FrictionAlarmScheduler {
    private static final String TAG = "FrictionAlarmScheduler";

    /**
     * A friction type of 0 or an empty time means no alarm, so any existing one is cancelled.
     */
    public static void scheduleAlarm(Context context, Habit habit) {
        if (habit.getFrictionType() == 0 || habit.getFrictionAlarmTime() == null || habit.getFrictionAlarmTime().isEmpty()) {
            cancelAlarm(context, habit);
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Parsing gives a Date on the epoch day; only its hour and minute are copied onto
            // today.
            Date timeDate = sdf.parse(habit.getFrictionAlarmTime());
            if (timeDate == null) return;

            Calendar alarmCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(timeDate);

            alarmCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            alarmCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
            alarmCal.set(Calendar.SECOND, 0);

            // If the time has already passed today, schedule for tomorrow
            if (alarmCal.before(Calendar.getInstance())) {
                // For example, at 21:00 with "07:30", today's 07:30 has passed, so the alarm is
                // set for 07:30 tomorrow.
                alarmCal.add(Calendar.DAY_OF_YEAR, 1);
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, HabitAlarmActivity.class);
            intent.putExtra("habit_id", habit.getId());

            // The same request code and FLAG_UPDATE_CURRENT mean a new schedule replaces the
            // earlier alarm and refreshes the habit_id extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    habit.getId().hashCode(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // An exact alarm is used only when the app may schedule one. Otherwise the system may
            // deliver it late.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        alarmCal.getTimeInMillis(),
                        pendingIntent
                );
            } else {
                alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        alarmCal.getTimeInMillis(),
                        pendingIntent
                );
            }
            Log.d(TAG, "Scheduled friction alarm for habit " + habit.getName() + " at " + alarmCal.getTime());
        } catch (ParseException e) {
            // A bad time string is only logged, and any alarm already set is left in place.
            Log.e(TAG, "Failed to parse alarm time: " + habit.getFrictionAlarmTime(), e);
        }
    }

    public static void cancelAlarm(Context context, Habit habit) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HabitAlarmActivity.class);
        // This intent carries no extras, but PendingIntent matching ignores extras, so it still
        // finds the alarm set by scheduleAlarm.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                habit.getId().hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        alarmManager.cancel(pendingIntent);
        Log.d(TAG, "Cancelled friction alarm for habit " + habit.getName());
    }
}
