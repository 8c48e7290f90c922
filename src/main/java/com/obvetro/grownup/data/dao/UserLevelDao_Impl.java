/*
 * Stores and reads a single user_level row through Room. Writes go through an insert-or-replace
 * adapter, an update adapter keyed by id, and two shared prepared statements. Reads map the row's
 * six columns back into a UserLevel. Suspending methods hand their Callable to
 * CoroutinesRoom.execute, which runs it off the caller's thread and resumes the Continuation with
 * the result. Each write runs in its own transaction, which commits only after
 * setTransactionSuccessful is reached. The suspending read and the LiveData read both target the
 * row with id 1, so other writes affect what those readers see only when they touch that id.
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

import com.obvetro.grownup.data.model.UserLevel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds one database handle that every adapter and statement below shares, so all reads and writes
 * go through the same RoomDatabase and its invalidation tracker.
 */
public final class UserLevelDao_Impl implements UserLevelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserLevel> __insertionAdapterOfUserLevel;

  private final EntityDeletionOrUpdateAdapter<UserLevel> __updateAdapterOfUserLevel;

  /**
   * Reused statement that overwrites the progress columns of row 1 in place. Each use must be
   * bracketed by acquire and release so the same compiled statement can be shared between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserExp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserLevelDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserLevel = new EntityInsertionAdapter<UserLevel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With INSERT OR REPLACE, an existing row with the same id is deleted and the new one
        // inserted. For example, inserting twice with id 1 leaves one row holding the second set
        // of values.
        return "INSERT OR REPLACE INTO `user_level` (`id`,`currentLevel`,`totalExp`,`currentLevelExp`,`expToNextLevel`,`lastUpdated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserLevel entity) {
        // Bind indexes follow the column order in the query above. Changing one without the other
        // silently stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getCurrentLevel());
        statement.bindLong(3, entity.getTotalExp());
        statement.bindLong(4, entity.getCurrentLevelExp());
        statement.bindLong(5, entity.getExpToNextLevel());
        statement.bindLong(6, entity.getLastUpdated());
      }
    };
    // Although the adapter type can handle deletes, the query it builds is an UPDATE, so handle
    // only rewrites rows.
    this.__updateAdapterOfUserLevel = new EntityDeletionOrUpdateAdapter<UserLevel>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // If no row has the entity's id, this changes nothing and raises no error.
        return "UPDATE OR ABORT `user_level` SET `id` = ?,`currentLevel` = ?,`totalExp` = ?,`currentLevelExp` = ?,`expToNextLevel` = ?,`lastUpdated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserLevel entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getCurrentLevel());
        statement.bindLong(3, entity.getTotalExp());
        statement.bindLong(4, entity.getCurrentLevelExp());
        statement.bindLong(5, entity.getExpToNextLevel());
        statement.bindLong(6, entity.getLastUpdated());
        // The seventh placeholder is the WHERE id, so the row is matched by the same id that is
        // written into the first slot.
        statement.bindLong(7, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateUserExp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Because the WHERE clause is fixed to id = 1, the update affects zero rows when that row
        // does not exist, and it never creates one.
        final String _query = "UPDATE user_level SET totalExp = ?, currentLevel = ?, currentLevelExp = ?, expToNextLevel = ?, lastUpdated = ? WHERE id = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row, not only id 1. Readers get null afterward until a new insert.
        final String _query = "DELETE FROM user_level";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdateUserLevel(final UserLevel userLevel,
      final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the Callable on its transaction dispatcher rather than the
    // plain query one.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserLevel.insert(userLevel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateUserLevel(final UserLevel userLevel,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of changed rows, which is dropped here, so callers cannot
          // tell whether a row matched.
          __updateAdapterOfUserLevel.handle(userLevel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateUserExp(final int totalExp, final int currentLevel, final int currentLevelExp,
      final int expToNextLevel, final long lastUpdated,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserExp.acquire();
        int _argIndex = 1;
        // Each int is widened to a long for bindLong. Indexes 1 to 5 follow the SET clause order,
        // which matches the parameter order.
        _stmt.bindLong(_argIndex, totalExp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, currentLevel);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, currentLevelExp);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, expToNextLevel);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, lastUpdated);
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
          // Releasing the statement returns it to the shared slot, so the next call reuses it
          // instead of compiling the SQL again.
          __preparedStmtOfUpdateUserExp.release(_stmt);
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
        // Acquiring before the try means release in the outer finally runs even if the delete or
        // the transaction throws.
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

  @Override
  public Object getUserLevel(final Continuation<? super UserLevel> $completion) {
    final String _sql = "SELECT * FROM user_level WHERE id = 1";
    // The query has no placeholders, so the statement is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets the query stop if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag runs this as a plain read, without wrapping it in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserLevel>() {
      @Override
      @Nullable
      public UserLevel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by the index looked up by name, so the column order of SELECT * does
          // not matter. getColumnIndexOrThrow fails if a column is missing from the table.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfCurrentLevelExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevelExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final UserLevel _result;
          // An empty table or a missing id 1 row yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final int _tmpCurrentLevelExp;
            _tmpCurrentLevelExp = _cursor.getInt(_cursorIndexOfCurrentLevelExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new UserLevel(_tmpId,_tmpCurrentLevel,_tmpTotalExp,_tmpCurrentLevelExp,_tmpExpToNextLevel,_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after each one-shot read because this Callable runs only
          // once.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<UserLevel> getUserLevelLiveData() {
    final String _sql = "SELECT * FROM user_level WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs this Callable whenever user_level is invalidated by a write through
    // this database. Observers therefore get a fresh object after each insert, update or delete.
    return __db.getInvalidationTracker().createLiveData(new String[] {"user_level"}, new Callable<UserLevel>() {
      @Override
      @Nullable
      public UserLevel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfCurrentLevelExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevelExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final UserLevel _result;
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final int _tmpCurrentLevelExp;
            _tmpCurrentLevelExp = _cursor.getInt(_cursorIndexOfCurrentLevelExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new UserLevel(_tmpId,_tmpCurrentLevel,_tmpTotalExp,_tmpCurrentLevelExp,_tmpExpToNextLevel,_tmpLastUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays alive for later re-runs of the
          // query.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The statement is released only when this Callable is finalized, since the LiveData may
        // run the query many times.
        _statement.release();
      }
    });
  }

  @Override
  public UserLevel getUserLevelSync() {
    // LIMIT 1 has no WHERE clause, so this returns whichever row SQLite yields first. That is the
    // id 1 row only when it is the sole or first row returned.
    final String _sql = "SELECT * FROM user_level LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws when called from inside a suspending transaction, where a blocking read on this
    // thread is not allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
      final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
      final int _cursorIndexOfCurrentLevelExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevelExp");
      final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final UserLevel _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpCurrentLevel;
        _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
        final int _tmpTotalExp;
        _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
        final int _tmpCurrentLevelExp;
        _tmpCurrentLevelExp = _cursor.getInt(_cursorIndexOfCurrentLevelExp);
        final int _tmpExpToNextLevel;
        _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result = new UserLevel(_tmpId,_tmpCurrentLevel,_tmpTotalExp,_tmpCurrentLevelExp,_tmpExpToNextLevel,_tmpLastUpdated);
      } else {
        // Returns null when the table is empty, matching the suspending and LiveData reads.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps directly to an int or long.
    return Collections.emptyList();
  }
}
