/*
 * Stores Habit objects in the SQLite table habits and reads them back through the RoomDatabase
 * given to the constructor. The constructor builds three write adapters once: an INSERT OR REPLACE
 * that binds 41 columns, a DELETE keyed on id, and an UPDATE OR ABORT that binds the same 41
 * columns plus id for its WHERE clause. Reads either block the calling thread through
 * DBUtil.performBlocking, or are wrapped in LiveData from the invalidation tracker, which reruns
 * them after the habits table changes. Every query except getHabitsModifiedSince skips rows
 * flagged by softDelete, and each habit query maps columns by name.
 */
package com.lornetor.habitify.data.dao;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.database.DateConverter;
import com.lornetor.habitify.data.model.Habit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Room-generated implementation of HabitDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitDao_Impl implements HabitDao {
  // Database handle shared by every method. The write methods and the blocking reads get a
  // connection from it through DBUtil.performBlocking. The LiveData reads register with its
  // invalidation tracker, which recomputes them after the habits table changes.
  private final RoomDatabase __db;

  // Adapter used by insert(). It holds the INSERT OR REPLACE text and the binder that fills its 41
  // placeholders from one Habit, so each insert writes every column of the row, not only the
  // fields that changed.
  private final EntityInsertAdapter<Habit> __insertAdapterOfHabit;

  // Adapter used by delete(). Its binder reads only the habit's id, so the other fields of the
  // Habit passed in have no effect on which row is removed.
  private final EntityDeleteOrUpdateAdapter<Habit> __deleteAdapterOfHabit;

  // Adapter used by update(). It rewrites all 41 columns of the row whose id equals the Habit's id
  // and leaves every other row untouched.
  private final EntityDeleteOrUpdateAdapter<Habit> __updateAdapterOfHabit;

  // Builds the three adapters once, so every insert, delete or update reuses the same SQL text and
  // binder. The constructor prepares no statement and opens no connection: queries are only sent
  // when an adapter is run on a connection inside one of the write methods below.
  public HabitDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The binder in this adapter must place values in exactly the order of the column list in
    // createQuery: placeholder 1 is id, 5 is createdDate and 41 is focusTimerDuration. Adding,
    // removing or moving a column means changing both the SQL and the binder together, because
    // values are matched to columns only by position.
    this.__insertAdapterOfHabit = new EntityInsertAdapter<Habit>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means that when the new row would break a primary-key or unique constraint,
        // SQLite first deletes the conflicting row and then inserts this one. Inserting a Habit
        // whose key already exists therefore overwrites the old row as a whole instead of failing.
        // There are 41 column names and 41 question marks, and they must stay equal in number.
        return "INSERT OR REPLACE INTO `habits` (`id`,`name`,`description`,`frequency`,`createdDate`,`currentStreak`,`bestStreak`,`unit`,`goal`,`habitType`,`timeOfDay`,`emoji`,`icon`,`color`,`reminderEnabled`,`reminderTime`,`reminderSound`,`encouragement`,`endDateType`,`endDate`,`endDays`,`isPaused`,`lastUpdated`,`isDeleted`,`quitDate`,`costPerDay`,`isChallenge`,`healthMetricType`,`syncEnabled`,`appBlockingEnabled`,`pledgeAmount`,`pledgeCurrency`,`pledgeCharity`,`isPledgeRedeemed`,`frictionType`,`barcodeValue`,`frictionAlarmTime`,`frictionAlarmTone`,`isFocusTimerEnabled`,`focusTimerSessions`,`focusTimerDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        // Each nullable String field follows this pattern: a null value is bound as SQL NULL and
        // anything else as text. The first argument is the 1-based placeholder position, which
        // equals the column's place in the INSERT column list above.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // The name column is bound at position 2. getHabitByName matches on this column later, so
        // the text stored here is exactly the text that lookup must be given.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFrequency());
        }
        // createdDate is first turned into a Long by DateConverter.dateToTimestamp. Whatever that
        // call returns is written as an integer, and a null result is written as SQL NULL. The
        // readers reverse this with DateConverter.fromTimestamp.
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        // Primitive int fields such as the two streak counters have no null case and are bound
        // directly as 64-bit integers. For example, a current streak of 7 is stored as the integer
        // 7 and read back by the (int) casts below.
        statement.bindLong(6, entity.getCurrentStreak());
        statement.bindLong(7, entity.getBestStreak());
        if (entity.getUnit() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUnit());
        }
        // goal is a primitive int, so a Habit always supplies a value for it. If no goal was set,
        // the Java default of 0 is stored.
        statement.bindLong(9, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getHabitType());
        }
        if (entity.getTimeOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTimeOfDay());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEmoji());
        }
        // icon and color are plain ints stored unchanged. bindLong widens an int with sign
        // extension, so a negative value such as -1 is stored as -1. Reading it back with an (int)
        // cast gives -1 again, and any int color value survives the round trip.
        statement.bindLong(13, entity.getIcon());
        statement.bindLong(14, entity.getColor());
        // Booleans are stored as integers, with true as 1 and false as 0. The readers treat any
        // non-zero value as true, so values written by this binder always read back as they were
        // written.
        final int _tmp_1 = entity.isReminderEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getReminderTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getReminderTime());
        }
        if (entity.getReminderSound() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getReminderSound());
        }
        if (entity.getEncouragement() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getEncouragement());
        }
        if (entity.getEndDateType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getEndDateType());
        }
        // endDate is a boxed Long and may be null, so it gets the same null check as the text
        // fields. The readers check isNull on this column and hand back null rather than 0, which
        // keeps "no end date" apart from a stored 0.
        if (entity.getEndDate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getEndDate());
        }
        // endDays is a primitive int, unlike endDate just above, so it has no null state. An unset
        // value is stored as whatever the Habit holds, which is 0 by Java default.
        statement.bindLong(21, entity.getEndDays());
        final int _tmp_2 = entity.isPaused() ? 1 : 0;
        statement.bindLong(22, _tmp_2);
        // lastUpdated is a primitive long, so every row written here carries a number in it.
        // getHabitsModifiedSince compares this column with its argument, and softDelete overwrites
        // it. The value stored is whatever the caller put on the Habit.
        statement.bindLong(23, entity.getLastUpdated());
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(24, _tmp_3);
        // quitDate works like endDate: a null Long becomes SQL NULL, and any other value is stored
        // as an integer.
        if (entity.getQuitDate() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getQuitDate());
        }
        // costPerDay uses bindDouble, so the column keeps a fractional value such as 2.5 instead
        // of truncating it to an integer. pledgeAmount at position 31 is handled the same way.
        statement.bindDouble(26, entity.getCostPerDay());
        final int _tmp_4 = entity.isChallenge() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        if (entity.getHealthMetricType() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getHealthMetricType());
        }
        // syncEnabled and appBlockingEnabled at positions 29 and 30 are stored as 0 or 1.
        // getAnyAppBlockingEnabledHabitSync later filters on appBlockingEnabled = 1, which this
        // binder produces for true.
        final int _tmp_5 = entity.isSyncEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.isAppBlockingEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        statement.bindDouble(31, entity.getPledgeAmount());
        if (entity.getPledgeCurrency() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getPledgeCurrency());
        }
        if (entity.getPledgeCharity() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getPledgeCharity());
        }
        final int _tmp_7 = entity.isPledgeRedeemed() ? 1 : 0;
        statement.bindLong(34, _tmp_7);
        // frictionType is a primitive int and is stored as it is. This code does not interpret its
        // meaning.
        statement.bindLong(35, entity.getFrictionType());
        if (entity.getBarcodeValue() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getBarcodeValue());
        }
        if (entity.getFrictionAlarmTime() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getFrictionAlarmTime());
        }
        if (entity.getFrictionAlarmTone() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getFrictionAlarmTone());
        }
        // The last three placeholders, 39 to 41, finish the list. Since createQuery has 41
        // question marks and positions 1 through 41 are each bound once, no parameter is left
        // unbound for an insert.
        final int _tmp_8 = entity.isFocusTimerEnabled() ? 1 : 0;
        statement.bindLong(39, _tmp_8);
        statement.bindLong(40, entity.getFocusTimerSessions());
        statement.bindLong(41, entity.getFocusTimerDuration());
      }
    };
    // Hard delete: the row leaves the table entirely. softDelete instead keeps the row and only
    // flags it, so a habit removed here no longer appears even in getHabitsModifiedSince.
    this.__deleteAdapterOfHabit = new EntityDeleteOrUpdateAdapter<Habit>() {
      @Override
      protected String createQuery() {
        // The DELETE matches only on id. If no row has that id, the statement affects zero rows
        // and raises no error.
        return "DELETE FROM `habits` WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        // A null id is bound as NULL. Because the SQL comparison id = NULL is never true, deleting
        // a Habit without an id removes nothing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    // The update binder repeats the insert binder for positions 1 to 41 and adds the id again at
    // 42 for the WHERE clause. When the column list changes, the insert and update binders and
    // both query strings must all change together.
    this.__updateAdapterOfHabit = new EntityDeleteOrUpdateAdapter<Habit>() {
      @Override
      protected String createQuery() {
        // OR ABORT means a constraint violation stops this one statement, undoes the changes it
        // made and reports the error. This differs from the OR REPLACE used for inserts. The SET
        // list includes id itself. Because positions 1 and 42 both come from getId(), the key is
        // rewritten to the value it already has.
        return "UPDATE OR ABORT `habits` SET `id` = ?,`name` = ?,`description` = ?,`frequency` = ?,`createdDate` = ?,`currentStreak` = ?,`bestStreak` = ?,`unit` = ?,`goal` = ?,`habitType` = ?,`timeOfDay` = ?,`emoji` = ?,`icon` = ?,`color` = ?,`reminderEnabled` = ?,`reminderTime` = ?,`reminderSound` = ?,`encouragement` = ?,`endDateType` = ?,`endDate` = ?,`endDays` = ?,`isPaused` = ?,`lastUpdated` = ?,`isDeleted` = ?,`quitDate` = ?,`costPerDay` = ?,`isChallenge` = ?,`healthMetricType` = ?,`syncEnabled` = ?,`appBlockingEnabled` = ?,`pledgeAmount` = ?,`pledgeCurrency` = ?,`pledgeCharity` = ?,`isPledgeRedeemed` = ?,`frictionType` = ?,`barcodeValue` = ?,`frictionAlarmTime` = ?,`frictionAlarmTone` = ?,`isFocusTimerEnabled` = ?,`focusTimerSessions` = ?,`focusTimerDuration` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Habit entity) {
        // Positions 1 to 41 are bound exactly as in the insert binder, so a row written by update
        // reads back the same as one written by insert.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getFrequency());
        }
        // createdDate gets the same DateConverter conversion as in the insert binder. A null
        // result is written as NULL, which overwrites any date already stored on the row.
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        statement.bindLong(6, entity.getCurrentStreak());
        statement.bindLong(7, entity.getBestStreak());
        if (entity.getUnit() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getUnit());
        }
        statement.bindLong(9, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getHabitType());
        }
        if (entity.getTimeOfDay() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTimeOfDay());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getEmoji());
        }
        statement.bindLong(13, entity.getIcon());
        statement.bindLong(14, entity.getColor());
        // The reminder flag becomes 1 or 0 here, just as on insert. The readers' != 0 test turns
        // it back into the same boolean.
        final int _tmp_1 = entity.isReminderEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        if (entity.getReminderTime() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getReminderTime());
        }
        if (entity.getReminderSound() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getReminderSound());
        }
        if (entity.getEncouragement() == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.getEncouragement());
        }
        if (entity.getEndDateType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.getEndDateType());
        }
        if (entity.getEndDate() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getEndDate());
        }
        statement.bindLong(21, entity.getEndDays());
        final int _tmp_2 = entity.isPaused() ? 1 : 0;
        statement.bindLong(22, _tmp_2);
        // lastUpdated is written from the Habit as given, and update() never stamps the time
        // itself. The caller's value is what getHabitsModifiedSince will later compare against.
        statement.bindLong(23, entity.getLastUpdated());
        final int _tmp_3 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(24, _tmp_3);
        if (entity.getQuitDate() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getQuitDate());
        }
        // costPerDay is bound as a double here too, so updating a habit cannot turn a fractional
        // cost into a whole number.
        statement.bindDouble(26, entity.getCostPerDay());
        final int _tmp_4 = entity.isChallenge() ? 1 : 0;
        statement.bindLong(27, _tmp_4);
        if (entity.getHealthMetricType() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getHealthMetricType());
        }
        final int _tmp_5 = entity.isSyncEnabled() ? 1 : 0;
        statement.bindLong(29, _tmp_5);
        final int _tmp_6 = entity.isAppBlockingEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_6);
        statement.bindDouble(31, entity.getPledgeAmount());
        if (entity.getPledgeCurrency() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getPledgeCurrency());
        }
        if (entity.getPledgeCharity() == null) {
          statement.bindNull(33);
        } else {
          statement.bindText(33, entity.getPledgeCharity());
        }
        final int _tmp_7 = entity.isPledgeRedeemed() ? 1 : 0;
        statement.bindLong(34, _tmp_7);
        statement.bindLong(35, entity.getFrictionType());
        if (entity.getBarcodeValue() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getBarcodeValue());
        }
        if (entity.getFrictionAlarmTime() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getFrictionAlarmTime());
        }
        if (entity.getFrictionAlarmTone() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getFrictionAlarmTone());
        }
        final int _tmp_8 = entity.isFocusTimerEnabled() ? 1 : 0;
        statement.bindLong(39, _tmp_8);
        statement.bindLong(40, entity.getFocusTimerSessions());
        statement.bindLong(41, entity.getFocusTimerDuration());
        // Position 42 is the value for WHERE id = ?. If no row has this id, nothing is updated and
        // no row is created, which is unlike insert's OR REPLACE. A null id matches nothing for
        // the same reason as in delete.
        if (entity.getId() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getId());
        }
      }
    };
  }

  // Writes one habit and blocks the calling thread until the write has finished. The two flags
  // passed to performBlocking ask for a writable connection and for the work to run inside a
  // transaction.
  @Override
  public void insert(final Habit habit) {
    // A null argument is refused with a NullPointerException before any connection is taken, so
    // nothing reaches the database.
    if (habit == null) throw new NullPointerException();
    // The block has to return a value, so it returns null after the adapter runs. The caller gets
    // nothing back and learns of a failure only through an exception.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfHabit.insert(_connection, habit);
      return null;
    });
  }

  // Removes the row whose id equals habit.getId(), inside a transaction, on the calling thread.
  // The row count from handle is discarded, so callers cannot tell whether a matching row existed.
  @Override
  public void delete(final Habit habit) {
    if (habit == null) throw new NullPointerException();
    // The same flags as insert are used: not read-only, and inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfHabit.handle(_connection, habit);
      return null;
    });
  }

  // Overwrites every column of the row whose id matches, inside a transaction. If the id is
  // absent, the call finishes without creating a row and without an error. A null argument throws
  // before the database is touched.
  @Override
  public void update(final Habit habit) {
    if (habit == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle binds all 42 placeholders and runs the UPDATE. Its row count is not passed back to
      // the caller.
      __updateAdapterOfHabit.handle(_connection, habit);
      return null;
    });
  }

  // Returns LiveData whose value is the list of non-deleted habits, with the largest createdDate
  // first. The query runs when the LiveData is observed and runs again whenever the tracker
  // reports a change to habits. This includes changes made by insert, update, delete and
  // softDelete in this class.
  @Override
  public LiveData<List<Habit>> getAllHabits() {
    // Rows with isDeleted = 1 are left out. In SQLite a NULL sorts below every value, so under
    // DESC a habit whose createdDate is NULL comes after all dated habits.
    final String _sql = "SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC";
    // The table-name array tells the tracker which table to watch. false means the query does not
    // run inside a transaction. The lambda receives a connection on each recompute, so the
    // statement is prepared fresh every time.
    return __db.getInvalidationTracker().createLiveData(new String[] {"habits"}, false, _connection -> {
        // The statement is prepared on the connection handed to this run and closed in finally
        // before the run ends.
        final SQLiteStatement _stmt = _connection.prepare(_sql);
        try {
          // Column positions are found by name once per run, before stepping. A missing column
          // throws here. Because columns are looked up by name, the order in which SELECT * lists
          // them does not affect the mapping below.
          final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
          final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
          final int _cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
          final int _cursorIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
          final int _cursorIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
          final int _cursorIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
          final int _cursorIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
          final int _cursorIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
          final int _cursorIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
          final int _cursorIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
          final int _cursorIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
          final int _cursorIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
          final int _cursorIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
          final int _cursorIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
          // Here and in the other readers, the names passed must match the table's column names
          // exactly, not the setter names. For example, the column is reminderEnabled while the
          // setter is setReminderEnabled.
          final int _cursorIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
          final int _cursorIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
          final int _cursorIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
          final int _cursorIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
          final int _cursorIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
          final int _cursorIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
          final int _cursorIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
          final int _cursorIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
          final int _cursorIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
          // isDeleted is looked up even though the query already filters on it, so every habit in
          // this list has isDeleted read back as false.
          final int _cursorIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
          final int _cursorIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
          final int _cursorIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
          final int _cursorIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
          final int _cursorIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
          final int _cursorIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
          final int _cursorIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
          final int _cursorIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
          final int _cursorIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
          final int _cursorIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
          final int _cursorIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
          final int _cursorIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
          final int _cursorIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
          final int _cursorIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
          final int _cursorIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
          final int _cursorIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
          final int _cursorIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
          final int _cursorIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
          // The list starts empty and only grows. A table with no rows, or with only soft-deleted
          // rows, gives an empty list rather than null.
          final List<Habit> _result = new ArrayList<Habit>();
          // step() moves to the next result row and returns false after the last one. Each pass
          // creates a fresh Habit, so no object is shared between list entries.
          while (_stmt.step()) {
            final Habit _item;
            _item = new Habit();
            final String _tmpId;
            // isNull is checked before getText, so that SQL NULL becomes a Java null instead of
            // being read as text.
            if (_stmt.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _stmt.getText(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            if (_stmt.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _stmt.getText(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpDescription;
            if (_stmt.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _stmt.getText(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpFrequency;
            if (_stmt.isNull(_cursorIndexOfFrequency)) {
              _tmpFrequency = null;
            } else {
              _tmpFrequency = _stmt.getText(_cursorIndexOfFrequency);
            }
            _item.setFrequency(_tmpFrequency);
            final Date _tmpCreatedDate;
            final Long _tmp;
            // createdDate is read into a nullable Long first. SQL NULL therefore reaches
            // DateConverter.fromTimestamp as null, not as 0.
            if (_stmt.isNull(_cursorIndexOfCreatedDate)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfCreatedDate);
            }
            // fromTimestamp turns the stored long back into the Date set on the Habit. It is the
            // inverse of the dateToTimestamp call in the binders.
            _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
            _item.setCreatedDate(_tmpCreatedDate);
            final int _tmpCurrentStreak;
            // Integer columns are read as long and narrowed with an (int) cast, which keeps the
            // low 32 bits. Values written from int fields by the binders always fit, so a stored 7
            // reads back as 7.
            _tmpCurrentStreak = (int) (_stmt.getLong(_cursorIndexOfCurrentStreak));
            _item.setCurrentStreak(_tmpCurrentStreak);
            final int _tmpBestStreak;
            _tmpBestStreak = (int) (_stmt.getLong(_cursorIndexOfBestStreak));
            _item.setBestStreak(_tmpBestStreak);
            final String _tmpUnit;
            if (_stmt.isNull(_cursorIndexOfUnit)) {
              _tmpUnit = null;
            } else {
              _tmpUnit = _stmt.getText(_cursorIndexOfUnit);
            }
            _item.setUnit(_tmpUnit);
            final int _tmpGoal;
            _tmpGoal = (int) (_stmt.getLong(_cursorIndexOfGoal));
            _item.setGoal(_tmpGoal);
            final String _tmpHabitType;
            if (_stmt.isNull(_cursorIndexOfHabitType)) {
              _tmpHabitType = null;
            } else {
              _tmpHabitType = _stmt.getText(_cursorIndexOfHabitType);
            }
            _item.setHabitType(_tmpHabitType);
            final String _tmpTimeOfDay;
            if (_stmt.isNull(_cursorIndexOfTimeOfDay)) {
              _tmpTimeOfDay = null;
            } else {
              _tmpTimeOfDay = _stmt.getText(_cursorIndexOfTimeOfDay);
            }
            _item.setTimeOfDay(_tmpTimeOfDay);
            final String _tmpEmoji;
            if (_stmt.isNull(_cursorIndexOfEmoji)) {
              _tmpEmoji = null;
            } else {
              _tmpEmoji = _stmt.getText(_cursorIndexOfEmoji);
            }
            _item.setEmoji(_tmpEmoji);
            final int _tmpIcon;
            _tmpIcon = (int) (_stmt.getLong(_cursorIndexOfIcon));
            _item.setIcon(_tmpIcon);
            final int _tmpColor;
            _tmpColor = (int) (_stmt.getLong(_cursorIndexOfColor));
            _item.setColor(_tmpColor);
            final boolean _tmpIsReminderEnabled;
            final int _tmp_1;
            // Flags are read as integers and turned into booleans by != 0.
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfIsReminderEnabled));
            // 1 gives true and 0 gives false. Any other non-zero integer, such as 2 written by
            // some other route, also gives true.
            _tmpIsReminderEnabled = _tmp_1 != 0;
            _item.setReminderEnabled(_tmpIsReminderEnabled);
            final String _tmpReminderTime;
            if (_stmt.isNull(_cursorIndexOfReminderTime)) {
              _tmpReminderTime = null;
            } else {
              _tmpReminderTime = _stmt.getText(_cursorIndexOfReminderTime);
            }
            _item.setReminderTime(_tmpReminderTime);
            final String _tmpReminderSound;
            if (_stmt.isNull(_cursorIndexOfReminderSound)) {
              _tmpReminderSound = null;
            } else {
              _tmpReminderSound = _stmt.getText(_cursorIndexOfReminderSound);
            }
            _item.setReminderSound(_tmpReminderSound);
            final String _tmpEncouragement;
            if (_stmt.isNull(_cursorIndexOfEncouragement)) {
              _tmpEncouragement = null;
            } else {
              _tmpEncouragement = _stmt.getText(_cursorIndexOfEncouragement);
            }
            _item.setEncouragement(_tmpEncouragement);
            final String _tmpEndDateType;
            if (_stmt.isNull(_cursorIndexOfEndDateType)) {
              _tmpEndDateType = null;
            } else {
              _tmpEndDateType = _stmt.getText(_cursorIndexOfEndDateType);
            }
            _item.setEndDateType(_tmpEndDateType);
            // endDate is read with an isNull check, so an unset end date stays null on the Habit
            // instead of becoming 0.
            final Long _tmpEndDate;
            if (_stmt.isNull(_cursorIndexOfEndDate)) {
              _tmpEndDate = null;
            } else {
              _tmpEndDate = _stmt.getLong(_cursorIndexOfEndDate);
            }
            _item.setEndDate(_tmpEndDate);
            final int _tmpEndDays;
            _tmpEndDays = (int) (_stmt.getLong(_cursorIndexOfEndDays));
            _item.setEndDays(_tmpEndDays);
            final boolean _tmpIsPaused;
            final int _tmp_2;
            _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfIsPaused));
            _tmpIsPaused = _tmp_2 != 0;
            _item.setPaused(_tmpIsPaused);
            final long _tmpLastUpdated;
            // lastUpdated is kept as a full long with no int narrowing, so large time values come
            // back unchanged.
            _tmpLastUpdated = _stmt.getLong(_cursorIndexOfLastUpdated);
            _item.setLastUpdated(_tmpLastUpdated);
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfIsDeleted));
            _tmpIsDeleted = _tmp_3 != 0;
            _item.setDeleted(_tmpIsDeleted);
            final Long _tmpQuitDate;
            if (_stmt.isNull(_cursorIndexOfQuitDate)) {
              _tmpQuitDate = null;
            } else {
              _tmpQuitDate = _stmt.getLong(_cursorIndexOfQuitDate);
            }
            _item.setQuitDate(_tmpQuitDate);
            final double _tmpCostPerDay;
            // Doubles are read with getDouble, so a stored 2.5 comes back as 2.5.
            _tmpCostPerDay = _stmt.getDouble(_cursorIndexOfCostPerDay);
            _item.setCostPerDay(_tmpCostPerDay);
            final boolean _tmpIsChallenge;
            final int _tmp_4;
            _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfIsChallenge));
            _tmpIsChallenge = _tmp_4 != 0;
            _item.setChallenge(_tmpIsChallenge);
            final String _tmpHealthMetricType;
            if (_stmt.isNull(_cursorIndexOfHealthMetricType)) {
              _tmpHealthMetricType = null;
            } else {
              _tmpHealthMetricType = _stmt.getText(_cursorIndexOfHealthMetricType);
            }
            _item.setHealthMetricType(_tmpHealthMetricType);
            final boolean _tmpIsSyncEnabled;
            final int _tmp_5;
            _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfIsSyncEnabled));
            _tmpIsSyncEnabled = _tmp_5 != 0;
            _item.setSyncEnabled(_tmpIsSyncEnabled);
            final boolean _tmpIsAppBlockingEnabled;
            final int _tmp_6;
            _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfIsAppBlockingEnabled));
            _tmpIsAppBlockingEnabled = _tmp_6 != 0;
            _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
            final double _tmpPledgeAmount;
            _tmpPledgeAmount = _stmt.getDouble(_cursorIndexOfPledgeAmount);
            _item.setPledgeAmount(_tmpPledgeAmount);
            final String _tmpPledgeCurrency;
            if (_stmt.isNull(_cursorIndexOfPledgeCurrency)) {
              _tmpPledgeCurrency = null;
            } else {
              _tmpPledgeCurrency = _stmt.getText(_cursorIndexOfPledgeCurrency);
            }
            _item.setPledgeCurrency(_tmpPledgeCurrency);
            final String _tmpPledgeCharity;
            if (_stmt.isNull(_cursorIndexOfPledgeCharity)) {
              _tmpPledgeCharity = null;
            } else {
              _tmpPledgeCharity = _stmt.getText(_cursorIndexOfPledgeCharity);
            }
            _item.setPledgeCharity(_tmpPledgeCharity);
            final boolean _tmpIsPledgeRedeemed;
            final int _tmp_7;
            _tmp_7 = (int) (_stmt.getLong(_cursorIndexOfIsPledgeRedeemed));
            _tmpIsPledgeRedeemed = _tmp_7 != 0;
            _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
            final int _tmpFrictionType;
            // frictionType is narrowed to int, just as the binder widened it from int when
            // writing.
            _tmpFrictionType = (int) (_stmt.getLong(_cursorIndexOfFrictionType));
            _item.setFrictionType(_tmpFrictionType);
            final String _tmpBarcodeValue;
            if (_stmt.isNull(_cursorIndexOfBarcodeValue)) {
              _tmpBarcodeValue = null;
            } else {
              _tmpBarcodeValue = _stmt.getText(_cursorIndexOfBarcodeValue);
            }
            _item.setBarcodeValue(_tmpBarcodeValue);
            final String _tmpFrictionAlarmTime;
            if (_stmt.isNull(_cursorIndexOfFrictionAlarmTime)) {
              _tmpFrictionAlarmTime = null;
            } else {
              _tmpFrictionAlarmTime = _stmt.getText(_cursorIndexOfFrictionAlarmTime);
            }
            _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
            final String _tmpFrictionAlarmTone;
            if (_stmt.isNull(_cursorIndexOfFrictionAlarmTone)) {
              _tmpFrictionAlarmTone = null;
            } else {
              _tmpFrictionAlarmTone = _stmt.getText(_cursorIndexOfFrictionAlarmTone);
            }
            _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
            final boolean _tmpIsFocusTimerEnabled;
            final int _tmp_8;
            _tmp_8 = (int) (_stmt.getLong(_cursorIndexOfIsFocusTimerEnabled));
            _tmpIsFocusTimerEnabled = _tmp_8 != 0;
            _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
            final int _tmpFocusTimerSessions;
            _tmpFocusTimerSessions = (int) (_stmt.getLong(_cursorIndexOfFocusTimerSessions));
            _item.setFocusTimerSessions(_tmpFocusTimerSessions);
            final int _tmpFocusTimerDuration;
            _tmpFocusTimerDuration = (int) (_stmt.getLong(_cursorIndexOfFocusTimerDuration));
            _item.setFocusTimerDuration(_tmpFocusTimerDuration);
            // Rows are appended in the order the query returns them, so the list keeps the
            // createdDate DESC ordering.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is closed in finally. It is released even when a column lookup or a
          // setter throws partway through the rows.
          _stmt.close();
        }
    });
  }

  // LiveData holding the one non-deleted habit with this id, or null when none matches. The value
  // is recomputed after any change to habits, so soft-deleting or deleting the habit makes
  // observers receive null.
  @Override
  public LiveData<Habit> getHabitById(final String habitId) {
    // isDeleted = 0 makes a soft-deleted habit look absent. LIMIT 1 stops after the first matching
    // row.
    final String _sql = "SELECT * FROM habits WHERE id = ? AND isDeleted = 0 LIMIT 1";
    return __db.getInvalidationTracker().createLiveData(new String[] {"habits"}, false, (_connection) -> {
      // habitId is captured by the lambda and bound again on every recompute, so the LiveData
      // stays tied to the same id for its whole life.
      final String _argHabitId = habitId;
      final java.lang.String _tmp = _argHabitId;
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding a null habitId makes the condition id = NULL, which SQL never treats as true.
        // The query then returns no row and the value becomes null.
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex,_tmp);
        }
        // Column lookups happen after binding and before the first step. They depend only on the
        // result's columns, not on whether any row matched.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final Habit _result;
        // A single step decides the outcome. true means a row matched and is mapped in full onto a
        // new Habit. false means no match, and the result stays null.
        if (_stmt.step()) {
          _result = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          // The ternary form performs the same null check as the longer if/else blocks: NULL
          // becomes null, and anything else is read as text.
          _result.setName(_stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName));
          _result.setDescription(_stmt.isNull(_columnIndexOfDescription) ? null : _stmt.getText(_columnIndexOfDescription));
          _result.setFrequency(_stmt.isNull(_columnIndexOfFrequency) ? null : _stmt.getText(_columnIndexOfFrequency));
          final java.lang.Long _tmpCreatedDate_tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmpCreatedDate_tmp = null;
          } else {
            _tmpCreatedDate_tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate;
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmpCreatedDate_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _result.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _result.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _result.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _result.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _result.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _result.setTimeOfDay(_tmpTimeOfDay);
          // emoji is read with the same compact null check. An unset emoji stays null rather than
          // becoming an empty string.
          _result.setEmoji(_stmt.isNull(_columnIndexOfEmoji) ? null : _stmt.getText(_columnIndexOfEmoji));
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _result.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _result.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _result.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _result.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _result.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _result.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _result.setEndDateType(_tmpEndDateType);
          // endDate is read as a nullable Long here as well, so a null end date on disk comes back
          // as null.
          final java.lang.Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _result.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _result.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _result.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final java.lang.Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _result.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _result.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _result.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _result.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _result.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _result.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _result.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _result.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _result.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _result.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _result.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _result.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _result.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _result.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _result.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _result.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _result.setFocusTimerDuration(_tmpFocusTimerDuration);
        } else {
          // No matching row: observers receive null, so callers must handle a missing habit.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed whether mapping succeeded or threw.
        _stmt.close();
      }
    });
  }

  // LiveData of the first non-deleted habit whose name equals the argument exactly. With SQLite's
  // default BINARY collation, the comparison is case-sensitive, so 'Run' does not match 'run'.
  @Override
  public LiveData<Habit> getHabitByName(final String habitName) {
    // There is no ORDER BY. When several non-deleted habits share the name, SQL does not define
    // which one LIMIT 1 returns.
    final String _sql = "SELECT * FROM habits WHERE name = ? AND isDeleted = 0 LIMIT 1";
    // The habits table is watched here too, so renaming a habit through update makes this LiveData
    // recompute and possibly change to null or to another habit.
    return __db.getInvalidationTracker().createLiveData(new String[]{"habits"}, false, __connection -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name binds NULL. name = NULL never matches, so the value becomes null.
        if (habitName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitName);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final Habit _result;
        // Fields are mapped with the same null handling as in getHabitById, so both lookups build
        // equal Habit contents from the same row.
        if (_stmt.step()) {
          _result = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _result.setFrequency(_tmpFrequency);
          // A NULL createdDate reaches DateConverter as null, as in every other reader here.
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _result.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _result.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _result.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _result.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _result.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _result.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _result.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _result.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _result.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _result.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _result.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _result.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _result.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _result.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _result.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _result.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _result.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _result.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _result.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _result.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _result.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _result.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _result.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _result.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _result.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _result.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _result.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _result.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _result.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _result.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _result.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _result.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _result.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _result.setFocusTimerDuration(_tmpFocusTimerDuration);
        } else {
          // No live habit has this name, so the emitted value is null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // LiveData of the number of habits not flagged as deleted. It is recomputed after each change to
  // habits, so a softDelete lowers it by one.
  @Override
  public LiveData<Integer> getTotalHabitsCount() {
    // Example: three live habits and one with isDeleted = 1 give 3. An empty table gives 0,
    // because COUNT(*) yields a row even when no row matches.
    final String _sql = "SELECT COUNT(*) FROM habits WHERE isDeleted = 0";
    return __db.getInvalidationTracker().createLiveData(new String[]{"habits"}, false, __connection -> {
      final SQLiteStatement _stmt = __connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) returns exactly one row, so this step succeeds and column 0 holds the count.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count is narrowed from long to int before being boxed into the Integer value.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        // The Integer is handed to the LiveData as its new value.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking read of every habit whose lastUpdated is strictly greater than timestamp.
  // Soft-deleted habits are included, because the query has no isDeleted filter. After softDelete
  // at time T, a habit appears here for any argument below T, with isDeleted read back as true.
  @Override
  public List<Habit> getHabitsModifiedSince(final long timestamp) {
    // The test is a strict >, so a row stamped exactly at timestamp is left out. With 1000 as the
    // argument, rows at 1000 are skipped and rows at 1001 are returned. There is no ORDER BY, so
    // the query fixes no list order.
    final String _sql = "SELECT * FROM habits WHERE lastUpdated > ?";
    // The flags ask for a read-only connection without a transaction. The call runs on the calling
    // thread and returns only when the whole list is built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // The single placeholder is bound before column lookup and stepping. A primitive long
        // cannot be null, so there is no null branch.
        _stmt.bindLong(_argIndex, timestamp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        // An empty list, not null, is returned when nothing changed after the timestamp.
        final List<Habit> _result = new ArrayList<Habit>();
        while (_stmt.step()) {
          final Habit _item;
          _item = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _item.setFrequency(_tmpFrequency);
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _item.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _item.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _item.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _item.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _item.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _item.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _item.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _item.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _item.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _item.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _item.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _item.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _item.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _item.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _item.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _item.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          // isDeleted is mapped like any other flag. Since this query does not filter on it,
          // callers get both live and deleted habits and must check isDeleted themselves.
          _item.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _item.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _item.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _item.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _item.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _item.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _item.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _item.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _item.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _item.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _item.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _item.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _item.setFocusTimerDuration(_tmpFocusTimerDuration);
          _result.add(_item);
        }
        // The list holds every matching row in the order SQLite produced them.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking version of getAllHabits, with the same query and order. It returns a plain List on
  // the calling thread instead of LiveData, so it reflects the table only at the moment of the
  // call.
  @Override
  public List<Habit> getActiveHabitsList() {
    // Same SQL text as getAllHabits: live habits only, largest createdDate first, undated habits
    // last.
    final String _sql = "SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC";
    // Read-only connection, no transaction. The calling thread waits until every row has been
    // mapped.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final List<Habit> _result = new ArrayList<Habit>();
        // Each row becomes a new Habit, built in the same field order as the LiveData version.
        while (_stmt.step()) {
          final Habit _item;
          _item = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _item.setFrequency(_tmpFrequency);
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate;
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _item.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _item.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _item.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _item.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _item.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _item.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _item.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _item.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _item.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _item.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _item.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _item.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _item.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _item.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _item.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _item.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _item.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _item.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _item.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _item.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _item.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _item.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _item.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _item.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _item.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _item.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _item.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _item.setFocusTimerDuration(_tmpFocusTimerDuration);
          _result.add(_item);
        }
        // When no live habits exist, the result is an empty list, never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Reads a single habit row by its id and maps its columns onto a Habit object.
  @Override
  public Habit getHabitByIdSync(final String habitId) {
    // Same SQL as getHabitById, but run once on the calling thread and returned directly. The
    // caller gets a snapshot and is not told about later changes.
    final String _sql = "SELECT * FROM habits WHERE id = ? AND isDeleted = 0 LIMIT 1";
    // Read-only connection with no transaction. The method returns only after the single step and
    // mapping have finished.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null habitId binds NULL, which matches no row, so the method returns null.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final Habit _result;
        // When a row is found, every column is copied onto a new Habit. Otherwise the else branch
        // leaves the result null.
        if (_stmt.step()) {
          _result = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          // The ternary reads give the same results as the if/else blocks used elsewhere: NULL
          // becomes null.
          _result.setName(_stmt.isNull(_columnIndexOfName) ? null : _stmt.getText(_columnIndexOfName));
          _result.setDescription(_stmt.isNull(_columnIndexOfDescription) ? null : _stmt.getText(_columnIndexOfDescription));
          _result.setFrequency(_stmt.isNull(_columnIndexOfFrequency) ? null : _stmt.getText(_columnIndexOfFrequency));
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _result.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _result.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _result.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _result.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _result.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _result.setTimeOfDay(_tmpTimeOfDay);
          _result.setEmoji(_stmt.isNull(_columnIndexOfEmoji) ? null : _stmt.getText(_columnIndexOfEmoji));
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _result.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _result.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _result.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _result.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _result.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _result.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _result.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _result.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _result.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _result.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _result.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _result.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _result.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _result.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _result.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _result.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _result.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _result.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _result.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _result.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _result.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _result.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _result.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _result.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _result.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _result.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _result.setFocusTimerDuration(_tmpFocusTimerDuration);
        } else {
          // null covers every case without a live row: the id never existed, was removed by
          // delete, or was flagged by softDelete.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed before performBlocking returns the result.
        _stmt.close();
      }
    });
  }

  // Returns one non-deleted habit whose appBlockingEnabled column is 1, or null when there is
  // none. Callers learn whether at least one such habit exists and receive one of them, not all of
  // them.
  @Override
  public Habit getAnyAppBlockingEnabledHabitSync() {
    // The filter compares with exactly 1, while the mapping treats any non-zero value as true. The
    // binders store only 0 or 1, so both agree for rows they wrote. There is no ORDER BY, so with
    // several matches the returned habit is not fixed.
    final String _sql = "SELECT * FROM habits WHERE appBlockingEnabled = 1 AND isDeleted = 0 LIMIT 1";
    // Read-only and outside a transaction, like the other blocking reads.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final Habit _result;
        // Only one step is taken: the first qualifying row, if any, is mapped.
        if (_stmt.step()) {
          _result = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _result.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _result.setFrequency(_tmpFrequency);
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _result.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _result.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _result.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _result.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _result.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _result.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _result.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _result.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _result.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _result.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _result.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _result.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _result.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _result.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _result.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _result.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _result.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _result.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _result.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _result.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _result.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _result.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          // For any row this query returns, the flag reads back as true, because the WHERE clause
          // required the value 1.
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _result.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _result.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _result.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _result.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _result.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _result.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _result.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _result.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _result.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _result.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _result.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _result.setFocusTimerDuration(_tmpFocusTimerDuration);
        } else {
          // No live habit has app blocking switched on, so null is returned.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // These members read all non-deleted habits
  // into Habit objects and mark a single habit as deleted.
  @Override
  public List<Habit> getAllHabitsSync() {
    // Same filter and order as getAllHabits and getActiveHabitsList. This copy also blocks and
    // returns a snapshot list that later changes do not update.
    final String _sql = "SELECT * FROM habits WHERE isDeleted = 0 ORDER BY createdDate DESC";
    // The read-only flag is true and the transaction flag is false, matching the other blocking
    // reads.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfCurrentStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currentStreak");
        final int _columnIndexOfBestStreak = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bestStreak");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeOfDay");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfIsReminderEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderEnabled");
        final int _columnIndexOfReminderTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderTime");
        final int _columnIndexOfReminderSound = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reminderSound");
        final int _columnIndexOfEncouragement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "encouragement");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDate");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final int _columnIndexOfIsPaused = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPaused");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfQuitDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "quitDate");
        final int _columnIndexOfCostPerDay = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "costPerDay");
        final int _columnIndexOfIsChallenge = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isChallenge");
        final int _columnIndexOfHealthMetricType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "healthMetricType");
        final int _columnIndexOfIsSyncEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncEnabled");
        final int _columnIndexOfIsAppBlockingEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appBlockingEnabled");
        final int _columnIndexOfPledgeAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeAmount");
        final int _columnIndexOfPledgeCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCurrency");
        final int _columnIndexOfPledgeCharity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pledgeCharity");
        final int _columnIndexOfIsPledgeRedeemed = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPledgeRedeemed");
        final int _columnIndexOfFrictionType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionType");
        final int _columnIndexOfBarcodeValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcodeValue");
        final int _columnIndexOfFrictionAlarmTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTime");
        final int _columnIndexOfFrictionAlarmTone = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frictionAlarmTone");
        final int _columnIndexOfIsFocusTimerEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isFocusTimerEnabled");
        final int _columnIndexOfFocusTimerSessions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerSessions");
        final int _columnIndexOfFocusTimerDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "focusTimerDuration");
        final List<Habit> _result = new ArrayList<Habit>();
        // Rows are read until step() returns false. Each becomes its own Habit.
        while (_stmt.step()) {
          final Habit _item;
          _item = new Habit();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          _item.setName(_tmpName);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _item.setFrequency(_tmpFrequency);
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          final Date _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _item.setCreatedDate(_tmpCreatedDate);
          final int _tmpCurrentStreak;
          _tmpCurrentStreak = (int) (_stmt.getLong(_columnIndexOfCurrentStreak));
          _item.setCurrentStreak(_tmpCurrentStreak);
          final int _tmpBestStreak;
          _tmpBestStreak = (int) (_stmt.getLong(_columnIndexOfBestStreak));
          _item.setBestStreak(_tmpBestStreak);
          final String _tmpUnit;
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _stmt.getText(_columnIndexOfUnit);
          }
          _item.setUnit(_tmpUnit);
          final int _tmpGoal;
          _tmpGoal = (int) (_stmt.getLong(_columnIndexOfGoal));
          _item.setGoal(_tmpGoal);
          final String _tmpHabitType;
          if (_stmt.isNull(_columnIndexOfHabitType)) {
            _tmpHabitType = null;
          } else {
            _tmpHabitType = _stmt.getText(_columnIndexOfHabitType);
          }
          _item.setHabitType(_tmpHabitType);
          final String _tmpTimeOfDay;
          if (_stmt.isNull(_columnIndexOfTimeOfDay)) {
            _tmpTimeOfDay = null;
          } else {
            _tmpTimeOfDay = _stmt.getText(_columnIndexOfTimeOfDay);
          }
          _item.setTimeOfDay(_tmpTimeOfDay);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpIcon;
          _tmpIcon = (int) (_stmt.getLong(_columnIndexOfIcon));
          _item.setIcon(_tmpIcon);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final boolean _tmpIsReminderEnabled;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsReminderEnabled));
          _tmpIsReminderEnabled = _tmp_1 != 0;
          _item.setReminderEnabled(_tmpIsReminderEnabled);
          final String _tmpReminderTime;
          if (_stmt.isNull(_columnIndexOfReminderTime)) {
            _tmpReminderTime = null;
          } else {
            _tmpReminderTime = _stmt.getText(_columnIndexOfReminderTime);
          }
          _item.setReminderTime(_tmpReminderTime);
          final String _tmpReminderSound;
          if (_stmt.isNull(_columnIndexOfReminderSound)) {
            _tmpReminderSound = null;
          } else {
            _tmpReminderSound = _stmt.getText(_columnIndexOfReminderSound);
          }
          _item.setReminderSound(_tmpReminderSound);
          final String _tmpEncouragement;
          if (_stmt.isNull(_columnIndexOfEncouragement)) {
            _tmpEncouragement = null;
          } else {
            _tmpEncouragement = _stmt.getText(_columnIndexOfEncouragement);
          }
          _item.setEncouragement(_tmpEncouragement);
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _item.setEndDateType(_tmpEndDateType);
          final Long _tmpEndDate;
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate);
          }
          _item.setEndDate(_tmpEndDate);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _item.setEndDays(_tmpEndDays);
          final boolean _tmpIsPaused;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsPaused));
          _tmpIsPaused = _tmp_2 != 0;
          _item.setPaused(_tmpIsPaused);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          // isDeleted always reads back as false here, because the query keeps only rows with
          // isDeleted = 0.
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final Long _tmpQuitDate;
          if (_stmt.isNull(_columnIndexOfQuitDate)) {
            _tmpQuitDate = null;
          } else {
            _tmpQuitDate = _stmt.getLong(_columnIndexOfQuitDate);
          }
          _item.setQuitDate(_tmpQuitDate);
          final double _tmpCostPerDay;
          _tmpCostPerDay = _stmt.getDouble(_columnIndexOfCostPerDay);
          _item.setCostPerDay(_tmpCostPerDay);
          final boolean _tmpIsChallenge;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsChallenge));
          _tmpIsChallenge = _tmp_4 != 0;
          _item.setChallenge(_tmpIsChallenge);
          final String _tmpHealthMetricType;
          if (_stmt.isNull(_columnIndexOfHealthMetricType)) {
            _tmpHealthMetricType = null;
          } else {
            _tmpHealthMetricType = _stmt.getText(_columnIndexOfHealthMetricType);
          }
          _item.setHealthMetricType(_tmpHealthMetricType);
          final boolean _tmpIsSyncEnabled;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsSyncEnabled));
          _tmpIsSyncEnabled = _tmp_5 != 0;
          _item.setSyncEnabled(_tmpIsSyncEnabled);
          final boolean _tmpIsAppBlockingEnabled;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsAppBlockingEnabled));
          _tmpIsAppBlockingEnabled = _tmp_6 != 0;
          _item.setAppBlockingEnabled(_tmpIsAppBlockingEnabled);
          final double _tmpPledgeAmount;
          _tmpPledgeAmount = _stmt.getDouble(_columnIndexOfPledgeAmount);
          _item.setPledgeAmount(_tmpPledgeAmount);
          final String _tmpPledgeCurrency;
          if (_stmt.isNull(_columnIndexOfPledgeCurrency)) {
            _tmpPledgeCurrency = null;
          } else {
            _tmpPledgeCurrency = _stmt.getText(_columnIndexOfPledgeCurrency);
          }
          _item.setPledgeCurrency(_tmpPledgeCurrency);
          final String _tmpPledgeCharity;
          if (_stmt.isNull(_columnIndexOfPledgeCharity)) {
            _tmpPledgeCharity = null;
          } else {
            _tmpPledgeCharity = _stmt.getText(_columnIndexOfPledgeCharity);
          }
          _item.setPledgeCharity(_tmpPledgeCharity);
          final boolean _tmpIsPledgeRedeemed;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_columnIndexOfIsPledgeRedeemed));
          _tmpIsPledgeRedeemed = _tmp_7 != 0;
          _item.setPledgeRedeemed(_tmpIsPledgeRedeemed);
          final int _tmpFrictionType;
          _tmpFrictionType = (int) (_stmt.getLong(_columnIndexOfFrictionType));
          _item.setFrictionType(_tmpFrictionType);
          final String _tmpBarcodeValue;
          if (_stmt.isNull(_columnIndexOfBarcodeValue)) {
            _tmpBarcodeValue = null;
          } else {
            _tmpBarcodeValue = _stmt.getText(_columnIndexOfBarcodeValue);
          }
          _item.setBarcodeValue(_tmpBarcodeValue);
          final String _tmpFrictionAlarmTime;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTime)) {
            _tmpFrictionAlarmTime = null;
          } else {
            _tmpFrictionAlarmTime = _stmt.getText(_columnIndexOfFrictionAlarmTime);
          }
          _item.setFrictionAlarmTime(_tmpFrictionAlarmTime);
          final String _tmpFrictionAlarmTone;
          if (_stmt.isNull(_columnIndexOfFrictionAlarmTone)) {
            _tmpFrictionAlarmTone = null;
          } else {
            _tmpFrictionAlarmTone = _stmt.getText(_columnIndexOfFrictionAlarmTone);
          }
          _item.setFrictionAlarmTone(_tmpFrictionAlarmTone);
          final boolean _tmpIsFocusTimerEnabled;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_columnIndexOfIsFocusTimerEnabled));
          _tmpIsFocusTimerEnabled = _tmp_8 != 0;
          _item.setFocusTimerEnabled(_tmpIsFocusTimerEnabled);
          final int _tmpFocusTimerSessions;
          _tmpFocusTimerSessions = (int) (_stmt.getLong(_columnIndexOfFocusTimerSessions));
          _item.setFocusTimerSessions(_tmpFocusTimerSessions);
          final int _tmpFocusTimerDuration;
          _tmpFocusTimerDuration = (int) (_stmt.getLong(_columnIndexOfFocusTimerDuration));
          _item.setFocusTimerDuration(_tmpFocusTimerDuration);
          _result.add(_item);
        }
        // The result is an empty list when there are no live habits, as in getActiveHabitsList.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Flags one habit as deleted and stamps lastUpdated with the given time, inside a transaction,
  // without removing the row. The live-only reads then leave the habit out, and
  // getHabitsModifiedSince returns it for any argument below timestamp.
  @Override
  public void softDelete(final String habitId, final long timestamp) {
    // There is no isDeleted filter, so calling this on an already flagged habit succeeds again and
    // only refreshes lastUpdated. An unknown or null id changes no row.
    final String _sql = "UPDATE habits SET isDeleted = 1, lastUpdated = ? WHERE id = ?";
    // Writable connection inside a transaction, as in insert, delete and update. The calling
    // thread waits for it to finish.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholders are numbered by where they appear in the SQL: 1 is the lastUpdated value
        // and 2 is the id. Swapping the indices would compare id against the timestamp.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        // A null habitId binds NULL, and id = NULL matches nothing, so the update affects no row.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // step() runs the UPDATE. An UPDATE produces no result rows, so the returned boolean is
        // not needed.
        _stmt.step();
        // The block must return something, so it returns null. The number of changed rows is not
        // reported to the caller.
        return null;
      } finally {
        // The statement is closed even if the UPDATE throws, for example on a database error.
        _stmt.close();
      }
    });
  }

  // Returns an empty list. This class uses DateConverter only through static calls and needs no
  // converter objects passed in.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
