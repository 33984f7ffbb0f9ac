/*
 * Stores HabitReminder rows in habit_reminders and reads them back as HabitReminder objects. Three
 * adapters built in the constructor handle insert, hard delete and full-row update. The query
 * methods map rows to objects by column name. Insert replaces any existing row that clashes on a
 * key, so it acts as an upsert. deleteRemindersForHabit soft-deletes all of a habit's reminders at
 * once. Every read except getReminderById skips soft-deleted rows, so getReminderById's result may
 * carry isDeleted true.
 */
package com.lornetor.habitify.data.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.model.HabitReminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitReminderDao_Impl implements HabitReminderDao {
  // Shared database handle. Blocking calls go through DBUtil.performBlocking, and the one observed
  // query goes through its invalidation tracker.
  private final RoomDatabase __db;

  // Reused for every insert. Its eight bind positions must match the column list in its SQL.
  private final EntityInsertAdapter<HabitReminder> __insertAdapterOfHabitReminder;

  // Deletes by id alone, so every other field of the reminder is ignored.
  private final EntityDeleteOrUpdateAdapter<HabitReminder> __deleteAdapterOfHabitReminder;

  // Rewrites every column of the row matched by id.
  private final EntityDeleteOrUpdateAdapter<HabitReminder> __updateAdapterOfHabitReminder;

  public HabitReminderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHabitReminder = new EntityInsertAdapter<HabitReminder>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique or primary key and inserts the new
        // one. Inserting a reminder with an existing key therefore overwrites that row instead of
        // throwing.
        return "INSERT OR REPLACE INTO `habit_reminders` (`id`,`habitId`,`time`,`label`,`soundUri`,`enabled`,`isDeleted`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 8 mirror the column order in createQuery. Null strings become SQL NULL so
      // every placeholder is filled.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitReminder entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getHabitId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHabitId());
        }
        if (entity.getTime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTime());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getLabel());
        }
        if (entity.getSoundUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSoundUri());
        }
        // Booleans are stored as 1 or 0. The enabled = 1 filter in getAllActiveReminders depends
        // on a true value being stored as exactly 1.
        final int _tmp = entity.isEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getLastUpdated());
      }
    };
    this.__deleteAdapterOfHabitReminder = new EntityDeleteOrUpdateAdapter<HabitReminder>() {
      @Override
      protected @NonNull String createQuery() {
        // A null id binds NULL, and id = NULL is never true, so nothing is deleted.
        return "DELETE FROM `habit_reminders` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitReminder entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfHabitReminder = new EntityDeleteOrUpdateAdapter<HabitReminder>() {
      @Override
      protected @NonNull String createQuery() {
        // The id is bound both as the new value and in WHERE, so this statement never changes a
        // reminder's id. OR ABORT makes a constraint failure throw.
        return "UPDATE OR ABORT `habit_reminders` SET `id` = ?,`habitId` = ?,`time` = ?,`label` = ?,`soundUri` = ?,`enabled` = ?,`isDeleted` = ?,`lastUpdated` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitReminder entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getHabitId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHabitId());
        }
        if (entity.getTime() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTime());
        }
        if (entity.getLabel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getLabel());
        }
        if (entity.getSoundUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSoundUri());
        }
        final int _tmp = entity.isEnabled() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getLastUpdated());
        // Position 9 is the WHERE key, so a null id updates nothing.
        if (entity.getId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getId());
        }
      }
    };
  }

  // Throws before touching the database when reminder is null. Otherwise runs the replacing insert
  // in a write transaction, with read-only false and in-transaction true, and blocks until it
  // completes.
  @Override
  public void insert(final HabitReminder reminder) {
    if (reminder == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfHabitReminder.insert(_connection, reminder);
      return null;
    });
  }

  // Removes the row outright, unlike deleteRemindersForHabit, which only flags rows. The affected
  // count from handle is discarded.
  @Override
  public void delete(final HabitReminder reminder) {
    if (reminder == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfHabitReminder.handle(_connection, reminder);
      return null;
    });
  }

  // An id absent from the table updates zero rows without error, because the count from handle is
  // ignored.
  @Override
  public void update(final HabitReminder reminder) {
    if (reminder == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfHabitReminder.handle(_connection, reminder);
      return null;
    });
  }

  // Live list of a habit's non-deleted reminders. The query has no ORDER BY, so the row order is
  // whatever SQLite returns.
  @Override
  public LiveData<List<HabitReminder>> getRemindersForHabit(final String habitId) {
    final String _sql = "SELECT * FROM habit_reminders WHERE habitId = ? AND isDeleted = 0";
    // Registered lazily, so the query runs on first observation and again after each write to
    // habit_reminders. The false argument keeps each run outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"habit_reminders"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null habitId binds NULL, and habitId = NULL matches no row, so the list comes back
        // empty.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfSoundUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soundUri");
        // The table column is named enabled, so the lookup uses that name even though the local
        // uses isEnabled.
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        // Returned empty, never null, when no row matches.
        final List<HabitReminder> _result = new ArrayList<HabitReminder>();
        while (_stmt.step()) {
          final HabitReminder _item;
          _item = new HabitReminder();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpSoundUri;
          if (_stmt.isNull(_columnIndexOfSoundUri)) {
            _tmpSoundUri = null;
          } else {
            _tmpSoundUri = _stmt.getText(_columnIndexOfSoundUri);
          }
          _item.setSoundUri(_tmpSoundUri);
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          // Any nonzero stored value reads as enabled, and only 0 reads as disabled.
          _tmpIsEnabled = _tmp != 0;
          _item.setEnabled(_tmpIsEnabled);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final long _tmpLastUpdated;
          // Read without a NULL check, so a NULL here would read as 0.
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Blocking read of every enabled, non-deleted reminder across all habits, with no parameters to
  // bind. Row order is unspecified because the query has no ORDER BY.
  @Override
  public List<HabitReminder> getAllActiveReminders() {
    final String _sql = "SELECT * FROM habit_reminders WHERE enabled = 1 AND isDeleted = 0";
    // Read-only with no transaction, run on the calling thread.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are resolved once before stepping, so each row costs only positional
        // reads.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfSoundUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soundUri");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final List<HabitReminder> _result = new ArrayList<HabitReminder>();
        while (_stmt.step()) {
          final HabitReminder _item;
          _item = new HabitReminder();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpSoundUri;
          if (_stmt.isNull(_columnIndexOfSoundUri)) {
            _tmpSoundUri = null;
          } else {
            _tmpSoundUri = _stmt.getText(_columnIndexOfSoundUri);
          }
          _item.setSoundUri(_tmpSoundUri);
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          // For rows from this query the value is true, because the WHERE clause keeps only
          // enabled = 1.
          _tmpIsEnabled = _tmp != 0;
          _item.setEnabled(_tmpIsEnabled);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same SQL and mapping as getRemindersForHabit, but run once on the calling thread with
  // read-only true and no transaction. It returns a plain list instead of LiveData.
  @Override
  public List<HabitReminder> getRemindersForHabitSync(final String habitId) {
    final String _sql = "SELECT * FROM habit_reminders WHERE habitId = ? AND isDeleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfSoundUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soundUri");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final List<HabitReminder> _result = new ArrayList<HabitReminder>();
        while (_stmt.step()) {
          final HabitReminder _item;
          _item = new HabitReminder();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          _item.setTime(_tmpTime);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _item.setLabel(_tmpLabel);
          final String _tmpSoundUri;
          if (_stmt.isNull(_columnIndexOfSoundUri)) {
            _tmpSoundUri = null;
          } else {
            _tmpSoundUri = _stmt.getText(_columnIndexOfSoundUri);
          }
          _item.setSoundUri(_tmpSoundUri);
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _tmpIsEnabled = _tmp != 0;
          _item.setEnabled(_tmpIsEnabled);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Looks a reminder up by id without an isDeleted filter, so a soft-deleted reminder is still
  // returned with isDeleted set. LIMIT 1 stops the query after the first match.
  @Override
  public HabitReminder getReminderById(final String reminderId) {
    final String _sql = "SELECT * FROM habit_reminders WHERE id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (reminderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reminderId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfSoundUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "soundUri");
        final int _columnIndexOfIsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "enabled");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final HabitReminder _result;
        // Only the first row is mapped. The result is null when no row matches, which includes a
        // null reminderId.
        if (_stmt.step()) {
          _result = new HabitReminder();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _result.setHabitId(_tmpHabitId);
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          _result.setTime(_tmpTime);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          _result.setLabel(_tmpLabel);
          final String _tmpSoundUri;
          if (_stmt.isNull(_columnIndexOfSoundUri)) {
            _tmpSoundUri = null;
          } else {
            _tmpSoundUri = _stmt.getText(_columnIndexOfSoundUri);
          }
          _result.setSoundUri(_tmpSoundUri);
          final boolean _tmpIsEnabled;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsEnabled));
          _tmpIsEnabled = _tmp != 0;
          _result.setEnabled(_tmpIsEnabled);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _result.setDeleted(_tmpIsDeleted);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Soft-deletes every reminder of the habit in one UPDATE. Each matching row gets isDeleted = 1
  // and lastUpdated = timestamp, including rows already deleted, whose earlier timestamp is
  // overwritten. The rows stay in the table, so getReminderById can still find them.
  @Override
  public void deleteRemindersForHabit(final String habitId, final long timestamp) {
    final String _sql = "UPDATE habit_reminders SET isDeleted = 1, lastUpdated = ? WHERE habitId = ?";
    // Runs as a write inside a transaction, so the observed list from getRemindersForHabit
    // re-queries after it commits.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The timestamp fills position 1 to match its placeholder in SET, and habitId fills the
        // WHERE placeholder at position 2.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // One step runs the UPDATE. The changed-row count is not checked, so a habit with no
        // reminders, or a null habitId, is a silent no-op.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list. Booleans are converted inline in this class rather than through a
  // converter class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
