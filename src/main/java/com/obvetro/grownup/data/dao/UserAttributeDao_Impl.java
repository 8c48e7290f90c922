/*
 * Stores and reads UserAttribute rows in the user_attributes table through Room, converting the
 * attributeType column between text and AttributeType with one shared Converters instance. Each
 * write (insert-or-replace, update, delete-all) is a suspending call run on Room's coroutine
 * executor inside an explicit begin/commit/end transaction. Reads map every cursor row to a new
 * UserAttribute. getAllAttributes returns LiveData that re-queries whenever the invalidation
 * tracker reports a change to user_attributes, while the suspending reads run once per call.
 * addExpToAttribute runs the interface's own default body inside withTransaction, so the DAO calls
 * it makes share one transaction.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obvetro.grownup.data.database.Converters;
import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.UserAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserAttributeDao_Impl implements UserAttributeDao {
  // Database that every statement, cursor and transaction in this class goes through.
  private final RoomDatabase __db;

  // Used by both adapters and all three readers, so the text written for an AttributeType must be
  // what toAttributeType turns back into the same value.
  private final Converters __converters = new Converters();

  // Holds the compiled INSERT OR REPLACE statement and binds one entity per execution; used by
  // both insert methods.
  private final EntityInsertionAdapter<UserAttribute> __insertionAdapterOfUserAttribute;

  // Runs the UPDATE below for each entity passed to handle; used only by update.
  private final EntityDeletionOrUpdateAdapter<UserAttribute> __updateAdapterOfUserAttribute;

  // One compiled DELETE statement that is reused; each use must acquire it and release it
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserAttributeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserAttribute = new EntityInsertionAdapter<UserAttribute>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that conflicts on a unique or primary
        // key and insert this one, which is how insertOrUpdate both creates and overwrites.
        return "INSERT OR REPLACE INTO `user_attributes` (`attributeType`,`currentLevel`,`currentExp`,`expToNextLevel`,`totalExp`,`lastUpdated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserAttribute entity) {
        // Placeholders 1 to 6 follow the column list order; a null converter result is bound as
        // SQL NULL rather than as a string.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // The int fields are widened to long for bindLong; lastUpdated is already a long.
        statement.bindLong(2, entity.getCurrentLevel());
        statement.bindLong(3, entity.getCurrentExp());
        statement.bindLong(4, entity.getExpToNextLevel());
        statement.bindLong(5, entity.getTotalExp());
        statement.bindLong(6, entity.getLastUpdated());
      }
    };
    this.__updateAdapterOfUserAttribute = new EntityDeletionOrUpdateAdapter<UserAttribute>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are matched by attributeType; when no row matches, nothing changes and no error is
        // raised, while a constraint violation aborts the statement and throws.
        return "UPDATE OR ABORT `user_attributes` SET `attributeType` = ?,`currentLevel` = ?,`currentExp` = ?,`expToNextLevel` = ?,`totalExp` = ?,`lastUpdated` = ? WHERE `attributeType` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserAttribute entity) {
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        statement.bindLong(2, entity.getCurrentLevel());
        statement.bindLong(3, entity.getCurrentExp());
        statement.bindLong(4, entity.getExpToNextLevel());
        statement.bindLong(5, entity.getTotalExp());
        statement.bindLong(6, entity.getLastUpdated());
        // Placeholder 7 is the WHERE key, converted again from the same entity, so SET and WHERE
        // always receive the same attributeType and an update cannot move a row to another type.
        final String _tmp_1 = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM user_attributes";
        return _query;
      }
    };
  }

  @Override
  public Object insertOrUpdate(final UserAttribute attribute, final Continuation<? super Unit> $completion) {
    // Passing true routes the callable to Room's transaction dispatcher; the Object return is the
    // suspend result or the marker that the call suspended.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserAttribute.insert(attribute);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOrUpdateAll(final List<UserAttribute> attributes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction, so a failure on any element leaves none
          // of them stored; an empty list commits an empty transaction.
          __insertionAdapterOfUserAttribute.insert(attributes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final UserAttribute attribute, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of rows changed is discarded, so updating a type with no stored row
          // completes silently.
          __updateAdapterOfUserAttribute.handle(attribute);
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
        // Acquired before the transaction starts and released in the outer finally, so the shared
        // statement is returned even when begin or execute throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Returns the number of rows deleted, which is not used.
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
  public Object addExpToAttribute(final AttributeType type, final int exp,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a transaction.
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // Passing this instance means the default body's DAO calls come back through the methods
        // above, and their own transactions nest inside the one opened by withTransaction.
        return UserAttributeDao.DefaultImpls.addExpToAttribute(UserAttributeDao_Impl.this, type, exp, __cont);
      }
    }, $completion);
  }

  @Override
  public LiveData<List<UserAttribute>> getAllAttributes() {
    // SELECT * returns all columns; the indexes below are looked up by name, so column order in
    // the table does not matter.
    final String _sql = "SELECT * FROM user_attributes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells the invalidation tracker which table changes trigger a re-run of this
    // callable while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[] {"user_attributes"}, new Callable<List<UserAttribute>>() {
      @Override
      @Nullable
      public List<UserAttribute> call() throws Exception {
        // false returns the cursor as is, and null means this query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws if the named column is absent, so a schema mismatch fails here
          // instead of reading the wrong column.
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<UserAttribute> _result = new ArrayList<UserAttribute>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserAttribute _item;
            final String _tmp;
            // A NULL column reaches the converter as null; what it maps null to is decided by
            // Converters.
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new UserAttribute(_tmpAttributeType,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpLastUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound because every re-query
          // reuses it.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared query is released only when this callable is finalized, after its last
        // possible re-run.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllAttributesSync(final Continuation<? super List<UserAttribute>> $completion) {
    final String _sql = "SELECT * FROM user_attributes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine interrupt the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false runs the read outside a transaction on Room's query dispatcher.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserAttribute>>() {
      @Override
      @NonNull
      public List<UserAttribute> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<UserAttribute> _result = new ArrayList<UserAttribute>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserAttribute _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new UserAttribute(_tmpAttributeType,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpLastUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This read runs once, so the statement is released right after its single use, unlike
          // the LiveData variant.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAttributeByType(final AttributeType type,
      final Continuation<? super UserAttribute> $completion) {
    final String _sql = "SELECT * FROM user_attributes WHERE attributeType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is converted and bound on the calling thread before the query is dispatched.
    final String _tmp = __converters.fromAttributeType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserAttribute>() {
      @Override
      @Nullable
      public UserAttribute call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final UserAttribute _result;
          // Only the first row is read; for example, with no stored row for the given type
          // moveToFirst returns false and the method returns null.
          if (_cursor.moveToFirst()) {
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final AttributeType _tmpAttributeType;
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new UserAttribute(_tmpAttributeType,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpLastUpdated);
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

  // Reports no converters that the database builder must supply; the Converters used here is
  // created by this class itself.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
