/*
 * Stores, reads and aggregates ActivityRecord rows in the activity_records table, and turns each
 * cursor row back into an ActivityRecord or a small stats object. Writes run through
 * CoroutinesRoom.execute on the transaction path and open their own transaction around one
 * statement. One-shot reads run once through the same helper and release their query right away.
 * LiveData reads instead register with the invalidation tracker, re-run on every change to
 * activity_records, and keep their query until finalize. Every read filters out rows with
 * isDeleted = 1 except the four usage-count queries, which match on attribute and trimmed
 * description only. One shared Converters instance maps AttributeType to stored text when binding
 * and back when reading.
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

import com.obvetro.grownup.data.database.Converters;
import com.obvetro.grownup.data.model.ActivityRecord;
import com.obvetro.grownup.data.model.AttributeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room 2.6.1 implementation of ActivityRecordDao over the `activity_records` table, in the form that
 * room-compiler gives its Java DAOs; the SQL is the interface's. AppDatabase_Impl creates it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActivityRecordDao_Impl implements ActivityRecordDao {
  // Database that every adapter, shared statement and query here runs against; it also supplies
  // the invalidation tracker that re-runs the LiveData reads after each write to activity_records.
  private final RoomDatabase __db;

  // Insert adapter behind insert(); it holds the INSERT text and binds an entity's eleven fields
  // to placeholders in table column order.
  private final EntityInsertionAdapter<ActivityRecord> __insertionAdapterOfActivityRecord;

  // Delete adapter behind delete(); it matches on the primary key alone, so the other fields of
  // the passed record play no part.
  private final EntityDeletionOrUpdateAdapter<ActivityRecord> __deletionAdapterOfActivityRecord;

  // Compiled DELETE-by-id reused across calls; it must be acquired, bound and released around each
  // use so the next caller can take the same statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Compiled DELETE with no WHERE clause, reused by every deleteAll call under the same
  // acquire-then-release rule.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Compiled UPDATE that sets the hide flag, reused by softDeleteById under the same
  // acquire-then-release rule.
  private final SharedSQLiteStatement __preparedStmtOfSoftDeleteById;

  // Single converter instance used both when binding AttributeType values and when reading them
  // back. Both directions must agree, or rows written by insert would stop matching the attribute
  // filters below.
  private final Converters __converters = new Converters();

  // Only builds the adapters and statement holders; no SQL is compiled or run until a method needs
  // it.
  public ActivityRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActivityRecord = new EntityInsertionAdapter<ActivityRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid, while any other
        // id is stored as given. OR ABORT makes a clash with an existing id throw instead of
        // replacing the row. Example: a record with id 0 gets the next free rowid, and one with id
        // 42 is stored as 42.
        return "INSERT OR ABORT INTO `activity_records` (`id`,`attributeType`,`skillId`,`taskId`,`subTaskId`,`description`,`expGained`,`iconRes`,`timestamp`,`date`,`isDeleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers 1 to 11 follow the column list in the INSERT text, so reordering
      // either one without the other writes fields into the wrong columns without any error.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ActivityRecord entity) {
        // A primitive id is always bound; the value 0 is what the nullif in the SQL turns into a
        // new rowid.
        statement.bindLong(1, entity.getId());
        // Whenever the converter hands back null, the column gets SQL NULL instead of text.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // skillId, taskId and subTaskId are boxed Longs; a null is written as SQL NULL, not as 0,
        // so the stored value still shows that no link exists.
        if (entity.getSkillId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getSkillId());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTaskId());
        }
        if (entity.getSubTaskId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSubTaskId());
        }
        // description is bound with no null branch, so the entity's getter is expected to return
        // text here.
        statement.bindString(6, entity.getDescription());
        // expGained is a primitive and always has a value; the SUM aggregates below add these
        // numbers.
        statement.bindLong(7, entity.getExpGained());
        // iconRes is an optional Integer and is stored as NULL when absent.
        if (entity.getIconRes() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getIconRes());
        }
        // timestamp is ordered after date in every sorted list query, and its maximum is lastUsed
        // in the history query.
        statement.bindLong(9, entity.getTimestamp());
        // date is bound as text. Every range, equality, LIKE and MIN query below compares this
        // text as it is stored.
        statement.bindString(10, entity.getDate());
        // The flag is stored as 1 or 0; the readers in this class decode any nonzero value as
        // true.
        final int _tmp_1 = entity.isDeleted() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
    this.__deletionAdapterOfActivityRecord = new EntityDeletionOrUpdateAdapter<ActivityRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound. A passed record whose other fields differ from the stored row
        // still deletes that row, and an id with no row deletes nothing and raises no error.
        return "DELETE FROM `activity_records` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ActivityRecord entity) {
        // Binding position 1 is the only placeholder in the DELETE text.
        statement.bindLong(1, entity.getId());
      }
    };
    // Removes the row for good, unlike softDeleteById, which keeps the row and hides it from the
    // filtered reads.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM activity_records WHERE id = ?";
        return _query;
      }
    };
    // With no WHERE clause this empties activity_records, soft-deleted rows included.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        final String _query = "DELETE FROM activity_records";
        return _query;
      }
    };
    this.__preparedStmtOfSoftDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The row stays in the table. The four usage-count queries do not test isDeleted, so they
        // still count it; every other read skips it.
        final String _query = "UPDATE activity_records SET isDeleted = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  // The true argument sends the write to Room's transaction dispatcher. The suspend result is the
  // rowid of the inserted row.
  @Override
  public Object insert(final ActivityRecord record, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, for example on a duplicate id under OR ABORT,
        // setTransactionSuccessful is skipped. endTransaction then rolls back, and the exception
        // reaches the suspended caller.
        __db.beginTransaction();
        try {
          // The returned id is either the rowid SQLite assigned for an id of 0 or the explicit id
          // that was inserted.
          final Long _result = __insertionAdapterOfActivityRecord.insertAndReturnId(record);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction sits in finally so the transaction is closed on success and on failure;
          // a missed call would leave the connection inside an open transaction.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes by the record's id on the transaction path and returns Unit once the delete has been
  // committed.
  @Override
  public Object delete(final ActivityRecord record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the DELETE for this one entity. Its affected-row count is discarded, so
          // deleting a record that is not stored is silent.
          __deletionAdapterOfActivityRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Hard-deletes the row with this id. Callers that only want to hide a row use softDeleteById.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction begins. The outer
        // finally hands it back for reuse even when the DELETE or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows removed, which is ignored; an unknown
            // id removes nothing.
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

  // Clears the whole table in one transaction; observers of the LiveData reads are then notified,
  // and their lists become empty.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No bind is needed because the DELETE text has no placeholders; acquire and release still
        // bracket the use.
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

  // LiveData of all visible records, recomputed from scratch each time activity_records changes
  // while it has an active observer.
  @Override
  public LiveData<List<ActivityRecord>> getAllRecords() {
    // Newest date first, and within one date the larger timestamp first. The other full-record
    // list queries here use the same ordering, except the ascending suspend range query.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC, timestamp DESC";
    // The query object must live as long as the LiveData because call() re-runs it on every
    // invalidation. For that reason it is released in finalize and not after the first run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming activity_records makes every insert, delete or update on that table mark this
    // LiveData stale. The false flag means the re-run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        // Runs the query with no cancellation signal. The cursor is closed in finally, so an
        // exception during mapping does not leak it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name. The mapping therefore survives a reordering of the
          // SELECT * columns, but it throws if a column is renamed or dropped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // getCount presizes the list; with no matching rows the LiveData emits an empty list
          // rather than null.
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            // A NULL attributeType reaches the converter as null; whatever the converter returns
            // for null becomes the field value.
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // The same converter turns the text back into AttributeType, mirroring the bind in the
            // insert adapter.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Any nonzero flag decodes as true, although the WHERE clause only lets through rows
            // whose flag is 0.
            _tmpIsDeleted = _tmp_1 != 0;
            // The eleven locals are passed in the constructor's parameter order, which matches the
            // table's column order.
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here frees it before the list is handed to observers; the query
          // object itself stays open for the next run.
          _cursor.close();
        }
      }

      // finalize releases the query object once the Callable is garbage-collected, since no single
      // call() marks the end of its use.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of visible records whose date text lies between the two bounds, newest first.
  @Override
  public LiveData<List<ActivityRecord>> getRecordsByDateRange(final String startDate, final String endDate) {
    // BETWEEN is inclusive at both ends and compares text character by character. A range only
    // works when the bounds and the stored dates share one sortable text format.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND date BETWEEN ? AND ? ORDER BY date DESC, timestamp DESC";
    // Both bounds are bound once, so they stay fixed for the LiveData's lifetime; a different
    // range needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // startDate takes position 1 and endDate takes position 2; a start that sorts after the end
    // gives an empty list, not an error.
    _statement.bindString(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindString(_argIndex, endDate);
    // Re-runs with the same bound range after every change to activity_records.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // An empty range produces an empty list.
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Decoded for completeness; every row reaching here has the flag at 0.
            _tmpIsDeleted = _tmp_1 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes after each run, while the bound query stays open for later
          // invalidations until finalize.
          _cursor.close();
        }
      }

      // Same lifetime rule as the other LiveData reads: the query goes back to Room's pool only
      // when this Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of the range query that returns oldest first (ascending date, then timestamp),
  // unlike the descending LiveData version.
  @Override
  public Object getRecordsByDateRangeSuspend(final String startDate, final String endDate, final Continuation<? super List<ActivityRecord>> $completion) {
    // Ascending order puts the earliest record of the range first.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND date BETWEEN ? AND ? ORDER BY date ASC, timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindString(_argIndex, endDate);
    // Created for the suspend read and passed to CoroutinesRoom.execute along with the Callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this read off the transaction path; the callable runs once and returns its list
    // to the suspended caller.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        // The list is built the same way as in the LiveData reads, column by column through name
        // lookups.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // Presized from the row count; an empty range returns an empty list.
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, in the same finally as the cursor, because
          // nothing will reuse this query.
          _statement.release();
        }
      }
    }, $completion);
  }

  // LiveData of the summed expGained over all visible records, re-emitted after every table
  // change.
  @Override
  public LiveData<Integer> getTotalExpLive() {
    // SUM over no rows gives one row holding NULL, so the LiveData emits null rather than 0 when
    // nothing is recorded. Example: visible rows with 5 and 7 give 12.
    final String _sql = "SELECT SUM(expGained) FROM activity_records WHERE isDeleted = 0";
    // No placeholders, so the query needs no binding and only its release in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate with no GROUP BY returns exactly one row, so the else branch only acts as
          // a fallback.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The NULL check is what turns an empty table into a null emission instead of 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // The sum is read as a 32-bit int.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of how many visible records exist.
  @Override
  public LiveData<Integer> getTotalActivitiesLive() {
    // COUNT(*) returns 0 on an empty table, never NULL, so this LiveData always emits a number.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The single aggregate row is read by position 0.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // Fallback of 0 keeps the result non-null if no row comes back.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of how many different days have at least one visible record.
  @Override
  public LiveData<Integer> getTotalActivityDaysLive() {
    // Each distinct date string counts once. Example: visible records on dates A, A and B give 2.
    final String _sql = "SELECT COUNT(DISTINCT date) FROM activity_records WHERE isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // COUNT(DISTINCT ...) is 0 for an empty table, so the value is never null.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the average daily experience over the days of the current month that have visible
  // records.
  @Override
  public LiveData<Integer> getAvgExpPerDayLive() {
    // The inner query sums expGained per date. The outer query averages those sums over the rows
    // whose date text starts with the year and month of SQLite's UTC 'now' in YYYY-MM form. Days
    // with no records are absent, so they do not lower the average. Example: daily sums 10 and 15
    // average 12.5.
    final String _sql = "SELECT AVG(dailyExp) FROM (SELECT SUM(expGained) as dailyExp FROM activity_records WHERE isDeleted = 0 AND date LIKE strftime('%Y-%m', 'now') || '%' GROUP BY date)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // 'now' is evaluated on each run, but runs only follow table changes. After the month changes,
    // the value stays on the old month until the next write to activity_records.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // With no records this month the average is NULL, so the emission is null.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // getInt on the real average drops the fraction: 12.5 is read as 12.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the largest single-day experience total within the current month.
  @Override
  public LiveData<Integer> getMaxDailyExpLive() {
    // Same per-date inner sums and UTC year-month prefix as the average query. MAX picks the
    // biggest one. Example: daily sums 10 and 15 give 15; no records this month gives null.
    final String _sql = "SELECT MAX(dailyExp) FROM (SELECT SUM(expGained) as dailyExp FROM activity_records WHERE isDeleted = 0 AND date LIKE strftime('%Y-%m', 'now') || '%' GROUP BY date)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Shares the average's refresh behaviour: it is re-evaluated only when activity_records
    // changes.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The NULL from MAX over an empty set becomes a null emission.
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns one DailyActivityStat per date that has visible records in the range, oldest first;
  // days with no records are absent.
  @Override
  public Object getDailyStats(final String startDate, final String endDate, final Continuation<? super List<DailyActivityStat>> $completion) {
    // GROUP BY date sums and counts each day. Example: two records on one date worth 5 and 3 give
    // totalExp 8 and activityCount 2.
    final String _sql = "SELECT date, SUM(expGained) as totalExp, COUNT(*) as activityCount FROM activity_records WHERE isDeleted = 0 AND date BETWEEN ? AND ? GROUP BY date ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindString(_argIndex, endDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A one-shot read: the list is computed once and the query is released afterwards.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyActivityStat>>() {
      @Override
      @NonNull
      public List<DailyActivityStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by alias, and the SELECT order (date, totalExp, activityCount)
          // differs from the constructor order (date, activityCount, totalExp); the named locals
          // keep them straight.
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "activityCount");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          // An empty range returns an empty list.
          final List<DailyActivityStat> _result = new ArrayList<DailyActivityStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DailyActivityStat _item;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final int _tmpActivityCount;
            _tmpActivityCount = _cursor.getInt(_cursorIndexOfActivityCount);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            // The arguments follow the constructor's order, not the SELECT order.
            _item = new DailyActivityStat(_tmpDate, _tmpActivityCount, _tmpTotalExp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and the query are both freed in finally, whether mapping succeeds or
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Buckets visible records in the range by their day offset from startDate into four seven-day
  // buckets plus a fallback bucket, returning one WeeklyActivityStat per non-empty bucket.
  @Override
  public Object getWeeklyStats(final String startDate, final String endDate, final Continuation<? super List<WeeklyActivityStat>> $completion) {
    // Offsets 0–6, 7–13, 14–20 and 21–27 days after startDate get the first four labels; anything
    // else, including dates that date() cannot parse to a value, gets the ELSE label. Example: a
    // record 9 days after startDate falls in the second bucket and one 30 days after falls in
    // ELSE. ORDER BY sorts the label text, and the four digit-led labels sort from first to
    // fourth.
    final String _sql = "SELECT CASE WHEN date(date) BETWEEN date(?) AND date(date(?), '+6 days') THEN '1周' WHEN date(date) BETWEEN date(?, '+7 days') AND date(date(?), '+13 days') THEN '2周' WHEN date(date) BETWEEN date(?, '+14 days') AND date(date(?), '+20 days') THEN '3周' WHEN date(date) BETWEEN date(?, '+21 days') AND date(date(?), '+27 days') THEN '4周' ELSE '其他' END as week, SUM(expGained) as totalExp, COUNT(*) as activityCount, MIN(date) as startDate, MAX(date) as endDate FROM activity_records WHERE isDeleted = 0 AND date BETWEEN ? AND ? GROUP BY week ORDER BY week ASC";
    // Ten placeholders: the eight inside the CASE, then the WHERE range's two bounds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 10);
    int _argIndex = 1;
    // Positions 1 through 9 all take startDate: eight for the bucket edges and the ninth as the
    // WHERE lower bound. Adding a placeholder to the SQL shifts every later index.
    _statement.bindString(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 3;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 4;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 5;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 6;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 7;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 8;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 9;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 10;
    // Only position 10, the WHERE upper bound, takes endDate.
    _statement.bindString(_argIndex, endDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once off the transaction path and returns the bucket list to the suspended caller.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WeeklyActivityStat>>() {
      @Override
      @NonNull
      public List<WeeklyActivityStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // week is the label chosen by the CASE and the grouping key.
          final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
          final int _cursorIndexOfActivityCount = CursorUtil.getColumnIndexOrThrow(_cursor, "activityCount");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          // startDate and endDate here are the MIN and MAX record dates inside the bucket, not the
          // bucket's nominal edges.
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final List<WeeklyActivityStat> _result = new ArrayList<WeeklyActivityStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WeeklyActivityStat _item;
            final String _tmpWeek;
            // The label is read as text exactly as the CASE produced it.
            _tmpWeek = _cursor.getString(_cursorIndexOfWeek);
            final int _tmpActivityCount;
            _tmpActivityCount = _cursor.getInt(_cursorIndexOfActivityCount);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final String _tmpStartDate;
            _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
            final String _tmpEndDate;
            _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
            // Constructor order is week, activityCount, totalExp, startDate, endDate.
            _item = new WeeklyActivityStat(_tmpWeek, _tmpActivityCount, _tmpTotalExp, _tmpStartDate, _tmpEndDate);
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

  // Per-attribute experience totals for visible records in the date range, highest total first.
  @Override
  public Object getExpStatsByDateRange(final String startDate, final String endDate, final Continuation<? super List<AttributeExpStat>> $completion) {
    // Rows with a NULL attributeType form their own group, whose key reaches the converter as
    // null.
    final String _sql = "SELECT attributeType, SUM(expGained) as totalExp FROM activity_records WHERE isDeleted = 0 AND date BETWEEN ? AND ? GROUP BY attributeType ORDER BY totalExp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindString(_argIndex, endDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttributeExpStat>>() {
      @Override
      @NonNull
      public List<AttributeExpStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Aliases decide the lookup, so the SELECT order of the two columns does not matter.
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final List<AttributeExpStat> _result = new ArrayList<AttributeExpStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttributeExpStat _item;
            final AttributeType _tmpAttributeType;
            final String _tmp;
            // The NULL check keeps a NULL group key from being read as text.
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // The group's text key is converted back to the enum the same way full records are.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpTotalExp;
            // totalExp is the group's SUM, read as an int.
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            _item = new AttributeExpStat(_tmpAttributeType, _tmpTotalExp);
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

  // Same per-attribute totals as the ranged version, over every visible record regardless of date.
  @Override
  public Object getAllTimeExpStats(final Continuation<? super List<AttributeExpStat>> $completion) {
    // Without a date filter, each attribute that ever had a visible record gets one row.
    final String _sql = "SELECT attributeType, SUM(expGained) as totalExp FROM activity_records WHERE isDeleted = 0 GROUP BY attributeType ORDER BY totalExp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AttributeExpStat>>() {
      @Override
      @NonNull
      public List<AttributeExpStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once per run before the loop.
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final List<AttributeExpStat> _result = new ArrayList<AttributeExpStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AttributeExpStat _item;
            final AttributeType _tmpAttributeType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // A null group key is converted just like any other.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            _item = new AttributeExpStat(_tmpAttributeType, _tmpTotalExp);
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

  // Returns the smallest visible date string, or null when no visible records exist.
  @Override
  public Object getFirstActivityDate(final Continuation<? super String> $completion) {
    // MIN on text picks the value that sorts first character by character, which is the earliest
    // day only if all dates share one sortable format.
    final String _sql = "SELECT MIN(date) FROM activity_records WHERE isDeleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // MIN without GROUP BY always yields one row, so the null result comes from the NULL
          // check below.
          if (_cursor.moveToFirst()) {
            final String _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(0);
            }
            _result = _tmp;
          } else {
            // Fallback only; the usual empty-table answer is the NULL value in the one returned
            // row.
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

  // LiveData of each date that has a visible record, newest first.
  @Override
  public LiveData<List<String>> getAllActivityDatesLive() {
    // DISTINCT lists each date once however many records it has.
    final String _sql = "SELECT DISTINCT date FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs after every table change, so newly recorded days appear without a new call.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<List<String>>() {
      @Override
      @Nullable
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // The only column is read by position 0, with no name lookup.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Sums the experience of visible records on one exact date.
  @Override
  public Object getTotalExpByDate(final String date, final Continuation<? super Integer> $completion) {
    // date = ? is exact text equality; a date written in another format matches nothing.
    final String _sql = "SELECT SUM(expGained) as totalExp FROM activity_records WHERE isDeleted = 0 AND date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder takes the date text.
    _statement.bindString(_argIndex, date);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // SUM with no matching rows gives NULL, so the caller receives null, not 0, for an empty
          // day.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            // Fallback only; aggregate queries return one row.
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

  // Counts rows with this attribute whose trimmed description equals the trimmed category.
  @Override
  public Object getDetailUsageCount(final String category, final AttributeType attributeType, final Continuation<? super Integer> $completion) {
    // TRIM on both sides ignores leading and trailing spaces, so " Run " matches "Run", but inner
    // spacing and case must still match. There is no isDeleted test, so soft-deleted rows are
    // counted too.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE attributeType = ? AND TRIM(description) = TRIM(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The converter yields the same text that the insert adapter stores, so the comparison lines
    // up with stored values.
    final String _tmp = __converters.fromAttributeType(attributeType);
    // If the text is null, NULL is bound; attributeType = NULL is never true in SQL, so the count
    // is 0.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // category fills position 2, the description comparison.
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT always returns one row; no matches give 0.
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _result = _tmp_1;
          } else {
            // Fallback of 0 keeps the non-null return.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns visible records matching the attribute and trimmed description, newest first.
  @Override
  public Object getDetailUsageRecords(final String category, final AttributeType attributeType, final Continuation<? super List<ActivityRecord>> $completion) {
    // Unlike the matching count query, this one filters out soft-deleted rows, so the list can be
    // shorter than getDetailUsageCount's result.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = ? AND TRIM(description) = TRIM(?) ORDER BY date DESC, timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding follows the same converter and NULL rule as the count queries.
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // No matches give an empty list.
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // Renamed local only because _tmp already holds the bound attribute text.
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // Always false here because of the isDeleted filter.
            _tmpIsDeleted = _tmp_2 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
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

  // Counts rows for this attribute and trimmed description on one exact date.
  @Override
  public Object getDetailTodayUsageCount(final String category, final AttributeType attributeType, final String date, final Continuation<? super Integer> $completion) {
    // Adds date equality to the usage-count filter, and like it has no isDeleted test, so
    // soft-deleted rows on that date are counted.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE attributeType = ? AND TRIM(description) = TRIM(?) AND date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindString(_argIndex, category);
    _argIndex = 3;
    // The date fills position 3, after the attribute and the category.
    _statement.bindString(_argIndex, date);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // One aggregate row is returned, so a day with no matches gives 0.
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _result = _tmp_1;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Its SQL and binding match getDetailUsageCount's, so both return the same count for the same
  // arguments.
  @Override
  public Object getDeepStudyUsageCount(final String category, final AttributeType attributeType, final Continuation<? super Integer> $completion) {
    // TRIM on both sides and no isDeleted test, as in the detail count.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE attributeType = ? AND TRIM(description) = TRIM(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _result = _tmp_1;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns visible records matching attribute and trimmed description, newest first, with the
  // same query as getDetailUsageRecords.
  @Override
  public Object getDeepStudyUsageRecords(final String category, final AttributeType attributeType, final Continuation<? super List<ActivityRecord>> $completion) {
    // Identical text to the detail records query, so results coincide for equal arguments.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = ? AND TRIM(description) = TRIM(?) ORDER BY date DESC, timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        // Same name-based column mapping as the other full-record lists.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_2 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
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

  // Counts matching rows on one exact date, with the same SQL as getDetailTodayUsageCount.
  @Override
  public Object getDeepStudyTodayUsageCount(final String category, final AttributeType attributeType, final String date, final Continuation<? super Integer> $completion) {
    // As with the other usage counts, soft-deleted rows are included.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE attributeType = ? AND TRIM(description) = TRIM(?) AND date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindString(_argIndex, category);
    _argIndex = 3;
    // Position 3 takes the date, which must equal the stored text exactly.
    _statement.bindString(_argIndex, date);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _result = _tmp_1;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // LiveData of visible records from the last seven days by date text, newest first, capped at
  // limit rows.
  @Override
  public LiveData<List<ActivityRecord>> getRecentRecords(final int limit) {
    // date('now', '-7 days') gives a YYYY-MM-DD day computed in UTC, and >= compares it as text
    // against the stored date. Example: with today as day N, records dated N-7 through N are
    // included. The window moves only when the query re-runs after a table change.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND date >= date('now', '-7 days') ORDER BY date DESC, timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound once as a long; in SQLite a negative LIMIT means no cap.
    _statement.bindLong(_argIndex, limit);
    // Invalidation re-runs the query with the same limit but a fresh 'now'.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            // The WHERE clause guarantees false here.
            _tmpIsDeleted = _tmp_1 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound limit stays in the query until this Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the newest visible records of one attribute, capped at limit; unlike
  // getRecentRecords it has no date window.
  @Override
  public LiveData<List<ActivityRecord>> getRecentRecordsByAttribute(final AttributeType attributeType, final int limit) {
    // The ordering applies before LIMIT, so the cap keeps the newest rows.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = ? ORDER BY date DESC, timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null converter result binds NULL, which matches no row, so the list is empty.
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // limit fills position 2, after the attribute.
    _statement.bindLong(_argIndex, limit);
    // Re-runs on every change to activity_records with the same attribute and limit.
    return __db.getInvalidationTracker().createLiveData(new String[] {"activity_records"}, false, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // _tmp_1 is used because _tmp holds the bound attribute text in the enclosing method.
            _tmpAttributeType = __converters.toAttributeType(_tmp_1);
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_2 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists distinct descriptions used with one attribute, each with its use count and latest
  // timestamp, most recently used first, capped at limit.
  @Override
  public Object getHistoryDescriptionsByAttribute(final AttributeType attributeType, final int limit, final Continuation<? super List<ActivityHistoryItem>> $completion) {
    // GROUP BY description groups by exact text with no TRIM, unlike the usage queries, so "Run"
    // and "Run " become separate entries. Example: three visible records with the same text give
    // count 3 and the largest of their timestamps as lastUsed.
    final String _sql = "SELECT description, COUNT(*) as count, MAX(timestamp) as lastUsed FROM activity_records WHERE isDeleted = 0 AND attributeType = ? GROUP BY description ORDER BY lastUsed DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // limit applies to the number of distinct descriptions, not to the number of records.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityHistoryItem>>() {
      @Override
      @NonNull
      public List<ActivityHistoryItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Aliases count and lastUsed are resolved by name.
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final int _cursorIndexOfLastUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsed");
          final List<ActivityHistoryItem> _result = new ArrayList<ActivityHistoryItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityHistoryItem _item;
            final String _tmpDescription;
            // The description is the group key as stored, untrimmed.
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            final long _tmpLastUsed;
            // lastUsed is read as a long, matching the type of timestamp.
            _tmpLastUsed = _cursor.getLong(_cursorIndexOfLastUsed);
            _item = new ActivityHistoryItem(_tmpDescription, _tmpCount, _tmpLastUsed);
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

  // Counts visible records of one attribute.
  @Override
  public Object getRecordCountByAttribute(final AttributeType attributeType, final Continuation<? super Integer> $completion) {
    // Unlike the usage counts, this count excludes soft-deleted rows.
    final String _sql = "SELECT COUNT(*) FROM activity_records WHERE isDeleted = 0 AND attributeType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    // A null converter result binds NULL, so the count is 0.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT returns one row, so the result is never null.
          if (_cursor.moveToFirst()) {
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(0);
            _result = _tmp_1;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of visible records in newest-first order.
  @Override
  public Object getRecordsPage(final int offset, final int limit, final Continuation<? super List<ActivityRecord>> $completion) {
    // LIMIT comes before OFFSET in the SQL. Example: offset 20 and limit 10 return the 21st to
    // 30th rows. Writes between calls shift the rows that later pages see.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 ORDER BY date DESC, timestamp DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit goes to position 1 and offset to position 2, following the SQL order rather than the
    // parameter order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    // offset 0 starts at the newest record.
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          // A page past the end yields an empty list.
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_1 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both resources are freed after the single run.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one page of visible records of one attribute in newest-first order.
  @Override
  public Object getRecordsPageByAttribute(final AttributeType attributeType, final int offset, final int limit, final Continuation<? super List<ActivityRecord>> $completion) {
    // Three placeholders: attribute, then LIMIT, then OFFSET.
    final String _sql = "SELECT * FROM activity_records WHERE isDeleted = 0 AND attributeType = ? ORDER BY date DESC, timestamp DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // limit fills position 2 although it is the method's third parameter.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    // offset fills position 3, the OFFSET clause.
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActivityRecord>>() {
      @Override
      @NonNull
      public List<ActivityRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfSkillId = CursorUtil.getColumnIndexOrThrow(_cursor, "skillId");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfSubTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "subTaskId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfExpGained = CursorUtil.getColumnIndexOrThrow(_cursor, "expGained");
          final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final List<ActivityRecord> _result = new ArrayList<ActivityRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityRecord _item;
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
            final Long _tmpSkillId;
            if (_cursor.isNull(_cursorIndexOfSkillId)) {
              _tmpSkillId = null;
            } else {
              _tmpSkillId = _cursor.getLong(_cursorIndexOfSkillId);
            }
            final Long _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getLong(_cursorIndexOfTaskId);
            }
            final Long _tmpSubTaskId;
            if (_cursor.isNull(_cursorIndexOfSubTaskId)) {
              _tmpSubTaskId = null;
            } else {
              _tmpSubTaskId = _cursor.getLong(_cursorIndexOfSubTaskId);
            }
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpExpGained;
            _tmpExpGained = _cursor.getInt(_cursorIndexOfExpGained);
            final Integer _tmpIconRes;
            if (_cursor.isNull(_cursorIndexOfIconRes)) {
              _tmpIconRes = null;
            } else {
              _tmpIconRes = _cursor.getInt(_cursorIndexOfIconRes);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final boolean _tmpIsDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_2 != 0;
            _item = new ActivityRecord(_tmpId, _tmpAttributeType, _tmpSkillId, _tmpTaskId, _tmpSubTaskId, _tmpDescription, _tmpExpGained, _tmpIconRes, _tmpTimestamp, _tmpDate, _tmpIsDeleted);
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

  // Hides a record by setting its flag instead of deleting it. The change invalidates
  // activity_records, so the filtered LiveData reads drop the row on their next run.
  @Override
  public Object softDeleteById(final long id, final Continuation<? super Unit> $completion) {
    // Runs on the transaction path, like the other writes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired and bound before the transaction and released in the outer finally, as with the
        // other shared statements.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSoftDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // An unknown id updates nothing, and the ignored row count hides that; running it on
            // an already hidden row leaves the row unchanged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSoftDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Lists the type converters this DAO expects to be supplied from outside.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty, because the only converter this class uses, __converters, is created by the class
    // itself.
    return Collections.emptyList();
  }
}
