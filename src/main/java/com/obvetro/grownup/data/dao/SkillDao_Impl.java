/*
 * Maps the skills table to Skill objects and back for the SkillDao interface, with every SQL
 * statement and every column binding written out by hand. Each write method is handed to
 * CoroutinesRoom.execute with the transaction flag set and runs inside its own begin/end
 * transaction. Each one-shot read runs as a cancellable coroutine call and releases its query when
 * done. The two LiveData reads keep their query for as long as the observable lives and run it
 * again whenever the skills table is invalidated. All methods share one RoomDatabase, one
 * Converters instance and a set of reusable prepared statements that are built once in the
 * constructor.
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
import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each statement's parameter order must match the column order of its SQL string, which is the
 * same thirteen-column order used by the Skill constructor in the readers. A column added to or
 * moved in one of these places has to be changed in all of them, or values land in the wrong
 * fields without any error.
 */
@SuppressWarnings("unchecked")
public final class SkillDao_Impl implements SkillDao {
  /**
   * The database every statement, transaction and invalidation tracker comes from. It is passed in
   * once and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Backs both insert and insertOrUpdate, so the two methods share one REPLACE statement and
   * differ only in whether the new row id is returned.
   */
  private final EntityInsertionAdapter<Skill> __insertionAdapterOfSkill;

