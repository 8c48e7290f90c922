/*
 * Checks the app database under Robolectric. One test checks that starting MainActivity on a new
 * install seeds attributes, level and titles once, also after the account data is cleared. The
 * other checks that migration 29 to 30 keeps one row of duplicated reflections. Rows are counted
 * with raw SQL through the open helper, while the main looper advances in small steps with short
 * real sleeps, so background threads and main-thread posts both run.
 */
package com.obvetro.grownup.data

import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.TitleType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // Job 78: a new install's first start opens the database, whose onCreate callback seeds it;
    // that start and a later one seed the titles no more.
    @Test
    fun newDatabaseIsSeededOnceOnFirstOpen() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        fun count(table: String) = db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table")
            .use { it.moveToFirst(); it.getInt(0) }
        // Each call sleeps 10 ms of real time for background threads, then runs 100 ms of
        // main-looper time.
        fun idle() { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        fun start() {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // Seeding runs on its own scope, attribute titles last; then the start's own work runs.
            val deadline = System.currentTimeMillis() + 10_000
            // Waits at most 10 s of real time; on timeout the loop just ends and the counts below
            // fail.
            while (count("attribute_titles") < AttributeTitleType.values().size && System.currentTimeMillis() < deadline) idle()
            // Fifty more idles, 5 s of looper time, let the rest of the start finish.
            repeat(50) { idle() }
        }
        start()
        assertEquals(AttributeType.values().size, db.userAttributeDao().getAllAttributesSync().size)
        assertEquals(1, db.userLevelDao().getUserLevel()!!.currentLevel)
        assertEquals(1, db.titleDao().getUnlockedTitleCount())
        start()
        // Counts equal to the enum sizes after the second start show it added no duplicates.
        assertEquals(TitleType.values().size, count("titles"))
        assertEquals(AttributeTitleType.values().size, count("attribute_titles"))
        // Deleting the account clears the database, which is then seeded as a new one, once.
        UserService(context, UserPreferences(context)).clearAllUserData()
        start()
        assertEquals(TitleType.values().size, count("titles"))
        assertEquals(AttributeTitleType.values().size, count("attribute_titles"))
    }

    // MIGRATION_29_30 adds the (date, perspective) unique index and keeps the earliest of duplicates.
    @Test
    fun migration29To30KeepsEarliestDuplicate() = runBlocking {
        val name = "migrate_test"
        Room.databaseBuilder(context, AppDatabase::class.java, name).build().apply {
            openHelper.writableDatabase.apply {
                // Dropping the unique index lets two rows with the same date and perspective go
                // in, as a version 29 database allows.
                execSQL("DROP INDEX index_daily_self_reflection_date_perspective")
                // Row 1 is created at 200 and row 2 at 100, so the earliest by createdAt has the
                // higher id.
                for ((id, created) in listOf(1 to 200, 2 to 100)) execSQL(
                    "INSERT INTO daily_self_reflection (id, date, perspective, question1Answer, question2Answer, " +
                        "question3Answer, negativeTraits, positiveTraits, createdAt) VALUES (?, ?, ?, '', '', '', '', '', ?)",
                    arrayOf<Any>(id, "2026-01-01", "GENERAL", created))
                // Setting SQLite's user_version to 29 makes the next Room open run the 29 to 30
                // migration.
                version = 29
            }
            close()
        }
        val db = Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(AppDatabase.MIGRATION_29_30).build()
        val rows = db.dailySelfReflectionDao().getAllByDate("2026-01-01")
        // Only id 2 survives: the earliest is chosen by createdAt, not by id.
        assertEquals(listOf(2L), rows.map { it.id })
        db.close()
    }
}
