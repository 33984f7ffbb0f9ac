/*
 * Stores Challenge objects in the SQLite table `challenges` through a Room database and reads them
 * back. The constructor builds three statement adapters (insert, delete by id, update by id), and
 * their bind methods map each Challenge field to a numbered SQL parameter; insert, delete and
 * update run those adapters on a blocking, writable, transactional connection. The read methods
 * prepare a SELECT, resolve every column index by name, then copy each row into a new Challenge
 * through its setters. Along the way they turn 0/1 integers back into booleans and SQL NULL into
 * null strings. getAllChallenges returns LiveData that re-runs its query whenever the invalidation
 * tracker reports a change to `challenges`.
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

import com.lornetor.habitify.data.model.Challenge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChallengeDao_Impl implements ChallengeDao {
  // Every operation runs against this database; it also supplies the invalidation tracker that
  // getAllChallenges relies on to refresh its results.
  private final RoomDatabase __db;

  // Binds all 18 columns of a Challenge into one INSERT OR REPLACE statement; only insert uses it.
  private final EntityInsertAdapter<Challenge> __insertAdapterOfChallenge;

  // Binds just the id, so deletion depends only on the primary key and ignores every other field
  // of the passed Challenge.
  private final EntityDeleteOrUpdateAdapter<Challenge> __deleteAdapterOfChallenge;

  // Binds 19 parameters: the 18 column values followed by the id again for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<Challenge> __updateAdapterOfChallenge;

  public ChallengeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfChallenge = new EntityInsertAdapter<Challenge>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite choose the key for an integer
        // primary key; any other id is stored as given. For example, a fresh Challenge with id 0
        // gets the next free key, while id 7 writes row 7. OR REPLACE means an existing row that
        // clashes on a unique constraint is removed and replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `challenges` (`id`,`title`,`description`,`participantType`,`friendId`,`isPrebuilt`,`prebuiltId`,`isCreator`,`serverId`,`frequency`,`unit`,`goal`,`habitType`,`emoji`,`icon`,`color`,`endDateType`,`endDays`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Challenge entity) {
        // Parameter indices must follow the column order in createQuery exactly; index 1 is `id`,
        // and a mismatch would silently store values in the wrong columns.
        statement.bindLong(1, entity.getId());
        // Each nullable string goes through the same pattern: a null field is bound as SQL NULL
        // and anything else as text, so null survives the round trip.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getParticipantType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getParticipantType());
        }
        // friendId is a primitive bound directly, so this column is never written as NULL, even
        // when there is no friend.
        statement.bindLong(5, entity.getFriendId());
        // Booleans are stored as the integers 1 and 0; the read paths treat any nonzero value as
        // true.
        final int _tmp = entity.isPrebuilt() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getPrebuiltId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getPrebuiltId());
        }
        final int _tmp_1 = entity.isCreator() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        if (entity.getServerId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getServerId());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFrequency());
        }
        if (entity.getUnit() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getUnit());
        }
        // goal, icon, color and endDays are primitives bound as longs, so these columns always
        // hold a number after an insert.
        statement.bindLong(12, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getHabitType());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getEmoji());
        }
        statement.bindLong(15, entity.getIcon());
        statement.bindLong(16, entity.getColor());
        if (entity.getEndDateType() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getEndDateType());
        }
        // Parameter 18 must stay paired with `endDays`, the last column in the insert list.
        statement.bindLong(18, entity.getEndDays());
      }
    };
    this.__deleteAdapterOfChallenge = new EntityDeleteOrUpdateAdapter<Challenge>() {
      @Override
      protected @NonNull String createQuery() {
        // If no row has this id, the statement deletes nothing and the table is unchanged.
        return "DELETE FROM `challenges` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Challenge entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfChallenge = new EntityDeleteOrUpdateAdapter<Challenge>() {
      @Override
      protected @NonNull String createQuery() {
        // The row is located by the id bound last. SET `id` rewrites it with the same value, so an
        // update never moves a row to a different key. OR ABORT makes a constraint violation fail
        // this statement instead of replacing rows.
        return "UPDATE OR ABORT `challenges` SET `id` = ?,`title` = ?,`description` = ?,`participantType` = ?,`friendId` = ?,`isPrebuilt` = ?,`prebuiltId` = ?,`isCreator` = ?,`serverId` = ?,`frequency` = ?,`unit` = ?,`goal` = ?,`habitType` = ?,`emoji` = ?,`icon` = ?,`color` = ?,`endDateType` = ?,`endDays` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Challenge entity) {
        // Parameters 1 to 18 use the same order and null handling as the insert adapter's bind.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDescription());
        }
        if (entity.getParticipantType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getParticipantType());
        }
        statement.bindLong(5, entity.getFriendId());
        final int _tmp = entity.isPrebuilt() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getPrebuiltId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getPrebuiltId());
        }
        final int _tmp_1 = entity.isCreator() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        if (entity.getServerId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getServerId());
        }
        if (entity.getFrequency() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getFrequency());
        }
        if (entity.getUnit() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getUnit());
        }
        statement.bindLong(12, entity.getGoal());
        if (entity.getHabitType() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getHabitType());
        }
        if (entity.getEmoji() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getEmoji());
        }
        statement.bindLong(15, entity.getIcon());
        statement.bindLong(16, entity.getColor());
        if (entity.getEndDateType() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getEndDateType());
        }
        statement.bindLong(18, entity.getEndDays());
        // Parameter 19 fills the WHERE clause. Because it is the same getId value as parameter 1,
        // a Challenge with an id that has no row updates nothing.
        statement.bindLong(19, entity.getId());
      }
    };
  }

  @Override
  public long insert(final Challenge challenge) {
    // Rejecting null here fails fast, before any connection is taken or any transaction is opened.
    if (challenge == null) throw new NullPointerException();
    // The flags false and true ask for a writable connection inside a transaction. The calling
    // thread blocks until the write finishes, and the key returned by insertAndReturnId is passed
    // back; for an id of 0 this is the key SQLite assigned.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfChallenge.insertAndReturnId(_connection, challenge);
    });
  }

  @Override
  public void delete(final Challenge challenge) {
    if (challenge == null) throw new NullPointerException();
    // Uses the same writable transactional mode as insert, so the delete commits or rolls back as
    // a unit.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle runs the DELETE. Its affected-row count is discarded, and the lambda returns null
      // only to satisfy the block's return type.
      __deleteAdapterOfChallenge.handle(_connection, challenge);
      return null;
    });
  }

  @Override
  public void update(final Challenge challenge) {
    if (challenge == null) throw new NullPointerException();
    // Runs in a writable transaction like the other writes, so observers of `challenges` see the
    // update once it commits.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // As with delete, the count of changed rows is dropped, so callers cannot tell whether the
      // id matched anything.
      __updateAdapterOfChallenge.handle(_connection, challenge);
      return null;
    });
  }

  @Override
  public LiveData<List<Challenge>> getAllChallenges() {
    // Highest id first; when ids come from SQLite's automatic keys, this lists the most recently
    // inserted challenges first.
    final String _sql = "SELECT * FROM challenges ORDER BY id DESC";
    // The LiveData watches only the `challenges` table, and false means the query is not wrapped
    // in a transaction. The lambda below runs again for each refresh, so every emission is a
    // freshly built list.
    return __db.getInvalidationTracker().createLiveData(new String[] {"challenges"}, false, (
        _connection) -> {
      // A new statement is prepared on each run and closed in finally, so it is released even when
      // a column lookup or a read throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are resolved by name once per query rather than once per row.
        // getColumnIndexOrThrow throws if a column is missing, for example when the table schema
        // and this mapping disagree.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfParticipantType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "participantType");
        final int _columnIndexOfFriendId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "friendId");
        final int _columnIndexOfIsPrebuilt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrebuilt");
        final int _columnIndexOfPrebuiltId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prebuiltId");
        final int _columnIndexOfIsCreator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isCreator");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        // An empty table yields an empty list, never null.
        final List<Challenge> _result = new ArrayList<Challenge>();
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          final Challenge _item;
          _item = new Challenge();
          final int _tmpId;
          // Integer columns are read as long and narrowed to int, so a stored value outside the
          // int range would wrap around.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _item.setId(_tmpId);
          final String _tmpTitle;
          // The NULL check comes before getText, so a NULL column becomes a null field instead of
          // being read as text.
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpParticipantType;
          if (_stmt.isNull(_columnIndexOfParticipantType)) {
            _tmpParticipantType = null;
          } else {
            _tmpParticipantType = _stmt.getText(_columnIndexOfParticipantType);
          }
          _item.setParticipantType(_tmpParticipantType);
          final int _tmpFriendId;
          _tmpFriendId = (int) (_stmt.getLong(_columnIndexOfFriendId));
          _item.setFriendId(_tmpFriendId);
          final boolean _tmpIsPrebuilt;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrebuilt));
          // Any nonzero value maps to true, e.g. 1 gives true and 0 gives false, matching the 1/0
          // that the adapters bind.
          _tmpIsPrebuilt = _tmp != 0;
          _item.setPrebuilt(_tmpIsPrebuilt);
          final String _tmpPrebuiltId;
          if (_stmt.isNull(_columnIndexOfPrebuiltId)) {
            _tmpPrebuiltId = null;
          } else {
            _tmpPrebuiltId = _stmt.getText(_columnIndexOfPrebuiltId);
          }
          _item.setPrebuiltId(_tmpPrebuiltId);
          final boolean _tmpIsCreator;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsCreator));
          _tmpIsCreator = _tmp_1 != 0;
          _item.setCreator(_tmpIsCreator);
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          _item.setServerId(_tmpServerId);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _item.setFrequency(_tmpFrequency);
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
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _item.setEndDateType(_tmpEndDateType);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _item.setEndDays(_tmpEndDays);
          // Each row produces its own new Challenge object, so no two entries in the list share an
          // instance.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public int getChallengeCountSync() {
    // COUNT(*) without GROUP BY yields exactly one row, which is 0 for an empty table.
    final String _sql = "SELECT COUNT(*) FROM challenges";
    // The flags true and false request a read-only connection without a transaction; the call
    // blocks until the count is read.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // The else branch returns 0 only if step finds no row, which this query does not produce.
        if (_stmt.step()) {
          final int _tmp;
          // The count is narrowed from long to int.
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Challenge getByServerId(final String serverId) {
    // LIMIT 1 returns at most one match. There is no ORDER BY, so if several rows share a
    // serverId, which one comes back is not defined here.
    final String _sql = "SELECT * FROM challenges WHERE serverId = ? LIMIT 1";
    // Read-only, non-transactional, blocking, like getChallengeCountSync.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      int _argIndex = 1;
      try {
        // A null serverId is bound as NULL. In SQL, `serverId = NULL` never matches, so a null
        // argument always yields a null result, even for rows whose serverId is NULL.
        if (serverId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, serverId);
        }
        // Columns are resolved by name in the same way as in getAllChallenges, and a missing
        // column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfParticipantType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "participantType");
        final int _columnIndexOfFriendId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "friendId");
        final int _columnIndexOfIsPrebuilt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isPrebuilt");
        final int _columnIndexOfPrebuiltId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prebuiltId");
        final int _columnIndexOfIsCreator = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isCreator");
        final int _columnIndexOfServerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serverId");
        final int _columnIndexOfFrequency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "frequency");
        final int _columnIndexOfUnit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit");
        final int _columnIndexOfGoal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "goal");
        final int _columnIndexOfHabitType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitType");
        final int _columnIndexOfEmoji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "emoji");
        final int _columnIndexOfIcon = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "icon");
        final int _columnIndexOfColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "color");
        final int _columnIndexOfEndDateType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDateType");
        final int _columnIndexOfEndDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endDays");
        final Challenge _result;
        // Only one step is taken. When it finds a row, the row is mapped field by field with the
        // same conversions as the list query.
        if (_stmt.step()) {
          _result = new Challenge();
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          _result.setId(_tmpId);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _result.setDescription(_tmpDescription);
          final String _tmpParticipantType;
          if (_stmt.isNull(_columnIndexOfParticipantType)) {
            _tmpParticipantType = null;
          } else {
            _tmpParticipantType = _stmt.getText(_columnIndexOfParticipantType);
          }
          _result.setParticipantType(_tmpParticipantType);
          final int _tmpFriendId;
          _tmpFriendId = (int) (_stmt.getLong(_columnIndexOfFriendId));
          _result.setFriendId(_tmpFriendId);
          final boolean _tmpIsPrebuilt;
          final int _tmp;
          // The stored integer becomes a boolean by testing for nonzero, matching the list query.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsPrebuilt));
          _tmpIsPrebuilt = _tmp != 0;
          _result.setPrebuilt(_tmpIsPrebuilt);
          final String _tmpPrebuiltId;
          if (_stmt.isNull(_columnIndexOfPrebuiltId)) {
            _tmpPrebuiltId = null;
          } else {
            _tmpPrebuiltId = _stmt.getText(_columnIndexOfPrebuiltId);
          }
          _result.setPrebuiltId(_tmpPrebuiltId);
          final boolean _tmpIsCreator;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsCreator));
          _tmpIsCreator = _tmp_1 != 0;
          _result.setCreator(_tmpIsCreator);
          final String _tmpServerId;
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId);
          }
          _result.setServerId(_tmpServerId);
          final String _tmpFrequency;
          if (_stmt.isNull(_columnIndexOfFrequency)) {
            _tmpFrequency = null;
          } else {
            _tmpFrequency = _stmt.getText(_columnIndexOfFrequency);
          }
          _result.setFrequency(_tmpFrequency);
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
          final String _tmpEndDateType;
          if (_stmt.isNull(_columnIndexOfEndDateType)) {
            _tmpEndDateType = null;
          } else {
            _tmpEndDateType = _stmt.getText(_columnIndexOfEndDateType);
          }
          _result.setEndDateType(_tmpEndDateType);
          final int _tmpEndDays;
          _tmpEndDays = (int) (_stmt.getLong(_columnIndexOfEndDays));
          _result.setEndDays(_tmpEndDays);
        } else {
          // No matching row yields null, so callers must check for it before use.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement on both the found and the not-found paths, and
        // on any exception.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // This DAO maps every column with built-in conversions only, so it declares no type
    // converters.
    return Collections.emptyList();
  }
}
