/*
 * Stores Friend rows in the `friends` table of a Room database and reads them back. The
 * constructor builds three statement adapters for insert, delete and update, each of which binds a
 * Friend's fields to positional parameters, and the write methods run them inside blocking write
 * transactions. Each read prepares a SELECT, maps the id, name, contactInfo and status columns of
 * each row into a new Friend, and closes the statement in a finally block. The two LiveData reads
 * are tied to the invalidation tracker, so they re-query when `friends` changes. The other reads
 * block the calling thread.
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

import com.lornetor.habitify.data.model.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FriendDao_Impl implements FriendDao {
  // The one database that every adapter and query runs against. Every method reaches a connection
  // only through it.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Friend> __insertAdapterOfFriend;

  private final EntityDeleteOrUpdateAdapter<Friend> __deleteAdapterOfFriend;

  private final EntityDeleteOrUpdateAdapter<Friend> __updateAdapterOfFriend;

  public FriendDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that clashes on a unique key, such as an existing id, is
    // deleted and replaced instead of making the insert fail.
    this.__insertAdapterOfFriend = new EntityInsertAdapter<Friend>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, so a Friend whose id is still 0 is
        // inserted without an explicit id. A Friend with id 7 writes or replaces row 7.
        return "INSERT OR REPLACE INTO `friends` (`id`,`name`,`contactInfo`,`status`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Friend entity) {
        // Indexes are 1-based and follow the column order in createQuery. Null strings go through
        // bindNull rather than bindText.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getContactInfo() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContactInfo());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStatus());
        }
      }
    };
    // Rows are matched on id alone, so the other fields of the passed Friend play no part. An id
    // with no row deletes nothing.
    this.__deleteAdapterOfFriend = new EntityDeleteOrUpdateAdapter<Friend>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `friends` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Friend entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfFriend = new EntityDeleteOrUpdateAdapter<Friend>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT stops the statement on a constraint violation. The id is both set and matched,
        // so update never moves a row to a different id.
        return "UPDATE OR ABORT `friends` SET `id` = ?,`name` = ?,`contactInfo` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Friend entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getContactInfo() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getContactInfo());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getStatus());
        }
        // Parameter 5 is the WHERE key. It is bound from the same getId as parameter 1.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @Override
  public void insert(final Friend friend) {
    // Rejects null before any connection is taken, so no transaction is opened for it.
    if (friend == null) throw new NullPointerException();
    // The arguments mean read-only false and in-transaction true. The insert runs on a writer
    // connection inside a transaction and blocks the caller until it commits or throws.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfFriend.insert(_connection, friend);
      return null;
    });
  }

  @Override
  public void delete(final Friend friend) {
    if (friend == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle reports how many rows were affected, and that count is dropped here.
      __deleteAdapterOfFriend.handle(_connection, friend);
      return null;
    });
  }

  @Override
  public void update(final Friend friend) {
    if (friend == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfFriend.handle(_connection, friend);
      return null;
    });
  }

  @Override
  public LiveData<List<Friend>> getAllFriends() {
    // Sorted by name. SQLite places NULL names first in ascending order.
    final String _sql = "SELECT * FROM friends ORDER BY name ASC";
    // The block is registered against the `friends` table with in-transaction false. It runs again
    // whenever a write invalidates that table while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[] {"friends"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the row loop. The lookup throws if
        // the result set lacks one of the four columns.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfContactInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactInfo");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final List<Friend> _result = new ArrayList<Friend>();
        while (_stmt.step()) {
          final Friend _item;
          final int _tmpId;
          // The column is read as a long and narrowed to int. A stored value above
          // Integer.MAX_VALUE would wrap.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpContactInfo;
          if (_stmt.isNull(_columnIndexOfContactInfo)) {
            _tmpContactInfo = null;
          } else {
            _tmpContactInfo = _stmt.getText(_columnIndexOfContactInfo);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          // Each row becomes a new Friend. An empty table yields an empty list, not null.
          _item = new Friend(_tmpId,_tmpName,_tmpContactInfo,_tmpStatus);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Friend> getAllFriendsSync() {
    // There is no ORDER BY, so the row order is whatever SQLite produces, unlike getAllFriends.
    final String _sql = "SELECT * FROM friends";
    // Read-only with no transaction. The query runs on the calling thread and blocks it.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfContactInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactInfo");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final List<Friend> _result = new ArrayList<Friend>();
        while (_stmt.step()) {
          final Friend _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpContactInfo;
          if (_stmt.isNull(_columnIndexOfContactInfo)) {
            _tmpContactInfo = null;
          } else {
            _tmpContactInfo = _stmt.getText(_columnIndexOfContactInfo);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _item = new Friend(_tmpId,_tmpName,_tmpContactInfo,_tmpStatus);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Friend getByContactInfo(final String contact) {
    // LIMIT 1 returns only the first matching row when several friends share the contact value. A
    // null contact binds NULL, and `= NULL` never matches in SQL, so that call always returns
    // null.
    final String _sql = "SELECT * FROM friends WHERE contactInfo = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (contact == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, contact);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfContactInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactInfo");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final Friend _result;
        // A single step is enough: either the one row is present or the result is empty.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpContactInfo;
          if (_stmt.isNull(_columnIndexOfContactInfo)) {
            _tmpContactInfo = null;
          } else {
            _tmpContactInfo = _stmt.getText(_columnIndexOfContactInfo);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _result = new Friend(_tmpId,_tmpName,_tmpContactInfo,_tmpStatus);
        } else {
          // With no matching row the method returns null, so callers must check for it.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<Friend>> getFriendsByStatus(final String status) {
    // As with getByContactInfo, a null status matches no rows, so the LiveData emits an empty
    // list.
    final String _sql = "SELECT * FROM friends WHERE status = ?";
    // This is observed like getAllFriends, so a status change made by updateStatus or update
    // refreshes this list too.
    return __db.getInvalidationTracker().createLiveData(new String[] {"friends"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfContactInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contactInfo");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final List<Friend> _result = new ArrayList<Friend>();
        while (_stmt.step()) {
          final Friend _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpContactInfo;
          if (_stmt.isNull(_columnIndexOfContactInfo)) {
            _tmpContactInfo = null;
          } else {
            _tmpContactInfo = _stmt.getText(_columnIndexOfContactInfo);
          }
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          _item = new Friend(_tmpId,_tmpName,_tmpContactInfo,_tmpStatus);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateStatus(final int id, final String status) {
    // Only the status column changes. An id with no row updates nothing and raises no error.
    final String _sql = "UPDATE friends SET status = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        // The index moves to the WHERE parameter after status is bound.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // One step executes the UPDATE, since it returns no rows to iterate.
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
