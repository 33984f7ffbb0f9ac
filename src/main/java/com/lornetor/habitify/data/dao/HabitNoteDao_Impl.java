/*
 * Stores HabitNote rows in the habit_notes table and reads them back as HabitNote objects. Writes
 * go through three statement adapters built once in the constructor. The insert adapter binds
 * every column, the delete adapter binds only the id, and the update adapter binds every column
 * plus the id again for its WHERE clause. Reads return either LiveData that re-runs its query when
 * habit_notes changes, or a plain object fetched on the calling thread. Every read filters out
 * rows flagged isDeleted = 1. softDelete sets that flag and keeps the row, while delete removes
 * the row outright.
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
import com.lornetor.habitify.data.model.HabitNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HabitNoteDao_Impl implements HabitNoteDao {
  // Database handle shared by every operation. Writes and one-shot reads pass it to
  // DBUtil.performBlocking, and observed reads use its invalidation tracker.
  private final RoomDatabase __db;

  // Built once and reused for every insert. Its SQL column list and its bind positions must agree
  // column for column.
  private final EntityInsertAdapter<HabitNote> __insertAdapterOfHabitNote;

  // Hard delete keyed on id alone, so every other field of the passed note is ignored.
  private final EntityDeleteOrUpdateAdapter<HabitNote> __deleteAdapterOfHabitNote;

  // Rewrites every column of the row whose id matches the note's id.
  private final EntityDeleteOrUpdateAdapter<HabitNote> __updateAdapterOfHabitNote;

  public HabitNoteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHabitNote = new EntityInsertAdapter<HabitNote>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw instead of
        // overwriting. An example is an id that already exists when id is a key. The reminders
        // insert uses OR REPLACE instead.
        return "INSERT OR ABORT INTO `habit_notes` (`id`,`habitId`,`title`,`content`,`noteType`,`checklistJson`,`imagePathsJson`,`createdDate`,`lastUpdated`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 10 follow the column list in createQuery, so reordering one side means
      // reordering the other. Null strings are bound as SQL NULL rather than skipped, which keeps
      // every placeholder filled.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitNote entity) {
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
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getContent());
        }
        if (entity.getNoteType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getNoteType());
        }
        if (entity.getChecklistJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getChecklistJson());
        }
        if (entity.getImagePathsJson() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getImagePathsJson());
        }
        // The Date is stored as a long through DateConverter. When the converter yields null,
        // position 8 gets NULL, and reads later pass that NULL back through fromTimestamp as a
        // null Long.
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        // lastUpdated and isDeleted are primitives, so neither needs a null branch. The boolean is
        // stored as 1 or 0, which is what the isDeleted = 0 filters in the read queries match.
        statement.bindLong(9, entity.getLastUpdated());
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
      }
    };
    this.__deleteAdapterOfHabitNote = new EntityDeleteOrUpdateAdapter<HabitNote>() {
      @Override
      protected @NonNull String createQuery() {
        // Only the id is bound. For a note whose id is null this binds NULL, and because id = NULL
        // is never true in SQL, nothing is deleted.
        return "DELETE FROM `habit_notes` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitNote entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfHabitNote = new EntityDeleteOrUpdateAdapter<HabitNote>() {
      @Override
      protected @NonNull String createQuery() {
        // The id appears both in SET and in WHERE, so the row is found by the note's current id
        // and its id is rewritten to the same value. A note's id therefore cannot be changed
        // through this statement. OR ABORT makes a constraint failure throw.
        return "UPDATE OR ABORT `habit_notes` SET `id` = ?,`habitId` = ?,`title` = ?,`content` = ?,`noteType` = ?,`checklistJson` = ?,`imagePathsJson` = ?,`createdDate` = ?,`lastUpdated` = ?,`isDeleted` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final HabitNote entity) {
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
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTitle());
        }
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getContent());
        }
        if (entity.getNoteType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getNoteType());
        }
        if (entity.getChecklistJson() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getChecklistJson());
        }
        if (entity.getImagePathsJson() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getImagePathsJson());
        }
        final Long _tmp = DateConverter.dateToTimestamp(entity.getCreatedDate());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        statement.bindLong(9, entity.getLastUpdated());
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        // Position 11 feeds the WHERE clause, so a null id matches no row and the update changes
        // nothing.
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getId());
        }
      }
    };
  }

  // Rejects a null note before any connection is used. Otherwise runs the insert through
  // performBlocking with read-only false and in-transaction true, blocking the caller until it
  // commits or throws.
  @Override
  public void insert(final HabitNote note) {
    if (note == null) throw new NullPointerException();
    // The lambda returns null because performBlocking expects a result value and an insert has
    // none to report here.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfHabitNote.insert(_connection, note);
      return null;
    });
  }

  // Removes the row outright, unlike softDelete, which keeps it and sets isDeleted. The
  // affected-row count from handle is discarded, so deleting an id that is not present goes
  // unreported.
  @Override
  public void delete(final HabitNote note) {
    if (note == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfHabitNote.handle(_connection, note);
      return null;
    });
  }

  // Runs in a write transaction like insert. The count of updated rows is discarded, so updating a
  // note whose id is absent completes without error.
  @Override
  public void update(final HabitNote note) {
    if (note == null) throw new NullPointerException();
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfHabitNote.handle(_connection, note);
      return null;
    });
  }

  // Returns a habit's non-deleted notes, newest createdDate first. SQLite sorts NULL lowest, so
  // under DESC notes with no createdDate come last.
  @Override
  public LiveData<List<HabitNote>> getNotesForHabit(final String habitId) {
    final String _sql = "SELECT * FROM habit_notes WHERE habitId = ? AND isDeleted = 0 ORDER BY createdDate DESC";
    // The query is only registered here. It runs when the LiveData is observed and again whenever
    // the tracker reports a write to habit_notes, including the flag set by softDelete. The false
    // argument keeps each run outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"habit_notes"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null habitId binds NULL, and habitId = NULL matches no row, so the result is an empty
        // list rather than an error.
        if (habitId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, habitId);
        }
        // Columns are looked up by name in the SELECT * result, so their table order does not
        // matter. A missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfNoteType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "noteType");
        final int _columnIndexOfChecklistJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistJson");
        final int _columnIndexOfImagePathsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePathsJson");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        // The list stays empty, never null, when nothing matches.
        final List<HabitNote> _result = new ArrayList<HabitNote>();
        // Each step maps one row into a fresh HabitNote. Every text column is copied behind an
        // explicit NULL check, so null fields stay null.
        while (_stmt.step()) {
          final HabitNote _item;
          _item = new HabitNote();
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
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _item.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _item.setContent(_tmpContent);
          final String _tmpNoteType;
          if (_stmt.isNull(_columnIndexOfNoteType)) {
            _tmpNoteType = null;
          } else {
            _tmpNoteType = _stmt.getText(_columnIndexOfNoteType);
          }
          _item.setNoteType(_tmpNoteType);
          final String _tmpChecklistJson;
          if (_stmt.isNull(_columnIndexOfChecklistJson)) {
            _tmpChecklistJson = null;
          } else {
            _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson);
          }
          _item.setChecklistJson(_tmpChecklistJson);
          final String _tmpImagePathsJson;
          if (_stmt.isNull(_columnIndexOfImagePathsJson)) {
            _tmpImagePathsJson = null;
          } else {
            _tmpImagePathsJson = _stmt.getText(_columnIndexOfImagePathsJson);
          }
          _item.setImagePathsJson(_tmpImagePathsJson);
          final Date _tmpCreatedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          // A NULL createdDate reaches DateConverter.fromTimestamp as a null Long.
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _item.setCreatedDate(_tmpCreatedDate);
          final long _tmpLastUpdated;
          // Read without a NULL check, and SQLite returns 0 when a NULL is read as an integer.
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          // Any nonzero value counts as deleted, so a stored 2 would read as true. This query only
          // returns rows holding 0, so the value here is false.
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

  // Performs the same lookup as getNoteById but only once, on the calling thread, blocking until
  // it finishes. performBlocking gets read-only true and no transaction.
  @Override
  public HabitNote getNoteByIdSync(final String noteId) {
    final String _sql = "SELECT * FROM habit_notes WHERE id = ? AND isDeleted = 0";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (noteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, noteId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfNoteType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "noteType");
        final int _columnIndexOfChecklistJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistJson");
        final int _columnIndexOfImagePathsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePathsJson");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final HabitNote _result;
        // Only the first row is read. The result stays null when no row matches or the matching
        // row is flagged deleted.
        if (_stmt.step()) {
          _result = new HabitNote();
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
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result.setContent(_tmpContent);
          final String _tmpNoteType;
          if (_stmt.isNull(_columnIndexOfNoteType)) {
            _tmpNoteType = null;
          } else {
            _tmpNoteType = _stmt.getText(_columnIndexOfNoteType);
          }
          _result.setNoteType(_tmpNoteType);
          final String _tmpChecklistJson;
          if (_stmt.isNull(_columnIndexOfChecklistJson)) {
            _tmpChecklistJson = null;
          } else {
            _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson);
          }
          _result.setChecklistJson(_tmpChecklistJson);
          final String _tmpImagePathsJson;
          if (_stmt.isNull(_columnIndexOfImagePathsJson)) {
            _tmpImagePathsJson = null;
          } else {
            _tmpImagePathsJson = _stmt.getText(_columnIndexOfImagePathsJson);
          }
          _result.setImagePathsJson(_tmpImagePathsJson);
          final Date _tmpCreatedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
          _result.setDeleted(_tmpIsDeleted);
        } else {
          // Reached when no live note has this id, including when noteId is null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Observed counterpart of getNoteByIdSync. It emits the note, or null once the note is missing
  // or soft-deleted.
  @Override
  public LiveData<HabitNote> getNoteById(final String noteId) {
    final String _sql = "SELECT * FROM habit_notes WHERE id = ? AND isDeleted = 0";
    // The tracker watches the whole table, so a write to any note re-runs this single-row lookup,
    // even when this note was not touched.
    return __db.getInvalidationTracker().createLiveData(new String[] {"habit_notes"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (noteId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, noteId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfHabitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "habitId");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfNoteType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "noteType");
        final int _columnIndexOfChecklistJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checklistJson");
        final int _columnIndexOfImagePathsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imagePathsJson");
        final int _columnIndexOfCreatedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdDate");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final int _columnIndexOfIsDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDeleted");
        final HabitNote _result;
        if (_stmt.step()) {
          _result = new HabitNote();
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
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result.setTitle(_tmpTitle);
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          _result.setContent(_tmpContent);
          final String _tmpNoteType;
          if (_stmt.isNull(_columnIndexOfNoteType)) {
            _tmpNoteType = null;
          } else {
            _tmpNoteType = _stmt.getText(_columnIndexOfNoteType);
          }
          _result.setNoteType(_tmpNoteType);
          final String _tmpChecklistJson;
          if (_stmt.isNull(_columnIndexOfChecklistJson)) {
            _tmpChecklistJson = null;
          } else {
            _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson);
          }
          _result.setChecklistJson(_tmpChecklistJson);
          final String _tmpImagePathsJson;
          if (_stmt.isNull(_columnIndexOfImagePathsJson)) {
            _tmpImagePathsJson = null;
          } else {
            _tmpImagePathsJson = _stmt.getText(_columnIndexOfImagePathsJson);
          }
          _result.setImagePathsJson(_tmpImagePathsJson);
          final Date _tmpCreatedDate;
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfCreatedDate)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedDate);
          }
          _tmpCreatedDate = DateConverter.fromTimestamp(_tmp);
          _result.setCreatedDate(_tmpCreatedDate);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _result.setLastUpdated(_tmpLastUpdated);
          final boolean _tmpIsDeleted;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsDeleted));
          _tmpIsDeleted = _tmp_1 != 0;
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

  // Marks the row deleted and stamps lastUpdated with the caller's timestamp, keeping the row in
  // the table so that every read query here excludes it. Already-deleted rows also match, so a
  // second call overwrites the earlier timestamp.
  @Override
  public void softDelete(final String id, final long timestamp) {
    final String _sql = "UPDATE habit_notes SET isDeleted = 1, lastUpdated = ? WHERE id = ?";
    // Runs as a write inside a transaction, so observers of habit_notes re-query once it commits.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The timestamp is bound first because its placeholder comes first in the SQL, and the id
        // fills position 2.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // A single step executes the UPDATE, which returns no rows. The changed-row count is not
        // checked, so an unknown or null id is a silent no-op.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list. DateConverter is only called through its static methods in this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
