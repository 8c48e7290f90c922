/*
 * Stores and reads title records in the attribute_titles table on top of Room, converting between
 * table rows and AttributeTitle objects. Writes go through prebuilt adapters or shared statements,
 * each run inside its own transaction on Room's coroutine path. One-shot reads bind their
 * arguments, run on a background path with a cancellation signal, and return one object, a count
 * or a flag, or null when nothing matches. Flow reads re-run their query whenever attribute_titles
 * changes and emit a fresh ordered list each time. The AttributeType value is turned into a string
 * by the shared Converters instance before binding and back after reading, so every filter on
 * attributeType compares against that stored string.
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
import com.obvetro.grownup.data.model.AttributeTitle;
import com.obvetro.grownup.data.model.AttributeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements AttributeTitleDao by holding one insert adapter, one update adapter and two shared
 * statements built once in the constructor, plus a Converters instance used by every method that
 * touches the attributeType column. All methods read from or write to the attribute_titles table
 * through the same RoomDatabase handle.
 */
public final class AttributeTitleDao_Impl implements AttributeTitleDao {
  /**
   * Database handle shared by every adapter, statement and query. Transactions, cursors and
   * invalidation tracking for the flows all go through it.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement once and reuses it for both single and list
   * inserts.
   */
  private final EntityInsertionAdapter<AttributeTitle> __insertionAdapterOfAttributeTitle;

  /**
   * Binds every column of an AttributeTitle into an UPDATE keyed on its id. The same entity
   * supplies both the new values and the row to match.
   */
  private final EntityDeletionOrUpdateAdapter<AttributeTitle> __updateAdapterOfAttributeTitle;

  /**
   * Compiled once and handed out per call by acquire and release, so concurrent callers of
   * unlockTitle do not rebuild the SQL each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUnlockTitle;

  /**
   * Same shared-statement pattern as the unlock statement, used only by deleteAllTitles.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTitles;

  /**
   * A single instance serves all methods. It turns AttributeType into a string for binding and a
   * string back into AttributeType when reading rows.
   */
  private final Converters __converters = new Converters();

