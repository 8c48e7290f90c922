/*
 * Stores, updates, deletes and reads QuickActivity rows in the quick_activities table for the
 * QuickActivityDao interface. The constructor builds one insert adapter, one delete-by-id adapter,
 * one full-row update adapter and one reusable delete-all statement, all tied to the same
 * RoomDatabase. Each write runs inside a transaction through CoroutinesRoom.execute, so the caller
 * suspends until the transaction commits or rolls back. Each read binds its parameters before it
 * is scheduled, then maps cursor rows to QuickActivity objects, decoding attributeType through the
 * shared Converters instance. getAllFlow runs its query again whenever the table changes; the
 * other reads run once.
 */
package com.obvetro.grownup.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetro.grownup.data.database.Converters;
import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.QuickActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuickActivityDao_Impl implements QuickActivityDao {
  // Every adapter, statement and query in this class runs against this database, and transactions
  // begin and end on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuickActivity> __insertionAdapterOfQuickActivity;

  // This one instance turns AttributeType into its stored text for insert and update, and back
  // again in all three row-mapping reads.
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<QuickActivity> __deletionAdapterOfQuickActivity;

  private final EntityDeletionOrUpdateAdapter<QuickActivity> __updateAdapterOfQuickActivity;

  // The same compiled statement is used by every deleteAll call, so each acquire must be paired
  // with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuickActivityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuickActivity = new EntityInsertionAdapter<QuickActivity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick the row id; any other id
        // is stored as given. OR ABORT makes a constraint violation fail the statement with an
        // exception rather than replace an existing row.
        return "INSERT OR ABORT INTO `quick_activities` (`id`,`attributeType`,`description`,`expGained`,`iconRes`,`sortOrder`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickActivity entity) {
        // Values are bound in the same order as the column list above, positions 1 to 7, so a new
        // column needs both the SQL and these indexes changed together.
        statement.bindLong(1, entity.getId());
        // The converter's result can be null, and then NULL is stored rather than a string.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        statement.bindLong(4, entity.getExpGained());
        // iconRes is a nullable Integer, so a missing icon is stored as NULL rather than 0.
        if (entity.getIconRes() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getIconRes());
        }
        statement.bindLong(6, entity.getSortOrder());
        statement.bindLong(7, entity.getTimestamp());
      }
    };
    this.__deletionAdapterOfQuickActivity = new EntityDeletionOrUpdateAdapter<QuickActivity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `quick_activities` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickActivity entity) {
        // Only the id is read, so a QuickActivity whose other fields differ from the stored row
        // still deletes it, and an id with no row deletes nothing.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfQuickActivity = new EntityDeletionOrUpdateAdapter<QuickActivity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The SET list includes id itself, and the WHERE clause matches on the same id, so the row
        // keeps its key while every other column is overwritten.
        return "UPDATE OR ABORT `quick_activities` SET `id` = ?,`attributeType` = ?,`description` = ?,`expGained` = ?,`iconRes` = ?,`sortOrder` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QuickActivity entity) {
        statement.bindLong(1, entity.getId());
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        statement.bindLong(4, entity.getExpGained());
        if (entity.getIconRes() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getIconRes());
        }
        statement.bindLong(6, entity.getSortOrder());
        statement.bindLong(7, entity.getTimestamp());
        // Position 8 is the WHERE id. It gets the same value as position 1, so the update can
        // never move a row to a different id.
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM quick_activities";
        return _query;
      }
    };
  }

  // An empty list means the database has no converter instances to supply for this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final QuickActivity activity,
      final Continuation<? super Long> $completion) {
    // The true flag marks the work as transactional, so it runs on Room's transaction context and
    // the caller suspends until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId gives the row id of the new row. For example, an activity passed in
          // with id 0 gets back the id SQLite assigned.
          final Long _result = __insertionAdapterOfQuickActivity.insertAndReturnId(activity);
          // This must come before endTransaction, or the insert is rolled back. If the insert
          // throws, the line is skipped and the finally block rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final QuickActivity activity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle reports how many rows were deleted, but the count is discarded, so deleting a
          // missing activity finishes without error.
          __deletionAdapterOfQuickActivity.handle(activity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final QuickActivity activity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An activity whose id matches no row changes nothing and raises no error, because the
          // affected-row count is ignored here.
          __updateAdapterOfQuickActivity.handle(activity);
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
        // The statement is released in the outer finally even when the delete throws, so the
        // shared statement can be acquired again later.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is ignored.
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
  public Flow<List<QuickActivity>> getAllFlow() {
    // Rows are sorted by sortOrder first, with newer timestamps first among ties. For example,
    // (sortOrder 1, ts 200), (1, 100), (2, 300) comes out in that order.
    final String _sql = "SELECT * FROM quick_activities ORDER BY sortOrder ASC, timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing quick_activities makes the flow run the callable again after any write to that
    // table. The false flag means the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"quick_activities"}, new Callable<List<QuickActivity>>() {
      @Override
      @NonNull
      public List<QuickActivity> call() throws Exception {
        // No cancellation signal is passed to the query itself here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of returning wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // The list is sized to the row count up front, so adding rows does not make it grow.
          final List<QuickActivity> _result = new ArrayList<QuickActivity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuickActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // When the stored attributeType is NULL, the converter receives null and decides what
            // AttributeType, if any, results.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              // Keeping iconRes as an Integer keeps a stored NULL distinct from an icon value of
              // 0.
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // The constructor arguments follow the entity's field order: id, attributeType,
            // description, expGained, iconRes, sortOrder, timestamp.
            _item = new QuickActivity(_tmpId,_tmpAttributeType,_tmpDescription,_tmpExpGained,_tmpIconRes,_tmpSortOrder,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the statement is kept because the flow reuses
          // it every time it runs again.
          _cursor.close();
        }
      }

      // The shared query object is released only when this callable is finalized, because every
      // run of the flow binds through the same statement.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAll(final Continuation<? super List<QuickActivity>> $completion) {
    final String _sql = "SELECT * FROM quick_activities ORDER BY sortOrder ASC, timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal is handed to CoroutinesRoom.execute along with the one-shot read.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag runs the read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<QuickActivity>>() {
      @Override
      @NonNull
      public List<QuickActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<QuickActivity> _result = new ArrayList<QuickActivity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuickActivity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new QuickActivity(_tmpId,_tmpAttributeType,_tmpDescription,_tmpExpGained,_tmpIconRes,_tmpSortOrder,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike getAllFlow, this query runs only once, so its statement is released right after
          // the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id,
      final Continuation<? super QuickActivity> $completion) {
    final String _sql = "SELECT * FROM quick_activities WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before the callable is scheduled, so the statement already holds its
    // argument when it runs.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<QuickActivity>() {
      @Override
      @Nullable
      public QuickActivity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final QuickActivity _result;
          // Only the first row is read. If no row matches the id, the result is null rather than
          // an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new QuickActivity(_tmpId,_tmpAttributeType,_tmpDescription,_tmpExpGained,_tmpIconRes,_tmpSortOrder,_tmpTimestamp);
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
  public Object countByDescription(final String description,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM quick_activities WHERE description = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null description binds NULL, and in SQL "description = NULL" is never true, so rows with a
    // NULL description are not counted and the query returns 0.
    if (description == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, description);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) produces a single row, and column 0 holds the count. For example, three rows
          // with a matching description give 3.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
  public Object getCount(final Continuation<? super Integer> $completion) {
    // Counts every row in the table, whatever its contents.
    final String _sql = "SELECT COUNT(*) FROM quick_activities";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The count is read from column 0 of the single result row. For example, an empty table
          // gives 0.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
