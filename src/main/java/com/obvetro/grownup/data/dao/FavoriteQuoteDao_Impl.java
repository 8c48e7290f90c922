/*
 * Implements FavoriteQuoteDao over a Room database that holds the favorite_quotes table. Writes
 * run as suspend calls, each inside an explicit transaction. Reads come in two forms: LiveData
 * streams that query again whenever the table changes, and one-shot suspend queries. Inserts and
 * entity deletes go through adapters that bind a FavoriteQuote's fields to statement slots by
 * position, while id deletes, the sync update and the full wipe borrow shared prepared statements
 * that must be released after each use. Every read maps cursor rows back to FavoriteQuote objects
 * column by column, and the sync state travels as its enum name string in both directions through
 * the two private converters at the end. The pending and failed queries, together with
 * updateSyncStatus, let a caller list unsynced quotes and record each attempt's status, time and
 * retry count.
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

import com.obvetro.grownup.data.model.FavoriteQuote;
import com.obvetro.grownup.data.model.SyncStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * All work goes through the database passed to the constructor, and nothing here keeps rows in
 * memory, so each call or LiveData refresh reads the table as it stands at that moment.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteQuoteDao_Impl implements FavoriteQuoteDao {
  // Opens the transactions, runs the queries and owns the invalidation tracker that drives the
  // LiveData reads; every adapter and shared statement below is created against it.
  private final RoomDatabase __db;

  // Built once and reused for every insert; its column list, its nine placeholders and the slot
  // numbers in bind must stay in step, because values are matched by position, not by name.
  private final EntityInsertionAdapter<FavoriteQuote> __insertionAdapterOfFavoriteQuote;

  // Keyed only on id, so two FavoriteQuote objects with the same id delete the same row, whatever
  // their other fields hold.
  private final EntityDeletionOrUpdateAdapter<FavoriteQuote> __deletionAdapterOfFavoriteQuote;

  // A shared statement is borrowed with acquire and must be handed back with release; all three
  // shared statements below follow that pattern in their callers.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Used only by updateSyncStatus; four placeholders, filled in the order status, attempt time,
  // retry count, id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  // Used only by deleteAll; it has no placeholders, so nothing is bound before it runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates every adapter and shared statement up front so that later calls only borrow them; each
  // supplies its SQL through createQuery.
  public FavoriteQuoteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter that pairs the insert SQL with a bind method that copies one FavoriteQuote
    // into the statement.
    this.__insertionAdapterOfFavoriteQuote = new EntityInsertionAdapter<FavoriteQuote>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that, with an integer primary key, SQLite
        // assigns a fresh key: a quote built with id 0 gets a new id, while one with id 42 is
        // written as 42. OR REPLACE means a row that clashes on a unique key is overwritten
        // instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `favorite_quotes` (`id`,`quote`,`source`,`activityName`,`attributeType`,`timestamp`,`syncStatus`,`lastSyncAttempt`,`syncRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteQuote entity) {
        // Slots follow the column list: 1 id, 2 to 5 the nullable text fields, 6 timestamp, 7 sync
        // status, 8 last attempt, 9 retry count.
        statement.bindLong(1, entity.getId());
        // Each text field is checked first because bindString rejects null; a missing value is
        // stored as SQL NULL instead.
        if (entity.getQuote() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getQuote());
        }
        if (entity.getSource() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSource());
        }
        if (entity.getActivityName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getActivityName());
        }
        if (entity.getAttributeType() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAttributeType());
        }
        statement.bindLong(6, entity.getTimestamp());
        // The enum is stored as its name. A null status makes the switch in
        // __SyncStatus_enumToString throw NullPointerException, so every entity needs a status
        // before it is inserted.
        final String _tmp = __SyncStatus_enumToString(entity.getSyncStatus());
        statement.bindString(7, _tmp);
        statement.bindLong(8, entity.getLastSyncAttempt());
        // The int retry count widens to long for binding; reads turn it back into an int with
        // getInt.
        statement.bindLong(9, entity.getSyncRetryCount());
      }
    };
    // Deletion adapter; the entity's id is the only thing that selects the row.
    this.__deletionAdapterOfFavoriteQuote = new EntityDeletionOrUpdateAdapter<FavoriteQuote>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only id is in the WHERE clause, which is why bind below fills a single slot.
        return "DELETE FROM `favorite_quotes` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FavoriteQuote entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM favorite_quotes WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // updateSyncStatus binds slots 1 to 4 in exactly this order, so reordering the SET list or
        // the WHERE clause here also means changing those binds.
        final String _query = "UPDATE favorite_quotes SET syncStatus = ?, lastSyncAttempt = ?, syncRetryCount = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM favorite_quotes";
        return _query;
      }
    };
  }

  // Kotlin suspend functions seen from Java take a Continuation and return Object, which is either
  // the result or a marker that the call suspended. The Long delivered is the row id from the
  // insertion adapter, which is how a caller learns the key assigned to a quote inserted with id
  // 0.
  @Override
  public Object insert(final FavoriteQuote quote, final Continuation<? super Long> $completion) {
    // The true flag asks CoroutinesRoom to run the callable as a transaction-bound write rather
    // than a plain read.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
        // finally then commits; if an exception escaped, it rolls back, so a failed insert leaves
        // the table unchanged.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFavoriteQuote.insertAndReturnId(quote);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose id equals quote's id, and quote's other fields play no part. Deleting an
  // id that is not in the table changes nothing and raises no error.
  @Override
  public Object delete(final FavoriteQuote quote, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle reports how many rows it removed, but that count is not passed on; the caller
          // gets only Unit.
          __deletionAdapterOfFavoriteQuote.handle(quote);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same effect as delete, but it takes the id directly and uses the shared prepared statement
  // instead of the entity adapter.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The id is bound before the transaction opens. The outer finally returns the statement
        // even if the delete or the transaction throws, so later callers can still acquire it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // The inner finally closes the transaction before the outer finally releases the
            // statement, so the statement is never handed back while its write is still open.
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Wipes the whole table in one transaction; any active LiveData from this class will then
  // refresh to an empty list.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // There is nothing to bind, but the acquire and release pairing is still required.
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

  // Overwrites the three sync columns of one row, chosen by id. The status arrives as plain text
  // and is stored exactly as given, so it should be PENDING, SYNCED or FAILED: any other text is
  // written without complaint but makes __SyncStatus_stringToEnum throw the next time any query
  // here reads that row.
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
        // A null status is bound as SQL NULL, because bindString rejects null.
        if (syncStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, syncStatus);
        }
        // Slot numbers match the placeholder order in the UPDATE text; the id goes last because it
        // sits in the WHERE clause.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastSyncAttempt);
        _argIndex = 3;
        // This value drives the retry limit in getFailedSyncQuotes: once it reaches 3, the row is
        // no longer returned there.
        _stmt.bindLong(_argIndex, syncRetryCount);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An id with no matching row updates nothing, and the affected-row count is not
            // checked.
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

  // Returns a LiveData of every quote, newest timestamp first. The invalidation tracker reruns
  // call whenever favorite_quotes changes while the LiveData is observed, so the same bound query
  // is needed on each run; that is why it is released only in finalize rather than after each run.
  @Override
  public LiveData<List<FavoriteQuote>> getAllQuotes() {
    final String _sql = "SELECT * FROM favorite_quotes ORDER BY timestamp DESC";
    // Borrows a pooled query object with zero argument slots; it stays checked out for as long as
    // the LiveData exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name listed here is the only one watched; a change to any other table does not
    // trigger a refresh.
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_quotes"}, new Callable<List<FavoriteQuote>>() {
      @Override
      @Nullable
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop. If any of these
          // nine columns is missing, the run fails here with an exception instead of reading the
          // wrong column, and the order of columns in SELECT * does not matter.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          // The list is sized by the row count, so an empty table gives an empty list, not null.
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            // Text columns are tested with isNull so that SQL NULL becomes a Java null; the
            // numeric columns are read directly.
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            // The status column is read with no null check and converted by name. A value outside
            // the three known names throws IllegalArgumentException, which fails the whole run,
            // not just that row.
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            // Arguments are positional: id, quote, source, activity name, attribute type,
            // timestamp, status, last attempt, retry count.
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally frees it even when mapping a row throws, so a bad row
          // does not leak a cursor on every refresh.
          _cursor.close();
        }
      }

      // Runs only when the callable itself is finalized by the garbage collector, which is the
      // point at which no further refresh can need the query.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Same mapping and refresh behavior as getAllQuotes, limited to one source value. A null source
  // binds SQL NULL, and since source = NULL is never true in SQL, the list is then always empty.
  @Override
  public LiveData<List<FavoriteQuote>> getQuotesBySource(final String source) {
    final String _sql = "SELECT * FROM favorite_quotes WHERE source = ? ORDER BY timestamp DESC";
    // One argument slot. The source is bound once here and stays in place for every later refresh,
    // so the filter cannot change after the LiveData is created.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_quotes"}, new Callable<List<FavoriteQuote>>() {
      @Override
      @Nullable
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // Keeps rows that match attributeType and whose source is deep_study or detail_explanation; a
  // row with the right attribute but any other source is left out. A null attributeType matches
  // nothing, so the list stays empty.
  @Override
  public LiveData<List<FavoriteQuote>> getQuotesByAttribute(final String attributeType) {
    // The two source values are fixed in the SQL; getQuotesByQuoteSource repeats the same pair, so
    // changing one list without the other makes the two queries disagree.
    final String _sql = "SELECT * FROM favorite_quotes WHERE attributeType = ? AND source IN ('deep_study', 'detail_explanation') ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (attributeType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attributeType);
    }
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_quotes"}, new Callable<List<FavoriteQuote>>() {
      @Override
      @Nullable
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // Applies the same two-source filter as getQuotesByAttribute but with no attribute test. At any
  // moment its list therefore contains every row that getQuotesByAttribute would return for any
  // attribute.
  @Override
  public LiveData<List<FavoriteQuote>> getQuotesByQuoteSource() {
    final String _sql = "SELECT * FROM favorite_quotes WHERE source IN ('deep_study', 'detail_explanation') ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"favorite_quotes"}, new Callable<List<FavoriteQuote>>() {
      @Override
      @Nullable
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // One-shot form of getAllQuotes: the same SQL and mapping, run once as a suspend call with the
  // transaction flag false, and the query released in finally after the cursor closes.
  @Override
  public Object getAllQuotesDirect(final Continuation<? super List<FavoriteQuote>> $completion) {
    final String _sql = "SELECT * FROM favorite_quotes ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag marks this as a read, so no transaction wraps the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteQuote>>() {
      @Override
      @NonNull
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both happen in finally, so a
          // failed mapping still returns the pooled query. A one-shot query has no later run that
          // would need it.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists every quote whose sync is not complete, that is status PENDING or FAILED whatever its
  // retry count, with the oldest timestamp first. Unlike getFailedSyncQuotes, it also returns
  // failed rows that have used up their retries.
  @Override
  public Object getPendingSyncQuotes(final Continuation<? super List<FavoriteQuote>> $completion) {
    // The literals PENDING and FAILED must match the strings written by __SyncStatus_enumToString
    // and by updateSyncStatus callers, or matching rows are silently skipped.
    final String _sql = "SELECT * FROM favorite_quotes WHERE syncStatus IN ('PENDING', 'FAILED') ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteQuote>>() {
      @Override
      @NonNull
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // Returns FAILED rows still under the retry limit, least recently attempted first. For example,
  // a FAILED row with syncRetryCount 2 is returned, one with 3 is not, and a SYNCED or PENDING row
  // never is; of two eligible rows with lastSyncAttempt 100 and 50, the row with 50 comes first.
  @Override
  public Object getFailedSyncQuotes(final Continuation<? super List<FavoriteQuote>> $completion) {
    // The limit of 3 is written into the SQL as a literal, so allowing more retries means editing
    // this string.
    final String _sql = "SELECT * FROM favorite_quotes WHERE syncStatus = 'FAILED' AND syncRetryCount < 3 ORDER BY lastSyncAttempt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteQuote>>() {
      @Override
      @NonNull
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // One-shot form of getQuotesBySource. Here too a null source produces an empty list, because the
  // bound NULL never equals anything.
  @Override
  public Object getQuotesBySourceDirect(final String source,
      final Continuation<? super List<FavoriteQuote>> $completion) {
    final String _sql = "SELECT * FROM favorite_quotes WHERE source = ? ORDER BY timestamp DESC";
    // One argument slot; the source is bound before the coroutine starts, so the query is ready by
    // the time call runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<FavoriteQuote>>() {
      @Override
      @NonNull
      public List<FavoriteQuote> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfLastSyncAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncAttempt");
          final int _cursorIndexOfSyncRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRetryCount");
          final List<FavoriteQuote> _result = new ArrayList<FavoriteQuote>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FavoriteQuote _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpQuote;
            if (_cursor.isNull(_cursorIndexOfQuote)) {
              _tmpQuote = null;
            } else {
              _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpActivityName;
            if (_cursor.isNull(_cursorIndexOfActivityName)) {
              _tmpActivityName = null;
            } else {
              _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
            }
            final String _tmpAttributeType;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmpAttributeType = null;
            } else {
              _tmpAttributeType = _cursor.getString(_cursorIndexOfAttributeType);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __SyncStatus_stringToEnum(_tmp);
            final long _tmpLastSyncAttempt;
            _tmpLastSyncAttempt = _cursor.getLong(_cursorIndexOfLastSyncAttempt);
            final int _tmpSyncRetryCount;
            _tmpSyncRetryCount = _cursor.getInt(_cursorIndexOfSyncRetryCount);
            _item = new FavoriteQuote(_tmpId,_tmpQuote,_tmpSource,_tmpActivityName,_tmpAttributeType,_tmpTimestamp,_tmpSyncStatus,_tmpLastSyncAttempt,_tmpSyncRetryCount);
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

  // Returns the number of rows. COUNT(*) always yields exactly one non-null row, so an empty table
  // gives 0 and the null branches below do not arise from this SQL.
  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM favorite_quotes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // moveToFirst is false only for a result with no rows; column 0 holds the count because
          // the SELECT list has one expression.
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

  // Maps each SyncStatus constant to its exact name. That text is what goes into the syncStatus
  // column and what the literals in the pending and failed queries compare against, so renaming a
  // constant without updating those queries breaks their filters. A null argument throws
  // NullPointerException from the switch.
  private String __SyncStatus_enumToString(@NonNull final SyncStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case SYNCED: return "SYNCED";
      case FAILED: return "FAILED";
      // Reached only by a constant added to SyncStatus without a case here, which makes every
      // insert of such a quote throw.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of __SyncStatus_enumToString, used by every list query. The match is exact and
  // case-sensitive, so "pending" throws IllegalArgumentException, and a null string throws
  // NullPointerException from the string switch.
  private SyncStatus __SyncStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PENDING": return SyncStatus.PENDING;
      case "SYNCED": return SyncStatus.SYNCED;
      case "FAILED": return SyncStatus.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reports that this DAO needs no type converter classes, because the only enum column is
  // converted by the two private switches above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
