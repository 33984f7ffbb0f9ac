/*
 * Implements the pledge-transaction DAO on a RoomDatabase: one reusable insert adapter writes a
 * PledgeTransaction's seven fields as statement parameters, and two LiveData queries read rows
 * back. Inserts run in a blocking write transaction. Both queries watch the pledge_transactions
 * table through the invalidation tracker, so after a successful insert, active observers receive a
 * list queried again. Rows are rebuilt through the seven-argument PledgeTransaction constructor,
 * in the same field order as the insert's column list.
 */
package com.lornetor.habitify.data.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.lornetor.habitify.data.model.PledgeTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PledgeTransactionDao_Impl implements PledgeTransactionDao {
  private final RoomDatabase __db;

  // Shared by every insert call; it holds the INSERT OR REPLACE text and how fields map to its
  // seven parameters.
  private final EntityInsertAdapter<PledgeTransaction> __insertAdapterOfPledgeTransaction;

  public PledgeTransactionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPledgeTransaction = new EntityInsertAdapter<PledgeTransaction>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE makes a row that clashes with an existing one on a uniqueness constraint
        // replace it instead of raising an error. Parameters 1 to 7 follow this column list.
        return "INSERT OR REPLACE INTO `pledge_transactions` (`id`,`habitId`,`type`,`amount`,`currency`,`timestamp`,`description`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final PledgeTransaction entity) {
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
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getType());
        }
        // amount and timestamp are bound directly, with no NULL branch, as a REAL and an INTEGER.
        statement.bindDouble(4, entity.getAmount());
        if (entity.getCurrency() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCurrency());
        }
        statement.bindLong(6, entity.getTimestamp());
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getDescription());
        }
      }
    };
  }

  // Throws NullPointerException on a null transaction before opening a connection; otherwise it
  // blocks the caller while the insert runs in a write transaction.
  @Override
  public void insert(final PledgeTransaction transaction) {
    if (transaction == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPledgeTransaction.insert(_connection, transaction);
      return null;
    });
  }

  // Emits every transaction, newest first, and emits again after any change to pledge_transactions
  // while observed.
  @Override
  public LiveData<List<PledgeTransaction>> getAllTransactions() {
    // DESC puts the largest timestamp first: timestamps 100, 300 and 200 come out as 300, 200,
    // 100. Equal timestamps have no defined order between them.
    final String _sql = "SELECT * FROM pledge_transactions ORDER BY timestamp DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"pledge_transactions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final List<PledgeTransaction> _result = new ArrayList<PledgeTransaction>();
        while (_stmt.step()) {
          final PledgeTransaction _item;
          final String _tmpId;
          // Text columns are checked with isNull, so a stored NULL becomes a null String instead
          // of going through getText.
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final double _tmpAmount;
          // Read with no NULL branch, matching the unconditional bind in the insert adapter;
          // timestamp below is read the same way.
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpCurrency;
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
          }
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          // All seven values are gathered first because the entity is built through its
          // constructor, whose argument order mirrors the insert's column list.
          _item = new PledgeTransaction(_tmpId,_tmpHabitId,_tmpType,_tmpAmount,_tmpCurrency,_tmpTimestamp,_tmpDescription);
          _result.add(_item);
        }
        return _result;
      } finally {
        // finally closes the statement whether the loop finishes or throws.
        _stmt.close();
      }
    });
  }

  // Per-habit form of getAllTransactions with the same row mapping; it watches the whole table, so
  // a write for any habit runs this query again too.
  @Override
  public LiveData<List<PledgeTransaction>> getTransactionsForHabit(final String habitId) {
    // No ORDER BY here, so unlike getAllTransactions the rows arrive in whatever order SQLite
    // returns them.
    final String _sql = "SELECT * FROM pledge_transactions WHERE habitId = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"pledge_transactions"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null habitId binds NULL, and habitId = NULL matches nothing in SQL, so the list is
        // empty.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "amount");
        final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
        final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final List<PledgeTransaction> _result = new ArrayList<PledgeTransaction>();
        while (_stmt.step()) {
          final PledgeTransaction _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpHabitId;
          if (_stmt.isNull(_columnIndexOfHabitId)) {
            _tmpHabitId = null;
          } else {
            _tmpHabitId = _stmt.getText(_columnIndexOfHabitId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final double _tmpAmount;
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount);
          final String _tmpCurrency;
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
          }
          final long _tmpTimestamp;
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          _item = new PledgeTransaction(_tmpId,_tmpHabitId,_tmpType,_tmpAmount,_tmpCurrency,_tmpTimestamp,_tmpDescription);
          _result.add(_item);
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
