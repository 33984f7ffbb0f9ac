/*
 * Implements the routine DAO on a RoomDatabase with three reusable adapters for insert, delete and
 * update, plus three LiveData queries. Each write checks for null, then runs its adapter inside a
 * blocking write transaction. Each query registers the routines table with the invalidation
 * tracker, so those writes make active observers get fresh results. A Routine's eight fields map
 * to columns in one fixed order, shared by the insert and update SQL, with the boolean isDeleted
 * stored as 1 or 0 and the int color stored as an INTEGER. The queries rebuild routines through a
 * no-argument constructor and setters.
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

import com.lornetor.habitify.data.model.Routine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutineDao_Impl implements RoutineDao {
  // Supplies connections for the writes and the invalidation tracker behind every query.
  private final RoomDatabase __db;

  // Reused by insert; it binds all eight fields in column order.
  private final EntityInsertAdapter<Routine> __insertAdapterOfRoutine;

  // Reused by delete; it binds only the id, so the routine's other fields do not affect which row
  // is removed.
  private final EntityDeleteOrUpdateAdapter<Routine> __deleteAdapterOfRoutine;

  // Reused by update; it binds all eight fields, then the id again for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<Routine> __updateAdapterOfRoutine;

  public RoutineDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfRoutine = new EntityInsertAdapter<Routine>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint replace the existing row
        // instead of failing, so insert also overwrites a stored routine with the same key.
        // habitIds is written as one text value.
        return "INSERT OR REPLACE INTO `routines` (`id`,`name`,`type`,`habitIds`,`emoji`,`color`,`lastUpdated`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Routine entity) {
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
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        if (entity.getHabitIds() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getHabitIds());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getEmoji());
        }
        // color and lastUpdated have no NULL branch and are bound as integers; an int color widens
        // to long without loss, so a negative int such as -16777216 is stored as that same
        // negative number.
        statement.bindLong(6, entity.getColor());
        statement.bindLong(7, entity.getLastUpdated());
        // SQLite has no boolean type, so isDeleted is stored as 1 for true and 0 for false.
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(8, _tmp);
      }
    };
    this.__deleteAdapterOfRoutine = new EntityDeleteOrUpdateAdapter<Routine>() {
      @Override
      protected @NonNull String createQuery() {
        // Matches on id only; with a null id, id = NULL is never true, so no row is deleted.
        return "DELETE FROM `routines` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Routine entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfRoutine = new EntityDeleteOrUpdateAdapter<Routine>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and raise an error instead of
        // replacing anything. The id appears twice: position 1 sets it and position 9 finds the
        // row. Both come from the same getId(), so the key is written back unchanged. A routine
        // whose id matches no row changes nothing.
        return "UPDATE OR ABORT `routines` SET `id` = ?,`name` = ?,`type` = ?,`habitIds` = ?,`emoji` = ?,`color` = ?,`lastUpdated` = ?,`isDeleted` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Routine entity) {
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
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        if (entity.getHabitIds() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getHabitIds());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getEmoji());
        }
        statement.bindLong(6, entity.getColor());
        statement.bindLong(7, entity.getLastUpdated());
        final int _tmp = entity.isDeleted() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // Position 9 feeds WHERE id = ?; a null id matches no row, so the update does nothing.
        if (entity.getId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final Routine routine) {
    // A null routine throws NullPointerException before a connection is used; otherwise the insert
    // runs in a blocking write transaction.
    if (routine == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfRoutine.insert(_connection, routine);
      return null;
    });
  }

  @Override
  public void delete(final Routine routine) {
    if (routine == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The count of removed rows from handle is dropped, so deleting a routine that is not stored
      // returns normally.
      __deleteAdapterOfRoutine.handle(_connection, routine);
      return null;
    });
  }

  @Override
  public void update(final Routine routine) {
    if (routine == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // As with delete, the count of updated rows is discarded, so an update that matches nothing
      // returns normally.
      __updateAdapterOfRoutine.handle(_connection, routine);
      return null;
    });
  }

  // Emits all routines sorted by name, including those with isDeleted set, because the query does
  // not filter on that column.
  @Override
  public LiveData<List<Routine>> getAllRoutines() {
    // ASC puts NULL names first. If the column uses SQLite's default BINARY collation, the sort is
    // case-sensitive: names 'apple', 'Zen' and null come out as null, 'Zen', 'apple'.
    final String _sql = "SELECT * FROM routines ORDER BY name ASC";
    // Only routines is watched; any insert, update or delete on it runs this query again for
    // active observers.
    return __db.getInvalidationTracker().createLiveData(new String[] {"routines"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfHabitIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitIds");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<Routine> _result = new ArrayList<Routine>();
        while (_stmt.step()) {
          final Routine _item;
          // A fresh Routine is filled through setters, and each text column maps NULL to null.
          _item = new Routine();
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
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _item.setType(_tmpType);
          final String _tmpHabitIds;
          if (_stmt.isNull(_columnIndexOfHabitIds)) {
            _tmpHabitIds = null;
          } else {
            _tmpHabitIds = _stmt.getText(_columnIndexOfHabitIds);
          }
          _item.setHabitIds(_tmpHabitIds);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpColor;
          // The INTEGER is read as long and narrowed to int, the reverse of the widening in the
          // insert binding: a stored -16777216 comes back as the same int.
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp;
          // Any non-zero value reads as true, so a stored 2 gives true just like 1; only 0 gives
          // false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        // finally releases the statement even if a column lookup throws.
        _stmt.close();
      }
    });
  }

  // Same mapping and name ordering as getAllRoutines, limited to one type.
  @Override
  public LiveData<List<Routine>> getRoutinesByType(final String type) {
    final String _sql = "SELECT * FROM routines WHERE type = ? ORDER BY name ASC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"routines"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null type binds NULL, and type = NULL matches nothing, so routines with a NULL type
        // never appear here.
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfHabitIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitIds");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final List<Routine> _result = new ArrayList<Routine>();
        while (_stmt.step()) {
          final Routine _item;
          _item = new Routine();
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
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _item.setType(_tmpType);
          final String _tmpHabitIds;
          if (_stmt.isNull(_columnIndexOfHabitIds)) {
            _tmpHabitIds = null;
          } else {
            _tmpHabitIds = _stmt.getText(_columnIndexOfHabitIds);
          }
          _item.setHabitIds(_tmpHabitIds);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _item.setEmoji(_tmpEmoji);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _item.setColor(_tmpColor);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp != 0;
          _item.setDeleted(_tmpIsDeleted);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits one routine or null. It is evaluated again after any write to routines, not only writes
  // to this row.
  @Override
  public LiveData<Routine> getRoutineById(final String routineId) {
    final String _sql = "SELECT * FROM routines WHERE id = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"routines"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (routineId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, routineId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfHabitIds = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitIds");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        // Only the first row is read; if the query finds no row, the LiveData emits null.
        final Routine _result;
        if (_stmt.step()) {
          _result = new Routine();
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
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          _result.setType(_tmpType);
          final String _tmpHabitIds;
          if (_stmt.isNull(_columnIndexOfHabitIds)) {
            _tmpHabitIds = null;
          } else {
            _tmpHabitIds = _stmt.getText(_columnIndexOfHabitIds);
          }
          _result.setHabitIds(_tmpHabitIds);
          final String _tmpEmoji;
          if (_stmt.isNull(_columnIndexOfEmoji)) {
            _tmpEmoji = null;
          } else {
            _tmpEmoji = _stmt.getText(_columnIndexOfEmoji);
          }
          _result.setEmoji(_tmpEmoji);
          final int _tmpColor;
          _tmpColor = (int) (_stmt.getLong(_columnIndexOfColor));
          _result.setColor(_tmpColor);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp != 0;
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

  // Empty: no converter instances need to be supplied for this DAO.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