  /**
   * Each adapter and statement captures this database, so the constructor must run before any DAO
   * method is called.
   */
  public AttributeTitleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttributeTitle = new EntityInsertionAdapter<AttributeTitle>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL before it is stored, so a new object with id 0 is not
        // written with a literal 0 key. OR REPLACE means a row that collides on a uniqueness
        // constraint is deleted and replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `attribute_titles` (`id`,`attributeType`,`level`,`name`,`icon`,`description`,`isUnlocked`,`unlockedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AttributeTitle entity) {
        // Placeholder positions follow the column list in createQuery. Reordering either side
        // would put values in the wrong columns.
        statement.bindLong(1, entity.getId());
        // The converter may return null, and that case is bound as SQL NULL rather than passed to
        // bindString.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getLevel());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getIcon() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIcon());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        // The boolean is stored as an integer, 1 for unlocked and 0 for locked. The read paths
        // treat any non-zero value as true.
        statement.bindLong(7, entity.isUnlocked() ? 1L : 0L);
        // unlockedTime is a nullable Long, so a title that was never unlocked keeps NULL in the
        // column instead of 0.
        if (entity.getUnlockedTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getUnlockedTime());
        }
      }
    };
    this.__updateAdapterOfAttributeTitle = new EntityDeletionOrUpdateAdapter<AttributeTitle>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT stops this statement on a constraint conflict. When no row has the given id,
        // the statement changes nothing and raises no error.
        return "UPDATE OR ABORT `attribute_titles` SET `id` = ?,`attributeType` = ?,`level` = ?,`name` = ?,`icon` = ?,`description` = ?,`isUnlocked` = ?,`unlockedTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AttributeTitle entity) {
        // The id is bound twice: once as the new id value at position 1, and again at position 9
        // for the WHERE match. Both come from the same entity, so the id stays as it was.
        statement.bindLong(1, entity.getId());
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getLevel());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getIcon() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIcon());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDescription());
        }
        statement.bindLong(7, entity.isUnlocked() ? 1L : 0L);
        if (entity.getUnlockedTime() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getUnlockedTime());
        }
        // This is the WHERE id = ? parameter. It selects which row the eight values above
        // overwrite.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__preparedStmtOfUnlockTitle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks every row of the given type and level as unlocked and overwrites unlockedTime.
        // This happens even when the row was already unlocked, so an earlier time is replaced by
        // the new one.
        final String _query = "UPDATE attribute_titles SET isUnlocked = 1, unlockedTime = ? WHERE attributeType = ? AND level = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTitles = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row in the table, with no filter.
        final String _query = "DELETE FROM attribute_titles";
        return _query;
      }
    };
  }

  @Override
  public Object insertTitle(final AttributeTitle title, final Continuation<? super Unit> $completion) {
    // The true flag tells Room this block runs inside a transaction, so it is sent to Room's
    // transaction dispatcher and the caller suspends until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // beginTransaction, then setTransactionSuccessful, then endTransaction in finally. If
        // insert throws, the success flag is never set and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAttributeTitle.insert(title);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTitles(final List<AttributeTitle> titles,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction, so a failure on any element undoes
          // every element. An empty list inserts nothing and still commits.
          __insertionAdapterOfAttributeTitle.insert(titles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateTitle(final AttributeTitle title, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this one entity. The row count it returns is not used, so a
          // title whose id matches no row is ignored without error.
          __updateAdapterOfAttributeTitle.handle(title);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object unlockTitle(final AttributeType attributeType, final int level,
      final long unlockedTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts. The outer finally
        // still returns it to the shared pool if binding or execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUnlockTitle.acquire();
        _stmt.bindLong(1, unlockedTime);
        // A null from the converter binds NULL. In SQL, attributeType = NULL matches no row, so
        // the update then affects nothing.
        final String _tmp = __converters.fromAttributeType(attributeType);
        if (_tmp == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, _tmp);
        }
        _stmt.bindLong(3, level);
        try {
          __db.beginTransaction();
          try {
            // The number of rows changed is discarded. Unlocking a type and level that has no row
            // commits successfully and changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing in the outer finally, after endTransaction, pairs every acquire with exactly
          // one release on both the success and failure paths.
          __preparedStmtOfUnlockTitle.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllTitles(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, transaction and release order as unlockTitle, but with nothing to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTitles.acquire();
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
          __preparedStmtOfDeleteAllTitles.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getTitleByAttributeAndLevel(final AttributeType attributeType, final int level,
      final Continuation<? super AttributeTitle> $completion) {
    // There is no ORDER BY or LIMIT, so if several rows share this type and level, which one comes
    // first is up to SQLite, and only that first row is returned.
    final String _sql = "SELECT * FROM attribute_titles WHERE attributeType = ? AND level = ?";
    // The 2 is the number of placeholders in the query. RoomSQLiteQuery.acquire reuses a pooled
    // query object sized for that many arguments, and release in the finally below returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    // When the converter yields null, NULL is bound, and attributeType = NULL is never true in
    // SQL. The query then finds no row and the method returns null.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // binds the level to the second argument and creates the cancellation signal
    _statement.bindLong(2, level);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction is opened for this read. The cancellation signal lets
    // Room abort the query if the calling coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AttributeTitle>() {
      @Override
      @Nullable
      public AttributeTitle call() throws Exception {
        // Runs the bound query on Room's query path. The false argument asks for a cursor that is
        // not pre-copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than once per row.
          // getColumnIndexOrThrow throws if the table lacks any of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final AttributeTitle _result;
          // moveToFirst returns false on an empty result, which leads to the null branch below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // The stored string is mapped back to the enum. A NULL column reaches the converter as
            // null, and the converter decides what that becomes.
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            // Any non-zero stored integer reads as true. For example, 1 gives true and 0 gives
            // false.
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            // A NULL column becomes a null Long rather than 0L, which keeps "never unlocked"
            // distinct from a time value of zero.
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
          } else {
            // No row matched, so the suspend call resumes with null. The return type is nullable
            // for that reason.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released. Both run whether mapping
          // succeeded or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCurrentTitleByAttribute(final AttributeType attributeType,
      final Continuation<? super AttributeTitle> $completion) {
    // Finds the highest unlocked level for a type. For example, with levels 1, 2 and 3 where 1 and
    // 2 are unlocked, the filter keeps 1 and 2, DESC puts 2 first, and LIMIT 1 returns level 2. If
    // none is unlocked, the result is null.
    final String _sql = "SELECT * FROM attribute_titles WHERE attributeType = ? AND isUnlocked = 1 ORDER BY level DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Unlike the level lookups, this creates the signal directly. It is passed to execute the same
    // way, so cancelling the coroutine can still cancel the query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AttributeTitle>() {
      @Override
      @Nullable
      public AttributeTitle call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final AttributeTitle _result;
          // With LIMIT 1, at most one row exists, so a successful moveToFirst always lands on the
          // chosen highest level.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
          } else {
            // Either the type has no unlocked title, or NULL was bound for the type. Both give
            // null.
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
  public Object getNextUnlockableTitleByAttribute(final AttributeType attributeType,
      final Continuation<? super AttributeTitle> $completion) {
    // Finds the lowest still-locked level. With levels 1 and 2 unlocked and 3 and 4 locked, the
    // filter keeps 3 and 4, ASC puts 3 first, and level 3 is returned. Once every level is
    // unlocked, this returns null.
    final String _sql = "SELECT * FROM attribute_titles WHERE attributeType = ? AND isUnlocked = 0 ORDER BY level ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AttributeTitle>() {
      @Override
      @Nullable
      public AttributeTitle call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final AttributeTitle _result;
          // Only the single lowest locked row can be present here, because of LIMIT 1 in the
          // query.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
          } else {
            // Reached when every title of this type is unlocked, or none exists. Callers get null
            // in both cases.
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
  public Flow<List<AttributeTitle>> getTitlesByAttribute(final AttributeType attributeType) {
    // Rows come back sorted by level in ascending order, the SQLite default for ORDER BY without a
    // direction.
    final String _sql = "SELECT * FROM attribute_titles WHERE attributeType = ? ORDER BY level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // createFlow registers this query against attribute_titles. Any write to that table, including
    // the insert, update, unlock and delete methods above, makes the flow run the callable again
    // and emit a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"attribute_titles"}, new Callable<List<AttributeTitle>>() {
      @Override
      @NonNull
      public List<AttributeTitle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          // getCount sizes the list up front. An empty result gives an empty list, never null,
          // which matches the @NonNull return.
          final List<AttributeTitle> _result = new ArrayList<AttributeTitle>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited once, in the query's
          // level order.
          while (_cursor.moveToNext()) {
            final AttributeTitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _item = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object must stay usable because the flow
          // runs this callable again on each table change.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized. That way, repeated
      // emissions keep reusing the same bound statement until the flow's callable is no longer
      // referenced.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<AttributeTitle>> getUnlockedTitlesByAttribute(
      final AttributeType attributeType) {
    // Like getTitlesByAttribute, but only rows with isUnlocked = 1 are kept, so locked levels
    // never appear in the emitted list.
    final String _sql = "SELECT * FROM attribute_titles WHERE attributeType = ? AND isUnlocked = 1 ORDER BY level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Observes the same single table, so an unlockTitle call makes this flow emit again with the
    // newly unlocked row included.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"attribute_titles"}, new Callable<List<AttributeTitle>>() {
      @Override
      @NonNull
      public List<AttributeTitle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final List<AttributeTitle> _result = new ArrayList<AttributeTitle>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttributeTitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _item = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release-on-finalize rule as the other flows. Releasing in the finally above would
      // break later re-runs.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<AttributeTitle>> getAllAttributeTitles() {
    // The sort uses the stored attributeType string first, in text order, then level within each
    // type. Titles of one type therefore come out grouped and in level order.
    final String _sql = "SELECT * FROM attribute_titles ORDER BY attributeType, level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // There are no arguments to bind, but the statement is still held across emissions and
    // released in finalize below.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"attribute_titles"}, new Callable<List<AttributeTitle>>() {
      @Override
      @NonNull
      public List<AttributeTitle> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final List<AttributeTitle> _result = new ArrayList<AttributeTitle>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttributeTitle _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsUnlocked;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp_2 != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _item = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the argument-less pooled query once the flow's callable is discarded.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<AttributeTitle> getAllAttributeTitlesSync() {
    // A blocking version of getAllAttributeTitles. It returns the same ordering once, rather than
    // as a flow, and runs on the caller's thread.
    final String _sql = "SELECT * FROM attribute_titles ORDER BY attributeType, level ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if the current thread is inside a transaction opened by a suspending call, because a
    // blocking query there would wait on the connection that transaction holds.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so nothing can stop this query once started other than its
    // own completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
      final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
      // Built the same way as the flow lists. The result is an empty list when the table has no
      // rows.
      final List<AttributeTitle> _result = new ArrayList<AttributeTitle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AttributeTitle _item;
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
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final boolean _tmpIsUnlocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnlocked);
        _tmpIsUnlocked = _tmp_1 != 0;
        final Long _tmpUnlockedTime;
        if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
          _tmpUnlockedTime = null;
        } else {
          _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
        }
        _item = new AttributeTitle(_tmpId,_tmpAttributeType,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
        _result.add(_item);
      }
      // The list is returned before the finally block runs, and the finally closes the cursor and
      // releases the query on every path.
      return _result;
    } finally {
      _cursor.close();
      // This is released here rather than in a finalize method, because a one-shot call never runs
      // the query a second time.
      _statement.release();
    }
  }

  @Override
  public Object getUnlockedTitleCountByAttribute(final AttributeType attributeType,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) yields exactly one row even when nothing matches. For example, a type with no
    // unlocked titles gives a single row holding 0.
    final String _sql = "SELECT COUNT(*) FROM attribute_titles WHERE attributeType = ? AND isUnlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Because COUNT(*) always returns a row, this branch is taken, and the result is the
          // counted integer.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            // _tmp_1 is null only when the counted column is NULL, and a COUNT(*) result column is
            // not NULL.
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
    }, $completion);
  }

  @Override
  public Object isTitleUnlocked(final AttributeType attributeType, final int level,
      final Continuation<? super Boolean> $completion) {
    // Reads only the flag column for one type and level. Several matching rows would leave only
    // the first one SQLite returns to be read.
    final String _sql = "SELECT isUnlocked FROM attribute_titles WHERE attributeType = ? AND level = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // binds the level to the second argument and creates the cancellation signal
    _statement.bindLong(2, level);
    // The signal ties the query to coroutine cancellation. If the caller is cancelled, the running
    // query can be stopped.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // An empty cursor means no title exists for that type and level, so the answer is null
          // rather than false.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            // The stored integer becomes a Boolean. For example, 1 gives true, 0 gives false and
            // NULL gives null, so callers can tell "locked" apart from "no data".
            _result = _tmp_1 == null ? null : _tmp_1 != 0;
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

  /**
   * Returns an empty list, so no type converters need to be supplied to this DAO from outside. The
   * Converters it uses is created directly by the field above.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
