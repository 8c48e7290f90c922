/*
 * Stores and reads Title rows in the titles table through a Room database. Each write and each
 * single-value read is a Kotlin suspend call, and each list read is either a Flow or a blocking
 * call. Inserts go through one insertion adapter, and UPDATE and DELETE go through two shared
 * statements; every write runs inside its own transaction. Reads build a query, run it through
 * DBUtil and map every cursor row to a Title with the same column rules, turning SQL NULL into
 * Java null and the isUnlocked integer into a boolean. Both Flow reads watch the titles table, so
 * a committed write here makes them run again and emit a fresh list.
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

import com.obvetro.grownup.data.model.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TitleDao_Impl implements TitleDao {
  // Every statement, transaction and query in this class goes through this one database.
  private final RoomDatabase __db;

  // Binds one Title for each run of the INSERT OR REPLACE. It is reused by both insertTitle and
  // insertTitles.
  private final EntityInsertionAdapter<Title> __insertionAdapterOfTitle;

  // This statement is shared across calls. Each caller acquires it, binds it and releases it in
  // finally, so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUnlockTitle;

  // This statement is shared the same way as the unlock statement and takes no parameters.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the insertion adapter and both shared statements once on the given database, so every
  // later call reuses them instead of building its own.
  public TitleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTitle = new EntityInsertionAdapter<Title>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Title built with id 0 is inserted with no
        // explicit key, while any other id is written as given. For example, id 0 binds NULL and
        // id 7 binds 7. OR REPLACE means a row that clashes on a unique key is deleted and
        // replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `titles` (`id`,`level`,`name`,`icon`,`description`,`isUnlocked`,`unlockedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Title value) {
        // Indexes 1 to 7 follow the column list of the INSERT above. Reordering those columns
        // means renumbering every bind here.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getLevel());
        // A null name is bound as SQL NULL and never passed to bindString. Icon and description
        // below follow the same rule.
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getIcon() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getIcon());
        }
        if (value.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDescription());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below treat any
        // nonzero value as true.
        _tmp = value.isUnlocked() ? 1 : 0;
        statement.bindLong(6, _tmp);
        // A null unlockedTime is kept as SQL NULL, and the readers turn it back into a null Long
        // rather than 0.
        if (value.getUnlockedTime() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getUnlockedTime());
        }
      }
    };
    this.__preparedStmtOfUnlockTitle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter 1 is the time and parameter 2 is the level, which is the reverse of
        // unlockTitle's argument order. Every row with the given level is marked unlocked. If no
        // row matches, nothing changes and no error is raised.
        final String _query = "UPDATE titles SET isUnlocked = 1, unlockedTime = ? WHERE level = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row but keeps the table, so observers of titles then receive an empty
        // list.
        final String _query = "DELETE FROM titles";
        return _query;
      }
    };
  }

  // Empty because every Title column maps to a plain SQLite type through the inline conversions in
  // this class, so no converter has to be supplied.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The true flag runs the work on Room's transaction path. The Object return is either Unit or
  // the coroutine suspension marker, with the result delivered through the continuation. The
  // insert is committed only if setTransactionSuccessful is reached; if insert throws,
  // endTransaction rolls it back.
  @Override
  public Object insertTitle(final Title title, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTitle.insert(title);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // All titles are written in one transaction, so either every row is written or, if one insert
  // throws, none is. An empty list commits a transaction that changes nothing.
  @Override
  public Object insertTitles(final List<Title> titles,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTitle.insert(titles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The arguments are bound before the transaction opens. The outer finally releases the shared
  // statement even when the update or the commit throws, so the statement stays available to later
  // calls.
  @Override
  public Object unlockTitle(final int level, final long unlockedTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUnlockTitle.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, unlockedTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, level);
        try {
          __db.beginTransaction();
          try {
            // The row count returned here is not used, so a caller cannot tell whether any row had
            // the given level.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUnlockTitle.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the shared DELETE in its own transaction and releases the statement in the outer finally,
  // as unlockTitle does.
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

  // Returns a cold Flow that runs the query when collected. Room runs it again whenever the titles
  // table is reported changed, for example after insertTitle or unlockTitle commits. The false
  // flag means each run is not wrapped in a transaction.
  @Override
  public Flow<List<Title>> getAllTitles() {
    final String _sql = "SELECT * FROM titles ORDER BY level ASC";
    // Every run of the flow shares this query object, so it is not released after a run but only
    // in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"titles"}, new Callable<List<Title>>() {
      @Override
      @NonNull
      public List<Title> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, so a mapping error still frees
        // it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop. If a column is
          // missing from the result, the read throws instead of reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          // The list is sized to the row count so adding rows needs no resize. An empty table
          // gives an empty list, never null.
          final List<Title> _result = new ArrayList<Title>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Title _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            // Any nonzero value reads as true: 1 gives true and 0 gives false.
            _tmpIsUnlocked = _tmp != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            // The arguments follow the order id, level, name, icon, description, isUnlocked,
            // unlockedTime; this order must match the Title constructor.
            _item = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query is released only when the callable is finalized, because the flow may run
      // it again at any time before then.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Behaves like getAllTitles, including re-running on every change to titles. The SQL keeps only
  // rows whose flag equals exactly 1, in ascending level order.
  @Override
  public Flow<List<Title>> getUnlockedTitles() {
    final String _sql = "SELECT * FROM titles WHERE isUnlocked = 1 ORDER BY level ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"titles"}, new Callable<List<Title>>() {
      @Override
      @NonNull
      public List<Title> call() throws Exception {
        // Each run reads the current table state, so a row unlocked since the last run appears in
        // the next emitted list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          // When no title is unlocked, this run returns an empty list rather than null.
          final List<Title> _result = new ArrayList<Title>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Title _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            // The mapping is the same as in getAllTitles, so isUnlocked is always true for rows
            // selected here.
            _item = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // This statement is also released only when the callable is finalized, for the same reason
      // as in getAllTitles.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // The level is bound before the work is scheduled. The read runs outside a transaction with a
  // cancellation signal, so a cancelled coroutine can abort the query. It returns the first
  // matching row, or null when no row has that level. The query has no ORDER BY, so if several
  // rows share a level, which one comes first is not fixed.
  @Override
  public Object getTitleByLevel(final int level, final Continuation<? super Title> $completion) {
    final String _sql = "SELECT * FROM titles WHERE level = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, level);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Title>() {
      @Override
      @Nullable
      public Title call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final Title _result;
          // moveToFirst is false on an empty result, which leads to the null branch below.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This query object serves a single run, so it is released here together with the
          // cursor, unlike the Flow queries.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the lowest-level title that is still locked. For example, with levels 1, 2 and 3 where
  // 1 and 2 are unlocked, it returns level 3. When every title is unlocked, or the table is empty,
  // the cursor has no row and the result is null.
  @Override
  public Object getNextUnlockableTitle(final Continuation<? super Title> $completion) {
    final String _sql = "SELECT * FROM titles WHERE isUnlocked = 0 ORDER BY level ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The signal lets the suspend call cancel the running query if the waiting coroutine is
    // cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Title>() {
      @Override
      @Nullable
      public Title call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final Title _result;
          // LIMIT 1 means at most one row comes back, so a single moveToFirst covers the whole
          // result.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the query object are freed even if mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the highest-level unlocked title. With levels 1, 2 and 3 where 1 and 2 are unlocked,
  // it returns level 2. With nothing unlocked, it returns null.
  @Override
  public Object getCurrentTitle(final Continuation<? super Title> $completion) {
    final String _sql = "SELECT * FROM titles WHERE isUnlocked = 1 ORDER BY level DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Title>() {
      @Override
      @Nullable
      public Title call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
          final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
          final Title _result;
          // The DESC order puts the highest unlocked level first, so this is the only row read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
            _tmpIsUnlocked = _tmp != 0;
            final Long _tmpUnlockedTime;
            if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
              _tmpUnlockedTime = null;
            } else {
              _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
            }
            _result = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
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

  // The SQL always yields one row holding 0 or 1. A level that is missing or locked gives false
  // rather than null. For example, level 4 stored with isUnlocked 0 gives COUNT 0, so 0 > 0 is 0
  // and the result is false.
  @Override
  public Object isTitleUnlocked(final int level, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT COUNT(*) > 0 FROM titles WHERE level = ? AND isUnlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, level);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the only result column. A NULL value or a missing row would give a null
            // result, but COUNT(*) > 0 always returns one non-null row.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // Any nonzero integer maps to true, the same rule the Title mapping uses for
              // isUnlocked.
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

  // COUNT(*) always returns exactly one row, so an empty table gives 0 rather than null. For
  // example, three unlocked rows give 3.
  @Override
  public Object getUnlockedTitleCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM titles WHERE isUnlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // This is a plain read with no transaction, so a concurrent unlock may or may not be counted
    // depending on when it commits.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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

  // A blocking version of getAllTitles. It runs once on the caller's thread and returns a snapshot
  // list with no change tracking.
  @Override
  public List<Title> getAllTitlesSync() {
    final String _sql = "SELECT * FROM titles ORDER BY level ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects a blocking query on a thread inside a transaction started from a coroutine, and
    // this check throws in that case before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
      final int _cursorIndexOfUnlockedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockedTime");
      // As in the Flow version, an empty table gives an empty list.
      final List<Title> _result = new ArrayList<Title>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Title _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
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
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnlocked);
        _tmpIsUnlocked = _tmp != 0;
        final Long _tmpUnlockedTime;
        if (_cursor.isNull(_cursorIndexOfUnlockedTime)) {
          _tmpUnlockedTime = null;
        } else {
          _tmpUnlockedTime = _cursor.getLong(_cursorIndexOfUnlockedTime);
        }
        // The same column-to-field mapping as the other readers, so every Title read here matches
        // what the Flow reads emit for the same row.
        _item = new Title(_tmpId,_tmpLevel,_tmpName,_tmpIcon,_tmpDescription,_tmpIsUnlocked,_tmpUnlockedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the single run, since this query object is not reused.
      _statement.release();
    }
  }
}
