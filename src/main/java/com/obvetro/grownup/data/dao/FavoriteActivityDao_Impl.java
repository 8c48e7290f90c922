/*
 * Stores and reads the favorite_activities table through Room, turning each row into a
 * FavoriteActivity and back. Writes (insert, delete, deleteById, deleteAll, updateSyncStatus) run
 * as suspend calls through CoroutinesRoom.execute, each inside its own transaction. Reads come in
 * two kinds: LiveData queries that re-run whenever the invalidation tracker sees
 * favorite_activities change, and one-shot suspend queries that release their statement after a
 * single run. The row-to-object mapping is repeated in each list or single-row reader, and the
 * syncStatus column is kept as enum name text by a private pair of converters that both directions
 * depend on. Sync bookkeeping (status, last attempt, retry count) is read by the pending and
 * failed queries and written by updateSyncStatus.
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

import com.obvetro.grownup.data.model.FavoriteActivity;
import com.obvetro.grownup.data.model.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every DAO operation goes through the one RoomDatabase handed to the constructor; the adapters
 * and shared statements built there are tied to that database and are reused across calls rather
 * than rebuilt per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteActivityDao_Impl implements FavoriteActivityDao {
  // Database used for transactions, queries and the invalidation tracker that drives the LiveData
  // readers.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement used by insert; Room caches the compiled
  // statement and reuses it across inserts.
  private final EntityInsertionAdapter<FavoriteActivity> __insertionAdapterOfFavoriteActivity;

  // Builds and binds the delete-by-primary-key statement used by delete(FavoriteActivity); only
  // the entity's id is read from it.
  private final EntityDeletionOrUpdateAdapter<FavoriteActivity> __deletionAdapterOfFavoriteActivity;

  // Shared statement for deleteById; it must be acquired before binding and released afterwards so
  // the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement for updateSyncStatus, acquired and released around each call in the same way
  // as the delete statements.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  // Shared statement for deleteAll; it has no parameters, so nothing is bound between acquire and
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the adapters and statements; no SQL runs here, and each query string is compiled
  // lazily the first time its statement is used.
  public FavoriteActivityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteActivity = new EntityInsertionAdapter<FavoriteActivity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The ten placeholders follow the column list in order, so bind index 1 is id and index 10
        // is syncRetryCount. nullif(?, 0) turns an id of 0 into NULL, leaving key choice to the
        // table, while a nonzero id such as 5 is written as is and, through OR REPLACE, replaces
        // an existing row with key 5 instead of failing.
        return "INSERT OR REPLACE INTO `favorite_activities` (`id`,`activityText`,`attributeType`,`expGained`,`iconRes`,`recordTimestamp`,`favoriteTimestamp`,`syncStatus`,`lastSyncAttempt`,`syncRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteActivity entity) {
        // Positions here must stay in step with the column list above; a swapped index would
        // silently write a value into the wrong column.
        statement.bindLong(1, entity.getId());
        // Nullable text columns get an explicit bindNull, since a null String cannot be passed to
        // bindString.
        if (entity.getActivityText() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getActivityText());
        }
        if (entity.getAttributeType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAttributeType());
        }
        // expGained is a primitive int on the entity, so it is bound directly with no null branch.
        statement.bindLong(4, entity.getExpGained());
        // iconRes is a boxed Integer, so null is stored as SQL NULL rather than being unboxed,
        // which would throw.
        if (entity.getIconRes() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getIconRes());
        }
        // The two timestamps are written unchanged; the today query treats favoriteTimestamp as
        // milliseconds since the epoch.
        statement.bindLong(6, entity.getRecordTimestamp());
        statement.bindLong(7, entity.getFavoriteTimestamp());
        // The status is stored as its enum name text, which the pending and failed queries compare
        // against literal strings; a null status would throw inside the switch of the converter.
        statement.bindString(8, __SyncStatus_enumToString(entity.getSyncStatus()));
        // Sync bookkeeping values are written as given; the failed-sync query later filters on
        // syncRetryCount.
        statement.bindLong(9, entity.getLastSyncAttempt());
        statement.bindLong(10, entity.getSyncRetryCount());
      }
    };
    this.__deletionAdapterOfFavoriteActivity = new EntityDeletionOrUpdateAdapter<FavoriteActivity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on the primary key only, so any other field of the entity passed to delete has
        // no effect on which row goes.
        return "DELETE FROM `favorite_activities` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteActivity entity) {
        // Binding only the id means an entity with id 0 matches no row unless a row with key 0
        // exists.
        statement.bindLong(1, entity.getId());
      }
    };
    // Same effect as the deletion adapter but keyed by a bare id, so callers need no full entity.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM favorite_activities WHERE id = ?";
        return _query;
      }
    };
    // Changes only the three sync columns of one row; the activity fields keep their stored
    // values.
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder order is status, last attempt, retry count, then id, and updateSyncStatus
        // binds indices 1 to 4 in exactly that order.
        final String _query = "UPDATE favorite_activities SET syncStatus = ?, lastSyncAttempt = ?, syncRetryCount = ? WHERE id = ?";
        return _query;
      }
    };
    // Removes all rows of the table in one statement, with no WHERE clause.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM favorite_activities";
        return _query;
      }
    };
  }

  /**
   * === Utility Methods ===
   */
  private String __SyncStatus_enumToString(@NonNull final SyncStatus _value) {
    // Maps each SyncStatus constant to the exact text stored in the syncStatus column; the strings
    // here must match those in __SyncStatus_stringToEnum and the literals in
    // getPendingSyncActivities and getFailedSyncActivities. The default branch throws for any
    // constant this switch does not name, so adding a value to SyncStatus without extending this
    // switch makes inserts of that value fail.
    switch (_value) {
      case PENDING: {
        return "PENDING";
      }
      case SYNCED: {
        return "SYNCED";
      }
      case FAILED: {
        return "FAILED";
      }
      default: {
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Reverse of __SyncStatus_enumToString, used by every reader that builds FavoriteActivity
  // objects. Text outside the three names, for example a lowercase "synced" stored through
  // updateSyncStatus, throws IllegalArgumentException, which aborts the whole read, not just that
  // row. A NULL column reaches here as a null String, and a switch on null throws as well.
  private SyncStatus __SyncStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PENDING": {
        return SyncStatus.PENDING;
      }
      case "SYNCED": {
        return SyncStatus.SYNCED;
      }
      case "FAILED": {
        return SyncStatus.FAILED;
      }
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  // Returns an empty list because the only non-primitive column mapping, SyncStatus, is handled by
  // the private converters above instead of a registered type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Suspends until the row is written and resumes with the row id from insertAndReturnId. The true
  // flag passed to CoroutinesRoom.execute marks the work as a write. When OR REPLACE overwrites an
  // existing key, the returned id is that of the row now in place.
  @Override
  public Object insert(final FavoriteActivity favoriteActivity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction makes the insert commit as a unit; if insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally rolls the change
        // back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFavoriteActivity.insertAndReturnId(favoriteActivity);
          // Must come after the write and before return; endTransaction only commits when this has
          // been called.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row whose id matches the entity's; the count returned by handle is discarded, so
  // deleting a missing row completes quietly with Unit.
  @Override
  public Object delete(final FavoriteActivity favoriteActivity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same begin, mark-successful, end pattern as insert, so a failure inside handle leaves
        // the table unchanged.
        __db.beginTransaction();
        try {
          __deletionAdapterOfFavoriteActivity.handle(favoriteActivity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by key without needing a full entity; an id with no row deletes nothing and still
  // completes normally.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the try, and the outer finally returns it to
        // the shared pool even when the transaction throws, so a failed delete does not keep the
        // statement checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count returned here is not passed back to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the table inside one transaction; LiveData readers observing favorite_activities are
  // notified afterwards by the invalidation tracker and re-run with an empty result.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquire and release bracket the transaction the same way as in deleteById, so the pooled
        // statement is freed whatever the outcome.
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

  // Returns LiveData holding all rows, newest favoriteTimestamp first. The query is built once
  // here and re-run by the invalidation tracker each time favorite_activities changes, so the
  // observed list refreshes after inserts, deletes and updates made through this DAO.
  @Override
  public LiveData<List<FavoriteActivity>> getAllFavoriteActivities() {
    final String _sql = "SELECT * FROM favorite_activities ORDER BY favoriteTimestamp DESC";
    // The statement is kept for the lifetime of the LiveData and released only in finalize below,
    // unlike the one-shot readers that release it after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array lists what the tracker watches; a change to any other table does not
    // re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_activities"}, new Callable<List<FavoriteActivity>>() {
      @Override
      @Nullable
      public List<FavoriteActivity> call() throws Exception {
        // The false argument asks for the cursor as is rather than a copied one, and null means no
        // cancellation signal is attached to this read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the mapping does not depend on
          // the column order of SELECT *; a missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // The list is sized from the row count up front to avoid regrowing while filling it.
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          // Zero rows leaves the loop unentered and yields an empty list rather than null.
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            // id is read as a long with no null check, so a NULL id would come back as 0.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            // getInt on a NULL expGained returns 0, matching the entity's primitive field.
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              // The null check comes first because getInt cannot signal NULL; without it a missing
              // icon would arrive as 0 instead of null.
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            // Text is decoded through the private converter, so an unknown or NULL status stops
            // the whole list from being built.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            // Constructor arguments follow the same ten-column order used for binding on insert.
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on both success and exception; the statement stays open for the
          // next re-run.
          _cursor.close();
        }
      }

      // Releasing here ties the query's lifetime to the callable, so the statement goes back to
      // Room's pool only once the callable is reclaimed.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Like getAllFavoriteActivities but limited to one attribute type, newest first. The argument is
  // bound once here and reused on every re-run, so the filter cannot change after the LiveData is
  // created. A null argument binds NULL, and attributeType = NULL is never true in SQL, so that
  // case yields an empty list.
  @Override
  public LiveData<List<FavoriteActivity>> getFavoriteActivitiesByAttribute(final String attributeTypeValue) {
    final String _sql = "SELECT * FROM favorite_activities WHERE attributeType = ? ORDER BY favoriteTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (attributeTypeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attributeTypeValue);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_activities"}, new Callable<List<FavoriteActivity>>() {
      @Override
      @Nullable
      public List<FavoriteActivity> call() throws Exception {
        // Each re-run reads through the same bound statement; only the table contents differ
        // between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            // Status decoding follows the same rules as in the other readers, so one bad status
            // value empties this observer's update by throwing.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Returns LiveData of today's favorites, newest first, filtered entirely in SQL so no date
  // arithmetic happens on the Java side.
  @Override
  public LiveData<List<FavoriteActivity>> getTodayFavoriteActivities() {
    // favoriteTimestamp is in milliseconds, so it is divided by 1000 before 'unixepoch'. Both DATE
    // calls work in local time, so "today" is the device's day. DATE('now') is evaluated only when
    // the query re-runs, which happens on table changes, not when the day rolls over.
    final String _sql = "SELECT * FROM favorite_activities WHERE DATE(favoriteTimestamp/1000, 'unixepoch', 'localtime') = DATE('now', 'localtime') ORDER BY favoriteTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_activities"}, new Callable<List<FavoriteActivity>>() {
      @Override
      @Nullable
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // An empty day produces an empty list, which the LiveData emits like any other result.
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one favorite by its activity text and record timestamp and resumes with it, or with
  // null when nothing matches. LIMIT 1 with moveToFirst means that if several rows share the pair,
  // one of them is returned and the rest are ignored. A null activityText binds NULL, which
  // matches no row, so the result is null.
  @Override
  public Object findFavoriteActivity(final String activityText, final long recordTimestamp,
      final Continuation<? super FavoriteActivity> $completion) {
    final String _sql = "SELECT * FROM favorite_activities WHERE activityText = ? AND recordTimestamp = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (activityText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityText);
    }
    // Index 2 is the recordTimestamp placeholder; the two indices must follow the order of the
    // WHERE clause.
    _argIndex = 2;
    _statement.bindLong(_argIndex, recordTimestamp);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false marks this as a read; the cancellation signal is handed to CoroutinesRoom.execute
    // alongside the callable.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FavoriteActivity>() {
      @Override
      @Nullable
      public FavoriteActivity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final FavoriteActivity _result;
          // moveToFirst returns false on an empty cursor, which takes the else branch and yields
          // null rather than throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _result = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here, unlike the LiveData readers, because this statement serves a single
          // run.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Answers whether a favorite exists for the text and timestamp pair without loading the row.
  // EXISTS yields 1 when at least one row matches and 0 otherwise, which the callable maps to true
  // and false.
  @Override
  public Object isActivityFavorited(final String activityText, final long recordTimestamp,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM favorite_activities WHERE activityText = ? AND recordTimestamp = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (activityText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityText);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, recordTimestamp);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The result column is read by position 0 since the EXISTS expression has no column
            // name to look up.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // Any nonzero integer counts as true, so a 1 from EXISTS becomes true and 0 becomes
              // false.
              _result = _tmp != 0;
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

  // Collects rows still waiting to be sent, in both PENDING and FAILED state, oldest favorite
  // first so older entries are handled before newer ones. The literals must match the text written
  // by __SyncStatus_enumToString; a row stored with any other spelling is skipped here.
  @Override
  public Object getPendingSyncActivities(
      final Continuation<? super List<FavoriteActivity>> $completion) {
    // Unlike getFailedSyncActivities, this query has no retry-count limit, so a FAILED row is
    // returned however many attempts it has had.
    final String _sql = "SELECT * FROM favorite_activities WHERE syncStatus IN ('PENDING', 'FAILED') ORDER BY favoriteTimestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteActivity>>() {
      @Override
      @NonNull
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // The returned list is empty, not null, when no rows need syncing.
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is one-shot, so it is released together with the cursor once the list is
          // built.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns FAILED rows that may still be retried, ordered by lastSyncAttempt ascending so the row
  // waiting longest comes first.
  @Override
  public Object getFailedSyncActivities(
      final Continuation<? super List<FavoriteActivity>> $completion) {
    // syncRetryCount < 3 admits counts 0, 1 and 2 and drops 3 and above; a row updated with retry
    // count 3 therefore leaves this list but still appears in getPendingSyncActivities.
    final String _sql = "SELECT * FROM favorite_activities WHERE syncStatus = 'FAILED' AND syncRetryCount < 3 ORDER BY lastSyncAttempt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteActivity>>() {
      @Override
      @NonNull
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // Capacity comes from the cursor count; zero matches gives an empty list.
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // Writes one row's status text, last attempt time and retry count in a single UPDATE. The status
  // arrives as a raw String and is stored as given, with no check against SyncStatus; a value
  // other than PENDING, SYNCED or FAILED is written, and readers then throw when decoding that
  // row. An id with no row updates nothing and still completes with Unit.
  @Override
  public Object updateSyncStatus(final long id, final String syncStatus,
      final long lastSyncAttempt, final int syncRetryCount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
        int _argIndex = 1;
        // A null status binds NULL, which later decodes as a null String and throws in
        // __SyncStatus_stringToEnum.
        if (syncStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, syncStatus);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastSyncAttempt);
        _argIndex = 3;
        // The int retry count is widened to long for binding; the column read back uses getInt.
        _stmt.bindLong(_argIndex, syncRetryCount);
        _argIndex = 4;
        // The id goes last because it fills the WHERE placeholder after the three SET values.
        _stmt.bindLong(_argIndex, id);
        // The statement is bound before the try, and the outer finally releases it even if the
        // transaction fails.
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded, so the caller cannot tell whether the id
            // existed.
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
    }, $completion);
  }

  // Observes favorites whose favoriteTimestamp lies in the given range, newest first. BETWEEN
  // includes both ends, so from 1000 to 2000 keeps rows at exactly 1000 and 2000. If fromTimestamp
  // is greater than toTimestamp, no row matches and the list is empty. Both bounds are fixed when
  // the LiveData is created.
  @Override
  public LiveData<List<FavoriteActivity>> getFavoriteActivitiesByDateRange(final long fromTimestamp,
      final long toTimestamp) {
    final String _sql = "SELECT * FROM favorite_activities WHERE favoriteTimestamp BETWEEN ? AND ? ORDER BY favoriteTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTimestamp);
    // Re-runs on any change to favorite_activities, including rows outside the range, though only
    // rows inside it appear in the result.
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_activities"}, new Callable<List<FavoriteActivity>>() {
      @Override
      @Nullable
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            // Construction uses the shared ten-argument order; changing FavoriteActivity's
            // constructor means updating every reader here.
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Counts rows with the given attribute type. COUNT(*) returns a single row even when nothing
  // matches, so the usual result is 0 rather than null; a null argument binds NULL, matches
  // nothing, and also gives 0.
  @Override
  public Object getCountByAttribute(final String attributeType,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM favorite_activities WHERE attributeType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (attributeType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attributeType);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The null branches here only apply if the cursor has no row or the value is NULL, which
          // COUNT(*) over a table does not produce.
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

  // Counts all rows of the table; an empty table resumes with 0.
  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM favorite_activities";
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
            // The count is returned as read, boxed in an Integer.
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

  // Returns all favorites recorded at the given recordTimestamp, newest favorite first. Unlike
  // findFavoriteActivity it does not filter on activity text and has no LIMIT, so several rows can
  // come back, and an unmatched timestamp gives an empty list.
  @Override
  public Object findByRecordTimestamp(final long recordTimestamp,
      final Continuation<? super List<FavoriteActivity>> $completion) {
    final String _sql = "SELECT * FROM favorite_activities WHERE recordTimestamp = ? ORDER BY favoriteTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long timestamp needs no null branch, so the only placeholder is bound directly.
    _statement.bindLong(_argIndex, recordTimestamp);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteActivity>>() {
      @Override
      @NonNull
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single run, as in the other suspend readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // One-shot counterpart of getAllFavoriteActivities: same SQL and newest-first order, but it
  // resumes once with the current rows instead of keeping a LiveData updated.
  @Override
  public Object getAllFavoriteActivitiesDirect(
      final Continuation<? super List<FavoriteActivity>> $completion) {
    final String _sql = "SELECT * FROM favorite_activities ORDER BY favoriteTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteActivity>>() {
      @Override
      @NonNull
      public List<FavoriteActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfRecordTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "recordTimestamp");
          final int _cursorIndexOfFavoriteTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteTimestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // The list is sized from the row count and is empty, not null, for an empty table.
          final List<FavoriteActivity> _result = new ArrayList<FavoriteActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            if (_cursor.isNull(_cursorIndexOfActivityText)) {
              _tmpActivityText = null;
            } else {
              _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpRecordTimestamp;
            _tmpRecordTimestamp = _cursor.getLong(_cursorIndexOfRecordTimestamp);
            final long _tmpFavoriteTimestamp;
            _tmpFavoriteTimestamp = _cursor.getLong(_cursorIndexOfFavoriteTimestamp);
            final SyncStatus _tmpSyncStatus;
            // Status decoding uses the same converter, so an unreadable status here fails the
            // whole call rather than skipping the row.
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteActivity(_tmpId,_tmpActivityText,_tmpAttributeType,_tmpExpGained,_tmpIconRes,_tmpRecordTimestamp,_tmpFavoriteTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing right after the read differs from the LiveData version, whose statement
          // waits for finalize.
          _statement.release();
        }
      }
    }, $completion);
  }
}
