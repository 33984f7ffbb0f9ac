/*
 * Stores habit completion entries in the completions table and reads them back by habit, by day,
 * by date range or all at once. Dates pass through DateConverter into a long column, and isDeleted
 * is stored as 1 or 0. Removal is mostly soft: softDelete and softDeleteByHabitId set isDeleted =
 * 1 and stamp lastUpdated, so the rows vanish from every read that filters isDeleted = 0 but still
 * come back from getCompletionsModifiedSince, which does not filter. LiveData reads re-run when
 * the completions table changes; the other reads block the calling thread and return a single
 * snapshot.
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
import com.lornetor.habitify.data.model.CompletionEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CompletionDao_Impl implements CompletionDao {
  // The database every method prepares statements on.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<CompletionEntry> __insertAdapterOfCompletionEntry;

  private final EntityDeleteOrUpdateAdapter<CompletionEntry> __deleteAdapterOfCompletionEntry;

  public CompletionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE keys on the caller's text id, not on a value the database assigns. Inserting an
    // entry whose id already exists overwrites that row whole, value, lastUpdated and isDeleted
    // included, so a soft-deleted row comes back if the new entry has isDeleted false.
    this.__insertAdapterOfCompletionEntry = new EntityInsertAdapter<CompletionEntry>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `completions` (`id`,`completionDate`,`habitId`,`value`,`lastUpdated`,`isDeleted`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final CompletionEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // The completion date becomes a timestamp through DateConverter; when the converter
        // returns null the column gets SQL NULL.
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCompletionDate());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.getHabitId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getHabitId());
        }
        // value, lastUpdated and the flag are primitives on the entity, so they are bound without
        // null checks.
        statement.bindDouble(4, entity.getValue());
        statement.bindLong(5, entity.getLastUpdated());
        // The flag is stored as 1 or 0 so the isDeleted = 0 filters in the reads below can match
        // it.
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }
    };
    // Removes the row for good by id, unlike softDelete, which leaves it in place marked deleted.
    // An id that is not stored deletes nothing.
    this.__deleteAdapterOfCompletionEntry = new EntityDeleteOrUpdateAdapter<CompletionEntry>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `completions` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final CompletionEntry entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final CompletionEntry entry) {
    // A null entry throws before any connection is taken.
    if (entry == null) throw new NullPointerException();
    // The flags ask for a writable connection inside a transaction.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCompletionEntry.insert(_connection, entry);
      return null;
    });
  }

  @Override
  public void delete(final CompletionEntry entry) {
    if (entry == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The count of deleted rows is dropped, so a missing id goes unreported.
      __deleteAdapterOfCompletionEntry.handle(_connection, entry);
      return null;
    });
  }

  @Override
  public LiveData<List<CompletionEntry>> getCompletionsForHabit(final String habitId) {
    final String _sql = "SELECT * FROM completions WHERE habitId = ? AND isDeleted = 0 ORDER BY completionDate DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"completions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // Columns are looked up by name, so the order of SELECT * does not matter; a missing
        // column throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          // A NULL column reaches the converter as null; any other value is the stored timestamp.
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          // Any nonzero value reads back as true; with the isDeleted = 0 filter it is always false
          // here.
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        // An empty list, never null, when no rows match.
        return _result;
      } finally {
        // Closed in finally, so the statement is released even if mapping a row throws.
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<CompletionEntry>> getCompletionsInRange(final String habitId,
      final Date startDate, final Date endDate) {
    final String _sql = "SELECT * FROM completions WHERE habitId = ? AND isDeleted = 0 AND completionDate BETWEEN ? AND ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"completions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        _argIndex = 2;
        final Long _tmp = DateConverter.dateToTimestamp(startDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        final Long _tmp_1 = DateConverter.dateToTimestamp(endDate);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp_2);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public CompletionEntry getCompletionInRangeSync(final String habitId, final Date startDate,
      final Date endDate) {
    final String _sql = "SELECT * FROM completions WHERE habitId = ? AND isDeleted = 0 AND completionDate BETWEEN ? AND ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        _argIndex = 2;
        final Long _tmp = DateConverter.dateToTimestamp(startDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        final Long _tmp_1 = DateConverter.dateToTimestamp(endDate);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final CompletionEntry _result;
        // One step only; any further matching rows are never read.
        if (_stmt.step()) {
          _result = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp_2);
          _result.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _result.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _result.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CompletionEntry> getCompletionsForDateSync(final String habitId,
      final Date startDate) {
    final String _sql = "SELECT * FROM completions WHERE habitId = ? AND isDeleted = 0 AND completionDate >= ? AND completionDate < ? + 86400000";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        _argIndex = 2;
        final Long _tmp = DateConverter.dateToTimestamp(startDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        // The same start timestamp is bound to the third placeholder, where the SQL adds the day
        // length to it.
        _argIndex = 3;
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp_1);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_2 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public CompletionEntry getCompletionForDate(final String habitId, final Date date) {
    final String _sql = "SELECT * FROM completions WHERE habitId = ? AND isDeleted = 0 AND completionDate >= ? AND completionDate < ? + 86400000 LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        _argIndex = 2;
        final Long _tmp = DateConverter.dateToTimestamp(date);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        // The date is converted a second time for the upper bound, so both placeholders get the
        // same timestamp.
        final Long _tmp_1 = DateConverter.dateToTimestamp(date);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final CompletionEntry _result;
        if (_stmt.step()) {
          _result = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _result.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp_2);
          _result.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _result.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _result.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _result.setDeleted(_tmpIsDeleted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<Integer> getTotalCompletionsCount() {
    final String _sql = "SELECT COUNT(*) FROM completions WHERE isDeleted = 0";
    return __db.getInvalidationTracker().createLiveData(new String[] {"completions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count is narrowed from long to int.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<CompletionEntry>> getAllCompletions() {
    final String _sql = "SELECT * FROM completions WHERE isDeleted = 0";
    return __db.getInvalidationTracker().createLiveData(new String[] {"completions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CompletionEntry> getAllCompletionsSync() {
    final String _sql = "SELECT * FROM completions WHERE isDeleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CompletionEntry> getCompletionsModifiedSince(final long timestamp) {
    final String _sql = "SELECT * FROM completions WHERE lastUpdated > ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The timestamp is a primitive, so it is bound directly with no null case.
        _stmt.bindLong(_argIndex, timestamp);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<CompletionEntry> getCompletionsForDate(final Date startDate, final Date endDate) {
    final String _sql = "SELECT * FROM completions WHERE isDeleted = 0 AND completionDate BETWEEN ? AND ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final Long _tmp = DateConverter.dateToTimestamp(startDate);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1 = DateConverter.dateToTimestamp(endDate);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCompletionDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completionDate");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<CompletionEntry> _result = new ArrayList<CompletionEntry>();
        while (_stmt.step()) {
          final CompletionEntry _item;
          _item = new CompletionEntry();
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          _item.setId(_tmpId);
          final Date _tmpCompletionDate;
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfCompletionDate)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCompletionDate);
          }
          _tmpCompletionDate = DateConverter.fromTimestamp(_tmp_2);
          _item.setCompletionDate(_tmpCompletionDate);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          _item.setValue(_tmpValue);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_3 != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void softDelete(final String entryId, final long timestamp) {
    final String _sql = "UPDATE completions SET isDeleted = 1, lastUpdated = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (entryId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, entryId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void softDeleteByHabitId(final String habitId, final long timestamp) {
    final String _sql = "UPDATE completions SET isDeleted = 1, lastUpdated = ? WHERE habitId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // One step runs the UPDATE; the number of rows changed is not read.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
