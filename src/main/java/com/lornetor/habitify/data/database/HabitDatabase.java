/*
 * Defines the Room database for habits, challenges, completions, reminders, notes, blocked apps,
 * wallets, pledge transactions, friends, skip entries, skip credit packs and routines, and hands
 * out one shared instance of it. getInstance builds that instance once and registers a chain of
 * migrations, each moving the schema forward one version, from 21 up to 33. Half of the migrations
 * add columns through safeAddColumn. The rest create new tables, or rebuild a table by copying its
 * rows into a replacement and swapping the names. Date fields in entities are stored as Long
 * millisecond values through DateConverter.
 */
package com.lornetor.habitify.data.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lornetor.habitify.data.dao.BlockedAppDao;
import com.lornetor.habitify.data.dao.ChallengeDao;
import com.lornetor.habitify.data.dao.CompletionDao;
import com.lornetor.habitify.data.dao.FriendDao;
import com.lornetor.habitify.data.dao.HabitDao;
import com.lornetor.habitify.data.dao.HabitNoteDao;
import com.lornetor.habitify.data.dao.HabitReminderDao;
import com.lornetor.habitify.data.dao.HabitSkipDao;
import com.lornetor.habitify.data.dao.PledgeTransactionDao;
import com.lornetor.habitify.data.dao.RoutineDao;
import com.lornetor.habitify.data.dao.SkipCreditDao;
import com.lornetor.habitify.data.dao.WalletDao;
import com.lornetor.habitify.data.model.*;

/**
 * The version must equal the end version of the newest migration, 33 here. Raising it without
 * adding a matching Migration sends existing installs down the destructive fallback in
 * getInstance, which wipes their data.
 */
@Database(
    entities = {Habit.class, Challenge.class, CompletionEntry.class, HabitReminder.class, HabitNote.class, BlockedApp.class, Wallet.class, PledgeTransaction.class, Friend.class, HabitSkipEntry.class, SkipCreditPack.class, Routine.class},
    version = 33,
    exportSchema = false
)
@TypeConverters({DateConverter.class})
public abstract class HabitDatabase extends RoomDatabase {
    // The lazily created shared database. It is read and written only inside the synchronized
    // getInstance, so two threads cannot build two instances.
    private static HabitDatabase instance;
    
    // Room generates the subclass that implements these DAO accessors; callers get them from the
    // instance returned by getInstance.
    public abstract HabitDao habitDao();
    public abstract ChallengeDao challengeDao();
    public abstract CompletionDao completionDao();
    public abstract HabitReminderDao habitReminderDao();
    public abstract HabitNoteDao habitNoteDao();
    public abstract BlockedAppDao blockAppDao();
    public abstract PledgeTransactionDao pledgeTransactionDao();
    public abstract WalletDao walletDao();
    public abstract FriendDao friendDao();
    public abstract HabitSkipDao habitSkipDao();
    public abstract SkipCreditDao skipCreditDao();
    public abstract RoutineDao routineDao();

    /**
     * Safely add a column to a table. Ignores the error if the column already exists.
     */
    private static void safeAddColumn(@NonNull SupportSQLiteDatabase database,
                                      @NonNull String tableName,
                                      @NonNull String columnName,
                                      @NonNull String columnType) {
        // The table, column and type are spliced directly into the SQL text; every caller in this
        // class passes fixed literals. Tolerating the duplicate case lets a migration succeed on a
        // database that already gained some of its columns.
        try {
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
        } catch (Exception e) {
            // Ignore only "duplicate column name" errors — any other error should be rethrown
            if (e.getMessage() == null || !e.getMessage().contains("duplicate column name")) {
                // Rethrowing the caught Exception compiles without a throws clause because the try
                // block can only throw unchecked exceptions. A null message is rethrown too, since
                // it cannot be matched to the duplicate-column case.
                throw e;
            }
        }
    }
    
