/*
 * Builds an on-disk SQLite file holding the version-21 tables and a few rows, then opens it
 * through HabitDatabase.getInstance so the database's migrations run on it, and checks that the
 * old rows survive and that newer columns read back with their default values. Before opening, the
 * static "instance" field is cleared by reflection so the database is built fresh on the prepared
 * file, and the old value is put back afterwards so other tests keep their own singleton. Every
 * query goes through HabitDataTest.off.
 */
package com.lornetor.habitify.data;

import static com.lornetor.habitify.data.HabitDataTest.off;
import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitSkipEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    // The tables as they stood at version 21, before the migrations 21 -> 33.
    private static final String[] V21 = {
        "CREATE TABLE habits (id TEXT NOT NULL PRIMARY KEY, name TEXT, description TEXT, frequency TEXT, createdDate INTEGER,"
            + " currentStreak INTEGER NOT NULL, bestStreak INTEGER NOT NULL, unit TEXT, goal INTEGER NOT NULL, habitType TEXT, emoji TEXT,"
            + " icon INTEGER NOT NULL, color INTEGER NOT NULL, reminderEnabled INTEGER NOT NULL, reminderTime TEXT, reminderSound TEXT,"
            + " encouragement TEXT, endDateType TEXT, endDate INTEGER, endDays INTEGER NOT NULL, isPaused INTEGER NOT NULL,"
            + " lastUpdated INTEGER NOT NULL, isDeleted INTEGER NOT NULL, quitDate INTEGER, costPerDay REAL NOT NULL, isChallenge INTEGER NOT NULL)",
        "CREATE TABLE challenges (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, description TEXT, participantType TEXT,"
            + " friendId INTEGER NOT NULL, isPrebuilt INTEGER NOT NULL, prebuiltId TEXT)",
        "CREATE TABLE completions (id TEXT NOT NULL PRIMARY KEY, completionDate INTEGER, habitId TEXT, value REAL NOT NULL,"
            + " lastUpdated INTEGER NOT NULL, isDeleted INTEGER NOT NULL)",
        "CREATE TABLE habit_reminders (id TEXT NOT NULL PRIMARY KEY, habitId TEXT, time TEXT, label TEXT, soundUri TEXT,"
            + " enabled INTEGER NOT NULL, isDeleted INTEGER NOT NULL, lastUpdated INTEGER NOT NULL)",
        "CREATE TABLE habit_notes (id TEXT NOT NULL PRIMARY KEY, habitId TEXT, title TEXT, content TEXT, noteType TEXT, checklistJson TEXT,"
            + " imagePathsJson TEXT, createdDate INTEGER, lastUpdated INTEGER NOT NULL, isDeleted INTEGER NOT NULL)",
        "CREATE TABLE routines (id TEXT NOT NULL PRIMARY KEY, name TEXT, type TEXT, habitIds TEXT, emoji TEXT, color INTEGER NOT NULL,"
            + " lastUpdated INTEGER NOT NULL, isDeleted INTEGER NOT NULL)",
        "CREATE TABLE friends (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, contactInfo TEXT, status TEXT)",
        "INSERT INTO habits VALUES ('h1', 'Stretch', '', 'Everyday', 0, 3, 5, 'times', 1, 'good', '', 0, 0, 0, NULL, NULL, NULL, 'OFF', NULL, 0, 0, 0, 0, NULL, 0, 0)",
        "INSERT INTO completions VALUES ('h1_day', 1000, 'h1', 1.0, 0, 0)",
        "INSERT INTO challenges VALUES (7, 'Plank', '', 'Lone', 0, 0, NULL)",
        "INSERT INTO friends VALUES (4, 'Bo', '+1555', NULL)",
    };

    @Test
    public void migrations21To33KeepRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is the file name the test expects HabitDatabase to open, so the prepared data is
        // what the migrations see.
        File file = app.getDatabasePath("habit_database");
        // The databases directory may not exist yet in a fresh Robolectric process; opening the
        // file without it would fail.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : V21) old.execSQL(sql);
        // Writes SQLite's user_version, which is how the opener knows the file is at 21 and must
        // migrate rather than create or reject it.
        old.setVersion(21);
        // The file is closed so that the real database opens it alone.
        old.close();

        Field instance = HabitDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object kept = instance.get(null);
        // With the field null, getInstance below has to build a new database on the prepared file.
        instance.set(null, null);
        HabitDatabase db = HabitDatabase.getInstance(app);
        try {
            Habit h = off(() -> db.habitDao().getHabitByIdSync("h1"));
            assertEquals("Stretch", h.getName());
            assertEquals(5, h.getBestStreak());
            // The v21 habits table has no such columns, so these three values come from the
            // migrations.
            assertEquals("none", h.getHealthMetricType());
            assertEquals(25, h.getFocusTimerDuration());
            assertTrue(h.isSyncEnabled());
            // The completion stored at 1000 ms is found by asking for the day of Date(0).
            assertEquals(1, off(() -> db.completionDao().getCompletionsForDateSync("h1", new Date(0))).size());
            Friend bo = off(() -> db.friendDao().getByContactInfo("+1555"));
            // The friend row was inserted with a NULL status and reads back as "accepted".
            assertEquals("accepted", bo.getStatus());
            // The skip table does not exist at v21, so this insert works only if a migration
            // created it; the lambda returns null because off needs a value.
            off(() -> { db.habitSkipDao().insert(new HabitSkipEntry("h1", new Date())); return null; });
            assertEquals(1, off(() -> db.habitSkipDao().getSkipsForHabitSync("h1")).size());
            // Challenge row 7 is the only challenge, so a count of 1 means it was kept.
            assertEquals(1, (int) off(() -> db.challengeDao().getChallengeCountSync()));
        } finally {
            db.close();
            // Restores whatever singleton other tests had before this one.
            instance.set(null, kept);
        }
    }
}
