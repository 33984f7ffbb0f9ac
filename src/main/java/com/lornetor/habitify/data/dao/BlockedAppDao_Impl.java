/*
 * Moves BlockedApp objects into and out of the blocked_apps table through Room's statement API.
 * Writes go through two entity adapters built once in the constructor: an insert-or-replace keyed
 * on id and a delete by id. Reads bind their argument, look up each column by name and copy every
 * row into a new BlockedApp. One read returns LiveData that re-runs when blocked_apps changes; the
 * others block the calling thread. deleteAllForHabit clears every app of one habit with a single
 * statement.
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

import com.lornetor.habitify.data.model.BlockedApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlockedAppDao_Impl implements BlockedAppDao {
  // The one database every method prepares statements on; reads and writes run through its
  // connections.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<BlockedApp> __insertAdapterOfBlockedApp;

  private final EntityDeleteOrUpdateAdapter<BlockedApp> __deleteAdapterOfBlockedApp;

  public BlockedAppDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new id for an app that was
    // never stored. An app with id 0 becomes a new row; an app with id 7 replaces row 7 whole. OR
    // REPLACE also replaces on any other unique conflict the table declares.
    this.__insertAdapterOfBlockedApp = new EntityInsertAdapter<BlockedApp>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `blocked_apps` (`id`,`habitId`,`packageName`,`appName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final BlockedApp entity) {
        statement.bindLong(1, entity.getId());
        // Each text field is bound as SQL NULL when it is null, because bindText is only given
        // non-null strings here. The same null check repeats for packageName and appName.
        if (entity.getHabitId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getHabitId());
        }
        if (entity.getPackageName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getPackageName());
        }
        if (entity.getAppName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getAppName());
        }
      }
    };
    // The delete matches on id alone, so the other fields of the passed object do not matter. An
    // object whose id was never stored, such as 0, deletes nothing.
    this.__deleteAdapterOfBlockedApp = new EntityDeleteOrUpdateAdapter<BlockedApp>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `blocked_apps` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final BlockedApp entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  @Override
  public void insert(final BlockedApp blockedApp) {
    // A null argument throws before any connection is taken, so nothing is written.
    if (blockedApp == null) throw new NullPointerException();
    // The flags ask for a writable connection inside a transaction; the adapter's insert runs
    // within it.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfBlockedApp.insert(_connection, blockedApp);
      return null;
    });
  }

  @Override
  public void delete(final BlockedApp blockedApp) {
    if (blockedApp == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns the number of rows deleted, which this method drops, so a missing row is
      // not reported.
      __deleteAdapterOfBlockedApp.handle(_connection, blockedApp);
      return null;
    });
  }

  @Override
  public LiveData<List<BlockedApp>> getBlockedAppsForHabit(final String habitId) {
    final String _sql = "SELECT * FROM blocked_apps WHERE habitId = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"blocked_apps"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // Columns are found by name, so the order of SELECT * does not matter; a missing column
        // throws rather than reading the wrong slot.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
        final List<BlockedApp> _result = new ArrayList<BlockedApp>();
        while (_stmt.step()) {
          final BlockedApp _item;
          _item = new BlockedApp();
          final int _tmpId;
          // The stored id is read as a long and narrowed to int to fit the entity.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          _item.setAppName(_tmpAppName);
          _result.add(_item);
        }
        // With no matching rows the list is empty, never null.
        return _result;
      } finally {
        // The statement is closed in finally, so it is released even when reading a row throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<BlockedApp> getBlockedAppsForHabitSync(final String habitId) {
    final String _sql = "SELECT * FROM blocked_apps WHERE habitId = ?";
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
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
        final List<BlockedApp> _result = new ArrayList<BlockedApp>();
        while (_stmt.step()) {
          final BlockedApp _item;
          _item = new BlockedApp();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          _item.setAppName(_tmpAppName);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<BlockedApp> getAllBlockedAppsForEnabledHabitsSync() {
    // Only apps whose habit exists with appBlockingEnabled = 1 and isDeleted = 0 are returned. An
    // app with a null habitId, or whose habit is disabled, deleted or missing, is left out. The
    // result reflects one moment and does not follow later changes.
    final String _sql = "SELECT * FROM blocked_apps WHERE habitId IN (SELECT id FROM habits WHERE appBlockingEnabled = 1 AND isDeleted = 0)";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
        final List<BlockedApp> _result = new ArrayList<BlockedApp>();
        while (_stmt.step()) {
          final BlockedApp _item;
          _item = new BlockedApp();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          _item.setAppName(_tmpAppName);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<BlockedApp> getAllBlockedAppsSync() {
    // Every row, including apps of habits that are disabled or deleted, with no order given.
    final String _sql = "SELECT * FROM blocked_apps";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfPackageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "packageName");
        final int _columnIndexOfAppName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appName");
        final List<BlockedApp> _result = new ArrayList<BlockedApp>();
        while (_stmt.step()) {
          final BlockedApp _item;
          _item = new BlockedApp();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          _item.setHabitId(_tmpHabitId);
          final String _tmpPackageName;
          if (_stmt.isNull(_columnIndexOfPackageName)) {
            _tmpPackageName = null;
          } else {
            _tmpPackageName = _stmt.getText(_columnIndexOfPackageName);
          }
          _item.setPackageName(_tmpPackageName);
          final String _tmpAppName;
          if (_stmt.isNull(_columnIndexOfAppName)) {
            _tmpAppName = null;
          } else {
            _tmpAppName = _stmt.getText(_columnIndexOfAppName);
          }
          _item.setAppName(_tmpAppName);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteAllForHabit(final String habitId) {
    // Hard deletes every row for the habit in one statement, unlike delete, which removes a single
    // row by id. A null habitId matches no row.
    final String _sql = "DELETE FROM blocked_apps WHERE habitId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // A single step runs the DELETE; it returns no rows, so nothing is read back.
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