  /**
   * Turns AttributeType values into the stored string and back. It is used for entity binding, for
   * query parameters and for reading rows, so every path stores an attribute the same way.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes by primary key only; the other fields of the Skill passed in play no part in which row
   * is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Skill> __deletionAdapterOfSkill;

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<Skill> __updateAdapterOfSkill;

  /**
   * Reusable statements for the id-based and table-wide writes. Each is acquired, bound, executed
   * and then released by its method so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateSkill;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds all adapters and shared statements up front. Each one only supplies its SQL text and
   * binding logic here, and the database is used when a method later runs them.
   */
  public SkillDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The id is bound through nullif(?, 0), so an id of 0 is written as NULL. A NULL key lets
    // SQLite choose a new id when the column is an integer primary key. Any other id is written as
    // given, and OR REPLACE first deletes a row that conflicts on that key. For example, id 0
    // produces a new row and a fresh id, while id 5 overwrites row 5.
    this.__insertionAdapterOfSkill = new EntityInsertionAdapter<Skill>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `skills` (`id`,`attributeType`,`name`,`description`,`currentLevel`,`currentExp`,`expToNextLevel`,`totalExp`,`nameModified`,`slotIndex`,`isActive`,`createdAt`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Skill entity) {
        // Position 1 feeds the nullif on the id, so the id is always bound as a number, including
        // 0.
        statement.bindLong(1, entity.getId());
        // An attribute the converter turns into null is stored as SQL NULL instead of a string.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Name and description are nullable text: null becomes SQL NULL, and the readers below
        // turn SQL NULL back into null.
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        // The level and experience counters are stored as integers. The readers get them back with
        // getInt, so values are expected to stay inside the Java int range.
        statement.bindLong(5, entity.getCurrentLevel());
        statement.bindLong(6, entity.getCurrentExp());
        statement.bindLong(7, entity.getExpToNextLevel());
        statement.bindLong(8, entity.getTotalExp());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // nonzero value as true.
        final int _tmp_1 = entity.getNameModified() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // The slot index is the sort key used by the per-attribute queries and the lookup key in
        // getSkillBySlot.
        statement.bindLong(10, entity.getSlotIndex());
        // isActive is the flag that deactivateSkill clears and that the "active" queries filter
        // on.
        final int _tmp_2 = entity.isActive() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        // Both timestamps are stored as longs. lastUpdated sets the order of the all-skills
        // queries.
        statement.bindLong(12, entity.getCreatedAt());
        statement.bindLong(13, entity.getLastUpdated());
      }
    };
    // Used by delete(Skill); a skill whose id has no matching row deletes nothing and raises no
    // error.
    this.__deletionAdapterOfSkill = new EntityDeletionOrUpdateAdapter<Skill>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `skills` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Skill entity) {
        // Only the id is bound, so two Skill objects with the same id delete the same row even if
        // their other fields differ.
        statement.bindLong(1, entity.getId());
      }
    };
    // UPDATE OR ABORT makes a constraint violation throw. Because setTransactionSuccessful is then
    // never reached, the surrounding transaction in update() is rolled back.
    this.__updateAdapterOfSkill = new EntityDeletionOrUpdateAdapter<Skill>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Fourteen parameters: the first thirteen set the columns and the last one picks the row.
        // An entity with no matching id updates nothing, unlike the REPLACE insert, which would
        // create the row.
        return "UPDATE OR ABORT `skills` SET `id` = ?,`attributeType` = ?,`name` = ?,`description` = ?,`currentLevel` = ?,`currentExp` = ?,`expToNextLevel` = ?,`totalExp` = ?,`nameModified` = ?,`slotIndex` = ?,`isActive` = ?,`createdAt` = ?,`lastUpdated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Skill entity) {
        // The id is set to its own value here because position 14 binds the same id for the WHERE
        // clause, so the key of the row does not change.
        statement.bindLong(1, entity.getId());
        // The bindings for positions 1 to 13 repeat the insertion adapter's order exactly; keep
        // the two in step.
        final String _tmp = __converters.fromAttributeType(entity.getAttributeType());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        statement.bindLong(5, entity.getCurrentLevel());
        statement.bindLong(6, entity.getCurrentExp());
        statement.bindLong(7, entity.getExpToNextLevel());
        statement.bindLong(8, entity.getTotalExp());
        final int _tmp_1 = entity.getNameModified() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, entity.getSlotIndex());
        final int _tmp_2 = entity.isActive() ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        statement.bindLong(12, entity.getCreatedAt());
        statement.bindLong(13, entity.getLastUpdated());
        // The fourteenth parameter is the WHERE id. Leaving it out would leave the WHERE clause
        // unbound.
        statement.bindLong(14, entity.getId());
      }
    };
    // Deletes a row by id without needing a Skill object; deleting an id that is not present is a
    // no-op.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM skills WHERE id = ?";
        return _query;
      }
    };
    // This is a soft delete. The row stays in the table, the LiveData queries and the unfiltered
    // sync queries still return it, and only queries that filter on isActive = 1 skip it.
    this.__preparedStmtOfDeactivateSkill = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE skills SET isActive = 0 WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so every row of the table is removed in one statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM skills";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the written row. For a Skill with id 0 that is the newly assigned id;
   * for any other id it is that id, because the REPLACE statement keeps the bound key.
   */
  @Override
  public Object insert(final Skill skill, final Continuation<? super Long> $completion) {
    // The true flag marks the block as a transaction, and the Callable runs off the caller's
    // thread before the result resumes the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // beginTransaction, setTransactionSuccessful and endTransaction must keep this order. If
        // the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the work
        // back instead of committing it.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity through the adapter's bind method and executes the
          // REPLACE statement.
          final Long _result = __insertionAdapterOfSkill.insertAndReturnId(skill);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on both success and failure, so the transaction opened above is never left open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Uses the same INSERT OR REPLACE as insert, so a Skill whose id already exists is replaced and
   * one with id 0 is added. The new row id is dropped.
   */
  @Override
  public Object insertOrUpdate(final Skill skill, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Because REPLACE deletes the conflicting row first, every column of the stored row
          // takes the entity's values, not only the changed ones.
          __insertionAdapterOfSkill.insert(skill);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Runs the id-only DELETE inside its own transaction; the result is Unit whether or not a row
   * was removed.
   */
  @Override
  public Object delete(final Skill skill, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id and executes the delete; the count of rows it returns is
          // not passed on.
          __deletionAdapterOfSkill.handle(skill);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Writes all columns of an existing row. A Skill with an unknown id changes nothing and is not
   * inserted, so new rows must go through insert or insertOrUpdate.
   */
  @Override
  public Object update(final Skill skill, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A constraint failure here throws out of call before setTransactionSuccessful, so
          // endTransaction undoes it.
          __updateAdapterOfSkill.handle(skill);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes by raw id inside a transaction, using the shared prepared statement.
   */
  @Override
  public Object deleteById(final long skillId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the statement this class shares for this SQL; it must be returned with
        // release below so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // The id is bound before the transaction starts; only the execution itself runs inside the
        // transaction.
        _stmt.bindLong(1, skillId);
        try {
          // The transaction is nested inside the try whose finally releases the statement, so the
          // statement is released after the transaction has ended, whether the delete worked or
          // threw.
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows changed, which is ignored; an unknown
            // id gives 0 and the method still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing gives the shared statement back. Skipping this would stop later calls from
          // reusing it.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets isActive to 0 for one id, in a transaction, with the same acquire, bind, execute and
   * release order as deleteById.
   */
  @Override
  public Object deactivateSkill(final long skillId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateSkill.acquire();
        _stmt.bindLong(1, skillId);
        try {
          __db.beginTransaction();
          try {
            // Running this on an already inactive skill, or on an id that does not exist, changes
            // nothing and does not throw.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeactivateSkill.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Empties the table in one transaction; with no parameters, nothing is bound between acquire and
   * execute.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired outside the inner try so the outer finally can always release
        // it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Any LiveData from getAllSkills or getSkillsByAttribute will run its query again
            // after this commits and receive an empty list.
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

  /**
   * Returns an observable list, newest lastUpdated first, that is recomputed whenever a write
   * touches the skills table. Both active and deactivated skills are included.
   */
  @Override
  public LiveData<List<Skill>> getAllSkills() {
    // DESC puts the largest lastUpdated first. Rows with equal timestamps have no stated order
    // between them.
    final String _sql = "SELECT * FROM skills ORDER BY lastUpdated DESC";
    // The statement has zero parameters. It is acquired once here and reused by every run of the
    // Callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker watches the listed table; after any commit that changes skills, the
    // LiveData runs call again and posts the new list to active observers.
    return __db.getInvalidationTracker().createLiveData(new String[] {"skills"}, new Callable<List<Skill>>() {
      @Override
      @Nullable
      public List<Skill> call() throws Exception {
        // Runs the query without a cancellation signal, because this Callable is driven by the
        // LiveData rather than by a coroutine.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once before the loop. getColumnIndexOrThrow
          // throws if a column is missing, so a schema that no longer matches fails at once rather
          // than reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // The list is sized to the row count. An empty table gives an empty list, never null.
          final List<Skill> _result = new ArrayList<Skill>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits every row once and stops
          // after the last.
          while (_cursor.moveToNext()) {
            final Skill _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final AttributeType _tmpAttributeType;
            final String _tmp;
            // A NULL attributeType is passed to the converter as null rather than read with
            // getString.
            if (_cursor.isNull(_cursorIndexOfAttributeType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAttributeType);
            }
            // The converter decides what a stored string becomes; with an unknown string its
            // result depends on Converters.
            _tmpAttributeType = __converters.toAttributeType(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            // getInt reads the counters back; values are expected to fit in an int, matching the
            // Skill constructor's parameters.
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNameModified);
            // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
            _tmpNameModified = _tmp_1 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_2 != 0;
            final long _tmpCreatedAt;
            // The id and both timestamps are read with getLong, matching the bindLong calls used
            // to write them.
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            // Constructor arguments follow the table's column order; keep this in step with the
            // bind methods if a field is added.
            _item = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even when a column lookup throws, but the statement
          // stays open for the next run.
          _cursor.close();
        }
      }

      // The shared query is returned only when this Callable is finalized by the garbage
      // collector. Releasing it after each run would break later recomputations, which bind
      // nothing and reuse it as it is.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Observable list of one attribute's skills, active and inactive, in ascending slot order,
   * refreshed after any write to skills.
   */
  @Override
  public LiveData<List<Skill>> getSkillsByAttribute(final AttributeType attributeType) {
    // ASC puts slot 0 before slot 1 and so on; rows sharing a slot have no stated order between
    // them.
    final String _sql = "SELECT * FROM skills WHERE attributeType = ? ORDER BY slotIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The parameter is converted and bound once, before the LiveData exists, so every
    // recomputation filters on the same attribute.
    final String _tmp = __converters.fromAttributeType(attributeType);
    // If the converter yields null, the filter becomes attributeType = NULL. In SQL that
    // comparison is never true, so the list is empty even for rows whose attributeType is NULL.
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // Apart from the bound attribute and the ORDER BY, reading and releasing work exactly as in
    // getAllSkills.
    return __db.getInvalidationTracker().createLiveData(new String[] {"skills"}, new Callable<List<Skill>>() {
      @Override
      @Nullable
      public List<Skill> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<Skill> _result = new ArrayList<Skill>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Skill _item;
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_2 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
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

  /**
   * One-shot, suspending lookup by primary key that returns the Skill or null when no row has that
   * id.
   */
  @Override
  public Object getSkillById(final long skillId, final Continuation<? super Skill> $completion) {
    // The id is bound right away, and the query object is released in the finally of call after
    // its single run.
    final String _sql = "SELECT * FROM skills WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, skillId);
    // The cancellation signal is tied to the coroutine: cancelling the caller can stop the query
    // while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Skill>() {
      @Override
      @Nullable
      public Skill call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final Skill _result;
          // moveToFirst is false when the result is empty, which is how a missing id turns into a
          // null result.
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_1 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_2 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
          } else {
            // Callers must handle null: a deleted or never-inserted id reaches this branch.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the LiveData readers, the statement is released right after its single use,
          // since this Callable never runs again.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Suspending list of one attribute's skills whose isActive is 1, in slot order. Deactivated
   * skills are left out.
   */
  @Override
  public Object getActiveSkillsByAttribute(final AttributeType attributeType,
      final Continuation<? super List<Skill>> $completion) {
    // isActive = 1 matches only rows stored with exactly 1. Writes through this class only store 0
    // or 1, so active means true.
    final String _sql = "SELECT * FROM skills WHERE attributeType = ? AND isActive = 1 ORDER BY slotIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // A plain CancellationSignal is created here; as in getSkillById, it lets the coroutine cancel
    // the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Skill>>() {
      @Override
      @NonNull
      public List<Skill> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          // No matching rows gives an empty list, not null.
          final List<Skill> _result = new ArrayList<Skill>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Skill _item;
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_2 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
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

  /**
   * Suspending count of active skills for one attribute.
   */
  @Override
  public Object getActiveSkillCount(final AttributeType attributeType,
      final Continuation<? super Integer> $completion) {
    // COUNT(*) with no GROUP BY returns exactly one row, so a query with no matches yields 0
    // rather than no row. For example, two active and one inactive skill of the attribute give 2.
    final String _sql = "SELECT COUNT(*) FROM skills WHERE attributeType = ? AND isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Both null branches below stay unused for a COUNT with no GROUP BY, since it always
          // returns one non-null value; the result comes from the number in column 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the only column of this query, so it is read by position instead of by
            // name.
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
          // The cursor and the one-shot statement are both closed here, on success and on failure.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Same query and ordering as getAllSkills, but run once as a suspending call that returns a
   * plain list instead of something observable.
   */
  @Override
  public Object getAllSkillsSync(final Continuation<? super List<Skill>> $completion) {
    // Includes deactivated skills, newest lastUpdated first.
    final String _sql = "SELECT * FROM skills ORDER BY lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Each call acquires its own query and releases it after the single run.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Skill>>() {
      @Override
      @NonNull
      public List<Skill> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<Skill> _result = new ArrayList<Skill>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Skill _item;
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_1 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_2 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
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

  /**
   * Suspending check whether any active skill already has exactly this name. Deactivated skills
   * with the same name do not count, so their name reads as free.
   */
  @Override
  public Object isSkillNameExists(final String name, final Continuation<? super Boolean> $completion) {
    // COUNT(*) > 0 makes SQLite return 1 when at least one row matches and 0 otherwise, so the
    // Java side only has to compare with zero.
    final String _sql = "SELECT COUNT(*) > 0 FROM skills WHERE name = ? AND isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name is bound as NULL; name = NULL never matches, so the count is 0 and the result is
    // false.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          // The single row of the aggregate query is always present, so the null paths below are
          // never reached in practice.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // 1 becomes true and 0 becomes false. The comparison is exact and case-sensitive
              // under SQLite's default text comparison.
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

  /**
   * Suspending lookup of the skill stored in one slot of one attribute, or null when that slot is
   * empty.
   */
  @Override
  public Object getSkillBySlot(final AttributeType attributeType, final int slotIndex,
      final Continuation<? super Skill> $completion) {
    // Active and inactive rows both match. If several rows share the attribute and slot, only the
    // first is returned, and with no ORDER BY which one that is is not fixed.
    final String _sql = "SELECT * FROM skills WHERE attributeType = ? AND slotIndex = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // The slot index is bound as a long at position 2, after the attribute at position 1,
    // following the order of the placeholders.
    _statement.bindLong(2, slotIndex);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Skill>() {
      @Override
      @Nullable
      public Skill call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final Skill _result;
          // An empty slot gives no row, so moveToFirst is false and the result is null.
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_2 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
          } else {
            // Null is the sign that the slot is free for this attribute.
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
   * One-shot, suspending version of getSkillsByAttribute: same filter and slot order, active and
   * inactive rows, returned once as a list.
   */
  @Override
  public Object getSkillsByAttributeSync(final AttributeType attributeType,
      final Continuation<? super List<Skill>> $completion) {
    // Same SQL as the LiveData variant; a null converted attribute gives an empty list here too.
    final String _sql = "SELECT * FROM skills WHERE attributeType = ? ORDER BY slotIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __converters.fromAttributeType(attributeType);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Runs outside a transaction with a cancellation signal, and releases the statement in its
    // finally after the single run.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Skill>>() {
      @Override
      @NonNull
      public List<Skill> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAttributeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attributeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfCurrentExp = CursorUtil.getColumnIndexOrThrow(_cursor, "currentExp");
          final int _cursorIndexOfExpToNextLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "expToNextLevel");
          final int _cursorIndexOfTotalExp = CursorUtil.getColumnIndexOrThrow(_cursor, "totalExp");
          final int _cursorIndexOfNameModified = CursorUtil.getColumnIndexOrThrow(_cursor, "nameModified");
          final int _cursorIndexOfSlotIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "slotIndex");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final List<Skill> _result = new ArrayList<Skill>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Skill _item;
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final int _tmpCurrentExp;
            _tmpCurrentExp = _cursor.getInt(_cursorIndexOfCurrentExp);
            final int _tmpExpToNextLevel;
            _tmpExpToNextLevel = _cursor.getInt(_cursorIndexOfExpToNextLevel);
            final int _tmpTotalExp;
            _tmpTotalExp = _cursor.getInt(_cursorIndexOfTotalExp);
            final boolean _tmpNameModified;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfNameModified);
            _tmpNameModified = _tmp_2 != 0;
            final int _tmpSlotIndex;
            _tmpSlotIndex = _cursor.getInt(_cursorIndexOfSlotIndex);
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item = new Skill(_tmpId,_tmpAttributeType,_tmpName,_tmpDescription,_tmpCurrentLevel,_tmpCurrentExp,_tmpExpToNextLevel,_tmpTotalExp,_tmpNameModified,_tmpSlotIndex,_tmpIsActive,_tmpCreatedAt,_tmpLastUpdated);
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

  /**
   * Reports the type converters this DAO needs supplied from outside; the list is empty because it
   * creates its own Converters instance in the field above.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
