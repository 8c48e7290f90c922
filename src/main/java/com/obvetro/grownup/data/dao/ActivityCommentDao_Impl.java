package com.obvetro.grownup.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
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
import com.obvetro.grownup.data.model.ActivityComment;
import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room 2.6.1 implementation of ActivityCommentDao over the `activity_comments` table, in the form
 * room-compiler gives its Java DAOs. AppDatabase_Impl creates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivityCommentDao_Impl implements ActivityCommentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ActivityComment> __insertionAdapterOfActivityComment;

  private final EntityInsertionAdapter<ActivityComment> __insertionAdapterOfActivityComment_1;

  private final EntityDeletionOrUpdateAdapter<ActivityComment> __deletionAdapterOfActivityComment;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCommentById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final Converters __converters = new Converters();

  public ActivityCommentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActivityComment = new EntityInsertionAdapter<ActivityComment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `activity_comments` (`id`,`activityText`,`attributeType`,`commentText`,`createdAt`,`syncStatus`,`lastSyncAttempt`,`syncRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ActivityComment entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getActivityText());
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindString(4, entity.getCommentText());
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindString(6, __SyncStatus_enumToString(entity.getSyncStatus()));
        statement.bindLong(7, entity.getLastSyncAttempt());
        statement.bindLong(8, entity.getSyncRetryCount());
      }
    };
    this.__insertionAdapterOfActivityComment_1 = new EntityInsertionAdapter<ActivityComment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `activity_comments` (`id`,`activityText`,`attributeType`,`commentText`,`createdAt`,`syncStatus`,`lastSyncAttempt`,`syncRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ActivityComment entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getActivityText());
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        statement.bindString(4, entity.getCommentText());
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindString(6, __SyncStatus_enumToString(entity.getSyncStatus()));
        statement.bindLong(7, entity.getLastSyncAttempt());
        statement.bindLong(8, entity.getSyncRetryCount());
      }
    };
    this.__deletionAdapterOfActivityComment = new EntityDeletionOrUpdateAdapter<ActivityComment>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `activity_comments` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ActivityComment entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteCommentById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM activity_comments WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "UPDATE activity_comments SET syncStatus = ?, lastSyncAttempt = ?, syncRetryCount = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM activity_comments";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrReplaceComment(final ActivityComment comment, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfActivityComment.insertAndReturnId(comment);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertComment(final ActivityComment comment, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfActivityComment_1.insertAndReturnId(comment);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteComment(final ActivityComment comment, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfActivityComment.handle(comment);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteCommentById(final long commentId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCommentById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, commentId);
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
          __preparedStmtOfDeleteCommentById.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getCommentsByActivity(final String activityId, final AttributeType attributeType, final Continuation<? super List<ActivityComment>> $completion) {
    final String _sql = "SELECT * FROM activity_comments WHERE activityText = ? AND attributeType = ? ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, activityId);
    _argIndex = 2;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityComment>>() {
      @Override
      @NonNull
      public List<ActivityComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCommentText = CursorUtil.getColumnIndexOrThrow(_cursor, "commentText");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<ActivityComment> _result = new ArrayList<ActivityComment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityComment _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final String _tmpCommentText;
            _tmpCommentText = _cursor.getString(_cursorIndexOfCommentText);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ActivityComment(_tmpId, _tmpActivityText, _tmpAttributeType, _tmpCommentText, _tmpCreatedAt, _tmpSyncStatus, _tmpLastSyncAttempt, _tmpSyncRetryCount);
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
  public Object getAllComments(final Continuation<? super List<ActivityComment>> $completion) {
    final String _sql = "SELECT * FROM activity_comments ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityComment>>() {
      @Override
      @NonNull
      public List<ActivityComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCommentText = CursorUtil.getColumnIndexOrThrow(_cursor, "commentText");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<ActivityComment> _result = new ArrayList<ActivityComment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityComment _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpCommentText;
            _tmpCommentText = _cursor.getString(_cursorIndexOfCommentText);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ActivityComment(_tmpId, _tmpActivityText, _tmpAttributeType, _tmpCommentText, _tmpCreatedAt, _tmpSyncStatus, _tmpLastSyncAttempt, _tmpSyncRetryCount);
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
  public Object getPendingSyncComments(final Continuation<? super List<ActivityComment>> $completion) {
    final String _sql = "SELECT * FROM activity_comments WHERE syncStatus = 'PENDING'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityComment>>() {
      @Override
      @NonNull
      public List<ActivityComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCommentText = CursorUtil.getColumnIndexOrThrow(_cursor, "commentText");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<ActivityComment> _result = new ArrayList<ActivityComment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityComment _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpCommentText;
            _tmpCommentText = _cursor.getString(_cursorIndexOfCommentText);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ActivityComment(_tmpId, _tmpActivityText, _tmpAttributeType, _tmpCommentText, _tmpCreatedAt, _tmpSyncStatus, _tmpLastSyncAttempt, _tmpSyncRetryCount);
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
  public Object getFailedSyncComments(final Continuation<? super List<ActivityComment>> $completion) {
    final String _sql = "SELECT * FROM activity_comments WHERE syncStatus = 'FAILED' AND syncRetryCount < 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityComment>>() {
      @Override
      @NonNull
      public List<ActivityComment> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfActivityText = CursorUtil.getColumnIndexOrThrow(_cursor, "activityText");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCommentText = CursorUtil.getColumnIndexOrThrow(_cursor, "commentText");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<ActivityComment> _result = new ArrayList<ActivityComment>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityComment _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpActivityText;
            _tmpActivityText = _cursor.getString(_cursorIndexOfActivityText);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpCommentText;
            _tmpCommentText = _cursor.getString(_cursorIndexOfCommentText);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final SyncStatus _tmpSyncStatus;
            _tmpSyncStatus = __SyncStatus_stringToEnum(_cursor.getString(_cursorIndexOfSyncStatus));
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new ActivityComment(_tmpId, _tmpActivityText, _tmpAttributeType, _tmpCommentText, _tmpCreatedAt, _tmpSyncStatus, _tmpLastSyncAttempt, _tmpSyncRetryCount);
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
  public Object updateSyncStatus(final long commentId, final String syncStatus, final long syncTime, final int retryCount, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, syncStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, syncTime);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, retryCount);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, commentId);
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
    }, $completion);
  }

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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @NonNull
  private String __SyncStatus_enumToString(@NonNull final SyncStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case SYNCED: return "SYNCED";
      case FAILED: return "FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  @NonNull
  private SyncStatus __SyncStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PENDING": return SyncStatus.PENDING;
      case "SYNCED": return SyncStatus.SYNCED;
      case "FAILED": return SyncStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
