/*
 * Implements the skip-record DAO on a RoomDatabase by binding HabitSkipEntry fields to statement
 * parameters and mapping result rows back into entries. Writes go through two adapters built once
 * in the constructor, and each write runs in a blocking write transaction. The two LiveData reads
 * register the habit_skip_entries table with the invalidation tracker, so they query again after
 * changes to that table. The blocking read runs the same per-habit query once on the calling
 * thread. skipDate crosses the boundary as a Long through DateConverter in both directions.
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

import com.lornetor.habitify.data.database.DateConverter;
import com.lornetor.habitify.data.model.HabitSkipEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitSkipDao_Impl implements HabitSkipDao {
  // Shared by every method; it supplies connections for blocking calls and the invalidation
  // tracker for LiveData queries.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<HabitSkipEntry> __insertAdapterOfHabitSkipEntry;

  // Reused by delete; it binds only the id, so the other fields of the passed entry play no part
  // in which row is removed.
  private final EntityDeleteOrUpdateAdapter<HabitSkipEntry> __deleteAdapterOfHabitSkipEntry;

  public HabitSkipDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHabitSkipEntry = new EntityInsertAdapter<HabitSkipEntry>() {
      @Override
      protected @NonNull String createQuery() {
        // With OR REPLACE, a new row that breaks a uniqueness constraint replaces the clashing row
        // instead of failing, so insert also overwrites an existing entry. Parameters 1 to 3
        // follow the column order id, habitId, skipDate.
        return "INSERT OR REPLACE INTO `habit_skip_entries` (`id`,`habitId`,`skipDate`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitSkipEntry entity) {
        // A null string goes to bindNull instead of bindText, so it is stored as SQL NULL.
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
        // The Date becomes a Long through DateConverter before binding; a null result is stored as
        // NULL in position 3.
        final Long _tmp = DateConverter.dateToTimestamp(entity.getSkipDate());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
      }
    };
    this.__deleteAdapterOfHabitSkipEntry = new EntityDeleteOrUpdateAdapter<HabitSkipEntry>() {
      @Override
      protected @NonNull String createQuery() {
        // Rows are matched on id alone; with a null id, id = NULL is never true in SQL, so nothing
        // is deleted.
        return "DELETE FROM `habit_skip_entries` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitSkipEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final HabitSkipEntry entry) {
    // A null entry fails here with NullPointerException before any connection is taken.
    if (entry == null) throw new NullPointerException();
    // The flags ask for a writable connection inside a transaction, and the call blocks the
    // current thread until the insert ends; the lambda returns null because there is no result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfHabitSkipEntry.insert(_connection, entry);
      return null;
    });
  }

  @Override
  public void delete(final HabitSkipEntry entry) {
    // Same pattern as insert; the count of rows the adapter removes is discarded.
    if (entry == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfHabitSkipEntry.handle(_connection, entry);
      return null;
    });
  }

  @Override
  public LiveData<List<HabitSkipEntry>> getSkipsForHabit(final String habitId) {
    final String _sql = "SELECT * FROM habit_skip_entries WHERE habitId = ?";
    // Listing habit_skip_entries means any write to that table, including insert and delete here,
    // makes the LiveData run this lambda again while it has active observers; false runs the query
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"habit_skip_entries"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null habitId binds NULL, and habitId = NULL matches no row in SQL, so the result is an
        // empty list, not the skips whose habitId is NULL.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // Column positions are looked up by name once per run; a missing column throws instead of
        // reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfSkipDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipDate");
        final List<HabitSkipEntry> _result = new ArrayList<HabitSkipEntry>();
        while (_stmt.step()) {
          final HabitSkipEntry _item;
          _item = new HabitSkipEntry();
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
          final Date _tmpSkipDate;
          final Long _tmp;
          // A NULL skipDate reaches DateConverter.fromTimestamp as a null Long instead of being
          // read with getLong.
          if (_stmt.isNull(_columnIndexOfSkipDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSkipDate);
          }
          _tmpSkipDate = DateConverter.fromTimestamp(_tmp);
          _item.setSkipDate(_tmpSkipDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or row read
        // throws.
        _stmt.close();
      }
    });
  }

  // Blocking form of getSkipsForHabit: same SQL, null handling and row mapping, but the list is
  // returned once and never refreshed.
  @Override
  public List<HabitSkipEntry> getSkipsForHabitSync(final String habitId) {
    final String _sql = "SELECT * FROM habit_skip_entries WHERE habitId = ?";
    // These flags are read-only and no transaction, the reverse of the write methods; the caller's
    // thread waits for the list.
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
        final int _columnIndexOfSkipDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipDate");
        final List<HabitSkipEntry> _result = new ArrayList<HabitSkipEntry>();
        while (_stmt.step()) {
          final HabitSkipEntry _item;
          _item = new HabitSkipEntry();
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
          final Date _tmpSkipDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfSkipDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSkipDate);
          }
          _tmpSkipDate = DateConverter.fromTimestamp(_tmp);
          _item.setSkipDate(_tmpSkipDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same row mapping as getSkipsForHabit with no filter and no ORDER BY, so rows come in whatever
  // order SQLite returns; an empty table gives an empty list.
  @Override
  public LiveData<List<HabitSkipEntry>> getAllSkips() {
    final String _sql = "SELECT * FROM habit_skip_entries";
    return __db.getInvalidationTracker().createLiveData(new String[] {"habit_skip_entries"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfSkipDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipDate");
        final List<HabitSkipEntry> _result = new ArrayList<HabitSkipEntry>();
        while (_stmt.step()) {
          final HabitSkipEntry _item;
          _item = new HabitSkipEntry();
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
          final Date _tmpSkipDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfSkipDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfSkipDate);
          }
          _tmpSkipDate = DateConverter.fromTimestamp(_tmp);
          _item.setSkipDate(_tmpSkipDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The empty list means no converter instances have to be supplied for this DAO; DateConverter is
  // reached through static calls.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
