/*
 * Handles messages from the watch on two paths. A sync request reloads every habit from the
 * database and republishes the list through WearDataSyncHelper. A toggle message carries a habit
 * id as UTF-8 bytes and flips today's completion: it adds an entry keyed to local midnight if none
 * exists, or removes the one found, then republishes so the watch sees the new state. Database
 * work runs on new threads because the DAO calls here are synchronous. Messages on any other path
 * go to the base class.
 */
package com.lornetor.habitify.wear;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

public class WearMessageListenerService extends WearableListenerService {

    private static final String TAG = "WearMessageListener";
    private static final String TOGGLE_HABIT_PATH = "/toggle_habit";
    private static final String REQUEST_SYNC_PATH = "/request_sync";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(REQUEST_SYNC_PATH)) {
            Log.d(TAG, "Wear OS requested a manual data sync");
            // getAllHabitsSync blocks, so it runs on a new thread; syncActiveHabits then starts a
            // further thread of its own for the publish.
            new Thread(() -> {
                com.lornetor.habitify.data.database.HabitDatabase db =
                        com.lornetor.habitify.data.database.HabitDatabase.getInstance(getApplicationContext());
                java.util.List<com.lornetor.habitify.data.model.Habit> currentHabits = db.habitDao().getAllHabitsSync();
                WearDataSyncHelper.syncActiveHabits(getApplicationContext(), currentHabits);
            }).start();
        } else if (messageEvent.getPath().equals(TOGGLE_HABIT_PATH)) {
            // The payload bytes are decoded as UTF-8 and used as the habit id string directly,
            // with no parsing.
            String habitIdStr = new String(messageEvent.getData(), StandardCharsets.UTF_8);
            try {
                
                Log.d(TAG, "Wear OS requested toggle for habit ID: " + habitIdStr);
                
                new Thread(() -> {
                    com.lornetor.habitify.data.database.HabitDatabase db = 
                        com.lornetor.habitify.data.database.HabitDatabase.getInstance(getApplicationContext());
                    // Reads go straight to the DAOs, while the completion insert or delete and the
                    // habit update go through the repository.
                    com.lornetor.habitify.data.repository.HabitRepository repository = 
                        com.lornetor.habitify.data.repository.HabitRepository.getInstance((android.app.Application) getApplicationContext());
                    
                    com.lornetor.habitify.data.model.Habit habit = db.habitDao().getHabitByIdSync(habitIdStr);
                    if (habit != null) {
                        Log.d(TAG, "Found habit in DB: " + habit.getName());
                        
                        // Today's key is local midnight, so getCompletionForDate finds an entry
                        // only if it was stored under that same date, as entries created by this
                        // toggle are.
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                        cal.set(java.util.Calendar.MINUTE, 0);
                        cal.set(java.util.Calendar.SECOND, 0);
                        cal.set(java.util.Calendar.MILLISECOND, 0);
                        java.util.Date todayDate = cal.getTime();
                        
                        com.lornetor.habitify.data.model.CompletionEntry existingEntry = 
                                db.completionDao().getCompletionForDate(habitIdStr, todayDate);
                                
                        // Whether an entry exists decides the direction: if present, the habit
                        // counts as completed and the entry is removed; if absent, a new entry is
                        // inserted.
                        if (existingEntry != null) {
                            Log.d(TAG, "Habit was completed. Deleting completion entry.");
                            repository.deleteCompletion(existingEntry);
                        } else {
                            Log.d(TAG, "Habit was not completed. Inserting completion entry.");
                            com.lornetor.habitify.data.model.CompletionEntry newEntry = 
                                    new com.lornetor.habitify.data.model.CompletionEntry(habitIdStr, todayDate);
                            repository.insertCompletion(newEntry);
                        }
                        
                        // The habit read before the toggle is passed to updateHabit with no fields
                        // changed in this method.
                        repository.updateHabit(habit);
                        Log.d(TAG, "Habit " + habitIdStr + " toggled successfully. Syncing back to Wear OS.");
                        
                        // Rereads all habits and republishes them; the completed flags come from
                        // the completion table at the time WearDataSyncHelper queries it.
                        java.util.List<com.lornetor.habitify.data.model.Habit> currentHabits = db.habitDao().getAllHabitsSync();
                        WearDataSyncHelper.syncActiveHabits(getApplicationContext(), currentHabits);
                    } else {
                        Log.e(TAG, "Habit with ID " + habitIdStr + " not found in database!");
                    }
                }).start();
            } catch (Exception e) {
                Log.e(TAG, "Invalid habit ID format from Wear OS: " + habitIdStr, e);
            }
        } else {
            super.onMessageReceived(messageEvent);
        }
    }
}
