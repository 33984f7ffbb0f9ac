/*
 * Concrete Room database for the habit data. It creates, drops and validates twelve entity tables
 * and hands out one DAO instance for each DAO interface. When Room opens the file it uses the
 * delegate from createOpenDelegate: on a new file the delegate builds the schema and stamps
 * room_master_table with the identity hash; on an existing file it compares each table against an
 * expected TableInfo. onOpen turns on foreign keys and prepares the invalidation tracker, whose
 * table list drives the DAOs' LiveData queries. The DAO getters build their implementations lazily
 * with double-checked locking and pass this database in, so every DAO shares its connections and
 * tracker.
 */
package com.lornetor.habitify.data.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.lornetor.habitify.data.dao.BlockedAppDao;
import com.lornetor.habitify.data.dao.BlockedAppDao_Impl;
import com.lornetor.habitify.data.dao.ChallengeDao;
import com.lornetor.habitify.data.dao.ChallengeDao_Impl;
import com.lornetor.habitify.data.dao.CompletionDao;
import com.lornetor.habitify.data.dao.CompletionDao_Impl;
import com.lornetor.habitify.data.dao.FriendDao;
import com.lornetor.habitify.data.dao.FriendDao_Impl;
import com.lornetor.habitify.data.dao.HabitDao;
import com.lornetor.habitify.data.dao.HabitDao_Impl;
import com.lornetor.habitify.data.dao.HabitNoteDao;
import com.lornetor.habitify.data.dao.HabitNoteDao_Impl;
import com.lornetor.habitify.data.dao.HabitReminderDao;
import com.lornetor.habitify.data.dao.HabitReminderDao_Impl;
import com.lornetor.habitify.data.dao.HabitSkipDao;
import com.lornetor.habitify.data.dao.HabitSkipDao_Impl;
import com.lornetor.habitify.data.dao.PledgeTransactionDao;
import com.lornetor.habitify.data.dao.PledgeTransactionDao_Impl;
import com.lornetor.habitify.data.dao.RoutineDao;
import com.lornetor.habitify.data.dao.RoutineDao_Impl;
import com.lornetor.habitify.data.dao.SkipCreditDao;
import com.lornetor.habitify.data.dao.SkipCreditDao_Impl;
import com.lornetor.habitify.data.dao.WalletDao;
import com.lornetor.habitify.data.dao.WalletDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitDatabase_Impl extends HabitDatabase {
  // Each DAO field starts null and is set at most once by its getter. volatile makes the fully
  // built instance visible to threads that read the field without taking the lock.
  private volatile HabitDao _habitDao;

  private volatile ChallengeDao _challengeDao;

  private volatile CompletionDao _completionDao;

  private volatile HabitReminderDao _habitReminderDao;

  private volatile HabitNoteDao _habitNoteDao;

  private volatile BlockedAppDao _blockedAppDao;

  private volatile PledgeTransactionDao _pledgeTransactionDao;

  private volatile WalletDao _walletDao;

  private volatile FriendDao _friendDao;

  private volatile HabitSkipDao _habitSkipDao;

  private volatile SkipCreditDao _skipCreditDao;

  private volatile RoutineDao _routineDao;

  // Room calls this to get the delegate it uses when opening the file: create on a new database,
  // validate on an existing one, with migration hooks in between.
  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // 33 is the schema version Room compares with the version stored in the file to decide whether
    // migration is needed. The first hash string is the identity hash that createAllTables also
    // writes into room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(33, "2b21d1ea60c7f6e85eb790458de86a82", "da8ea3bf9bf2cc514cc14181e451a23d") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Every CREATE uses IF NOT EXISTS, so running the script on a file that already has some
        // tables does not fail. habits has 41 columns with id as its only primary key. Its NOT
        // NULL markers must agree with the notNull flags built in onValidateSchema, or a freshly
        // created file would fail validation.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `habits` (`id` TEXT NOT NULL, `name` TEXT, `description` TEXT, `frequency` TEXT, `createdDate` INTEGER, `currentStreak` INTEGER NOT NULL, `bestStreak` INTEGER NOT NULL, `unit` TEXT, `goal` INTEGER NOT NULL, `habitType` TEXT, `timeOfDay` TEXT, `emoji` TEXT, `icon` INTEGER NOT NULL, `color` INTEGER NOT NULL, `reminderEnabled` INTEGER NOT NULL, `reminderTime` TEXT, `reminderSound` TEXT, `encouragement` TEXT, `endDateType` TEXT, `endDate` INTEGER, `endDays` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `quitDate` INTEGER, `costPerDay` REAL NOT NULL, `isChallenge` INTEGER NOT NULL, `healthMetricType` TEXT, `syncEnabled` INTEGER NOT NULL, `appBlockingEnabled` INTEGER NOT NULL, `pledgeAmount` REAL NOT NULL, `pledgeCurrency` TEXT, `pledgeCharity` TEXT, `isPledgeRedeemed` INTEGER NOT NULL, `frictionType` INTEGER NOT NULL, `barcodeValue` TEXT, `frictionAlarmTime` TEXT, `frictionAlarmTone` TEXT, `isFocusTimerEnabled` INTEGER NOT NULL, `focusTimerSessions` INTEGER NOT NULL, `focusTimerDuration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // challenges, blocked_apps and friends use an INTEGER AUTOINCREMENT key, so SQLite assigns
        // their ids and never reuses one from a deleted row. The other entity tables take a TEXT
        // id supplied by the caller.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `challenges` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT, `participantType` TEXT, `friendId` INTEGER NOT NULL, `isPrebuilt` INTEGER NOT NULL, `prebuiltId` TEXT, `isCreator` INTEGER NOT NULL, `serverId` TEXT, `frequency` TEXT, `unit` TEXT, `goal` INTEGER NOT NULL, `habitType` TEXT, `emoji` TEXT, `icon` INTEGER NOT NULL, `color` INTEGER NOT NULL, `endDateType` TEXT, `endDays` INTEGER NOT NULL)");
        // completions refers to a habit only through a plain nullable habitId column with no
        // foreign key, so deleting a habit leaves its completions in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `completions` (`id` TEXT NOT NULL, `completionDate` INTEGER, `habitId` TEXT, `value` REAL NOT NULL, `lastUpdated` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // habit_reminders gives each reminder its own id and a nullable habitId, so several
        // reminders can share a habit with no constraint linking them.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `habit_reminders` (`id` TEXT NOT NULL, `habitId` TEXT, `time` TEXT, `label` TEXT, `soundUri` TEXT, `enabled` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // To the schema, the checklist and image path fields of habit_notes are plain nullable
        // TEXT; any structure inside them is handled outside the database.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `habit_notes` (`id` TEXT NOT NULL, `habitId` TEXT, `title` TEXT, `content` TEXT, `noteType` TEXT, `checklistJson` TEXT, `imagePathsJson` TEXT, `createdDate` INTEGER, `lastUpdated` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // blocked_apps requires habitId and packageName but, like every table except
        // habit_skip_entries, declares no foreign key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `blocked_apps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `habitId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `appName` TEXT)");
        // wallets makes currency NOT NULL, so a write from WalletDao_Impl fails when the wallet's
        // currency is null.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `wallets` (`id` TEXT NOT NULL, `balance` REAL NOT NULL, `currency` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // pledge_transactions requires amount and timestamp. habitId is nullable and is not a
        // foreign key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pledge_transactions` (`id` TEXT NOT NULL, `habitId` TEXT, `type` TEXT, `amount` REAL NOT NULL, `currency` TEXT, `timestamp` INTEGER NOT NULL, `description` TEXT, PRIMARY KEY(`id`))");
        // friends requires name, contactInfo and status on every row.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `friends` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `contactInfo` TEXT NOT NULL, `status` TEXT NOT NULL)");
        // habit_skip_entries is the only table with a foreign key: its habitId must name an
        // existing habits row, and deleting a habit deletes its skip entries. SQLite enforces this
        // only on connections where foreign_keys is on, which onOpen sets.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `habit_skip_entries` (`id` TEXT NOT NULL, `habitId` TEXT NOT NULL, `skipDate` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`habitId`) REFERENCES `habits`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing habitId means lookups by habit, and the cascade delete from habits, do not scan
        // the whole table. onValidateSchema expects this exact index name.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_habit_skip_entries_habitId` ON `habit_skip_entries` (`habitId`)");
        // Matches the bind order and nullability used by SkipCreditDao_Impl: only expiryDate may
        // be NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `skip_credit_packs` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `remainingAmount` INTEGER NOT NULL, `totalAmount` INTEGER NOT NULL, `purchaseDate` INTEGER NOT NULL, `expiryDate` INTEGER, PRIMARY KEY(`id`))");
        // routines keeps habitIds in one TEXT column rather than a join table, so no constraint
        // ties those ids to habits.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `routines` (`id` TEXT NOT NULL, `name` TEXT, `type` TEXT, `habitIds` TEXT, `emoji` TEXT, `color` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table is Room's own bookkeeping table, not an entity, so it appears neither
        // in dropAllTables nor in the invalidation tracker.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writing to a fixed id with INSERT OR REPLACE keeps exactly one row, which is overwritten
        // with the current identity hash each time the tables are created.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b21d1ea60c7f6e85eb790458de86a82')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `habits`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `challenges`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `completions`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `habit_reminders`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `habit_notes`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `blocked_apps`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `wallets`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pledge_transactions`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `friends`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `habit_skip_entries`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `skip_credit_packs`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `routines`");
      }

      // No extra work after creation; all setup is in createAllTables, and per-connection setup is
      // in onOpen.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // SQLite leaves foreign key enforcement off unless each connection turns it on, so this
        // must run on every open for the habit_skip_entries cascade to apply.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection. The DAOs' LiveData queries rely on
        // it to learn which tables changed.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes Room's FTS sync triggers before migrations run. This schema has no FTS tables,
        // which matches the empty shadow table map in createInvalidationTracker.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // No work is done after migrations.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks the tables in a fixed order and returns at the first mismatch, so a failure message
      // describes only the first table that differs. A valid result needs all twelve tables to
      // match.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The initial capacity 41 equals the number of habits columns. Each Column gives the name,
        // SQL type, notNull flag, primary key position (1 for id, 0 for the rest) and no default.
        // For example, currentStreak is INTEGER with notNull true because the CREATE statement
        // marks it NOT NULL.
        final Map<String, TableInfo.Column> _columnsHabits = new HashMap<String, TableInfo.Column>(41);
        _columnsHabits.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("frequency", new TableInfo.Column("frequency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("currentStreak", new TableInfo.Column("currentStreak", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("bestStreak", new TableInfo.Column("bestStreak", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("habitType", new TableInfo.Column("habitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("timeOfDay", new TableInfo.Column("timeOfDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("emoji", new TableInfo.Column("emoji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("icon", new TableInfo.Column("icon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("reminderEnabled", new TableInfo.Column("reminderEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("reminderTime", new TableInfo.Column("reminderTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("reminderSound", new TableInfo.Column("reminderSound", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("encouragement", new TableInfo.Column("encouragement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("endDateType", new TableInfo.Column("endDateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("endDate", new TableInfo.Column("endDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("endDays", new TableInfo.Column("endDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("quitDate", new TableInfo.Column("quitDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("costPerDay", new TableInfo.Column("costPerDay", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("isChallenge", new TableInfo.Column("isChallenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("healthMetricType", new TableInfo.Column("healthMetricType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("syncEnabled", new TableInfo.Column("syncEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("appBlockingEnabled", new TableInfo.Column("appBlockingEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("pledgeAmount", new TableInfo.Column("pledgeAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("pledgeCurrency", new TableInfo.Column("pledgeCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("pledgeCharity", new TableInfo.Column("pledgeCharity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("isPledgeRedeemed", new TableInfo.Column("isPledgeRedeemed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("frictionType", new TableInfo.Column("frictionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("barcodeValue", new TableInfo.Column("barcodeValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("frictionAlarmTime", new TableInfo.Column("frictionAlarmTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("frictionAlarmTone", new TableInfo.Column("frictionAlarmTone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("isFocusTimerEnabled", new TableInfo.Column("isFocusTimerEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("focusTimerSessions", new TableInfo.Column("focusTimerSessions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabits.put("focusTimerDuration", new TableInfo.Column("focusTimerDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // habits declares no foreign keys or indices, so both expected sets are empty.
        final Set<TableInfo.ForeignKey> _foreignKeysHabits = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHabits = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHabits = new TableInfo("habits", _columnsHabits, _foreignKeysHabits, _indicesHabits);
        // Reads the columns, foreign keys and indices that the habits table actually has in the
        // open file.
        final TableInfo _existingHabits = TableInfo.read(connection, "habits");
        // Any difference in a column's type, nullability or primary key position, or a column
        // present on only one side, makes the two descriptions unequal.
        if (!_infoHabits.equals(_existingHabits)) {
          // The message names the table and its entity class and prints the expected and found
          // descriptions, so the two can be compared in the log.
          return new RoomOpenDelegate.ValidationResult(false, "habits(com.lornetor.habitify.data.model.Habit).\n"
                  + " Expected:\n" + _infoHabits + "\n"
                  + " Found:\n" + _existingHabits);
        }
        // challenges expects 18 columns with an integer id at primary key position 1.
        // AUTOINCREMENT from the CREATE statement is not part of this column description.
        final Map<String, TableInfo.Column> _columnsChallenges = new HashMap<String, TableInfo.Column>(18);
        _columnsChallenges.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("participantType", new TableInfo.Column("participantType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("friendId", new TableInfo.Column("friendId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("isPrebuilt", new TableInfo.Column("isPrebuilt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("prebuiltId", new TableInfo.Column("prebuiltId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("isCreator", new TableInfo.Column("isCreator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("frequency", new TableInfo.Column("frequency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("goal", new TableInfo.Column("goal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("habitType", new TableInfo.Column("habitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("emoji", new TableInfo.Column("emoji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("icon", new TableInfo.Column("icon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("endDateType", new TableInfo.Column("endDateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenges.put("endDays", new TableInfo.Column("endDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysChallenges = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesChallenges = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChallenges = new TableInfo("challenges", _columnsChallenges, _foreignKeysChallenges, _indicesChallenges);
        final TableInfo _existingChallenges = TableInfo.read(connection, "challenges");
        if (!_infoChallenges.equals(_existingChallenges)) {
          return new RoomOpenDelegate.ValidationResult(false, "challenges(com.lornetor.habitify.data.model.Challenge).\n"
                  + " Expected:\n" + _infoChallenges + "\n"
                  + " Found:\n" + _existingChallenges);
        }
        // completions expects six columns: value is REAL and required, while completionDate and
        // habitId may be NULL.
        final Map<String, TableInfo.Column> _columnsCompletions = new HashMap<String, TableInfo.Column>(6);
        _columnsCompletions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompletions.put("completionDate", new TableInfo.Column("completionDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompletions.put("habitId", new TableInfo.Column("habitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompletions.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompletions.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCompletions.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysCompletions = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCompletions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCompletions = new TableInfo("completions", _columnsCompletions, _foreignKeysCompletions, _indicesCompletions);
        final TableInfo _existingCompletions = TableInfo.read(connection, "completions");
        if (!_infoCompletions.equals(_existingCompletions)) {
          return new RoomOpenDelegate.ValidationResult(false, "completions(com.lornetor.habitify.data.model.CompletionEntry).\n"
                  + " Expected:\n" + _infoCompletions + "\n"
                  + " Found:\n" + _existingCompletions);
        }
        // habit_reminders expects eight columns; besides id, only enabled, isDeleted and
        // lastUpdated are required.
        final Map<String, TableInfo.Column> _columnsHabitReminders = new HashMap<String, TableInfo.Column>(8);
        _columnsHabitReminders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("habitId", new TableInfo.Column("habitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("soundUri", new TableInfo.Column("soundUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitReminders.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHabitReminders = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHabitReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHabitReminders = new TableInfo("habit_reminders", _columnsHabitReminders, _foreignKeysHabitReminders, _indicesHabitReminders);
        final TableInfo _existingHabitReminders = TableInfo.read(connection, "habit_reminders");
        if (!_infoHabitReminders.equals(_existingHabitReminders)) {
          return new RoomOpenDelegate.ValidationResult(false, "habit_reminders(com.lornetor.habitify.data.model.HabitReminder).\n"
                  + " Expected:\n" + _infoHabitReminders + "\n"
                  + " Found:\n" + _existingHabitReminders);
        }
        // habit_notes expects ten columns; apart from id, lastUpdated and isDeleted, all may be
        // NULL.
        final Map<String, TableInfo.Column> _columnsHabitNotes = new HashMap<String, TableInfo.Column>(10);
        _columnsHabitNotes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("habitId", new TableInfo.Column("habitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("noteType", new TableInfo.Column("noteType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("checklistJson", new TableInfo.Column("checklistJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("imagePathsJson", new TableInfo.Column("imagePathsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitNotes.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHabitNotes = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHabitNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHabitNotes = new TableInfo("habit_notes", _columnsHabitNotes, _foreignKeysHabitNotes, _indicesHabitNotes);
        final TableInfo _existingHabitNotes = TableInfo.read(connection, "habit_notes");
        if (!_infoHabitNotes.equals(_existingHabitNotes)) {
          return new RoomOpenDelegate.ValidationResult(false, "habit_notes(com.lornetor.habitify.data.model.HabitNote).\n"
                  + " Expected:\n" + _infoHabitNotes + "\n"
                  + " Found:\n" + _existingHabitNotes);
        }
        // blocked_apps expects habitId and packageName to be required, while appName is optional.
        final Map<String, TableInfo.Column> _columnsBlockedApps = new HashMap<String, TableInfo.Column>(4);
        _columnsBlockedApps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedApps.put("habitId", new TableInfo.Column("habitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedApps.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedApps.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysBlockedApps = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesBlockedApps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedApps = new TableInfo("blocked_apps", _columnsBlockedApps, _foreignKeysBlockedApps, _indicesBlockedApps);
        final TableInfo _existingBlockedApps = TableInfo.read(connection, "blocked_apps");
        if (!_infoBlockedApps.equals(_existingBlockedApps)) {
          return new RoomOpenDelegate.ValidationResult(false, "blocked_apps(com.lornetor.habitify.data.model.BlockedApp).\n"
                  + " Expected:\n" + _infoBlockedApps + "\n"
                  + " Found:\n" + _existingBlockedApps);
        }
        // All four wallets columns are required, including currency.
        final Map<String, TableInfo.Column> _columnsWallets = new HashMap<String, TableInfo.Column>(4);
        _columnsWallets.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallets.put("balance", new TableInfo.Column("balance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallets.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallets.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWallets = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWallets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWallets = new TableInfo("wallets", _columnsWallets, _foreignKeysWallets, _indicesWallets);
        final TableInfo _existingWallets = TableInfo.read(connection, "wallets");
        if (!_infoWallets.equals(_existingWallets)) {
          return new RoomOpenDelegate.ValidationResult(false, "wallets(com.lornetor.habitify.data.model.Wallet).\n"
                  + " Expected:\n" + _infoWallets + "\n"
                  + " Found:\n" + _existingWallets);
        }
        // pledge_transactions requires amount and timestamp; its text fields other than id may be
        // NULL.
        final Map<String, TableInfo.Column> _columnsPledgeTransactions = new HashMap<String, TableInfo.Column>(7);
        _columnsPledgeTransactions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("habitId", new TableInfo.Column("habitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPledgeTransactions.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPledgeTransactions = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPledgeTransactions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPledgeTransactions = new TableInfo("pledge_transactions", _columnsPledgeTransactions, _foreignKeysPledgeTransactions, _indicesPledgeTransactions);
        final TableInfo _existingPledgeTransactions = TableInfo.read(connection, "pledge_transactions");
        if (!_infoPledgeTransactions.equals(_existingPledgeTransactions)) {
          return new RoomOpenDelegate.ValidationResult(false, "pledge_transactions(com.lornetor.habitify.data.model.PledgeTransaction).\n"
                  + " Expected:\n" + _infoPledgeTransactions + "\n"
                  + " Found:\n" + _existingPledgeTransactions);
        }
        // Every friends column is required.
        final Map<String, TableInfo.Column> _columnsFriends = new HashMap<String, TableInfo.Column>(4);
        _columnsFriends.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFriends.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFriends.put("contactInfo", new TableInfo.Column("contactInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFriends.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFriends = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFriends = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFriends = new TableInfo("friends", _columnsFriends, _foreignKeysFriends, _indicesFriends);
        final TableInfo _existingFriends = TableInfo.read(connection, "friends");
        if (!_infoFriends.equals(_existingFriends)) {
          return new RoomOpenDelegate.ValidationResult(false, "friends(com.lornetor.habitify.data.model.Friend).\n"
                  + " Expected:\n" + _infoFriends + "\n"
                  + " Found:\n" + _existingFriends);
        }
        // habit_skip_entries is the one table whose expected description includes a foreign key
        // and an index, both of which must match for validation to pass.
        final Map<String, TableInfo.Column> _columnsHabitSkipEntries = new HashMap<String, TableInfo.Column>(3);
        _columnsHabitSkipEntries.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitSkipEntries.put("habitId", new TableInfo.Column("habitId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHabitSkipEntries.put("skipDate", new TableInfo.Column("skipDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHabitSkipEntries = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, then
        // the local and referenced columns, mirroring ON UPDATE NO ACTION ON DELETE CASCADE in the
        // CREATE statement.
        _foreignKeysHabitSkipEntries.add(new TableInfo.ForeignKey("habits", "CASCADE", "NO ACTION", Arrays.asList("habitId"), Arrays.asList("id")));
        final Set<TableInfo.Index> _indicesHabitSkipEntries = new HashSet<TableInfo.Index>(1);
        // A non-unique index on habitId in ascending order; its name must equal the one created in
        // createAllTables.
        _indicesHabitSkipEntries.add(new TableInfo.Index("index_habit_skip_entries_habitId", false, Arrays.asList("habitId"), Arrays.asList("ASC")));
        final TableInfo _infoHabitSkipEntries = new TableInfo("habit_skip_entries", _columnsHabitSkipEntries, _foreignKeysHabitSkipEntries, _indicesHabitSkipEntries);
        final TableInfo _existingHabitSkipEntries = TableInfo.read(connection, "habit_skip_entries");
        if (!_infoHabitSkipEntries.equals(_existingHabitSkipEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "habit_skip_entries(com.lornetor.habitify.data.model.HabitSkipEntry).\n"
                  + " Expected:\n" + _infoHabitSkipEntries + "\n"
                  + " Found:\n" + _existingHabitSkipEntries);
        }
        // In skip_credit_packs only expiryDate may be NULL, consistent with what
        // SkipCreditDao_Impl writes and reads.
        final Map<String, TableInfo.Column> _columnsSkipCreditPacks = new HashMap<String, TableInfo.Column>(6);
        _columnsSkipCreditPacks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkipCreditPacks.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkipCreditPacks.put("remainingAmount", new TableInfo.Column("remainingAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkipCreditPacks.put("totalAmount", new TableInfo.Column("totalAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkipCreditPacks.put("purchaseDate", new TableInfo.Column("purchaseDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkipCreditPacks.put("expiryDate", new TableInfo.Column("expiryDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSkipCreditPacks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSkipCreditPacks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkipCreditPacks = new TableInfo("skip_credit_packs", _columnsSkipCreditPacks, _foreignKeysSkipCreditPacks, _indicesSkipCreditPacks);
        final TableInfo _existingSkipCreditPacks = TableInfo.read(connection, "skip_credit_packs");
        if (!_infoSkipCreditPacks.equals(_existingSkipCreditPacks)) {
          return new RoomOpenDelegate.ValidationResult(false, "skip_credit_packs(com.lornetor.habitify.data.model.SkipCreditPack).\n"
                  + " Expected:\n" + _infoSkipCreditPacks + "\n"
                  + " Found:\n" + _existingSkipCreditPacks);
        }
        // routines requires color, lastUpdated and isDeleted besides id; name, type, habitIds and
        // emoji may be NULL.
        final Map<String, TableInfo.Column> _columnsRoutines = new HashMap<String, TableInfo.Column>(8);
        _columnsRoutines.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("habitIds", new TableInfo.Column("habitIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("emoji", new TableInfo.Column("emoji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutines.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRoutines = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRoutines = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutines = new TableInfo("routines", _columnsRoutines, _foreignKeysRoutines, _indicesRoutines);
        final TableInfo _existingRoutines = TableInfo.read(connection, "routines");
        if (!_infoRoutines.equals(_existingRoutines)) {
          return new RoomOpenDelegate.ValidationResult(false, "routines(com.lornetor.habitify.data.model.Routine).\n"
                  + " Expected:\n" + _infoRoutines + "\n"
                  + " Found:\n" + _existingRoutines);
        }
        // Reached only when all twelve tables matched, so no message is needed.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables named here can trigger LiveData reruns. A new entity table has to be added
    // here, as well as to clearAllTables and dropAllTables, for those paths to cover it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "habits", "challenges", "completions", "habit_reminders", "habit_notes", "blocked_apps", "wallets", "pledge_transactions", "friends", "habit_skip_entries", "skip_credit_packs", "routines");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from the twelve tables but keeps the tables themselves. The true tells
    // Room the schema has foreign keys, since habit_skip_entries references habits, so the clear
    // accounts for them.
    super.performClear(true, "habits", "challenges", "completions", "habit_reminders", "habit_notes", "blocked_apps", "wallets", "pledge_transactions", "friends", "habit_skip_entries", "skip_credit_packs", "routines");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports;
    // SkipCreditDao_Impl and WalletDao_Impl both report an empty list.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HabitDao.class, HabitDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChallengeDao.class, ChallengeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CompletionDao.class, CompletionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HabitReminderDao.class, HabitReminderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HabitNoteDao.class, HabitNoteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlockedAppDao.class, BlockedAppDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PledgeTransactionDao.class, PledgeTransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WalletDao.class, WalletDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FriendDao.class, FriendDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HabitSkipDao.class, HabitSkipDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SkipCreditDao.class, SkipCreditDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoutineDao.class, RoutineDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so an empty set is returned.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list, so this class contributes no generated migrations.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public HabitDao habitDao() {
    // This unsynchronized read returns the cached DAO on the common path without locking.
    if (_habitDao != null) {
      return _habitDao;
    } else {
      // Only callers that saw null reach the lock. The second null check inside it stops two
      // threads that both saw null from each building an instance.
      synchronized(this) {
        if(_habitDao == null) {
          // The DAO receives this database, so its queries share this instance's connections and
          // invalidation tracker.
          _habitDao = new HabitDao_Impl(this);
        }
        return _habitDao;
      }
    }
  }

  // Same lazy pattern as habitDao. All twelve getters lock on this database, so building one DAO
  // briefly holds up the first-time creation of another.
  @Override
  public ChallengeDao challengeDao() {
    if (_challengeDao != null) {
      return _challengeDao;
    } else {
      synchronized(this) {
        if(_challengeDao == null) {
          _challengeDao = new ChallengeDao_Impl(this);
        }
        return _challengeDao;
      }
    }
  }

  @Override
  public CompletionDao completionDao() {
    if (_completionDao != null) {
      return _completionDao;
    } else {
      synchronized(this) {
        if(_completionDao == null) {
          _completionDao = new CompletionDao_Impl(this);
        }
        return _completionDao;
      }
    }
  }

  @Override
  public HabitReminderDao habitReminderDao() {
    if (_habitReminderDao != null) {
      return _habitReminderDao;
    } else {
      synchronized(this) {
        if(_habitReminderDao == null) {
          _habitReminderDao = new HabitReminderDao_Impl(this);
        }
        return _habitReminderDao;
      }
    }
  }

  @Override
  public HabitNoteDao habitNoteDao() {
    if (_habitNoteDao != null) {
      return _habitNoteDao;
    } else {
      synchronized(this) {
        if(_habitNoteDao == null) {
          _habitNoteDao = new HabitNoteDao_Impl(this);
        }
        return _habitNoteDao;
      }
    }
  }

  // The getter is named blockAppDao, but it returns the same lazily built BlockedAppDao_Impl held
  // in _blockedAppDao.
  @Override
  public BlockedAppDao blockAppDao() {
    if (_blockedAppDao != null) {
      return _blockedAppDao;
    } else {
      synchronized(this) {
        if(_blockedAppDao == null) {
          _blockedAppDao = new BlockedAppDao_Impl(this);
        }
        return _blockedAppDao;
      }
    }
  }

  @Override
  public PledgeTransactionDao pledgeTransactionDao() {
    if (_pledgeTransactionDao != null) {
      return _pledgeTransactionDao;
    } else {
      synchronized(this) {
        if(_pledgeTransactionDao == null) {
          _pledgeTransactionDao = new PledgeTransactionDao_Impl(this);
        }
        return _pledgeTransactionDao;
      }
    }
  }

  // The WalletDao_Impl built here keeps its insert and update adapters for as long as this
  // database keeps the instance.
  @Override
  public WalletDao walletDao() {
    if (_walletDao != null) {
      return _walletDao;
    } else {
      synchronized(this) {
        if(_walletDao == null) {
          _walletDao = new WalletDao_Impl(this);
        }
        return _walletDao;
      }
    }
  }

  // The friends DAO is built on first request and cached in _friendDao for later calls.
  @Override
  public FriendDao friendDao() {
    if (_friendDao != null) {
      return _friendDao;
    } else {
      synchronized(this) {
        if(_friendDao == null) {
          _friendDao = new FriendDao_Impl(this);
        }
        return _friendDao;
      }
    }
  }

  // The HabitSkipDao_Impl returned here works on the table whose rows onOpen's foreign key setting
  // lets a habit delete cascade to.
  @Override
  public HabitSkipDao habitSkipDao() {
    if (_habitSkipDao != null) {
      return _habitSkipDao;
    } else {
      synchronized(this) {
        if(_habitSkipDao == null) {
          _habitSkipDao = new HabitSkipDao_Impl(this);
        }
        return _habitSkipDao;
      }
    }
  }

  // The one SkipCreditDao_Impl for this database; its three adapters are built in its constructor,
  // on the first call only.
  @Override
  public SkipCreditDao skipCreditDao() {
    if (_skipCreditDao != null) {
      return _skipCreditDao;
    } else {
      synchronized(this) {
        if(_skipCreditDao == null) {
          _skipCreditDao = new SkipCreditDao_Impl(this);
        }
        return _skipCreditDao;
      }
    }
  }

  // Last of the twelve lazy getters; the RoutineDao_Impl is created once and returned on every
  // later call.
  @Override
  public RoutineDao routineDao() {
    if (_routineDao != null) {
      return _routineDao;
    } else {
      synchronized(this) {
        if(_routineDao == null) {
          _routineDao = new RoutineDao_Impl(this);
        }
        return _routineDao;
      }
    }
  }
}
