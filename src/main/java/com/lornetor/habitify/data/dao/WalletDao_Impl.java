/*
 * Stores and reads wallets in the wallets table, keyed by a text id. The constructor builds an
 * insert adapter whose INSERT OR REPLACE makes insert act as an upsert, and an update adapter that
 * rewrites a row by id. Both writes run inside a transaction via DBUtil.performBlocking. getWallet
 * and getWalletSync run the same single-row lookup: the first as a LiveData that Room reruns on
 * any write to wallets, the second blocking the caller.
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

import com.lornetor.habitify.data.model.Wallet;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WalletDao_Impl implements WalletDao {
  private final RoomDatabase __db;

  // OR REPLACE means inserting a wallet whose id is already stored replaces that row instead of
  // failing, so insert also serves as save.
  private final EntityInsertAdapter<Wallet> __insertAdapterOfWallet;

  // Used only by update; it matches on id and rewrites all four columns.
  private final EntityDeleteOrUpdateAdapter<Wallet> __updateAdapterOfWallet;

  public WalletDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfWallet = new EntityInsertAdapter<Wallet>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `wallets` (`id`,`balance`,`currency`,`lastUpdated`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Wallet entity) {
        // Bind positions follow the INSERT column list. The schema declares id and currency NOT
        // NULL, so binding NULL for either makes the statement fail.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        // balance is bound as a double into a REAL column, so it is stored with double precision
        // rather than as an exact decimal.
        statement.bindDouble(2, entity.getBalance());
        if (entity.getCurrency() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCurrency());
        }
        statement.bindLong(4, entity.getLastUpdated());
      }
    };
    this.__updateAdapterOfWallet = new EntityDeleteOrUpdateAdapter<Wallet>() {
      @Override
      protected @NonNull String createQuery() {
        return "UPDATE OR ABORT `wallets` SET `id` = ?,`balance` = ?,`currency` = ?,`lastUpdated` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Wallet entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        statement.bindDouble(2, entity.getBalance());
        if (entity.getCurrency() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getCurrency());
        }
        statement.bindLong(4, entity.getLastUpdated());
        // Index 5 is the WHERE id. A wallet with no stored row, or with a null id, updates
        // nothing; update never inserts.
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(final Wallet wallet) {
    if (wallet == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfWallet.insert(_connection, wallet);
      return null;
    });
  }

  @Override
  public void update(final Wallet wallet) {
    if (wallet == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfWallet.handle(_connection, wallet);
      return null;
    });
  }

  @Override
  public LiveData<Wallet> getWallet(final String id) {
    // id is the primary key, so at most one row comes back, and only the first step is read.
    final String _sql = "SELECT * FROM wallets WHERE id = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"wallets"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null id binds SQL NULL, and id = NULL is never true, so the lookup then finds no row.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBalance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "balance");
        final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final Wallet _result;
        // When no row is found the result is null, not an exception. Observers of the LiveData
        // receive null until a wallet with this id is written.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final double _tmpBalance;
          _tmpBalance = _stmt.getDouble(_columnIndexOfBalance);
          final String _tmpCurrency;
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
          }
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result = new Wallet(_tmpId,_tmpBalance,_tmpCurrency,_tmpLastUpdated);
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
  public Wallet getWalletSync(final String id) {
    final String _sql = "SELECT * FROM wallets WHERE id = ?";
    // Read-only and outside a transaction, and it blocks the calling thread, unlike getWallet,
    // whose query Room runs when the LiveData is observed.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfBalance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "balance");
        final int _columnIndexOfCurrency = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "currency");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final Wallet _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final double _tmpBalance;
          _tmpBalance = _stmt.getDouble(_columnIndexOfBalance);
          final String _tmpCurrency;
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _stmt.getText(_columnIndexOfCurrency);
          }
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result = new Wallet(_tmpId,_tmpBalance,_tmpCurrency,_tmpLastUpdated);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The empty list tells HabitDatabase_Impl that the wallet columns need no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
