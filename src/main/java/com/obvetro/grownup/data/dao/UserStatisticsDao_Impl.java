/*
 * Stores one row of user progress statistics in the user_statistics table through Room, and
 * exposes that row for reading and for small updates. The constructor ties one insertion adapter
 * and three reusable statements to the shared RoomDatabase. Each suspending write passes a
 * Callable to CoroutinesRoom.execute, which runs the SQL inside a transaction. Reads select the
 * row whose id is 1, either once per call or as LiveData that reruns the query whenever
 * user_statistics changes. The two increment methods change only an existing id-1 row, so
 * insertOrUpdate must have written that row before they have any effect.
 */
package com.obvetro.grownup.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetro.grownup.data.model.UserStatistics;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements UserStatisticsDao against the RoomDatabase given to the constructor. Every SQL string
 * is fixed text, and values enter only as bound parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStatisticsDao_Impl implements UserStatisticsDao {
  // Database that every statement and query runs against. It also supplies the transactions and
  // the invalidation tracker that getStatisticsLive uses.
  private final RoomDatabase __db;

  // Writes a whole UserStatistics entity with INSERT OR REPLACE, so an insert that conflicts with
  // the stored row overwrites it instead of failing.
  private final EntityInsertionAdapter<UserStatistics> __insertionAdapterOfUserStatistics;

  // Reusable statement for deleteAll. acquire and release hand it to one caller at a time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement for incrementTotalActivities. Its single parameter is the lastUpdated
  // timestamp.
  private final SharedSQLiteStatement __preparedStmtOfIncrementTotalActivities;

  // Reusable statement for addTotalExp. Parameter 1 is the amount to add and parameter 2 is the
  // timestamp.
  private final SharedSQLiteStatement __preparedStmtOfAddTotalExp;

  // Only wires the adapters to the database; no statement is executed here.
  public UserStatisticsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserStatistics = new EntityInsertionAdapter<UserStatistics>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The ten column names appear in the same order as the positions bound in bind. Adding a
        // column therefore means changing both the list and the bind indices together.
        return "INSERT OR REPLACE INTO `user_statistics` (`id`,`totalActivities`,`totalExp`,`totalActivityDays`,`maxDailyExp`,`currentStreakDays`,`lastActivityDate`,`recentActivityDates`,`firstActivityDate`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          @NonNull final UserStatistics entity) {
        // Positions are 1-based. The five counters and lastUpdated are primitives and are always
        // bound, while the three date strings may be null.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTotalActivities());
        stmt.bindLong(3, entity.getTotalExp());
        stmt.bindLong(4, entity.getTotalActivityDays());
        stmt.bindLong(5, entity.getMaxDailyExp());
        stmt.bindLong(6, entity.getCurrentStreakDays());
        // A null date is stored as SQL NULL rather than as a string, and both readers below map
        // NULL back to null.
        if (entity.getLastActivityDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getLastActivityDate());
        }
        if (entity.getRecentActivityDates() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getRecentActivityDates());
        }
        if (entity.getFirstActivityDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, entity.getFirstActivityDate());
        }
        stmt.bindLong(10, entity.getLastUpdated());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user_statistics";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementTotalActivities = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user_statistics SET totalActivities = totalActivities + 1, lastUpdated = ? WHERE id = 1";
        return _query;
      }
    };
    this.__preparedStmtOfAddTotalExp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user_statistics SET totalExp = totalExp + ?, lastUpdated = ? WHERE id = 1";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final UserStatistics statistics,
      final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to run the Callable in a transaction context for writes;
    // the suspend result is Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The insert commits only if setTransactionSuccessful is reached. If insert throws, that
        // call is skipped and endTransaction rolls the change back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserStatistics.insert(statistics);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Adds one to totalActivities and sets lastUpdated on row id 1; for example, 7 becomes 8. If
  // that row does not exist, the UPDATE matches nothing and completes without error.
  @Override
  public Object incrementTotalActivities(final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementTotalActivities.acquire();
        int _argIndex = 1;
        // The timestamp is bound before the transaction starts, while the acquired statement
        // belongs to this call until it is released.
        _stmt.bindLong(_argIndex, timestamp);
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows is discarded, so a caller cannot tell a missing row from
            // a successful update.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The outer finally hands the shared statement back even when beginning the transaction
          // or running the update throws.
          __preparedStmtOfIncrementTotalActivities.release(_stmt);
        }
      }
    }, $completion);
  }

  // Adds expGained to totalExp of row id 1 inside SQL, so SQLite computes the sum without the row
  // being read first. For example, totalExp 120 with expGained 50 becomes 170, and lastUpdated
  // becomes timestamp. A negative expGained lowers the total.
  @Override
  public Object addTotalExp(final int expGained, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddTotalExp.acquire();
        int _argIndex = 1;
        // The int is widened to long for binding. The binding order must match the two
        // placeholders in the query: amount first, then timestamp.
        _stmt.bindLong(_argIndex, expGained);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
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
          __preparedStmtOfAddTotalExp.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row, not only id 1. Afterwards getStatistics returns null and exists returns 0
  // until insertOrUpdate runs again.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Has no parameters to bind, so the acquired statement is executed as it is.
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

  // Returns LiveData whose value is recomputed each time the invalidation tracker reports a write
  // to user_statistics, including writes made by this DAO's own methods.
  @Override
  public LiveData<UserStatistics> getStatisticsLive() {
    // The same query object serves every recomputation, so it is released in finalize rather than
    // after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_statistics WHERE id = 1", 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"user_statistics"}, new Callable<UserStatistics>() {
      @Override
      @Nullable
      public UserStatistics call() throws Exception {
        // With a null cancellation signal, a recomputation that has started runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order in which SELECT * returns them does not
          // matter. A missing column makes getColumnIndexOrThrow throw instead of reading a wrong
          // index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfTotalActivityDays = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivityDays");
          final int _cursorIndexOfMaxDailyExp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDailyExp");
          final int _cursorIndexOfCurrentStreakDays = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStreakDays");
          final int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivityDate");
          final int _cursorIndexOfRecentActivityDates = CursorUtil.getColumnIndexOrThrow(_cursor, "recentActivityDates");
          final int _cursorIndexOfFirstActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firstActivityDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final UserStatistics _result;
          // Only the first row is read. An empty table yields a null value rather than an
          // exception, so observers must handle null.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final int _tmpTotalActivityDays;
            _tmpTotalActivityDays = _cursor.getInt(_cursorIndexOfTotalActivityDays);
            final int _tmpMaxDailyExp;
            _tmpMaxDailyExp = _cursor.getInt(_cursorIndexOfMaxDailyExp);
            final int _tmpCurrentStreakDays;
            _tmpCurrentStreakDays = _cursor.getInt(_cursorIndexOfCurrentStreakDays);
            final String _tmpLastActivityDate;
            // Each nullable text column is checked with isNull before it is read, keeping SQL NULL
            // distinct from any stored string.
            if (_cursor.isNull(_cursorIndexOfLastActivityDate)) {
              _tmpLastActivityDate = null;
            } else {
              _tmpLastActivityDate = _cursor.getString(_cursorIndexOfLastActivityDate);
            }
            final String _tmpRecentActivityDates;
            if (_cursor.isNull(_cursorIndexOfRecentActivityDates)) {
              _tmpRecentActivityDates = null;
            } else {
              _tmpRecentActivityDates = _cursor.getString(_cursorIndexOfRecentActivityDates);
            }
            final String _tmpFirstActivityDate;
            if (_cursor.isNull(_cursorIndexOfFirstActivityDate)) {
              _tmpFirstActivityDate = null;
            } else {
              _tmpFirstActivityDate = _cursor.getString(_cursorIndexOfFirstActivityDate);
            }
            // lastUpdated is read as a long, while the counters are read with getInt, matching the
            // types that UserStatistics takes.
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            // The arguments follow the same column order used by the insertion adapter's bind.
            _result = new UserStatistics(_tmpId,_tmpTotalActivities,_tmpTotalExp,_tmpTotalActivityDays,_tmpMaxDailyExp,_tmpCurrentStreakDays,_tmpLastActivityDate,_tmpRecentActivityDates,_tmpFirstActivityDate,_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the Callable is garbage-collected and returns the query object to
      // RoomSQLiteQuery's pool, because no earlier point is known at which LiveData stops
      // rerunning it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending read of row id 1. It resolves to null when that row is absent.
  @Override
  public Object getStatistics(final Continuation<? super UserStatistics> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_statistics WHERE id = 1", 0);
    // Passed to CoroutinesRoom so that cancelling the calling coroutine can also cancel the
    // running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag runs this read without a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserStatistics>() {
      @Override
      @Nullable
      public UserStatistics call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivities");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfTotalActivityDays = CursorUtil.getColumnIndexOrThrow(_cursor, "totalActivityDays");
          final int _cursorIndexOfMaxDailyExp = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDailyExp");
          final int _cursorIndexOfCurrentStreakDays = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStreakDays");
          final int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivityDate");
          final int _cursorIndexOfRecentActivityDates = CursorUtil.getColumnIndexOrThrow(_cursor, "recentActivityDates");
          final int _cursorIndexOfFirstActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firstActivityDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final UserStatistics _result;
          // The mapping repeats the one in getStatisticsLive. A schema change has to be applied to
          // both copies.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpTotalActivities;
            _tmpTotalActivities = _cursor.getInt(_cursorIndexOfTotalActivities);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final int _tmpTotalActivityDays;
            _tmpTotalActivityDays = _cursor.getInt(_cursorIndexOfTotalActivityDays);
            final int _tmpMaxDailyExp;
            _tmpMaxDailyExp = _cursor.getInt(_cursorIndexOfMaxDailyExp);
            final int _tmpCurrentStreakDays;
            _tmpCurrentStreakDays = _cursor.getInt(_cursorIndexOfCurrentStreakDays);
            final String _tmpLastActivityDate;
            if (_cursor.isNull(_cursorIndexOfLastActivityDate)) {
              _tmpLastActivityDate = null;
            } else {
              _tmpLastActivityDate = _cursor.getString(_cursorIndexOfLastActivityDate);
            }
            final String _tmpRecentActivityDates;
            if (_cursor.isNull(_cursorIndexOfRecentActivityDates)) {
              _tmpRecentActivityDates = null;
            } else {
              _tmpRecentActivityDates = _cursor.getString(_cursorIndexOfRecentActivityDates);
            }
            final String _tmpFirstActivityDate;
            if (_cursor.isNull(_cursorIndexOfFirstActivityDate)) {
              _tmpFirstActivityDate = null;
            } else {
              _tmpFirstActivityDate = _cursor.getString(_cursorIndexOfFirstActivityDate);
            }
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new UserStatistics(_tmpId,_tmpTotalActivities,_tmpTotalExp,_tmpTotalActivityDays,_tmpMaxDailyExp,_tmpCurrentStreakDays,_tmpLastActivityDate,_tmpRecentActivityDates,_tmpFirstActivityDate,_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The query runs only once here, so the statement is released together with the cursor
          // instead of in finalize.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts rows whose id is 1. The count is 0 when the row is absent, so callers can treat any
  // non-zero result as present.
  @Override
  public Object exists(final Continuation<? super Integer> $completion) {
    // The query has no placeholders, hence the argument count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM user_statistics WHERE id = 1", 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields a row even when nothing matches, so an absent statistics row gives 0
          // here rather than null.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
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

  // Returns an empty list because every mapped column is an integer or a string, and none of them
  // needs a TypeConverter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
