/*
 * Publishes a snapshot of the given habits to connected Wear OS nodes as one data item at a fixed
 * path. On a new thread it reads today's completions from the local database. It then writes a
 * count plus one group of keys per habit: id, name, description, completed flag and colour, each
 * suffixed with the habit's list index. A reader must take the count first and then fetch the
 * suffixed keys from 0 to count minus 1. The put is marked urgent, and its outcome is only logged.
 */
package com.lornetor.habitify.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lornetor.habitify.data.model.Habit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles syncing habit data to Wear OS devices.
 */
public class WearDataSyncHelper {

    private static final String TAG = "WearDataSync";
    private static final String HABIT_LIST_PATH = "/habit_list";
    private static final String TITLE_PREFIX = "title_";
    private static final String DESC_PREFIX = "desc_";
    private static final String COMPLETED_PREFIX = "completed_";
    private static final String ID_PREFIX = "id_";
    private static final String COLOR_PREFIX = "color_";
    private static final String COUNT_KEY = "habit_count";

    public static void syncActiveHabits(final Context context, final List<Habit> habits) {
        // Runs on its own thread because getCompletionsForDate below is a synchronous database
        // call.
        new Thread(() -> {
            PutDataMapRequest dataMap = PutDataMapRequest.create(HABIT_LIST_PATH);
            dataMap.getDataMap().putInt(COUNT_KEY, habits.size());

            // Get today's completions to mark completed status
            com.lornetor.habitify.data.database.HabitDatabase db = com.lornetor.habitify.data.database.HabitDatabase
                    .getInstance(context);
            // Builds the local-time window from midnight today to midnight tomorrow. For example,
            // a call at 15:20 gives a start of 00:00:00.000 that day and an end of 00:00:00.000
            // the next day.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date startDate = cal.getTime();
            cal.add(Calendar.DAY_OF_YEAR, 1);
            Date endDate = cal.getTime();

            List<com.lornetor.habitify.data.model.CompletionEntry> todayCompletions = db.completionDao()
                    .getCompletionsForDate(startDate, endDate);
            // Collecting the ids into a set makes each completed check below a single lookup;
            // several entries for one habit still mark it once.
            Set<String> completedHabitIds = new HashSet<>();
            for (com.lornetor.habitify.data.model.CompletionEntry entry : todayCompletions) {
                completedHabitIds.add(entry.getHabitId());
            }

            for (int i = 0; i < habits.size(); i++) {
                Habit habit = habits.get(i);
                dataMap.getDataMap().putString(ID_PREFIX + i, habit.getId());
                dataMap.getDataMap().putString(TITLE_PREFIX + i, habit.getName());
                // A null description is sent as an empty string.
                dataMap.getDataMap().putString(DESC_PREFIX + i, habit.getDescription() != null ? habit.getDescription() : "");

                boolean isCompleted = completedHabitIds.contains(habit.getId());
                dataMap.getDataMap().putBoolean(COMPLETED_PREFIX + i, isCompleted);
                dataMap.getDataMap().putInt(COLOR_PREFIX + i, habit.getColor());
            }

            try {
                PutDataRequest request = dataMap.asPutDataRequest();
                request.setUrgent(); // Ensure immediate sync

                // Without Google Play services the data layer is the stand-in (stubs/).
                DataClient dataClient = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                        ? Wearable.getDataClient(context) : stubs.WatchDataLayer.getInstance(context);
                Task<DataItem> putTask = dataClient.putDataItem(request);

                putTask.addOnSuccessListener(dataItem -> Log.d(TAG, "Successfully synced " + habits.size() + " habits to Wear OS"))
                        .addOnFailureListener(e -> Log.e(TAG, "Failed to sync habits to Wear OS", e));
            } catch (Exception e) {
                Log.e(TAG, "Exception during Wear OS sync initialization", e);
            }
        }).start();
    }
}
