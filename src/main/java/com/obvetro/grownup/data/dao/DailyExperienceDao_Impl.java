/*
 * Stores and reads per-day experience records in the Room table daily_experiences, turning each
 * DailyExperience into seven columns and back. Writes go through one insert-or-replace adapter and
 * four reusable shared statements, and each runs inside its own transaction on the path
 * CoroutinesRoom.execute picks when its transaction flag is set. One-shot reads acquire a pooled
 * RoomSQLiteQuery, bind arguments on the calling thread, run the query inside the callable, and
 * rebuild each entity column by column. They release the query only after the cursor is closed.
 * The two map fields pass through one shared Converters instance in both directions, so the text
 * form it produces is what every write stores and every read parses. getAllFlow differs from the
 * other reads: it keeps its query alive so the same query can run again each time the table
 * changes.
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
import com.obvetro.grownup.data.model.DailyExperience;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Each public method that takes a Continuation is the Java form of a Kotlin suspend function: the
 * returned Object is either the result or the coroutine-suspended marker, and callers see only the
 * result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyExperienceDao_Impl implements DailyExperienceDao {
  // Every adapter, shared statement and query below is compiled against this database. Its
  // beginTransaction/endTransaction pair wraps each write, so a statement that throws is rolled
  // back.
  private final RoomDatabase __db;

  // Binds all seven entity fields into one INSERT OR REPLACE. Only insertOrUpdate uses it.
  private final EntityInsertionAdapter<DailyExperience> __insertionAdapterOfDailyExperience;

  // One instance serves both directions: fromStringMap turns the two Map<String, Integer> fields
  // into column text on writes, and toStringMap rebuilds them from that text on reads.
  private final Converters __converters = new Converters();

  // A shared statement is handed out by acquire and must be handed back with release in a finally
  // block, so the cached statement can serve the next call. Binds only totalExp, lastUpdated and
  // the matching date.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTotalExp;

  // Same acquire/release rule as the statement above. It rewrites only the attributeExp text and
  // lastUpdated.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttributeExp;

  // Deletes the rows whose date equals the single bound argument.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDate;

  // Has no arguments, so nothing is bound between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the adapter and the four statement holders against __db. No SQL runs here, so
  // constructing the object touches no rows.
  public DailyExperienceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDailyExperience = new EntityInsertionAdapter<DailyExperience>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The order of the column list fixes bind indexes 1 to 7 in bind below. Adding a column
        // means changing the list, the placeholder count and bind together. With OR REPLACE, a row
        // that clashes with a stored row on a unique or primary-key constraint makes SQLite delete
        // the old row and insert this one, so every column takes the entity's value.
        return "INSERT OR REPLACE INTO `daily_experiences` (`date`,`totalExp`,`attributeExp`,`attributeActivityCount`,`totalActivities`,`timestamp`,`lastUpdated`) VALUES (?,?,?,?,?,?,?)";
      }

      // Called by the adapter for each insert. Index 1 is date, 2 is totalExp, 3 and 4 are the two
      // serialized maps, and 5 to 7 are the count and the two times.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DailyExperience entity) {
        // A null date is stored as SQL NULL instead of throwing.
        if (entity.getDate() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDate());
        }
        statement.bindLong(2, entity.getTotalExp());
        // The map goes through the converter first. If the converter returns null, column 3 is
        // stored as NULL, and later reads hand that null back to toStringMap.
        final String _tmp = __converters.fromStringMap(entity.getAttributeExp());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters.fromStringMap(entity.getAttributeActivityCount());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // The int and long fields all go through bindLong, with no range check here.
        statement.bindLong(5, entity.getTotalActivities());
        statement.bindLong(6, entity.getTimestamp());
        statement.bindLong(7, entity.getLastUpdated());
      }
    };
    this.__preparedStmtOfUpdateTotalExp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only totalExp and lastUpdated change; attributeExp, the activity counts and timestamp
        // keep their stored values. A NULL comparison is never true in SQL, so a null date matches
        // no row and the statement changes nothing.
        final String _query = "UPDATE daily_experiences SET totalExp = ?, lastUpdated = ? WHERE date = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAttributeExp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The whole attributeExp column is replaced by the serialized form of the map passed in.
        // Nothing is merged with the stored value, so keys missing from the new map are gone after
        // the update.
        final String _query = "UPDATE daily_experiences SET attributeExp = ?, lastUpdated = ? WHERE date = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A null date matches nothing, for the same reason as in the update statements.
        final String _query = "DELETE FROM daily_experiences WHERE date = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Empties the table but keeps the table itself.
        final String _query = "DELETE FROM daily_experiences";
        return _query;
      }
    };
  }

  // Passing true sends the work through Room's transaction path. The callable then opens its own
  // transaction around the single insert.
  @Override
  public Object insertOrUpdate(final DailyExperience dailyExperience,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, and the endTransaction in finally
        // rolls the insert back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDailyExperience.insert(dailyExperience);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The timestamp parameter is written to the lastUpdated column, not to timestamp. For example,
  // updateTotalExp("d", 120, 5000L) sets totalExp to 120 and lastUpdated to 5000 on the row whose
  // date is "d".
  @Override
  public Object updateTotalExp(final String date, final int totalExp, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The arguments are bound in placeholder order (totalExp, lastUpdated, date) before the
        // transaction starts. The outer finally releases the statement after endTransaction, so
        // the release also happens when executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTotalExp.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, totalExp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, date);
        }
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so a date with no row completes without error
            // and changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTotalExp.release(_stmt);
        }
      }
    }, $completion);
  }

  // Follows the same acquire, bind, transaction, release order as updateTotalExp. The map is
  // serialized inside the callable, so a failure in the converter surfaces through the suspend
  // call.
  @Override
  public Object updateAttributeExp(final String date, final Map<String, Integer> attributeExp,
      final long timestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttributeExp.acquire();
        int _argIndex = 1;
        // A null result from the converter stores NULL in attributeExp. The timestamp argument
        // again goes to lastUpdated.
        final String _tmp = __converters.fromStringMap(attributeExp);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 3;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, date);
        }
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
          __preparedStmtOfUpdateAttributeExp.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes at most the rows whose date equals the argument. A null date deletes nothing, and the
  // affected-row count is not reported.
  @Override
  public Object deleteByDate(final String date, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDate.acquire();
        int _argIndex = 1;
        if (date == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, date);
        }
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
          __preparedStmtOfDeleteByDate.release(_stmt);
        }
      }
    }, $completion);
  }

  // No bind step is needed, so the statement goes straight into the transaction. Every row is
  // removed in one statement.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Binding happens on the caller's thread before dispatch. The pooled query is released only in
  // the callable's finally, so it is used exactly once. The method returns null when no row
  // matches, including when date is null.
  @Override
  public Object getByDate(final String date, final Continuation<? super DailyExperience> $completion) {
    final String _sql = "SELECT * FROM daily_experiences WHERE date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // The signal is handed to CoroutinesRoom, which cancels it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DailyExperience>() {
      @Override
      @Nullable
      public DailyExperience call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once per query. A column missing from SELECT *
          // throws instead of reading the wrong field, so the table's column order does not have
          // to match the entity's.
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfAttributeExp = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeExp");
          final int _cursorIndexOfAttributeActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeActivityCount");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final DailyExperience _result;
          // Only the first row is read, so if several rows matched the date, the others would be
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeExp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeExp);
            }
            final Map<String, Integer> _tmpAttributeExp;
            // When the column is NULL, toStringMap receives null, and what it returns then is
            // decided by Converters.
            _tmpAttributeExp = __converters.toStringMap(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeActivityCount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeActivityCount);
            }
            final Map<String, Integer> _tmpAttributeActivityCount;
            _tmpAttributeActivityCount = __converters.toStringMap(_tmp_1);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            // The arguments must follow DailyExperience's constructor order. Swapping the two ints
            // or the two longs would still compile but would mix up the fields.
            _result = new DailyExperience(_tmpDate,_tmpTotalExp,_tmpAttributeExp,_tmpAttributeActivityCount,_tmpTotalActivities,_tmpTimestamp,_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Closing the cursor first and then releasing returns the query to Room's pool. Nothing
          // may touch _statement after this.
          _statement.release();
        }
      }
    }, $completion);
  }

  // ORDER BY date DESC compares the stored text, so the list runs newest first only if dates are
  // stored in a form whose text order follows time order. An empty table gives an empty list, not
  // null.
  @Override
  public Object getAll(final Continuation<? super List<DailyExperience>> $completion) {
    final String _sql = "SELECT * FROM daily_experiences ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyExperience>>() {
      @Override
      @NonNull
      public List<DailyExperience> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfAttributeExp = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeExp");
          final int _cursorIndexOfAttributeActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeActivityCount");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // The list is sized to the row count up front so it does not grow while it fills.
          final List<DailyExperience> _result = new ArrayList<DailyExperience>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyExperience _item;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeExp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeExp);
            }
            final Map<String, Integer> _tmpAttributeExp;
            _tmpAttributeExp = __converters.toStringMap(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeActivityCount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeActivityCount);
            }
            final Map<String, Integer> _tmpAttributeActivityCount;
            _tmpAttributeActivityCount = __converters.toStringMap(_tmp_1);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            // Each row builds a new entity and new maps, so the returned objects share nothing
            // with the cursor once it is closed.
            _item = new DailyExperience(_tmpDate,_tmpTotalExp,_tmpAttributeExp,_tmpAttributeActivityCount,_tmpTotalActivities,_tmpTimestamp,_tmpLastUpdated);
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

  // Not a suspend function: the returned Flow runs the callable when it is collected and runs it
  // again each time Room sees a write to daily_experiences. Every run reuses the one query
  // acquired here, which is why the finally below closes only the cursor.
  @Override
  public Flow<List<DailyExperience>> getAllFlow() {
    final String _sql = "SELECT * FROM daily_experiences ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array decides which writes re-trigger the query. Any insert, update or delete
    // made through the methods above makes collectors receive a freshly read list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"daily_experiences"}, new Callable<List<DailyExperience>>() {
      @Override
      @NonNull
      public List<DailyExperience> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfAttributeExp = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeExp");
          final int _cursorIndexOfAttributeActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeActivityCount");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<DailyExperience> _result = new ArrayList<DailyExperience>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyExperience _item;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeExp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeExp);
            }
            final Map<String, Integer> _tmpAttributeExp;
            _tmpAttributeExp = __converters.toStringMap(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeActivityCount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeActivityCount);
            }
            final Map<String, Integer> _tmpAttributeActivityCount;
            _tmpAttributeActivityCount = __converters.toStringMap(_tmp_1);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new DailyExperience(_tmpDate,_tmpTotalExp,_tmpAttributeExp,_tmpAttributeActivityCount,_tmpTotalActivities,_tmpTimestamp,_tmpLastUpdated);
            _result.add(_item);
          }
          // Each emission is a new list built from a new cursor. Earlier emissions are not changed
          // afterwards.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when the callable is finalized, because it is shared across all
      // re-runs. Releasing it after each run would return it to the pool while the flow still
      // needs it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // BETWEEN includes both ends and compares text. With dates "a", "b" and "c" stored, the range
  // "a" to "b" returns a and b. If startDate sorts after endDate, or either bound is null, the
  // list is empty. Unlike getAll, results are in ascending order.
  @Override
  public Object getByDateRange(final String startDate, final String endDate,
      final Continuation<? super List<DailyExperience>> $completion) {
    final String _sql = "SELECT * FROM daily_experiences WHERE date BETWEEN ? AND ? ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyExperience>>() {
      @Override
      @NonNull
      public List<DailyExperience> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfAttributeExp = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeExp");
          final int _cursorIndexOfAttributeActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeActivityCount");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // The row loop matches getAll's. Only the bound range and the sort direction differ.
          final List<DailyExperience> _result = new ArrayList<DailyExperience>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyExperience _item;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeExp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeExp);
            }
            final Map<String, Integer> _tmpAttributeExp;
            _tmpAttributeExp = __converters.toStringMap(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeActivityCount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeActivityCount);
            }
            final Map<String, Integer> _tmpAttributeActivityCount;
            _tmpAttributeActivityCount = __converters.toStringMap(_tmp_1);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new DailyExperience(_tmpDate,_tmpTotalExp,_tmpAttributeExp,_tmpAttributeActivityCount,_tmpTotalActivities,_tmpTimestamp,_tmpLastUpdated);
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

  // SUM over an empty table yields NULL, so the result is null rather than 0. Rows with totalExp
  // 10, 25 and 0 give 35.
  @Override
  public Object getTotalExp(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT SUM(totalExp) FROM daily_experiences";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The aggregate is the only column, so it is read by position 0 instead of by name.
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

  // COUNT(*) always produces one row holding a number, which is 0 for an empty table. The null
  // branches below therefore don't apply to this query.
  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM daily_experiences";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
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

  // Counts only rows with totalExp above zero. Rows with totalExp 10, 0 and 25 give 2. Rows with
  // zero or negative totals are left out.
  @Override
  public Object getActiveDays(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM daily_experiences WHERE totalExp > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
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

  // MAX over an empty table yields NULL, so the result is null. Rows with totalExp 10, 25 and 0
  // give 25.
  @Override
  public Object getMaxDailyExp(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT MAX(totalExp) FROM daily_experiences";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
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

  // Returns the first limit rows in descending text order of date. For example, a limit of 7 on a
  // table with 3 rows returns all 3. In SQLite, LIMIT 0 returns no rows and a negative limit
  // returns every row.
  @Override
  public Object getRecentDays(final int limit,
      final Continuation<? super List<DailyExperience>> $completion) {
    final String _sql = "SELECT * FROM daily_experiences ORDER BY date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // binds the limit to argument 1 and creates the cancellation signal
    _statement.bindLong(1, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyExperience>>() {
      @Override
      @NonNull
      public List<DailyExperience> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfAttributeExp = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeExp");
          final int _cursorIndexOfAttributeActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeActivityCount");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<DailyExperience> _result = new ArrayList<DailyExperience>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyExperience _item;
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeExp)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeExp);
            }
            final Map<String, Integer> _tmpAttributeExp;
            _tmpAttributeExp = __converters.toStringMap(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeActivityCount)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeActivityCount);
            }
            final Map<String, Integer> _tmpAttributeActivityCount;
            _tmpAttributeActivityCount = __converters.toStringMap(_tmp_1);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new DailyExperience(_tmpDate,_tmpTotalExp,_tmpAttributeExp,_tmpAttributeActivityCount,_tmpTotalActivities,_tmpTimestamp,_tmpLastUpdated);
            _result.add(_item);
          }
          // As in the other list queries, zero rows give an empty list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because the Converters instance is created directly in the field above,
  // so no converter has to be supplied to this class from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