    // Migration from version 21 to 22: Add timeOfDay column
    static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // This is a nullable TEXT column with no default, so existing habits read back with a
            // null timeOfDay.
            safeAddColumn(database, "habits", "timeOfDay", "TEXT");
        }
    };
    
    // Migration from version 22 to 23: Add blocked_apps table
    static final Migration MIGRATION_22_23 = new Migration(22, 23) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS lets this run without error when the table is already present. After
            // migrating, Room checks each table against its entity definition, so these column
            // types, nullability and the autoincrement key must match BlockedApp or opening the
            // database fails.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS blocked_apps (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "habitId TEXT NOT NULL, " +
                "packageName TEXT NOT NULL, " +
                "appName TEXT" +
                ")"
            );
        }
    };
    
    // Migration from version 23 to 24: Add appBlockingEnabled column to habits table
    static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite requires a default when adding a NOT NULL column to a table that may already
            // hold rows; existing habits get 0 here.
            safeAddColumn(database, "habits", "appBlockingEnabled", "INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Migration from version 24 to 25: Add pledge settings and friction logic properties
    static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Each NOT NULL column carries a default so existing rows stay valid: pledgeAmount
            // becomes 0.0 and frictionType 0, while the three TEXT columns start out null.
            safeAddColumn(database, "habits", "pledgeAmount", "REAL NOT NULL DEFAULT 0.0");
            safeAddColumn(database, "habits", "pledgeCurrency", "TEXT");
            safeAddColumn(database, "habits", "pledgeCharity", "TEXT");
            safeAddColumn(database, "habits", "frictionType", "INTEGER NOT NULL DEFAULT 0");
            safeAddColumn(database, "habits", "barcodeValue", "TEXT");
        }
    };

    // Migration from version 25 to 26: Add pledge redemption, health metric and shared challenge columns
    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Pledge redemption
            safeAddColumn(database, "habits", "isPledgeRedeemed", "INTEGER NOT NULL DEFAULT 0");
            // Health metrics
            safeAddColumn(database, "habits", "healthMetricType", "TEXT DEFAULT 'none'");
            // Unlike the other flags, syncEnabled defaults to 1, so habits created before this
            // version read as sync-enabled. The healthMetricType column above gives existing rows
            // the text 'none' but remains nullable.
            safeAddColumn(database, "habits", "syncEnabled", "INTEGER NOT NULL DEFAULT 1");
            // Shared challenge columns
            safeAddColumn(database, "challenges", "isCreator", "INTEGER NOT NULL DEFAULT 0");
            safeAddColumn(database, "challenges", "serverId", "TEXT");
            safeAddColumn(database, "challenges", "frequency", "TEXT");
            safeAddColumn(database, "challenges", "unit", "TEXT");
            // The numeric challenge columns (isCreator, goal, icon, color, endDays) are NOT NULL
            // and start at 0 on existing challenges; the TEXT ones start out null.
            safeAddColumn(database, "challenges", "goal", "INTEGER NOT NULL DEFAULT 0");
            safeAddColumn(database, "challenges", "habitType", "TEXT");
            safeAddColumn(database, "challenges", "emoji", "TEXT");
            safeAddColumn(database, "challenges", "icon", "INTEGER NOT NULL DEFAULT 0");
            safeAddColumn(database, "challenges", "color", "INTEGER NOT NULL DEFAULT 0");
            safeAddColumn(database, "challenges", "endDateType", "TEXT");
            safeAddColumn(database, "challenges", "endDays", "INTEGER NOT NULL DEFAULT 0");
        }
    };

    // Migration from version 26 to 27: Add wallet and pledge transactions tracking support
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // wallets is created here with a nullable currency; MIGRATION_30_31 later rebuilds it
            // with currency NOT NULL.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS wallets (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "balance REAL NOT NULL, " +
                "currency TEXT, " +
                "lastUpdated INTEGER NOT NULL" +
                ")"
            );

            // Only id, amount and timestamp are NOT NULL, so a transaction row may hold null for
            // habitId, type, currency or description.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS pledge_transactions (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "habitId TEXT, " +
                "type TEXT, " +
                "amount REAL NOT NULL, " +
                "currency TEXT, " +
                "timestamp INTEGER NOT NULL, " +
                "description TEXT" +
                ")"
            );
        }
    };
    
    // Migration from version 27 to 28: Add friction alarm properties
    static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Both alarm fields are nullable TEXT, so habits without a friction alarm keep null
            // here.
            safeAddColumn(database, "habits", "frictionAlarmTime", "TEXT");
            safeAddColumn(database, "habits", "frictionAlarmTone", "TEXT");
        }
    };

    // Migration from version 28 to 29: Add focus timer properties
    static final Migration MIGRATION_28_29 = new Migration(28, 29) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            safeAddColumn(database, "habits", "isFocusTimerEnabled", "INTEGER NOT NULL DEFAULT 0");
            // Existing habits get a focus timer of 4 sessions of 25 each, with the timer itself
            // switched off by the 0 default on the line above.
            safeAddColumn(database, "habits", "focusTimerSessions", "INTEGER NOT NULL DEFAULT 4");
            safeAddColumn(database, "habits", "focusTimerDuration", "INTEGER NOT NULL DEFAULT 25");
        }
    };
    
    // Migration from version 29 to 30: Recreate friends table with proper schema
    static final Migration MIGRATION_29_30 = new Migration(29, 30) {
        // SQLite cannot change constraints on existing columns, so the table is rebuilt: create a
        // replacement, copy the rows, drop the old table and rename the new one. This expects a
        // friends table with id, name, contactInfo and status columns. During the copy a null
        // status becomes 'accepted', and a null name or contactInfo becomes an empty string.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Create the new friends table with correct schema
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS friends_new (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "name TEXT NOT NULL, " +
                "contactInfo TEXT NOT NULL, " +
                "status TEXT NOT NULL" +
                ")"
            );

            // Copy data from the old table
            database.execSQL(
                "INSERT INTO friends_new (id, name, contactInfo, status) " +
                "SELECT id, COALESCE(name, ''), COALESCE(contactInfo, ''), COALESCE(status, 'accepted') FROM friends"
            );

            // Drop old table and rename new one
            database.execSQL("DROP TABLE friends");
            // The rename comes only after the drop, so the name friends is free by then.
            database.execSQL("ALTER TABLE friends_new RENAME TO friends");
        }
    };

    // Migration from version 30 to 31: Recreate wallets table so currency is NOT NULL
    static final Migration MIGRATION_30_31 = new Migration(30, 31) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // This follows the same rebuild pattern as MIGRATION_29_30, here so that currency
            // becomes NOT NULL.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS wallets_new (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "balance REAL NOT NULL, " +
                "currency TEXT NOT NULL, " +
                "lastUpdated INTEGER NOT NULL" +
                ")"
            );
            // Wallets with a null currency are given 'USD' during the copy; id, balance and
            // lastUpdated carry over unchanged.
            database.execSQL(
                "INSERT INTO wallets_new (id, balance, currency, lastUpdated) " +
                "SELECT id, balance, COALESCE(currency, 'USD'), lastUpdated FROM wallets"
            );
            database.execSQL("DROP TABLE wallets");
            database.execSQL("ALTER TABLE wallets_new RENAME TO wallets");
        }
    };

    // Migration from version 31 to 32: Create habit_skip_entries table
    static final Migration MIGRATION_31_32 = new Migration(31, 32) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The foreign key ties each skip entry to a habit row. When foreign key enforcement is
            // on, ON DELETE CASCADE removes a habit's skip entries once the habit is deleted.
            // skipDate is the only nullable column.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS habit_skip_entries (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "habitId TEXT NOT NULL, " +
                "skipDate INTEGER, " +
                "FOREIGN KEY(habitId) REFERENCES habits(id) ON UPDATE NO ACTION ON DELETE CASCADE" +
                ")"
            );
            // The name follows Room's index_<table>_<column> form, which Room's schema check
            // compares against. The index also serves lookups of entries by habitId.
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS index_habit_skip_entries_habitId ON habit_skip_entries (habitId)"
            );
        }
    };

    // Migration from version 32 to 33: Add skip_credit_packs table
    static final Migration MIGRATION_32_33 = new Migration(32, 33) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // expiryDate is the only nullable column, so a pack may exist with no expiry at all.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS skip_credit_packs (" +
                "id TEXT PRIMARY KEY NOT NULL, " +
                "type TEXT NOT NULL, " +
                "remainingAmount INTEGER NOT NULL, " +
                "totalAmount INTEGER NOT NULL, " +
                "purchaseDate INTEGER NOT NULL, " +
                "expiryDate INTEGER" +
                ")"
            );
        }
    };

    // Synchronizing on the class makes the null check and the build happen once, even when a
    // background thread such as DailySummaryReceiver's calls this at the same time as another
    // thread.
    public static synchronized HabitDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding an activity or
            // receiver context. Room picks the migration path from the on-disk version: for
            // example, a version 25 file runs MIGRATION_25_26 through MIGRATION_32_33 in order.
            // When no path exists, for example for files older than version 21,
            // fallbackToDestructiveMigration drops and recreates all tables and their data is
            // lost.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    HabitDatabase.class, "habit_database")
                    .addMigrations(
                        MIGRATION_21_22,
                        MIGRATION_22_23,
                        MIGRATION_23_24,
                        MIGRATION_24_25,
                        MIGRATION_25_26,
                        MIGRATION_26_27,
                        MIGRATION_27_28,
                        MIGRATION_28_29,
                        MIGRATION_29_30,
                        MIGRATION_30_31,
                        MIGRATION_31_32,
                        MIGRATION_32_33
                    )
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
