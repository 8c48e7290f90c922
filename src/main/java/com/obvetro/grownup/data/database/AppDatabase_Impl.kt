/*
 * Supplies the concrete Room database for the app, with nineteen tables and one lazily built DAO
 * per accessor. createOpenHelper wraps an anonymous RoomOpenHelper delegate in the open helper. On
 * first access, that delegate runs createAllTables for a new file, or migrations followed by
 * onValidateSchema for an older one. onOpen then stores the connection in mDatabase, turns on
 * foreign keys and starts the invalidation tracker, whose table list comes from
 * createInvalidationTracker. clearAllTables, the DAO accessors and the converter map all work over
 * that same helper and the table set declared in createAllTables.
 */
package com.obvetro.grownup.data.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import com.obvetro.grownup.data.dao.ActivityCommentDao
import com.obvetro.grownup.data.dao.ActivityCommentDao_Impl
import com.obvetro.grownup.data.dao.ActivityExampleDao
import com.obvetro.grownup.data.dao.ActivityExampleDao_Impl
import com.obvetro.grownup.data.dao.ActivityRecordDao
import com.obvetro.grownup.data.dao.ActivityRecordDao_Impl
import com.obvetro.grownup.data.dao.AttributeTitleDao
import com.obvetro.grownup.data.dao.AttributeTitleDao_Impl
import com.obvetro.grownup.data.dao.DailyExperienceDao
import com.obvetro.grownup.data.dao.DailyExperienceDao_Impl
import com.obvetro.grownup.data.dao.DailySelfReflectionDao
import com.obvetro.grownup.data.dao.DailySelfReflectionDao_Impl
import com.obvetro.grownup.data.dao.ExampleUsageDao
import com.obvetro.grownup.data.dao.ExampleUsageDao_Impl
import com.obvetro.grownup.data.dao.FavoriteActivityDao
import com.obvetro.grownup.data.dao.FavoriteActivityDao_Impl
import com.obvetro.grownup.data.dao.FavoriteDailyQuoteDao
import com.obvetro.grownup.data.dao.FavoriteDailyQuoteDao_Impl
import com.obvetro.grownup.data.dao.FavoriteQuoteDao
import com.obvetro.grownup.data.dao.FavoriteQuoteDao_Impl
import com.obvetro.grownup.data.dao.MirrorPracticeHistoryDao
import com.obvetro.grownup.data.dao.MirrorPracticeHistoryDao_Impl
import com.obvetro.grownup.data.dao.QuickActivityDao
import com.obvetro.grownup.data.dao.QuickActivityDao_Impl
import com.obvetro.grownup.data.dao.SkillDao
import com.obvetro.grownup.data.dao.SkillDao_Impl
import com.obvetro.grownup.data.dao.SubTaskDao
import com.obvetro.grownup.data.dao.SubTaskDao_Impl
import com.obvetro.grownup.data.dao.TaskDao
import com.obvetro.grownup.data.dao.TaskDao_Impl
import com.obvetro.grownup.data.dao.TitleDao
import com.obvetro.grownup.data.dao.TitleDao_Impl
import com.obvetro.grownup.data.dao.UserAttributeDao
import com.obvetro.grownup.data.dao.UserAttributeDao_Impl
import com.obvetro.grownup.data.dao.UserLevelDao
import com.obvetro.grownup.data.dao.UserLevelDao_Impl
import com.obvetro.grownup.data.dao.UserStatisticsDao
import com.obvetro.grownup.data.dao.UserStatisticsDao_Impl

/**
 * Apart from the DAO holders, the class keeps no state of its own. The schema is written out three
 * times below: as SQL in createAllTables, as expected TableInfo values in onValidateSchema, and as
 * a name list in createInvalidationTracker. A change to any table has to be made in all three
 * places and in the same form, or opening a file fails validation or observers miss changes to
 * that table.
 */
