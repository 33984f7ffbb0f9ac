/*
 * Persists skip credit packs in the skip_credit_packs table through Room's SQLite connection API.
 * The constructor builds three statement adapters once, and each turns a SkipCreditPack into bound
 * parameters for insert, delete or update. The write methods run those adapters through
 * DBUtil.performBlocking inside a write transaction. Reads come in pairs: a blocking Sync method,
 * and a LiveData method that Room reruns whenever its invalidation tracker sees skip_credit_packs
 * change. All four reads map rows back through the same six-argument SkipCreditPack constructor,
 * and every statement runs against the one RoomDatabase passed in.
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

import com.lornetor.habitify.data.model.SkipCreditPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SkipCreditDao_Impl implements SkipCreditDao {
  // Owns the connections every adapter and query here uses; getActivePacks and getAllPacks also
  // register their LiveData with its invalidation tracker.
  private final RoomDatabase __db;

  // Built once and reused by insert. Its SQL uses OR ABORT, so inserting a pack whose id is
  // already stored fails with a constraint error instead of overwriting that row.
  private final EntityInsertAdapter<SkipCreditPack> __insertAdapterOfSkipCreditPack;

  // Deletes by primary key alone: only the id of the passed pack is bound, so its other fields do
  // not matter, and a pack with no matching row deletes nothing.
  private final EntityDeleteOrUpdateAdapter<SkipCreditPack> __deleteAdapterOfSkipCreditPack;

  // Rewrites all six columns of the row whose id matches. The id appears both in SET and in WHERE,
  // so the key is written back unchanged.
  private final EntityDeleteOrUpdateAdapter<SkipCreditPack> __updateAdapterOfSkipCreditPack;

  public SkipCreditDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSkipCreditPack = new EntityInsertAdapter<SkipCreditPack>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR ABORT INTO `skip_credit_packs` (`id`,`type`,`remainingAmount`,`totalAmount`,`purchaseDate`,`expiryDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SkipCreditPack entity) {
        // Parameter positions 1 to 6 follow the column list in the INSERT text, so reordering that
        // list means renumbering every bind here. A null id or type is bound as SQL NULL, which
        // the table's NOT NULL columns reject, and the insert then fails.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        // remainingAmount, totalAmount and purchaseDate come from primitive getters and cannot be
        // null, so they are bound with no check; the int values widen to long for bindLong.
        statement.bindLong(3, entity.getRemainingAmount());
        statement.bindLong(4, entity.getTotalAmount());
        statement.bindLong(5, entity.getPurchaseDate());
        // expiryDate is the only nullable number. A NULL here is what the active-pack queries
        // treat as a pack that never expires.
        if (entity.getExpiryDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getExpiryDate());
        }
      }
    };
    this.__deleteAdapterOfSkipCreditPack = new EntityDeleteOrUpdateAdapter<SkipCreditPack>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `skip_credit_packs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SkipCreditPack entity) {
        // With a null id the WHERE clause compares against NULL, which is never true in SQL, so no
        // row is deleted.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfSkipCreditPack = new EntityDeleteOrUpdateAdapter<SkipCreditPack>() {
      @Override
      protected @NonNull String createQuery() {
        return "UPDATE OR ABORT `skip_credit_packs` SET `id` = ?,`type` = ?,`remainingAmount` = ?,`totalAmount` = ?,`purchaseDate` = ?,`expiryDate` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final SkipCreditPack entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getType());
        }
        statement.bindLong(3, entity.getRemainingAmount());
        statement.bindLong(4, entity.getTotalAmount());
        statement.bindLong(5, entity.getPurchaseDate());
        if (entity.getExpiryDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getExpiryDate());
        }
        // Index 7 feeds the WHERE clause with the same id bound at index 1, so the matched row
        // keeps its key. A null id matches no row, and nothing changes.
        if (entity.getId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final SkipCreditPack pack) {
    // A null pack is rejected before any database work, so no transaction is opened for it.
    if (pack == null) throw new NullPointerException();
    // The arguments false and true ask for a read-write connection inside a transaction. The
    // lambda returns null because an insert has no result to hand back.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSkipCreditPack.insert(_connection, pack);
      return null;
    });
  }

  @Override
  public void delete(final SkipCreditPack pack) {
    if (pack == null) throw new NullPointerException();
    // handle runs the bound DELETE on the transaction's connection; deleting a pack that is not
    // stored completes without error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfSkipCreditPack.handle(_connection, pack);
      return null;
    });
  }

  @Override
  public void update(final SkipCreditPack pack) {
    if (pack == null) throw new NullPointerException();
    // Same write-transaction path as insert. An update whose id matches no stored row completes
    // without error and leaves the table as it was.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfSkipCreditPack.handle(_connection, pack);
      return null;
    });
  }

  @Override
  public List<SkipCreditPack> getActivePacksSync() {
    // A pack counts as active when it has credits left and either has no expiry or expires after
    // now. strftime('%s','now') gives the current Unix time in whole seconds, and multiplying by
    // 1000 makes it comparable with expiryDate in milliseconds. The fraction of a second is
    // dropped: at 100.9 s the threshold is 100000 ms, so a pack expiring at 100500 ms is still
    // returned. A pack with remainingAmount 0 is left out even if it has not expired.
    final String _sql = "SELECT * FROM skip_credit_packs WHERE remainingAmount > 0 AND (expiryDate IS NULL OR expiryDate > strftime('%s', 'now') * 1000)";
    // The arguments true and false request a read-only connection with no transaction. The call
    // blocks the calling thread until the list is built.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name in the SELECT * result, so the mapping does not depend on
        // column order. A missing column throws instead of silently reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfRemainingAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remainingAmount");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfPurchaseDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseDate");
        final int _columnIndexOfExpiryDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryDate");
        // When the table is empty or no row passes the filter, the method returns an empty list,
        // not null.
        final List<SkipCreditPack> _result = new ArrayList<SkipCreditPack>();
        while (_stmt.step()) {
          final SkipCreditPack _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final int _tmpRemainingAmount;
          // The column is INTEGER but the model holds an int, so a stored value outside the int
          // range would wrap when narrowed by this cast.
          _tmpRemainingAmount = (int) (_stmt.getLong(_columnIndexOfRemainingAmount));
          final int _tmpTotalAmount;
          _tmpTotalAmount = (int) (_stmt.getLong(_columnIndexOfTotalAmount));
          final long _tmpPurchaseDate;
          _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate);
          final Long _tmpExpiryDate;
          // SQL NULL becomes a null Long, so a pack stored without an expiry keeps that meaning
          // after the round trip.
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null;
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate);
          }
          _item = new SkipCreditPack(_tmpId,_tmpType,_tmpRemainingAmount,_tmpTotalAmount,_tmpPurchaseDate,_tmpExpiryDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or step throws.
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SkipCreditPack>> getActivePacks() {
    // Uses the same filter as getActivePacksSync. The current time is read only when the query
    // runs, and reruns are triggered by writes to skip_credit_packs, not by the passage of time. A
    // pack can therefore pass its expiry and stay in the latest emitted list until the table next
    // changes.
    final String _sql = "SELECT * FROM skip_credit_packs WHERE remainingAmount > 0 AND (expiryDate IS NULL OR expiryDate > strftime('%s', 'now') * 1000)";
    // The table array tells the invalidation tracker which writes should rerun the query. The
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"skip_credit_packs"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfRemainingAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remainingAmount");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfPurchaseDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseDate");
        final int _columnIndexOfExpiryDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryDate");
        final List<SkipCreditPack> _result = new ArrayList<SkipCreditPack>();
        while (_stmt.step()) {
          final SkipCreditPack _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final int _tmpRemainingAmount;
          _tmpRemainingAmount = (int) (_stmt.getLong(_columnIndexOfRemainingAmount));
          final int _tmpTotalAmount;
          _tmpTotalAmount = (int) (_stmt.getLong(_columnIndexOfTotalAmount));
          final long _tmpPurchaseDate;
          _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate);
          final Long _tmpExpiryDate;
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null;
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate);
          }
          _item = new SkipCreditPack(_tmpId,_tmpType,_tmpRemainingAmount,_tmpTotalAmount,_tmpPurchaseDate,_tmpExpiryDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SkipCreditPack>> getAllPacks() {
    // ORDER BY expiryDate DESC puts the latest expiry first. SQLite treats NULL as smaller than
    // any value, so packs with no expiry come last. There is no filter, so used-up and expired
    // packs are included.
    final String _sql = "SELECT * FROM skip_credit_packs ORDER BY expiryDate DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"skip_credit_packs"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfRemainingAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remainingAmount");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfPurchaseDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseDate");
        final int _columnIndexOfExpiryDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryDate");
        final List<SkipCreditPack> _result = new ArrayList<SkipCreditPack>();
        while (_stmt.step()) {
          final SkipCreditPack _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final int _tmpRemainingAmount;
          _tmpRemainingAmount = (int) (_stmt.getLong(_columnIndexOfRemainingAmount));
          final int _tmpTotalAmount;
          _tmpTotalAmount = (int) (_stmt.getLong(_columnIndexOfTotalAmount));
          final long _tmpPurchaseDate;
          _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate);
          final Long _tmpExpiryDate;
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null;
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate);
          }
          _item = new SkipCreditPack(_tmpId,_tmpType,_tmpRemainingAmount,_tmpTotalAmount,_tmpPurchaseDate,_tmpExpiryDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<SkipCreditPack> getAllPacksSync() {
    final String _sql = "SELECT * FROM skip_credit_packs ORDER BY expiryDate DESC";
    // Blocking counterpart of getAllPacks, with the same ordering; it returns one snapshot list
    // instead of a LiveData that updates.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfRemainingAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "remainingAmount");
        final int _columnIndexOfTotalAmount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalAmount");
        final int _columnIndexOfPurchaseDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchaseDate");
        final int _columnIndexOfExpiryDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiryDate");
        final List<SkipCreditPack> _result = new ArrayList<SkipCreditPack>();
        while (_stmt.step()) {
          final SkipCreditPack _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final int _tmpRemainingAmount;
          _tmpRemainingAmount = (int) (_stmt.getLong(_columnIndexOfRemainingAmount));
          final int _tmpTotalAmount;
          _tmpTotalAmount = (int) (_stmt.getLong(_columnIndexOfTotalAmount));
          final long _tmpPurchaseDate;
          _tmpPurchaseDate = _stmt.getLong(_columnIndexOfPurchaseDate);
          final Long _tmpExpiryDate;
          if (_stmt.isNull(_columnIndexOfExpiryDate)) {
            _tmpExpiryDate = null;
          } else {
            _tmpExpiryDate = _stmt.getLong(_columnIndexOfExpiryDate);
          }
          _item = new SkipCreditPack(_tmpId,_tmpType,_tmpRemainingAmount,_tmpTotalAmount,_tmpPurchaseDate,_tmpExpiryDate);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearAllowances() {
    final String _sql = "UPDATE skip_credit_packs SET allowedInTeam = 0, allocatedToHabitId = NULL";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The empty list says no column here needs a type converter, since each one maps to a String, a
  // primitive or a boxed Long. HabitDatabase_Impl collects this list in getRequiredTypeConverters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
