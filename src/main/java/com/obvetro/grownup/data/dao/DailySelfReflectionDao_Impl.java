/*
 * Implements DailySelfReflectionDao on a Room database, mapping DailySelfReflection objects to
 * rows of the daily_self_reflection table. The constructor builds one insertion adapter, two
 * delete/update adapters and a shared DELETE statement, all tied to the same RoomDatabase, and the
 * write methods reuse them inside explicit transactions. Each read method binds its arguments into
 * a pooled RoomSQLiteQuery, runs it through CoroutinesRoom or the invalidation tracker, and copies
 * cursor rows column by column into new DailySelfReflection instances. The suspend-style methods
 * take a Kotlin Continuation and return whatever CoroutinesRoom.execute returns, while
 * getAllReflections alone returns LiveData that reloads when the table changes.
 */
package com.obvetro.grownup.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetro.grownup.data.model.DailySelfReflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO whose ten columns are read and written in one fixed order: id, date, perspective, three
 * question answers, negative traits, positive traits, free reflection, createdAt. Every SQL
 * string, bind index and cursor read below relies on that order and on these exact column names,
 * so renaming or adding a column means changing all of them together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DailySelfReflectionDao_Impl implements DailySelfReflectionDao {
  // Database that every adapter, shared statement and query in this class runs against; it also
  // supplies the transactions used by the write methods and the invalidation tracker used by
  // getAllReflections.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement used by insert; created once in the
  // constructor and reused for every call.
  private final EntityInsertionAdapter<DailySelfReflection> __insertionAdapterOfDailySelfReflection;

  // Deletes one row matched by id; only the id of the passed entity is bound.
  private final EntityDeletionOrUpdateAdapter<DailySelfReflection> __deletionAdapterOfDailySelfReflection;

  // Rewrites all ten columns of the row whose id matches the entity; used by update.
  private final EntityDeletionOrUpdateAdapter<DailySelfReflection> __updateAdapterOfDailySelfReflection;

  // Parameterless DELETE of the whole table; acquire and release must be paired so the cached
  // statement can be handed to later deleteAll calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only wires the adapters and the shared statement to the database; no SQL runs here, and each
  // statement is prepared when its adapter first uses it.
  public DailySelfReflectionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailySelfReflection = new EntityInsertionAdapter<DailySelfReflection>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 is stored without
        // an explicit id and the table's key rule chooses one; any other id is stored as given. OR
        // REPLACE means a row that conflicts on a key or unique constraint is deleted and
        // replaced, e.g. inserting id 7 when row 7 exists overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `daily_self_reflection` (`id`,`date`,`perspective`,`question1Answer`,`question2Answer`,`question3Answer`,`negativeTraits`,`positiveTraits`,`freeReflection`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailySelfReflection entity) {
        // Bind indexes are 1-based and follow the column list in the SQL above: 1 is id, 2 to 9
        // are the text columns, 10 is createdAt.
        statement.bindLong(1, entity.getId());
        // Each nullable String field is bound as SQL NULL when it is null, since bindString does
        // not take null; the same pattern repeats for indexes 2 to 9.
        if (entity.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDate());
        }
        if (entity.getPerspective() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPerspective());
        }
        if (entity.getQuestion1Answer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getQuestion1Answer());
        }
        if (entity.getQuestion2Answer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getQuestion2Answer());
        }
        if (entity.getQuestion3Answer() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getQuestion3Answer());
        }
        if (entity.getNegativeTraits() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getNegativeTraits());
        }
        if (entity.getPositiveTraits() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPositiveTraits());
        }
        if (entity.getFreeReflection() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFreeReflection());
        }
        // createdAt is a primitive long, so like id at index 1 it is bound directly with no null
        // branch.
        statement.bindLong(10, entity.getCreatedAt());
      }
    };
    this.__deletionAdapterOfDailySelfReflection = new EntityDeletionOrUpdateAdapter<DailySelfReflection>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on id alone: the other fields of the passed entity may differ from the stored
        // row and are ignored. If no row has that id, nothing is deleted and no error is raised.
        return "DELETE FROM `daily_self_reflection` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailySelfReflection entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfDailySelfReflection = new EntityDeletionOrUpdateAdapter<DailySelfReflection>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict fail the statement instead of replacing
        // another row. The WHERE clause uses the entity's own id, so only that row can change, and
        // if no row has the id the statement changes nothing.
        return "UPDATE OR ABORT `daily_self_reflection` SET `id` = ?,`date` = ?,`perspective` = ?,`question1Answer` = ?,`question2Answer` = ?,`question3Answer` = ?,`negativeTraits` = ?,`positiveTraits` = ?,`freeReflection` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailySelfReflection entity) {
        // Indexes 1 to 10 feed the SET list in the same order as the insert binding above; keep
        // both bind methods in step with the column list.
        statement.bindLong(1, entity.getId());
        if (entity.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDate());
        }
        if (entity.getPerspective() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPerspective());
        }
        if (entity.getQuestion1Answer() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getQuestion1Answer());
        }
        if (entity.getQuestion2Answer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getQuestion2Answer());
        }
        if (entity.getQuestion3Answer() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getQuestion3Answer());
        }
        if (entity.getNegativeTraits() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getNegativeTraits());
        }
        if (entity.getPositiveTraits() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPositiveTraits());
        }
        if (entity.getFreeReflection() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFreeReflection());
        }
        statement.bindLong(10, entity.getCreatedAt());
        // Index 11 feeds the WHERE clause and is bound to the same id as index 1, so SET id = ?
        // leaves the key unchanged. Example: an entity with id 12 runs SET id = 12, ... WHERE id =
        // 12.
        statement.bindLong(11, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every reflection row is removed; with no parameters the cached
        // statement needs no rebinding between uses.
        final String _query = "DELETE FROM daily_self_reflection";
        return _query;
      }
    };
  }

  // Returns an empty list because every column maps straight to a long or a String, so no type
  // converters are involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final DailySelfReflection reflection,
      final Continuation<? super Long> $completion) {
    // CoroutinesRoom.execute with inTransaction true runs the callable on Room's transaction
    // context; through the Object return type it yields either the new row id or the coroutine
    // suspension marker, resuming $completion later.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Explicit transaction around the single insert: if insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls the work back.
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the row id SQLite assigned, so when the entity's id was 0
          // the caller learns the new key; for a replaced row it is the id of the newly written
          // row.
          final Long _result = __insertionAdapterOfDailySelfReflection.insertAndReturnId(reflection);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and failure alike; leaving it out would keep the connection inside an
          // open transaction.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final DailySelfReflection reflection,
      final Continuation<? super Unit> $completion) {
    // Same transaction pattern as insert but returns Unit; the write result is not reported to the
    // caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE; it returns the number of changed rows,
          // which is dropped here, so callers cannot tell whether a row with that id existed.
          __updateAdapterOfDailySelfReflection.handle(reflection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final DailySelfReflection reflection,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the DELETE by id inside the transaction; as in update, the affected-row count
          // from handle is dropped, so deleting an absent id completes normally.
          __deletionAdapterOfDailySelfReflection.handle(reflection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared compiled statement is acquired before the transaction begins so the outer
        // finally can release it whatever happens inside.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          // Nested try blocks: the inner one ends the transaction, the outer one returns the
          // statement, in that order.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released on every path after endTransaction, which lets the next deleteAll call reuse
          // the same compiled statement.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns LiveData instead of suspending: the invalidation tracker watches daily_self_reflection
  // and re-runs the callable whenever the table changes while the LiveData is active, delivering a
  // fresh list sorted newest first by createdAt.
  @Override
  public LiveData<List<DailySelfReflection>> getAllReflections() {
    final String _sql = "SELECT * FROM daily_self_reflection ORDER BY createdAt DESC";
    // Zero arguments. The same RoomSQLiteQuery is reused on every re-run, so unlike the one-shot
    // queries below it is not released after each call but only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table names listed here decide which writes trigger a reload; a query that read other
    // tables would also need them in this array to stay current.
    return __db.getInvalidationTracker().createLiveData(new String[]{"daily_self_reflection"}, new Callable<List<DailySelfReflection>>() {
      @Override
      @Nullable
      public List<DailySelfReflection> call() throws Exception {
        // Runs the query without copying the cursor and without a cancellation signal; the cursor
        // is closed in finally even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per query; getColumnIndexOrThrow throws
          // when a column is absent, so a schema mismatch fails instead of reading the wrong
          // column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Presized to the cursor's row count; an empty table yields an empty list rather than
          // null.
          final List<DailySelfReflection> _result = new ArrayList<>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row, including the
          // first, once.
          while (_cursor.moveToNext()) {
            final DailySelfReflection _item;
            final long _tmpId;
            // id and createdAt are read with getLong without a null check, matching their
            // primitive long fields and the direct bindLong on write.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            // Text columns are tested with isNull first so SQL NULL maps to a Java null field,
            // mirroring the bindNull branches used when writing.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // Arguments are passed in the same column order used throughout the class; swapping
            // two String arguments would still compile yet put answers in the wrong fields.
            _item = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query to RoomSQLiteQuery's pool only when the callable is finalized,
        // because the LiveData may re-run the callable any number of times before then.
        _statement.release();
      }
    });
  }

  // Returns every row sharing one date, oldest first by createdAt, from a single suspend call.
  // Example: rows on that date with createdAt 300, 100 and 200 come back in the order 100, 200,
  // 300.
  @Override
  public Object getAllByDate(final String date,
      final Continuation<? super List<DailySelfReflection>> $completion) {
    final String _sql = "SELECT * FROM daily_self_reflection WHERE date = ? ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds SQL NULL, and date = NULL is never true in SQL, so a null argument gives
    // an empty list rather than the rows with no date.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // The cancellation signal lets CoroutinesRoom cancel the running query when the calling
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // inTransaction is false because a single read needs no explicit transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailySelfReflection>>() {
      @Override
      @NonNull
      public List<DailySelfReflection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<DailySelfReflection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailySelfReflection _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor closes, so each call acquires and returns one pooled
          // statement; the query object must not be used after this point.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up at most one row for a date and perspective pair and returns null when none exists.
  // LIMIT 1 means that if several rows share the pair only one is returned, and with no ORDER BY
  // the query does not fix which one.
  @Override
  public Object getByDateAndPerspective(final String date, final String perspective,
      final Continuation<? super DailySelfReflection> $completion) {
    final String _sql = "SELECT * FROM daily_self_reflection WHERE date = ? AND perspective = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // Arguments are bound by position, index 1 for date and index 2 for perspective, matching the
    // order of the ? marks; either one being null makes the comparison false and the result null.
    _argIndex = 2;
    if (perspective == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, perspective);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DailySelfReflection>() {
      @Override
      @Nullable
      public DailySelfReflection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final DailySelfReflection _result;
          // moveToFirst returns false on an empty result, which selects the null branch below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByDate(final String date,
      final Continuation<? super DailySelfReflection> $completion) {
    // Unlike getAllByDate there is no ORDER BY, so when several rows share the date the one
    // returned is whichever SQLite yields first; no match gives null.
    final String _sql = "SELECT * FROM daily_self_reflection WHERE date = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DailySelfReflection>() {
      @Override
      @Nullable
      public DailySelfReflection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final DailySelfReflection _result;
          // Only the first cursor row is mapped; an unmatched date leaves the result null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of reflections, newest first. OFFSET skips that many rows after sorting, e.g.
  // limit 20 with offset 40 returns the 41st to 60th newest rows, and an offset past the last row
  // returns an empty list.
  @Override
  public Object getReflectionsPaged(final int limit, final int offset,
      final Continuation<? super List<DailySelfReflection>> $completion) {
    final String _sql = "SELECT * FROM daily_self_reflection ORDER BY createdAt DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The int arguments are widened to long for binding; index 1 feeds LIMIT and index 2 feeds
    // OFFSET, in the order they appear in the SQL.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailySelfReflection>>() {
      @Override
      @NonNull
      public List<DailySelfReflection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<DailySelfReflection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailySelfReflection _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRecentReflections(final int limit,
      final Continuation<? super List<DailySelfReflection>> $completion) {
    // Returns the newest rows by createdAt, at most limit of them. Example: limit 5 with 3 stored
    // rows returns all 3; in SQLite a negative LIMIT sets no upper bound, so -1 returns every row.
    final String _sql = "SELECT * FROM daily_self_reflection ORDER BY createdAt DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Only one argument, bound at index 1; the list is sized by the actual row count, not by
    // limit.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailySelfReflection>>() {
      @Override
      @NonNull
      public List<DailySelfReflection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<DailySelfReflection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailySelfReflection _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id, final Continuation<? super DailySelfReflection> $completion) {
    // Matches the id column exactly; a missing id yields null from call, and only the first cursor
    // row would be mapped if more than one matched.
    final String _sql = "SELECT * FROM daily_self_reflection WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DailySelfReflection>() {
      @Override
      @Nullable
      public DailySelfReflection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPerspective = CursorUtil.getColumnIndexOrThrow(_cursor, "perspective");
          final int _cursorIndexOfQuestion1Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question1Answer");
          final int _cursorIndexOfQuestion2Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question2Answer");
          final int _cursorIndexOfQuestion3Answer = CursorUtil.getColumnIndexOrThrow(_cursor, "question3Answer");
          final int _cursorIndexOfNegativeTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "negativeTraits");
          final int _cursorIndexOfPositiveTraits = CursorUtil.getColumnIndexOrThrow(_cursor, "positiveTraits");
          final int _cursorIndexOfFreeReflection = CursorUtil.getColumnIndexOrThrow(_cursor, "freeReflection");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final DailySelfReflection _result;
          // moveToFirst fails on an empty result, which makes the absent-id case return null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final String _tmpPerspective;
            if (_cursor.isNull(_cursorIndexOfPerspective)) {
              _tmpPerspective = null;
            } else {
              _tmpPerspective = _cursor.getString(_cursorIndexOfPerspective);
            }
            final String _tmpQuestion1Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion1Answer)) {
              _tmpQuestion1Answer = null;
            } else {
              _tmpQuestion1Answer = _cursor.getString(_cursorIndexOfQuestion1Answer);
            }
            final String _tmpQuestion2Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion2Answer)) {
              _tmpQuestion2Answer = null;
            } else {
              _tmpQuestion2Answer = _cursor.getString(_cursorIndexOfQuestion2Answer);
            }
            final String _tmpQuestion3Answer;
            if (_cursor.isNull(_cursorIndexOfQuestion3Answer)) {
              _tmpQuestion3Answer = null;
            } else {
              _tmpQuestion3Answer = _cursor.getString(_cursorIndexOfQuestion3Answer);
            }
            final String _tmpNegativeTraits;
            if (_cursor.isNull(_cursorIndexOfNegativeTraits)) {
              _tmpNegativeTraits = null;
            } else {
              _tmpNegativeTraits = _cursor.getString(_cursorIndexOfNegativeTraits);
            }
            final String _tmpPositiveTraits;
            if (_cursor.isNull(_cursorIndexOfPositiveTraits)) {
              _tmpPositiveTraits = null;
            } else {
              _tmpPositiveTraits = _cursor.getString(_cursorIndexOfPositiveTraits);
            }
            final String _tmpFreeReflection;
            if (_cursor.isNull(_cursorIndexOfFreeReflection)) {
              _tmpFreeReflection = null;
            } else {
              _tmpFreeReflection = _cursor.getString(_cursorIndexOfFreeReflection);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new DailySelfReflection(_tmpId,_tmpDate,_tmpPerspective,_tmpQuestion1Answer,_tmpQuestion2Answer,_tmpQuestion3Answer,_tmpNegativeTraits,_tmpPositiveTraits,_tmpFreeReflection,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getTotalDays(final Continuation<? super Integer> $completion) {
    // Counts distinct date values, i.e. the number of different days with at least one reflection.
    // COUNT(DISTINCT) skips NULL dates: rows dated A, A and B plus one with no date give 2, and an
    // empty table gives 0.
    final String _sql = "SELECT COUNT(DISTINCT date) FROM daily_self_reflection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY returns one row, so moveToFirst normally succeeds; the
          // else branch covers a cursor with no rows.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the single COUNT result, read by position because the expression has no
            // alias to look up by name.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