@Suppress("ConvertSecondaryConstructorToPrimary", "NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO holder is a Kotlin lazy in the default synchronized mode, so the DAO is built once,
   * on the first accessor call, even if two threads ask at the same moment. Passing this lets the
   * DAO run its queries through this database's open helper and transactions.
   */
  private val _userAttributeDao: Lazy<UserAttributeDao> = lazy {
    UserAttributeDao_Impl(this)
  }

  private val _activityRecordDao: Lazy<ActivityRecordDao> = lazy {
    ActivityRecordDao_Impl(this)
  }

  private val _skillDao: Lazy<SkillDao> = lazy {
    SkillDao_Impl(this)
  }

  private val _activityExampleDao: Lazy<ActivityExampleDao> = lazy {
    ActivityExampleDao_Impl(this)
  }

  private val _taskDao: Lazy<TaskDao> = lazy {
    TaskDao_Impl(this)
  }

  private val _subTaskDao: Lazy<SubTaskDao> = lazy {
    SubTaskDao_Impl(this)
  }

  private val _userLevelDao: Lazy<UserLevelDao> = lazy {
    UserLevelDao_Impl(this)
  }

  private val _titleDao: Lazy<TitleDao> = lazy {
    TitleDao_Impl(this)
  }

  private val _attributeTitleDao: Lazy<AttributeTitleDao> = lazy {
    AttributeTitleDao_Impl(this)
  }

  private val _exampleUsageDao: Lazy<ExampleUsageDao> = lazy {
    ExampleUsageDao_Impl(this)
  }

  private val _activityCommentDao: Lazy<ActivityCommentDao> = lazy {
    ActivityCommentDao_Impl(this)
  }

  private val _dailySelfReflectionDao: Lazy<DailySelfReflectionDao> = lazy {
    DailySelfReflectionDao_Impl(this)
  }

  private val _mirrorPracticeHistoryDao: Lazy<MirrorPracticeHistoryDao> = lazy {
    MirrorPracticeHistoryDao_Impl(this)
  }

  private val _favoriteQuoteDao: Lazy<FavoriteQuoteDao> = lazy {
    FavoriteQuoteDao_Impl(this)
  }

  private val _favoriteDailyQuoteDao: Lazy<FavoriteDailyQuoteDao> = lazy {
    FavoriteDailyQuoteDao_Impl(this)
  }

  private val _favoriteActivityDao: Lazy<FavoriteActivityDao> = lazy {
    FavoriteActivityDao_Impl(this)
  }

  private val _quickActivityDao: Lazy<QuickActivityDao> = lazy {
    QuickActivityDao_Impl(this)
  }

  private val _userStatisticsDao: Lazy<UserStatisticsDao> = lazy {
    UserStatisticsDao_Impl(this)
  }

  private val _dailyExperienceDao: Lazy<DailyExperienceDao> = lazy {
    DailyExperienceDao_Impl(this)
  }

  /**
   * Room calls this while building the database; it wraps the anonymous delegate below in a
   * RoomOpenHelper callback and returns a helper from the configured factory. Nothing in the
   * delegate runs here: its methods fire only when the helper first opens the file, which is when
   * creation, migration, identity checks or validation happen.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The integer given to the delegate is the schema version that RoomOpenHelper compares with
    // the version stored in the file. No file means create, a higher number means migrate, and an
    // equal number means only the stored identity hash is checked. Raising it without a matching
    // migration sends opening into the builder's migration handling.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(30) {
      // Runs only for a brand-new file, inside the helper's create step. Every statement uses IF
      // NOT EXISTS, so a table that already exists is left as it is rather than causing a failure,
      // and its columns are not altered.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Keyed by the attributeType text instead of a numeric id, so there can be at most one row
        // per attribute type. Inserting the same type twice hits the primary key, and the DAO's
        // conflict strategy decides what happens then.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_attributes` (`attributeType` TEXT NOT NULL, `currentLevel` INTEGER NOT NULL, `currentExp` INTEGER NOT NULL, `expToNextLevel` INTEGER NOT NULL, `totalExp` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`attributeType`))")
        // skillId, taskId and subTaskId are nullable plain integers with no foreign key. The
        // database never checks that they point at existing skills, tasks or sub-tasks, and
        // deleting one of those rows leaves its id here unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS `activity_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeType` TEXT NOT NULL, `skillId` INTEGER, `taskId` INTEGER, `subTaskId` INTEGER, `description` TEXT NOT NULL, `expGained` INTEGER NOT NULL, `iconRes` INTEGER, `timestamp` INTEGER NOT NULL, `date` TEXT NOT NULL, `isDeleted` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `skills` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeType` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `currentLevel` INTEGER NOT NULL, `currentExp` INTEGER NOT NULL, `expToNextLevel` INTEGER NOT NULL, `totalExp` INTEGER NOT NULL, `nameModified` INTEGER NOT NULL, `slotIndex` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `activity_examples` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeType` TEXT NOT NULL, `description` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `category` TEXT, `subcategory` TEXT, `timestamp` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `slotIndex` INTEGER NOT NULL, `status` TEXT NOT NULL, `currentExp` INTEGER NOT NULL, `requiredExp` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `completedAt` INTEGER, `isActive` INTEGER NOT NULL)")
        // This is the only foreign key in the schema: deleting a tasks row deletes every sub_tasks
        // row with that taskId. SQLite applies the cascade only on connections where foreign_keys
        // is on, which onOpen sets each time. Changing a task's id does nothing here, because the
        // update action is NO ACTION.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sub_tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `status` TEXT NOT NULL, `currentExp` INTEGER NOT NULL, `requiredExp` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `completedAt` INTEGER, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing the child column lets the cascade and lookups by taskId find sub-tasks without
        // scanning the whole table. onValidateSchema expects this exact index name, so renaming it
        // here alone breaks validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sub_tasks_taskId` ON `sub_tasks` (`taskId`)")
        // Unlike most tables, id has no AUTOINCREMENT, so callers must supply the id themselves;
        // user_statistics below works the same way.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_level` (`id` INTEGER NOT NULL, `currentLevel` INTEGER NOT NULL, `totalExp` INTEGER NOT NULL, `currentLevelExp` INTEGER NOT NULL, `expToNextLevel` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `titles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `level` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `description` TEXT NOT NULL, `isUnlocked` INTEGER NOT NULL, `unlockedTime` INTEGER)")
        // attribute_titles repeats the titles columns plus attributeType and has no unique
        // constraint, so nothing in the schema stops two rows with the same attributeType and
        // level.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attribute_titles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeType` TEXT NOT NULL, `level` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `description` TEXT NOT NULL, `isUnlocked` INTEGER NOT NULL, `unlockedTime` INTEGER)")
        // example_usage keeps two parallel sets of usage fields, each a NOT NULL count with
        // nullable first and last times, so a row can hold a count of zero with both times null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `example_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `exampleText` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `detailUsageCount` INTEGER NOT NULL, `firstDetailUsageTime` INTEGER, `lastDetailUsageTime` INTEGER, `deepStudyUsageCount` INTEGER NOT NULL, `firstDeepStudyUsageTime` INTEGER, `lastDeepStudyUsageTime` INTEGER, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastSyncAttempt` INTEGER NOT NULL, `syncRetryCount` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `activity_comments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityText` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `commentText` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastSyncAttempt` INTEGER NOT NULL, `syncRetryCount` INTEGER NOT NULL)")
        // freeReflection is the only column here that may be null; the three answers and both
        // trait columns must be non-null on every insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `daily_self_reflection` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `perspective` TEXT NOT NULL, `question1Answer` TEXT NOT NULL, `question2Answer` TEXT NOT NULL, `question3Answer` TEXT NOT NULL, `negativeTraits` TEXT NOT NULL, `positiveTraits` TEXT NOT NULL, `freeReflection` TEXT, `createdAt` INTEGER NOT NULL)")
        // The unique index on the date and perspective pair allows one row per perspective per
        // date. For example, two rows for the same date with two different perspective values are
        // fine, but a second row repeating both values conflicts on insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_self_reflection_date_perspective` ON `daily_self_reflection` (`date`, `perspective`)")
        // videoUri is plain text, and the schema does not check that it refers to anything that
        // exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mirror_practice_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `videoUri` TEXT NOT NULL, `scriptTitle` TEXT NOT NULL, `duration` INTEGER NOT NULL)")
        // favorite_quotes, favorite_daily_quotes, favorite_activities, activity_comments and
        // example_usage all carry syncStatus, lastSyncAttempt and syncRetryCount as NOT NULL, so
        // every insert into them must supply all three.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_quotes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quote` TEXT NOT NULL, `source` TEXT NOT NULL, `activityName` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastSyncAttempt` INTEGER NOT NULL, `syncRetryCount` INTEGER NOT NULL)")
        // author is the only nullable column in favorite_daily_quotes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_daily_quotes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `quote` TEXT NOT NULL, `author` TEXT, `timestamp` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastSyncAttempt` INTEGER NOT NULL, `syncRetryCount` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityText` TEXT NOT NULL, `attributeType` TEXT NOT NULL, `expGained` INTEGER NOT NULL, `iconRes` INTEGER, `recordTimestamp` INTEGER NOT NULL, `favoriteTimestamp` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastSyncAttempt` INTEGER NOT NULL, `syncRetryCount` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `quick_activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeType` TEXT NOT NULL, `description` TEXT NOT NULL, `expGained` INTEGER NOT NULL, `iconRes` INTEGER, `sortOrder` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)")
        // The three columns named as dates are TEXT. Ordering or comparing them in SQL is
        // therefore a text comparison, which matches calendar order only if the stored strings
        // share one fixed-width, year-first form.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_statistics` (`id` INTEGER NOT NULL, `totalActivities` INTEGER NOT NULL, `totalExp` INTEGER NOT NULL, `totalActivityDays` INTEGER NOT NULL, `maxDailyExp` INTEGER NOT NULL, `currentStreakDays` INTEGER NOT NULL, `lastActivityDate` TEXT NOT NULL, `recentActivityDates` TEXT NOT NULL, `firstActivityDate` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by the date text, so there is one row per distinct date string. attributeExp and
        // attributeActivityCount are TEXT, while the totals beside them are INTEGER, so SQL cannot
        // sum them, and the schema says nothing about the form of their contents.
        db.execSQL("CREATE TABLE IF NOT EXISTS `daily_experiences` (`date` TEXT NOT NULL, `totalExp` INTEGER NOT NULL, `attributeExp` TEXT NOT NULL, `attributeActivityCount` TEXT NOT NULL, `totalActivities` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`date`))")
        // room_master_table holds the identity hash that RoomOpenHelper reads on later opens. It
        // is left out of dropAllTables, clearAllTables and the invalidation tracker.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed primary key keeps a single row, so rewriting the hash
        // replaces the row rather than adding one. The string must equal the identity hash
        // arguments passed to RoomOpenHelper below, or the next open of this file reports an
        // identity mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7090238447ecab5a8957e6894be403c1')")
      }

      // RoomOpenHelper calls this when a version change has no migration path and the builder
      // allows destructive migration, then recreates the tables with createAllTables. tasks is
      // dropped before sub_tasks. With foreign keys on, SQLite's implicit delete when dropping a
      // parent table cascades into sub_tasks, which is dropped next anyway.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `user_attributes`")
        db.execSQL("DROP TABLE IF EXISTS `activity_records`")
        db.execSQL("DROP TABLE IF EXISTS `skills`")
        db.execSQL("DROP TABLE IF EXISTS `activity_examples`")
        db.execSQL("DROP TABLE IF EXISTS `tasks`")
        db.execSQL("DROP TABLE IF EXISTS `sub_tasks`")
        db.execSQL("DROP TABLE IF EXISTS `user_level`")
        db.execSQL("DROP TABLE IF EXISTS `titles`")
        db.execSQL("DROP TABLE IF EXISTS `attribute_titles`")
        db.execSQL("DROP TABLE IF EXISTS `example_usage`")
        db.execSQL("DROP TABLE IF EXISTS `activity_comments`")
        db.execSQL("DROP TABLE IF EXISTS `daily_self_reflection`")
        db.execSQL("DROP TABLE IF EXISTS `mirror_practice_history`")
        db.execSQL("DROP TABLE IF EXISTS `favorite_quotes`")
        db.execSQL("DROP TABLE IF EXISTS `favorite_daily_quotes`")
        db.execSQL("DROP TABLE IF EXISTS `favorite_activities`")
        db.execSQL("DROP TABLE IF EXISTS `quick_activities`")
        db.execSQL("DROP TABLE IF EXISTS `user_statistics`")
        db.execSQL("DROP TABLE IF EXISTS `daily_experiences`")
        // mCallbacks is null when the builder registered no callbacks, so it is read once into a
        // local and null-checked before the loop. Each callback is then told that all data was
        // dropped.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a new file, so the tables already exist when the callbacks
      // see the database. It does not run for a file that already existed.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // Runs on every open, after any creation, migration or validation has finished, so the
      // schema is in its final shape by the time these steps run.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The connection is stored first, so the database's own methods can reach it before the
        // callbacks below run.
        mDatabase = db
        // SQLite starts each connection with foreign key enforcement off. Without this line,
        // deleting a task would leave its sub_tasks rows in place, so it has to run on every open,
        // not just at creation.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker, so later writes can notify observing queries.
        internalInitInvalidationTracker(db)
        // User callbacks come last, so they see foreign keys on and tracking ready.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Runs before migrations and removes the triggers that keep FTS tables in sync, so a
      // migration can reshape tables. createAllTables makes no FTS tables, so on this schema it
      // may find nothing to drop.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Left empty: onPreMigrate removes nothing here that needs rebuilding afterwards.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // RoomOpenHelper calls this after running migrations, and when an existing file has no
      // stored identity hash to compare. For each table it builds the expected TableInfo, reads
      // the real one from the file and returns a failure at the first mismatch. Tables are checked
      // in creation order, so a broken later table is reported only when every earlier one
      // matches. Success comes only after all nineteen pass.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsUserAttributes: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        // The Column arguments are name, SQL type, notNull, primary-key position, default value
        // and origin. Here notNull is true to match TEXT NOT NULL, and position 1 marks
        // attributeType as the first and only key column. Every column given position 0 is outside
        // the key.
        _columnsUserAttributes.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserAttributes.put("currentLevel", TableInfo.Column("currentLevel", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserAttributes.put("currentExp", TableInfo.Column("currentExp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserAttributes.put("expToNextLevel", TableInfo.Column("expToNextLevel", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserAttributes.put("totalExp", TableInfo.Column("totalExp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserAttributes.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the table must have no foreign keys and no indices. An index present in
        // the file but not listed here, or the reverse, makes the comparison fail.
        val _foreignKeysUserAttributes: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesUserAttributes: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoUserAttributes: TableInfo = TableInfo("user_attributes", _columnsUserAttributes,
            _foreignKeysUserAttributes, _indicesUserAttributes)
        // TableInfo.read queries the live file for this table's columns, foreign keys and indices
        // by name. A table that does not exist comes back with no columns and fails the comparison
        // below.
        val _existingUserAttributes: TableInfo = TableInfo.read(db, "user_attributes")
        // Columns sit in a map keyed by name, so column order is not part of the match, but type,
        // nullability and key position are. An entry here that disagrees with createAllTables,
        // such as notNull false for a NOT NULL column, fails validation.
        if (!_infoUserAttributes.equals(_existingUserAttributes)) {
          // The message names the table and the model it maps to, then prints the expected and
          // found descriptions on separate lines. RoomOpenHelper turns a false result into an
          // exception carrying this text, so the open fails instead of running against a
          // mismatched table.
          return RoomOpenHelper.ValidationResult(false, """
              |user_attributes(com.obvetro.grownup.data.model.UserAttribute).
              | Expected:
              |""".trimMargin() + _infoUserAttributes + """
              |
              | Found:
              |""".trimMargin() + _existingUserAttributes)
        }
        // activity_records has eleven columns, matching the eleven in its CREATE statement, and
        // the map's initial capacity is that same count. The three link ids and iconRes are the
        // nullable ones, as their notNull false entries show.
        val _columnsActivityRecords: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        // id carries key position 1 and notNull true. A TableInfo.Column has no AUTOINCREMENT
        // flag, so this check cannot tell an AUTOINCREMENT id from a plain integer key.
        _columnsActivityRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("skillId", TableInfo.Column("skillId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("taskId", TableInfo.Column("taskId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("subTaskId", TableInfo.Column("subTaskId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("expGained", TableInfo.Column("expGained", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("iconRes", TableInfo.Column("iconRes", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityRecords.put("isDeleted", TableInfo.Column("isDeleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActivityRecords: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesActivityRecords: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoActivityRecords: TableInfo = TableInfo("activity_records", _columnsActivityRecords,
            _foreignKeysActivityRecords, _indicesActivityRecords)
        val _existingActivityRecords: TableInfo = TableInfo.read(db, "activity_records")
        if (!_infoActivityRecords.equals(_existingActivityRecords)) {
          return RoomOpenHelper.ValidationResult(false, """
              |activity_records(com.obvetro.grownup.data.model.ActivityRecord).
              | Expected:
              |""".trimMargin() + _infoActivityRecords + """
              |
              | Found:
              |""".trimMargin() + _existingActivityRecords)
        }
        // skills has thirteen columns and no indices. nameModified and isActive are INTEGER like
        // the counters, because SQLite has no separate boolean type.
        val _columnsSkills: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(13)
        _columnsSkills.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("attributeType", TableInfo.Column("attributeType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("currentLevel", TableInfo.Column("currentLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("currentExp", TableInfo.Column("currentExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("expToNextLevel", TableInfo.Column("expToNextLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("totalExp", TableInfo.Column("totalExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("nameModified", TableInfo.Column("nameModified", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("slotIndex", TableInfo.Column("slotIndex", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkills.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSkills: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesSkills: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoSkills: TableInfo = TableInfo("skills", _columnsSkills, _foreignKeysSkills,
            _indicesSkills)
        val _existingSkills: TableInfo = TableInfo.read(db, "skills")
        if (!_infoSkills.equals(_existingSkills)) {
          return RoomOpenHelper.ValidationResult(false, """
              |skills(com.obvetro.grownup.data.model.Skill).
              | Expected:
              |""".trimMargin() + _infoSkills + """
              |
              | Found:
              |""".trimMargin() + _existingSkills)
        }
        // In activity_examples only category and subcategory may be null, matching the two TEXT
        // columns without NOT NULL in its CREATE statement.
        val _columnsActivityExamples: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsActivityExamples.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("isDefault", TableInfo.Column("isDefault", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("category", TableInfo.Column("category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("subcategory", TableInfo.Column("subcategory", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityExamples.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActivityExamples: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesActivityExamples: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoActivityExamples: TableInfo = TableInfo("activity_examples",
            _columnsActivityExamples, _foreignKeysActivityExamples, _indicesActivityExamples)
        val _existingActivityExamples: TableInfo = TableInfo.read(db, "activity_examples")
        if (!_infoActivityExamples.equals(_existingActivityExamples)) {
          return RoomOpenHelper.ValidationResult(false, """
              |activity_examples(com.obvetro.grownup.data.model.ActivityExample).
              | Expected:
              |""".trimMargin() + _infoActivityExamples + """
              |
              | Found:
              |""".trimMargin() + _existingActivityExamples)
        }
        // In tasks, completedAt is the single nullable column, so a row can exist with no
        // completedAt value, while createdAt must always be set.
        val _columnsTasks: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        _columnsTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("attributeType", TableInfo.Column("attributeType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("slotIndex", TableInfo.Column("slotIndex", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("currentExp", TableInfo.Column("currentExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("requiredExp", TableInfo.Column("requiredExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasks: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesTasks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks,
            _indicesTasks)
        val _existingTasks: TableInfo = TableInfo.read(db, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |tasks(com.obvetro.grownup.data.model.Task).
              | Expected:
              |""".trimMargin() + _infoTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTasks)
        }
        // sub_tasks is the only table whose expected shape has a foreign key and an index, so both
        // sets are filled instead of left empty.
        val _columnsSubTasks: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        _columnsSubTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("taskId", TableInfo.Column("taskId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("currentExp", TableInfo.Column("currentExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("requiredExp", TableInfo.Column("requiredExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSubTasks.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The ForeignKey arguments are parent table, on-delete action, on-update action, child
        // columns and parent columns. CASCADE and NO ACTION must match the clauses in the CREATE
        // statement, or validation fails even though the columns agree.
        val _foreignKeysSubTasks: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysSubTasks.add(TableInfo.ForeignKey("tasks", "CASCADE", "NO ACTION",
            listOf("taskId"), listOf("id")))
        val _indicesSubTasks: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // The Index arguments are name, unique flag, columns and sort orders. false matches the
        // plain CREATE INDEX, and the single ASC lines up with the one indexed column.
        _indicesSubTasks.add(TableInfo.Index("index_sub_tasks_taskId", false, listOf("taskId"),
            listOf("ASC")))
        val _infoSubTasks: TableInfo = TableInfo("sub_tasks", _columnsSubTasks, _foreignKeysSubTasks,
            _indicesSubTasks)
        val _existingSubTasks: TableInfo = TableInfo.read(db, "sub_tasks")
        if (!_infoSubTasks.equals(_existingSubTasks)) {
          return RoomOpenHelper.ValidationResult(false, """
              |sub_tasks(com.obvetro.grownup.data.model.SubTask).
              | Expected:
              |""".trimMargin() + _infoSubTasks + """
              |
              | Found:
              |""".trimMargin() + _existingSubTasks)
        }
        // user_level's id has no AUTOINCREMENT in its CREATE statement, yet here it looks the same
        // as the AUTOINCREMENT ids of other tables, since the expected column has no such flag.
        val _columnsUserLevel: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsUserLevel.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserLevel.put("currentLevel", TableInfo.Column("currentLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserLevel.put("totalExp", TableInfo.Column("totalExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserLevel.put("currentLevelExp", TableInfo.Column("currentLevelExp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserLevel.put("expToNextLevel", TableInfo.Column("expToNextLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserLevel.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserLevel: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesUserLevel: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoUserLevel: TableInfo = TableInfo("user_level", _columnsUserLevel,
            _foreignKeysUserLevel, _indicesUserLevel)
        val _existingUserLevel: TableInfo = TableInfo.read(db, "user_level")
        if (!_infoUserLevel.equals(_existingUserLevel)) {
          return RoomOpenHelper.ValidationResult(false, """
              |user_level(com.obvetro.grownup.data.model.UserLevel).
              | Expected:
              |""".trimMargin() + _infoUserLevel + """
              |
              | Found:
              |""".trimMargin() + _existingUserLevel)
        }
        // titles has seven columns, and unlockedTime is the only nullable one; attribute_titles
        // below shares this layout plus attributeType.
        val _columnsTitles: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsTitles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("level", TableInfo.Column("level", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("description", TableInfo.Column("description", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("isUnlocked", TableInfo.Column("isUnlocked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTitles.put("unlockedTime", TableInfo.Column("unlockedTime", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTitles: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesTitles: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoTitles: TableInfo = TableInfo("titles", _columnsTitles, _foreignKeysTitles,
            _indicesTitles)
        val _existingTitles: TableInfo = TableInfo.read(db, "titles")
        if (!_infoTitles.equals(_existingTitles)) {
          return RoomOpenHelper.ValidationResult(false, """
              |titles(com.obvetro.grownup.data.model.Title).
              | Expected:
              |""".trimMargin() + _infoTitles + """
              |
              | Found:
              |""".trimMargin() + _existingTitles)
        }
        // attribute_titles has eight columns and an empty index set, so lookups by attributeType
        // or level scan the table.
        val _columnsAttributeTitles: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsAttributeTitles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("level", TableInfo.Column("level", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("isUnlocked", TableInfo.Column("isUnlocked", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttributeTitles.put("unlockedTime", TableInfo.Column("unlockedTime", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttributeTitles: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAttributeTitles: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAttributeTitles: TableInfo = TableInfo("attribute_titles", _columnsAttributeTitles,
            _foreignKeysAttributeTitles, _indicesAttributeTitles)
        val _existingAttributeTitles: TableInfo = TableInfo.read(db, "attribute_titles")
        if (!_infoAttributeTitles.equals(_existingAttributeTitles)) {
          return RoomOpenHelper.ValidationResult(false, """
              |attribute_titles(com.obvetro.grownup.data.model.AttributeTitle).
              | Expected:
              |""".trimMargin() + _infoAttributeTitles + """
              |
              | Found:
              |""".trimMargin() + _existingAttributeTitles)
        }
        // example_usage has thirteen columns. The four usage time columns are the nullable ones,
        // while both counts and all three sync columns are required.
        val _columnsExampleUsage: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(13)
        _columnsExampleUsage.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("exampleText", TableInfo.Column("exampleText", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("attributeType", TableInfo.Column("attributeType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("detailUsageCount", TableInfo.Column("detailUsageCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("firstDetailUsageTime", TableInfo.Column("firstDetailUsageTime",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("lastDetailUsageTime", TableInfo.Column("lastDetailUsageTime",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("deepStudyUsageCount", TableInfo.Column("deepStudyUsageCount",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("firstDeepStudyUsageTime", TableInfo.Column("firstDeepStudyUsageTime",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("lastDeepStudyUsageTime", TableInfo.Column("lastDeepStudyUsageTime",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("lastSyncAttempt", TableInfo.Column("lastSyncAttempt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExampleUsage.put("syncRetryCount", TableInfo.Column("syncRetryCount", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExampleUsage: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesExampleUsage: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoExampleUsage: TableInfo = TableInfo("example_usage", _columnsExampleUsage,
            _foreignKeysExampleUsage, _indicesExampleUsage)
        val _existingExampleUsage: TableInfo = TableInfo.read(db, "example_usage")
        if (!_infoExampleUsage.equals(_existingExampleUsage)) {
          return RoomOpenHelper.ValidationResult(false, """
              |example_usage(com.obvetro.grownup.data.model.ExampleUsage).
              | Expected:
              |""".trimMargin() + _infoExampleUsage + """
              |
              | Found:
              |""".trimMargin() + _existingExampleUsage)
        }
        // Every column in activity_comments is required, so none of its expected entries has
        // notNull false.
        val _columnsActivityComments: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsActivityComments.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("activityText", TableInfo.Column("activityText", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("commentText", TableInfo.Column("commentText", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("lastSyncAttempt", TableInfo.Column("lastSyncAttempt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivityComments.put("syncRetryCount", TableInfo.Column("syncRetryCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActivityComments: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesActivityComments: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoActivityComments: TableInfo = TableInfo("activity_comments", _columnsActivityComments,
            _foreignKeysActivityComments, _indicesActivityComments)
        val _existingActivityComments: TableInfo = TableInfo.read(db, "activity_comments")
        if (!_infoActivityComments.equals(_existingActivityComments)) {
          return RoomOpenHelper.ValidationResult(false, """
              |activity_comments(com.obvetro.grownup.data.model.ActivityComment).
              | Expected:
              |""".trimMargin() + _infoActivityComments + """
              |
              | Found:
              |""".trimMargin() + _existingActivityComments)
        }
        // daily_self_reflection has ten columns, and freeReflection alone is expected to be
        // nullable.
        val _columnsDailySelfReflection: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsDailySelfReflection.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("perspective", TableInfo.Column("perspective", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("question1Answer", TableInfo.Column("question1Answer", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("question2Answer", TableInfo.Column("question2Answer", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("question3Answer", TableInfo.Column("question3Answer", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("negativeTraits", TableInfo.Column("negativeTraits", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("positiveTraits", TableInfo.Column("positiveTraits", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("freeReflection", TableInfo.Column("freeReflection", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailySelfReflection.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailySelfReflection: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesDailySelfReflection: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // The second argument true marks the index as unique, matching CREATE UNIQUE INDEX. The
        // column list gives date then perspective, each ASC, and changing the flag, the column
        // order or an order value makes the comparison fail.
        _indicesDailySelfReflection.add(TableInfo.Index("index_daily_self_reflection_date_perspective",
            true, listOf("date", "perspective"), listOf("ASC", "ASC")))
        val _infoDailySelfReflection: TableInfo = TableInfo("daily_self_reflection",
            _columnsDailySelfReflection, _foreignKeysDailySelfReflection, _indicesDailySelfReflection)
        val _existingDailySelfReflection: TableInfo = TableInfo.read(db, "daily_self_reflection")
        if (!_infoDailySelfReflection.equals(_existingDailySelfReflection)) {
          return RoomOpenHelper.ValidationResult(false, """
              |daily_self_reflection(com.obvetro.grownup.data.model.DailySelfReflection).
              | Expected:
              |""".trimMargin() + _infoDailySelfReflection + """
              |
              | Found:
              |""".trimMargin() + _existingDailySelfReflection)
        }
        // mirror_practice_history has five required columns and none nullable: timestamp and
        // duration are INTEGER, and videoUri and scriptTitle are TEXT.
        val _columnsMirrorPracticeHistory: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsMirrorPracticeHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMirrorPracticeHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMirrorPracticeHistory.put("videoUri", TableInfo.Column("videoUri", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMirrorPracticeHistory.put("scriptTitle", TableInfo.Column("scriptTitle", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMirrorPracticeHistory.put("duration", TableInfo.Column("duration", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMirrorPracticeHistory: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesMirrorPracticeHistory: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMirrorPracticeHistory: TableInfo = TableInfo("mirror_practice_history",
            _columnsMirrorPracticeHistory, _foreignKeysMirrorPracticeHistory,
            _indicesMirrorPracticeHistory)
        val _existingMirrorPracticeHistory: TableInfo = TableInfo.read(db, "mirror_practice_history")
        if (!_infoMirrorPracticeHistory.equals(_existingMirrorPracticeHistory)) {
          return RoomOpenHelper.ValidationResult(false, """
              |mirror_practice_history(com.obvetro.grownup.data.model.MirrorPracticeRecord).
              | Expected:
              |""".trimMargin() + _infoMirrorPracticeHistory + """
              |
              | Found:
              |""".trimMargin() + _existingMirrorPracticeHistory)
        }
        // favorite_quotes has nine required columns, the last three being the sync fields that are
        // also checked for four other tables.
        val _columnsFavoriteQuotes: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
        _columnsFavoriteQuotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("quote", TableInfo.Column("quote", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("source", TableInfo.Column("source", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("activityName", TableInfo.Column("activityName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("attributeType", TableInfo.Column("attributeType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("lastSyncAttempt", TableInfo.Column("lastSyncAttempt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteQuotes.put("syncRetryCount", TableInfo.Column("syncRetryCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteQuotes: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesFavoriteQuotes: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoFavoriteQuotes: TableInfo = TableInfo("favorite_quotes", _columnsFavoriteQuotes,
            _foreignKeysFavoriteQuotes, _indicesFavoriteQuotes)
        val _existingFavoriteQuotes: TableInfo = TableInfo.read(db, "favorite_quotes")
        if (!_infoFavoriteQuotes.equals(_existingFavoriteQuotes)) {
          return RoomOpenHelper.ValidationResult(false, """
              |favorite_quotes(com.obvetro.grownup.data.model.FavoriteQuote).
              | Expected:
              |""".trimMargin() + _infoFavoriteQuotes + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteQuotes)
        }
        // favorite_daily_quotes has seven columns; compared with favorite_quotes it lacks source,
        // activityName and attributeType, and it allows a null author.
        val _columnsFavoriteDailyQuotes: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsFavoriteDailyQuotes.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("quote", TableInfo.Column("quote", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("author", TableInfo.Column("author", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("lastSyncAttempt", TableInfo.Column("lastSyncAttempt",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteDailyQuotes.put("syncRetryCount", TableInfo.Column("syncRetryCount",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteDailyQuotes: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesFavoriteDailyQuotes: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoFavoriteDailyQuotes: TableInfo = TableInfo("favorite_daily_quotes",
            _columnsFavoriteDailyQuotes, _foreignKeysFavoriteDailyQuotes,
            _indicesFavoriteDailyQuotes)
        val _existingFavoriteDailyQuotes: TableInfo = TableInfo.read(db, "favorite_daily_quotes")
        if (!_infoFavoriteDailyQuotes.equals(_existingFavoriteDailyQuotes)) {
          return RoomOpenHelper.ValidationResult(false, """
              |favorite_daily_quotes(com.obvetro.grownup.data.model.FavoriteDailyQuote).
              | Expected:
              |""".trimMargin() + _infoFavoriteDailyQuotes + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteDailyQuotes)
        }
        // favorite_activities has two separate timestamps, recordTimestamp and favoriteTimestamp,
        // both required; iconRes is its only nullable column.
        val _columnsFavoriteActivities: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsFavoriteActivities.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("activityText", TableInfo.Column("activityText", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("expGained", TableInfo.Column("expGained", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("iconRes", TableInfo.Column("iconRes", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("recordTimestamp", TableInfo.Column("recordTimestamp", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("favoriteTimestamp", TableInfo.Column("favoriteTimestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("lastSyncAttempt", TableInfo.Column("lastSyncAttempt",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavoriteActivities.put("syncRetryCount", TableInfo.Column("syncRetryCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavoriteActivities: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesFavoriteActivities: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoFavoriteActivities: TableInfo = TableInfo("favorite_activities",
            _columnsFavoriteActivities, _foreignKeysFavoriteActivities, _indicesFavoriteActivities)
        val _existingFavoriteActivities: TableInfo = TableInfo.read(db, "favorite_activities")
        if (!_infoFavoriteActivities.equals(_existingFavoriteActivities)) {
          return RoomOpenHelper.ValidationResult(false, """
              |favorite_activities(com.obvetro.grownup.data.model.FavoriteActivity).
              | Expected:
              |""".trimMargin() + _infoFavoriteActivities + """
              |
              | Found:
              |""".trimMargin() + _existingFavoriteActivities)
        }
        // quick_activities has seven columns, and iconRes alone may be null. sortOrder is
        // required, so every row must carry an explicit sortOrder value.
        val _columnsQuickActivities: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsQuickActivities.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("attributeType", TableInfo.Column("attributeType", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("expGained", TableInfo.Column("expGained", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("iconRes", TableInfo.Column("iconRes", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuickActivities.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQuickActivities: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesQuickActivities: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoQuickActivities: TableInfo = TableInfo("quick_activities", _columnsQuickActivities,
            _foreignKeysQuickActivities, _indicesQuickActivities)
        val _existingQuickActivities: TableInfo = TableInfo.read(db, "quick_activities")
        if (!_infoQuickActivities.equals(_existingQuickActivities)) {
          return RoomOpenHelper.ValidationResult(false, """
              |quick_activities(com.obvetro.grownup.data.model.QuickActivity).
              | Expected:
              |""".trimMargin() + _infoQuickActivities + """
              |
              | Found:
              |""".trimMargin() + _existingQuickActivities)
        }
        // user_statistics has ten required columns. Its id has key position 1 and, as in
        // user_level, no AUTOINCREMENT in the schema.
        val _columnsUserStatistics: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
        _columnsUserStatistics.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("totalActivities", TableInfo.Column("totalActivities", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("totalExp", TableInfo.Column("totalExp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("totalActivityDays", TableInfo.Column("totalActivityDays",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("maxDailyExp", TableInfo.Column("maxDailyExp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("currentStreakDays", TableInfo.Column("currentStreakDays",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("lastActivityDate", TableInfo.Column("lastActivityDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("recentActivityDates", TableInfo.Column("recentActivityDates",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("firstActivityDate", TableInfo.Column("firstActivityDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatistics.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserStatistics: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesUserStatistics: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoUserStatistics: TableInfo = TableInfo("user_statistics", _columnsUserStatistics,
            _foreignKeysUserStatistics, _indicesUserStatistics)
        val _existingUserStatistics: TableInfo = TableInfo.read(db, "user_statistics")
        if (!_infoUserStatistics.equals(_existingUserStatistics)) {
          return RoomOpenHelper.ValidationResult(false, """
              |user_statistics(com.obvetro.grownup.data.model.UserStatistics).
              | Expected:
              |""".trimMargin() + _infoUserStatistics + """
              |
              | Found:
              |""".trimMargin() + _existingUserStatistics)
        }
        // daily_experiences and user_attributes are the only tables keyed by a TEXT column. date
        // has position 1, so two rows with the same date string cannot coexist.
        val _columnsDailyExperiences: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsDailyExperiences.put("date", TableInfo.Column("date", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("totalExp", TableInfo.Column("totalExp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("attributeExp", TableInfo.Column("attributeExp", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("attributeActivityCount",
            TableInfo.Column("attributeActivityCount", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("totalActivities", TableInfo.Column("totalActivities", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyExperiences.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyExperiences: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesDailyExperiences: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoDailyExperiences: TableInfo = TableInfo("daily_experiences",
            _columnsDailyExperiences, _foreignKeysDailyExperiences, _indicesDailyExperiences)
        val _existingDailyExperiences: TableInfo = TableInfo.read(db, "daily_experiences")
        if (!_infoDailyExperiences.equals(_existingDailyExperiences)) {
          return RoomOpenHelper.ValidationResult(false, """
              |daily_experiences(com.obvetro.grownup.data.model.DailyExperience).
              | Expected:
              |""".trimMargin() + _infoDailyExperiences + """
              |
              | Found:
              |""".trimMargin() + _existingDailyExperiences)
        }
        // Reached only when all nineteen tables matched; on success the message is null.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "7090238447ecab5a8957e6894be403c1", "7090238447ecab5a8957e6894be403c1")
    // The helper comes from the builder's factory, under the name given to the builder.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    // Creating the helper does not open the file. The callback above runs when a readable or
    // writable database is first requested.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * Lists every table whose writes should notify observers of queries. The shadow table map is
   * empty because the schema has no FTS tables, and the view map is empty because it defines no
   * views. A table left off this list would change without telling its observers.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_attributes",
        "activity_records", "skills", "activity_examples", "tasks", "sub_tasks", "user_level",
        "titles", "attribute_titles", "example_usage", "activity_comments", "daily_self_reflection",
        "mirror_practice_history", "favorite_quotes", "favorite_daily_quotes", "favorite_activities",
        "quick_activities", "user_statistics", "daily_experiences")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can take long on a large file.
    super.assertNotMainThread()
    // Opens or reuses the writable connection; if the file was not yet open, this is what triggers
    // onOpen.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // All the deletes run in one transaction, so either every table is emptied or, if any
      // statement throws, none is.
      super.beginTransaction()
      // Postpones foreign key checks until commit, so the delete order below cannot fail on a
      // parent row that still has children; the setting ends with the transaction.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `user_attributes`")
      _db.execSQL("DELETE FROM `activity_records`")
      _db.execSQL("DELETE FROM `skills`")
      _db.execSQL("DELETE FROM `activity_examples`")
      // Deleting tasks cascades through the foreign key and already removes every sub_tasks row,
      // so the next statement finds nothing left. The outcome would be the same in either order.
      _db.execSQL("DELETE FROM `tasks`")
      _db.execSQL("DELETE FROM `sub_tasks`")
      _db.execSQL("DELETE FROM `user_level`")
      _db.execSQL("DELETE FROM `titles`")
      _db.execSQL("DELETE FROM `attribute_titles`")
      _db.execSQL("DELETE FROM `example_usage`")
      _db.execSQL("DELETE FROM `activity_comments`")
      _db.execSQL("DELETE FROM `daily_self_reflection`")
      _db.execSQL("DELETE FROM `mirror_practice_history`")
      _db.execSQL("DELETE FROM `favorite_quotes`")
      _db.execSQL("DELETE FROM `favorite_daily_quotes`")
      _db.execSQL("DELETE FROM `favorite_activities`")
      _db.execSQL("DELETE FROM `quick_activities`")
      _db.execSQL("DELETE FROM `user_statistics`")
      _db.execSQL("DELETE FROM `daily_experiences`")
      // Skipped if any delete throws, so endTransaction then rolls everything back instead of
      // committing.
      super.setTransactionSuccessful()
    } finally {
      // Runs whether or not the deletes succeeded, so the connection is never left holding the
      // transaction.
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction still open,
      // the step is skipped and the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation says it needs. Room uses
   * this while building the database to check that the builder was given instances of those
   * converter types.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(UserAttributeDao::class.java, UserAttributeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ActivityRecordDao::class.java, ActivityRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SkillDao::class.java, SkillDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ActivityExampleDao::class.java, ActivityExampleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskDao::class.java, TaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SubTaskDao::class.java, SubTaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserLevelDao::class.java, UserLevelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TitleDao::class.java, TitleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AttributeTitleDao::class.java, AttributeTitleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExampleUsageDao::class.java, ExampleUsageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ActivityCommentDao::class.java, ActivityCommentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailySelfReflectionDao::class.java, DailySelfReflectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MirrorPracticeHistoryDao::class.java, MirrorPracticeHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteQuoteDao::class.java, FavoriteQuoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDailyQuoteDao::class.java, FavoriteDailyQuoteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteActivityDao::class.java, FavoriteActivityDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QuickActivityDao::class.java, QuickActivityDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserStatisticsDao::class.java, UserStatisticsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyExperienceDao::class.java, DailyExperienceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: the database declares no auto-migration specs, so the builder needs none
   * supplied.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no automatic migrations, so any version step must come from migrations added to the
   * builder or from its destructive fallback. That fallback ends in dropAllTables and then
   * createAllTables.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the value of its lazy holder: the first call on any thread builds the
   * DAO, and every later call returns that same object.
   */
  public override fun userAttributeDao(): UserAttributeDao = _userAttributeDao.value

  public override fun activityRecordDao(): ActivityRecordDao = _activityRecordDao.value

  public override fun skillDao(): SkillDao = _skillDao.value

  public override fun activityExampleDao(): ActivityExampleDao = _activityExampleDao.value

  public override fun taskDao(): TaskDao = _taskDao.value

  public override fun subTaskDao(): SubTaskDao = _subTaskDao.value

  public override fun userLevelDao(): UserLevelDao = _userLevelDao.value

  public override fun titleDao(): TitleDao = _titleDao.value

  public override fun attributeTitleDao(): AttributeTitleDao = _attributeTitleDao.value

  public override fun exampleUsageDao(): ExampleUsageDao = _exampleUsageDao.value

  public override fun activityCommentDao(): ActivityCommentDao = _activityCommentDao.value

  /**
   * The line break after override changes nothing; this accessor behaves like the others.
   */
  public override
      fun dailySelfReflectionDao(): DailySelfReflectionDao = _dailySelfReflectionDao.value

  public override
      fun mirrorPracticeHistoryDao(): MirrorPracticeHistoryDao = _mirrorPracticeHistoryDao.value

  public override fun favoriteQuoteDao(): FavoriteQuoteDao = _favoriteQuoteDao.value

  public override fun favoriteDailyQuoteDao(): FavoriteDailyQuoteDao = _favoriteDailyQuoteDao.value

  public override fun favoriteActivityDao(): FavoriteActivityDao = _favoriteActivityDao.value

  public override fun quickActivityDao(): QuickActivityDao = _quickActivityDao.value

  public override fun userStatisticsDao(): UserStatisticsDao = _userStatisticsDao.value

  /**
   * Like every other accessor, this one never builds a second DAO for the same database instance.
   */
  public override fun dailyExperienceDao(): DailyExperienceDao = _dailyExperienceDao.value
}
