/*
 * Wipes the database and then inserts two sample habits with completions, all on a new
 * single-thread executor, so seed returns immediately. Meditation is dated ten days back and gets
 * completions for today and the three days before. Drink Water is created today with one
 * completion today.
 */
package com.lornetor.habitify.utils;

import android.content.Context;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestDataSeeder {

    public static void seed(Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            HabitDatabase db = HabitDatabase.getInstance(context);
            // This removes every existing row in every table, not just earlier sample data.
            db.clearAllTables(); // Clear old data for clean test state

            // habit 1: Meditation
            Habit meditation = new Habit("Meditation", "Everyday", "Everyday", "times", 1, "good", "🧘", R.drawable.ic_water_glass, 0xFF4CAF50);
            meditation.setTimeOfDay("Morning");
            Calendar cal = Calendar.getInstance();
            // All seeded timestamps sit at local midnight, so each completion falls exactly on a
            // day boundary.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND,          0);
            cal.set(Calendar.MILLISECOND,     0);
            // The clone lets the creation date move back ten days while cal stays at today's
            // midnight for the later inserts.
            Calendar creationCal = (Calendar) cal.clone();
            creationCal.add(Calendar.DAY_OF_YEAR, -10);
            meditation.setCreatedDate(creationCal.getTime());
            db.habitDao().insert(meditation);

            // need to manually insert completions for last 4 days
            for (int i = 0; i < 4; i++) {
                // Cloning each time keeps cal unchanged; i = 0..3 gives today, -1, -2 and -3 days.
                Calendar d = (Calendar) cal.clone();
                d.add(Calendar.DAY_OF_YEAR, -i);
                db.completionDao().insert(new CompletionEntry(meditation.getId(), d.getTime(), 1.0));
            }

            // add another habit for today
            Habit water = new Habit("Drink Water", "Everyday", "Everyday", "times", 1, "good", "💧", R.drawable.ic_water_glass, 0xFF2196F3);
            water.setCreatedDate(cal.getTime());
            db.habitDao().insert(water);
            db.completionDao().insert(new CompletionEntry(water.getId(), cal.getTime(), 1.0));
        });
        executor.shutdown(); // its thread ends once the seeding is done
    }
}
