/*
 * Stores and queries per-example usage records in the example_usage table, one row per piece of
 * example text and attribute type, with two usage counters and the times they were first and last
 * bumped, plus sync bookkeeping. Writes run as suspend calls inside a database transaction on
 * Room's write path, while reads run without one and carry a cancellation signal. Attribute types
 * pass through the shared Converters instance in both directions. Sync status is mapped by two
 * private switch helpers whose strings must match the 'PENDING' and 'FAILED' literals in the sync
 * queries. The insert adapter, the query readers and the ExampleUsage constructor all depend on
 * the same thirteen-column order.
 */
package com.obvetro.grownup.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetro.grownup.data.database.Converters;
import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.ExampleUsage;
import com.obvetro.grownup.data.model.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements every ExampleUsageDao method over a single RoomDatabase; the insert adapter and the
 * four reusable statements are built once in the constructor and live as long as this object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExampleUsageDao_Impl implements ExampleUsageDao {
  // Every statement, cursor, transaction and coroutine executor in this class goes through this
  // one database, so the class is only as usable as the database it was built with.
  private final RoomDatabase __db;

  // Turns an ExampleUsage into one INSERT OR REPLACE; insertOrUpdate is its only user.
  private final EntityInsertionAdapter<ExampleUsage> __insertionAdapterOfExampleUsage;

  // One converter instance serves both binding and reading attributeType, so the text written on
  // insert and the text used in WHERE clauses come from the same mapping and will match.
  private final Converters __converters = new Converters();

  // Holds one compiled UPDATE that is reused across calls; each use must pair acquire with
  // release, or the next caller gets a fresh statement instead of the shared one.
  private final SharedSQLiteStatement __preparedStmtOfIncrementDetailUsage;

  // Same reuse rules as the detail statement, but it bumps the deep-study columns.
  private final SharedSQLiteStatement __preparedStmtOfIncrementDeepStudyUsage;

  // Reused statement for the unfiltered DELETE; it has no parameters to bind.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused statement for writing sync state by row id; the four parameters must be bound in the
  // order the SQL lists them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  // The constructor only wires SQL text to adapters and touches no rows; what each statement does
  // is fixed by the string its createQuery returns.
  public ExampleUsageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExampleUsage = new EntityInsertionAdapter<ExampleUsage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the next rowid for a new
        // record, while a nonzero id is written as given. OR REPLACE then deletes any existing row
        // that clashes on a key and inserts this one in its place. For example, id 0 makes a new
        // row, and id 7 overwrites row 7 with every column taken from the entity.
        return "INSERT OR REPLACE INTO `example_usage` (`id`,`exampleText`,`attributeType`,`detailUsageCount`,`firstDetailUsageTime`,`lastDetailUsageTime`,`deepStudyUsageCount`,`firstDeepStudyUsageTime`,`lastDeepStudyUsageTime`,`createdAt`,`syncStatus`,`lastSyncAttempt`,`syncRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExampleUsage entity) {
        // The id is always bound as a plain long; the nullif in the SQL, not this code, decides
        // whether it is treated as absent.
        statement.bindLong(1, entity.getId());
        // Each nullable field binds SQL NULL when empty rather than a default value, so a missing
        // example text is stored as NULL, not as an empty string.
        if (entity.getExampleText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getExampleText());
        }
        // The attribute type is stored as whatever text Converters produces; when that text is
        // null the column becomes NULL, and such a row can never be found by the text-and-type
        // lookups further down.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // Usage counters are primitive ints in the entity and are always bound as numbers, never
        // NULL.
        statement.bindLong(4, entity.getDetailUsageCount());
        // First and last usage times are optional Long values: null means the event never happened
        // and becomes SQL NULL, which the readers turn back into null.
        if (entity.getFirstDetailUsageTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getFirstDetailUsageTime());
        }
        if (entity.getLastDetailUsageTime() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getLastDetailUsageTime());
        }
        statement.bindLong(7, entity.getDeepStudyUsageCount());
        if (entity.getFirstDeepStudyUsageTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getFirstDeepStudyUsageTime());
        }
        if (entity.getLastDeepStudyUsageTime() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getLastDeepStudyUsageTime());
        }
        // createdAt is the sort key for the newest-first and oldest-first listings below, so its
        // value decides where a row appears in those results.
        statement.bindLong(10, entity.getCreatedAt());
        // The sync status goes through the enum-to-string switch, so the stored text is exactly
        // PENDING, SYNCED or FAILED; a null status makes the switch throw before anything is
        // written.
        statement.bindString(11, __SyncStatus_enumToString(entity.getSyncStatus()));
        // Last attempt time and retry count are always bound as numbers; getFailedSyncExamples
        // filters and orders on these two columns.
        statement.bindLong(12, entity.getLastSyncAttempt());
        statement.bindLong(13, entity.getSyncRetryCount());
      }
    };
    // Adds one to the detail counter and overwrites only the last detail time.
    // firstDetailUsageTime is left as it is, so it keeps whatever the inserted entity held. A row
    // with count 4 goes to 5 and gets the new timestamp.
    this.__preparedStmtOfIncrementDetailUsage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE example_usage SET detailUsageCount = detailUsageCount + 1, lastDetailUsageTime = ? WHERE exampleText = ? AND attributeType = ?";
        return _query;
      }
    };
    // Mirrors the detail update on the deep-study columns; the first deep-study time is likewise
    // left alone.
    this.__preparedStmtOfIncrementDeepStudyUsage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE example_usage SET deepStudyUsageCount = deepStudyUsageCount + 1, lastDeepStudyUsageTime = ? WHERE exampleText = ? AND attributeType = ?";
        return _query;
      }
    };
    // Removes every row in one statement; no WHERE clause and no parameters.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM example_usage";
        return _query;
      }
    };
    // Writes status, last attempt and retry count together for one id, so the three sync fields
    // always change as a set.
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE example_usage SET syncStatus = ?, lastSyncAttempt = ?, syncRetryCount = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final ExampleUsage usage,
      final Continuation<? super Long> continuation) {
    // true runs the block on Room's transaction executor and suspends the caller until it
    // finishes. The Long result is the row id from insertAndReturnId, which is the newly assigned
    // id when an id of 0 was passed in.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The transaction wraps a single statement, so an exception in bind or insert rolls back
        // any partial change instead of leaving it.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity through the adapter above and executes it in one
          // step.
          final Long _result = __insertionAdapterOfExampleUsage.insertAndReturnId(usage);
          // Marking success before returning is what lets endTransaction commit; if this line is
          // skipped, the insert is rolled back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always ends the transaction, committing only when setTransactionSuccessful was reached
          // and rolling back otherwise.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object incrementDetailUsage(final String exampleText, final AttributeType attributeType,
      final long timestamp, final Continuation<? super Unit> continuation) {
    // Bumps the detail counter of the row matching the text and type. The block runs on the
    // transaction executor even though it is a single UPDATE.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled statement; it must reach the release in the outer finally on
        // every path, including when binding throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementDetailUsage.acquire();
        int _argIndex = 1;
        // Parameter 1 is the new lastDetailUsageTime; the order of binds here follows the order of
        // the ? marks in the UPDATE.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        // A null text binds NULL, and since exampleText = NULL is never true in SQL, the update
        // then matches no row.
        if (exampleText == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, exampleText);
        }
        _argIndex = 3;
        // The type is converted with the same Converters used on insert, so that the stored text
        // and the text searched for agree.
        final String _tmp = __converters.fromAttributeType(attributeType);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // The outer try exists only to release the statement; the inner try manages the
        // transaction.
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is dropped, so a text and type with no stored row leaves
            // the table unchanged and creates nothing. Callers that need the row to exist must
            // insert it first.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement lets the next increment reuse the compiled SQL instead of
          // building a new one.
          __preparedStmtOfIncrementDetailUsage.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object incrementDeepStudyUsage(final String exampleText, final AttributeType attributeType,
      final long timestamp, final Continuation<? super Unit> continuation) {
    // Same flow as incrementDetailUsage with the deep-study statement: bind time, text and type,
    // update inside a transaction, release in finally.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired statement must be released below no matter how binding or execution ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementDeepStudyUsage.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (exampleText == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, exampleText);
        }
        _argIndex = 3;
        // The type text comes from the same converter mapping as on insert.
        final String _tmp = __converters.fromAttributeType(attributeType);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        try {
          __db.beginTransaction();
          try {
            // Zero matching rows is not an error here either; nothing is created.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfIncrementDeepStudyUsage.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // Clears the whole table inside a transaction; there is no filter, so all synced and unsynced
    // rows go.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Runs the parameterless DELETE on the reused statement.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release happens after endTransaction, in the outer finally.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateSyncStatus(final long id, final String syncStatus, final long lastSyncAttempt,
      final int syncRetryCount, final Continuation<? super Unit> continuation) {
    // Overwrites the three sync fields of the row with this id; an unknown id changes nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
        int _argIndex = 1;
        // The status arrives as raw text and is bound unchecked, unlike the insert path. Any value
        // other than PENDING, SYNCED or FAILED is still stored, and every later read of that row
        // then fails in __SyncStatus_stringToEnum.
        if (syncStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, syncStatus);
        }
        _argIndex = 2;
        // lastSyncAttempt and syncRetryCount are written as given, not incremented; the caller
        // works out the next retry count.
        _stmt.bindLong(_argIndex, lastSyncAttempt);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, syncRetryCount);
        _argIndex = 4;
        // id is bound last because it fills the WHERE placeholder, which comes after the three SET
        // placeholders.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSyncStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllExamples(final Continuation<? super List<ExampleUsage>> continuation) {
    // Lists every row newest first by createdAt; an empty table gives an empty list, never null.
    final String _sql = "SELECT * FROM example_usage ORDER BY createdAt DESC";
    // A pooled query object with zero arguments; it must be released in the finally below so it
    // can return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute, which cancels it when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means no transaction is opened for this read; the block runs on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExampleUsage>>() {
      @Override
      @NonNull
      public List<ExampleUsage> call() throws Exception {
        // Opens the cursor; it is closed in the finally whether mapping succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once before the loop, and getColumnIndexOrThrow
          // throws if a column is missing from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDetailUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUsageCount");
          final int _cursorIndexOfFirstDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDetailUsageTime");
          final int _cursorIndexOfLastDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDetailUsageTime");
          final int _cursorIndexOfDeepStudyUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deepStudyUsageCount");
          final int _cursorIndexOfFirstDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDeepStudyUsageTime");
          final int _cursorIndexOfLastDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDeepStudyUsageTime");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // getCount sizes the list up front so adding rows does not have to grow it.
          final List<ExampleUsage> _result = new ArrayList<ExampleUsage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExampleUsage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExampleText;
            // Nullable text and timestamp columns are checked with isNull first, so SQL NULL
            // becomes Java null instead of a default value.
            if (_cursor.isNull(_cursorIndexOfExampleText)) {
              _tmpExampleText = null;
            } else {
              _tmpExampleText = _cursor.getString(_cursorIndexOfExampleText);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            // Text back to enum uses the same Converters as on write; what a null or unknown text
            // turns into is up to that converter.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpDetailUsageCount;
            _tmpDetailUsageCount = _cursor.getInt(_cursorIndexOfDetailUsageCount);
            final Long _tmpFirstDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDetailUsageTime)) {
              _tmpFirstDetailUsageTime = null;
            } else {
              _tmpFirstDetailUsageTime = _cursor.getLong(_cursorIndexOfFirstDetailUsageTime);
            }
            final Long _tmpLastDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDetailUsageTime)) {
              _tmpLastDetailUsageTime = null;
            } else {
              _tmpLastDetailUsageTime = _cursor.getLong(_cursorIndexOfLastDetailUsageTime);
            }
            final int _tmpDeepStudyUsageCount;
            _tmpDeepStudyUsageCount = _cursor.getInt(_cursorIndexOfDeepStudyUsageCount);
            final Long _tmpFirstDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDeepStudyUsageTime)) {
              _tmpFirstDeepStudyUsageTime = null;
            } else {
              _tmpFirstDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfFirstDeepStudyUsageTime);
            }
            final Long _tmpLastDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDeepStudyUsageTime)) {
              _tmpLastDeepStudyUsageTime = null;
            } else {
              _tmpLastDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfLastDeepStudyUsageTime);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_1;
            // The sync status text is read without a null check and handed straight to the switch
            // helper, which throws on any value outside the three it knows.
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_1);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            // Arguments follow the column order in the INSERT: id, text, type, the detail group,
            // the deep-study group, createdAt, then the three sync fields.
            _item = new ExampleUsage(_tmpId,_tmpExampleText,_tmpAttributeType,_tmpDetailUsageCount,_tmpFirstDetailUsageTime,_tmpLastDetailUsageTime,_tmpDeepStudyUsageCount,_tmpFirstDeepStudyUsageTime,_tmpLastDeepStudyUsageTime,_tmpCreatedAt,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          // Rows come back in SQL order, so index 0 is the newest createdAt.
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query both happen on every exit path.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getUsageByExample(final String exampleText, final AttributeType attributeType,
      final Continuation<? super ExampleUsage> continuation) {
    // Looks up one row by text and type; with no ORDER BY, if several rows share the pair, SQL
    // does not say which one LIMIT 1 keeps.
    final String _sql = "SELECT * FROM example_usage WHERE exampleText = ? AND attributeType = ? LIMIT 1";
    // Two arguments, matching the two placeholders; they are bound here, on the caller's thread,
    // before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null text or null type text binds NULL, which equals nothing in SQL, so the result is then
    // null.
    if (exampleText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exampleText);
    }
    _argIndex = 2;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExampleUsage>() {
      @Override
      @Nullable
      public ExampleUsage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDetailUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUsageCount");
          final int _cursorIndexOfFirstDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDetailUsageTime");
          final int _cursorIndexOfLastDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDetailUsageTime");
          final int _cursorIndexOfDeepStudyUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deepStudyUsageCount");
          final int _cursorIndexOfFirstDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDeepStudyUsageTime");
          final int _cursorIndexOfLastDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDeepStudyUsageTime");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final ExampleUsage _result;
          // moveToFirst is false when no row matched, which selects the null branch.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExampleText;
            if (_cursor.isNull(_cursorIndexOfExampleText)) {
              _tmpExampleText = null;
            } else {
              _tmpExampleText = _cursor.getString(_cursorIndexOfExampleText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpDetailUsageCount;
            _tmpDetailUsageCount = _cursor.getInt(_cursorIndexOfDetailUsageCount);
            final Long _tmpFirstDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDetailUsageTime)) {
              _tmpFirstDetailUsageTime = null;
            } else {
              _tmpFirstDetailUsageTime = _cursor.getLong(_cursorIndexOfFirstDetailUsageTime);
            }
            final Long _tmpLastDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDetailUsageTime)) {
              _tmpLastDetailUsageTime = null;
            } else {
              _tmpLastDetailUsageTime = _cursor.getLong(_cursorIndexOfLastDetailUsageTime);
            }
            final int _tmpDeepStudyUsageCount;
            _tmpDeepStudyUsageCount = _cursor.getInt(_cursorIndexOfDeepStudyUsageCount);
            final Long _tmpFirstDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDeepStudyUsageTime)) {
              _tmpFirstDeepStudyUsageTime = null;
            } else {
              _tmpFirstDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfFirstDeepStudyUsageTime);
            }
            final Long _tmpLastDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDeepStudyUsageTime)) {
              _tmpLastDeepStudyUsageTime = null;
            } else {
              _tmpLastDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfLastDeepStudyUsageTime);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_2);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            // Same field mapping as the list readers, applied to a single row.
            _result = new ExampleUsage(_tmpId,_tmpExampleText,_tmpAttributeType,_tmpDetailUsageCount,_tmpFirstDetailUsageTime,_tmpLastDetailUsageTime,_tmpDeepStudyUsageCount,_tmpFirstDeepStudyUsageTime,_tmpLastDeepStudyUsageTime,_tmpCreatedAt,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
          } else {
            // null is the only sign that no record exists for this text and type.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getDetailUsageCount(final String exampleText, final AttributeType attributeType,
      final Continuation<? super Integer> continuation) {
    // Reads just the detail counter for one text and type, returning null when no row matches.
    final String _sql = "SELECT detailUsageCount FROM example_usage WHERE exampleText = ? AND attributeType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (exampleText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exampleText);
    }
    _argIndex = 2;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The single selected column is read by position 0, because the query names only one
          // column.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            // A NULL in the column also gives null, so a null result alone cannot tell a missing
            // row from a NULL value.
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            _result = _tmp_1;
          } else {
            // No matching row yields null rather than 0.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getDeepStudyUsageCount(final String exampleText, final AttributeType attributeType,
      final Continuation<? super Integer> continuation) {
    // Same lookup as getDetailUsageCount but reads the deep-study counter.
    final String _sql = "SELECT deepStudyUsageCount FROM example_usage WHERE exampleText = ? AND attributeType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (exampleText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exampleText);
    }
    _argIndex = 2;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // One row at most; position 0 holds deepStudyUsageCount.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getTotalUsageCount(final String exampleText, final AttributeType attributeType,
      final Continuation<? super Integer> continuation) {
    // The sum is done in SQL: a row with 3 detail uses and 2 deep-study uses gives 5. If either
    // column were NULL the SQL sum would be NULL, and the result is then null.
    final String _sql = "SELECT (detailUsageCount + deepStudyUsageCount) as totalUsage FROM example_usage WHERE exampleText = ? AND attributeType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (exampleText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exampleText);
    }
    _argIndex = 2;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Both a missing row and a NULL sum lead to null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getPendingSyncExamples(final Continuation<? super List<ExampleUsage>> continuation) {
    // Picks rows that still need syncing, both never tried and failed ones, oldest createdAt
    // first. The quoted literals must match the strings __SyncStatus_enumToString writes.
    final String _sql = "SELECT * FROM example_usage WHERE syncStatus IN ('PENDING', 'FAILED') ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExampleUsage>>() {
      @Override
      @NonNull
      public List<ExampleUsage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDetailUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUsageCount");
          final int _cursorIndexOfFirstDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDetailUsageTime");
          final int _cursorIndexOfLastDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDetailUsageTime");
          final int _cursorIndexOfDeepStudyUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deepStudyUsageCount");
          final int _cursorIndexOfFirstDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDeepStudyUsageTime");
          final int _cursorIndexOfLastDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDeepStudyUsageTime");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // FAILED rows are returned here whatever their retry count, unlike
          // getFailedSyncExamples.
          final List<ExampleUsage> _result = new ArrayList<ExampleUsage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExampleUsage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExampleText;
            if (_cursor.isNull(_cursorIndexOfExampleText)) {
              _tmpExampleText = null;
            } else {
              _tmpExampleText = _cursor.getString(_cursorIndexOfExampleText);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpDetailUsageCount;
            _tmpDetailUsageCount = _cursor.getInt(_cursorIndexOfDetailUsageCount);
            final Long _tmpFirstDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDetailUsageTime)) {
              _tmpFirstDetailUsageTime = null;
            } else {
              _tmpFirstDetailUsageTime = _cursor.getLong(_cursorIndexOfFirstDetailUsageTime);
            }
            final Long _tmpLastDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDetailUsageTime)) {
              _tmpLastDetailUsageTime = null;
            } else {
              _tmpLastDetailUsageTime = _cursor.getLong(_cursorIndexOfLastDetailUsageTime);
            }
            final int _tmpDeepStudyUsageCount;
            _tmpDeepStudyUsageCount = _cursor.getInt(_cursorIndexOfDeepStudyUsageCount);
            final Long _tmpFirstDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDeepStudyUsageTime)) {
              _tmpFirstDeepStudyUsageTime = null;
            } else {
              _tmpFirstDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfFirstDeepStudyUsageTime);
            }
            final Long _tmpLastDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDeepStudyUsageTime)) {
              _tmpLastDeepStudyUsageTime = null;
            } else {
              _tmpLastDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfLastDeepStudyUsageTime);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
            // The status is mapped back with the same switch helper as the other readers.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_1);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ExampleUsage(_tmpId,_tmpExampleText,_tmpAttributeType,_tmpDetailUsageCount,_tmpFirstDetailUsageTime,_tmpLastDetailUsageTime,_tmpDeepStudyUsageCount,_tmpFirstDeepStudyUsageTime,_tmpLastDeepStudyUsageTime,_tmpCreatedAt,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getFailedSyncExamples(final Continuation<? super List<ExampleUsage>> continuation) {
    // Picks only FAILED rows with fewer than 3 retries, so retry counts 0, 1 and 2 qualify and 3
    // does not. The row whose last attempt is oldest comes first.
    final String _sql = "SELECT * FROM example_usage WHERE syncStatus = 'FAILED' AND syncRetryCount < 3 ORDER BY lastSyncAttempt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExampleUsage>>() {
      @Override
      @NonNull
      public List<ExampleUsage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDetailUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUsageCount");
          final int _cursorIndexOfFirstDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDetailUsageTime");
          final int _cursorIndexOfLastDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDetailUsageTime");
          final int _cursorIndexOfDeepStudyUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deepStudyUsageCount");
          final int _cursorIndexOfFirstDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDeepStudyUsageTime");
          final int _cursorIndexOfLastDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDeepStudyUsageTime");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // An empty list means no failed row is left under the retry limit.
          final List<ExampleUsage> _result = new ArrayList<ExampleUsage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExampleUsage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExampleText;
            if (_cursor.isNull(_cursorIndexOfExampleText)) {
              _tmpExampleText = null;
            } else {
              _tmpExampleText = _cursor.getString(_cursorIndexOfExampleText);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpDetailUsageCount;
            _tmpDetailUsageCount = _cursor.getInt(_cursorIndexOfDetailUsageCount);
            final Long _tmpFirstDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDetailUsageTime)) {
              _tmpFirstDetailUsageTime = null;
            } else {
              _tmpFirstDetailUsageTime = _cursor.getLong(_cursorIndexOfFirstDetailUsageTime);
            }
            final Long _tmpLastDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDetailUsageTime)) {
              _tmpLastDetailUsageTime = null;
            } else {
              _tmpLastDetailUsageTime = _cursor.getLong(_cursorIndexOfLastDetailUsageTime);
            }
            final int _tmpDeepStudyUsageCount;
            _tmpDeepStudyUsageCount = _cursor.getInt(_cursorIndexOfDeepStudyUsageCount);
            final Long _tmpFirstDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDeepStudyUsageTime)) {
              _tmpFirstDeepStudyUsageTime = null;
            } else {
              _tmpFirstDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfFirstDeepStudyUsageTime);
            }
            final Long _tmpLastDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDeepStudyUsageTime)) {
              _tmpLastDeepStudyUsageTime = null;
            } else {
              _tmpLastDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfLastDeepStudyUsageTime);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
            // Throws on unknown status text exactly as the other list readers do.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_1);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ExampleUsage(_tmpId,_tmpExampleText,_tmpAttributeType,_tmpDetailUsageCount,_tmpFirstDetailUsageTime,_tmpLastDetailUsageTime,_tmpDeepStudyUsageCount,_tmpFirstDeepStudyUsageTime,_tmpLastDeepStudyUsageTime,_tmpCreatedAt,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getMaxUsageExamples(final Continuation<? super List<ExampleUsage>> continuation) {
    // Keeps rows where either counter has reached 2, newest first: counts (2, 0) and (1, 2) are
    // included, (1, 1) is not.
    final String _sql = "SELECT * FROM example_usage WHERE (detailUsageCount >= 2 OR deepStudyUsageCount >= 2) ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExampleUsage>>() {
      @Override
      @NonNull
      public List<ExampleUsage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfExampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "exampleText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDetailUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "detailUsageCount");
          final int _cursorIndexOfFirstDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDetailUsageTime");
          final int _cursorIndexOfLastDetailUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDetailUsageTime");
          final int _cursorIndexOfDeepStudyUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "deepStudyUsageCount");
          final int _cursorIndexOfFirstDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstDeepStudyUsageTime");
          final int _cursorIndexOfLastDeepStudyUsageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDeepStudyUsageTime");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // The result is never null; with no qualifying rows it is an empty list.
          final List<ExampleUsage> _result = new ArrayList<ExampleUsage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExampleUsage _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpExampleText;
            if (_cursor.isNull(_cursorIndexOfExampleText)) {
              _tmpExampleText = null;
            } else {
              _tmpExampleText = _cursor.getString(_cursorIndexOfExampleText);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpDetailUsageCount;
            _tmpDetailUsageCount = _cursor.getInt(_cursorIndexOfDetailUsageCount);
            final Long _tmpFirstDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDetailUsageTime)) {
              _tmpFirstDetailUsageTime = null;
            } else {
              _tmpFirstDetailUsageTime = _cursor.getLong(_cursorIndexOfFirstDetailUsageTime);
            }
            final Long _tmpLastDetailUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDetailUsageTime)) {
              _tmpLastDetailUsageTime = null;
            } else {
              _tmpLastDetailUsageTime = _cursor.getLong(_cursorIndexOfLastDetailUsageTime);
            }
            final int _tmpDeepStudyUsageCount;
            _tmpDeepStudyUsageCount = _cursor.getInt(_cursorIndexOfDeepStudyUsageCount);
            final Long _tmpFirstDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfFirstDeepStudyUsageTime)) {
              _tmpFirstDeepStudyUsageTime = null;
            } else {
              _tmpFirstDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfFirstDeepStudyUsageTime);
            }
            final Long _tmpLastDeepStudyUsageTime;
            if (_cursor.isNull(_cursorIndexOfLastDeepStudyUsageTime)) {
              _tmpLastDeepStudyUsageTime = null;
            } else {
              _tmpLastDeepStudyUsageTime = _cursor.getLong(_cursorIndexOfLastDeepStudyUsageTime);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
            // Each row's status must be one of the three known strings, or mapping that row
            // throws.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp_1);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ExampleUsage(_tmpId,_tmpExampleText,_tmpAttributeType,_tmpDetailUsageCount,_tmpFirstDetailUsageTime,_tmpLastDetailUsageTime,_tmpDeepStudyUsageCount,_tmpFirstDeepStudyUsageTime,_tmpLastDeepStudyUsageTime,_tmpCreatedAt,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reports no converter classes that the database must be given, since the one converter used
  // here is created in the field above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes the status by its constant name; the query literals 'PENDING' and 'FAILED' depend on
  // these exact strings. A null value makes the switch throw before the default case is reached.
  private String __SyncStatus_enumToString(@NonNull final SyncStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case SYNCED: return "SYNCED";
      case FAILED: return "FAILED";
      // Unreachable for the three shown constants; it is hit only by a SyncStatus constant not
      // listed here.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // The exact inverse of __SyncStatus_enumToString and case-sensitive: "FAILED" maps to FAILED,
  // while "failed" or any other text throws.
  private SyncStatus __SyncStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PENDING": return SyncStatus.PENDING;
      case "SYNCED": return SyncStatus.SYNCED;
      case "FAILED": return SyncStatus.FAILED;
      // A single row with unrecognised status text makes the whole list query that reads it throw,
      // not just skip that row.
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
