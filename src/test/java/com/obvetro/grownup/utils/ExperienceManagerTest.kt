package com.obvetro.grownup.utils

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeTitleType
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.model.UserStatistics
import com.obvetro.grownup.ui.celebration.CelebrationAnimationManager
import com.obvetro.grownup.ui.celebration.CelebrationData
import com.obvetro.grownup.ui.celebration.UserLevelUpAnimationView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The EXP engine (jobs 17, 18, 41-56, 82, 83) through the app's database and celebration queue. */
@RunWith(RobolectricTestRunner::class)
class ExperienceManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.getDatabase(context)
    private val celebrations = CelebrationAnimationManager.getInstance()
    private lateinit var activity: FragmentActivity

    private fun day(offset: Int): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    }

    private fun count(sql: String) = db.openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getInt(0) }

    private fun overlays(): List<Any> = (activity.window.decorView as ViewGroup).let { decor ->
        (0 until decor.childCount).map { decor.getChildAt(it) }
    }

    // What waits behind the celebration that is playing.
    private fun waitingCelebrations() = celebrations.pendingQueue.toList() + celebrations.priorityQueue.toList()

    @Before
    fun freshUser() = runBlocking {
        // The first open seeds the database on its own scope; wait for it once before resetting.
        val deadline = System.currentTimeMillis() + 10_000
        while (!seedingSeen && count("SELECT COUNT(*) FROM attribute_titles") < AttributeTitleType.values().size &&
            System.currentTimeMillis() < deadline) Thread.sleep(50)
        seedingSeen = true
        for (table in listOf("activity_records", "tasks", "sub_tasks", "daily_experiences", "user_statistics")) {
            db.openHelper.writableDatabase.execSQL("DELETE FROM $table")
        }
        db.userLevelDao().insertOrUpdateUserLevel(UserLevel())
        db.userAttributeDao().insertOrUpdateAll(AttributeType.values().map { UserAttribute(it) })
        celebrations.priorityQueue.clear()
        celebrations.pendingQueue.clear()
        celebrations.isPlaying = false
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    companion object {
        private var seedingSeen = false
    }

    // Job 17: a record linked to a task and sub-task, saved as SaveRecord saves it.
    @Test
    fun recordAwardWritesEverythingAndQueuesItsCelebrations() = runBlocking {
        val taskId = db.taskDao().insertTask(Task(name = "读书", attributeType = AttributeType.INTELLIGENCE, slotIndex = 0, requiredExp = 10))
        val subTaskId = db.subTaskDao().insertSubTask(SubTask(taskId = taskId, name = "第一章", requiredExp = 5))

        // 25 EXP is exactly what user level 1 needs, and more than attribute level 0 needs (10).
        ExperienceManager.create(context).addExperienceWithAnimation(
            activity, AttributeType.INTELLIGENCE, "读完第一章", 25, 7, null, taskId, subTaskId
        )

        val record = db.activityRecordDao().getRecordsPage(0, 10).single()
        assertEquals(listOf<Any?>(25, 7), listOf(record.expGained, record.iconRes))
        assertEquals(listOf<Long?>(taskId, subTaskId), listOf(record.taskId, record.subTaskId))
        val attribute = db.userAttributeDao().getAttributeByType(AttributeType.INTELLIGENCE)!!
        assertEquals(25, attribute.totalExp)
        assertTrue(attribute.currentLevel >= 1)
        assertEquals(listOf(2, 25), db.userLevelDao().getUserLevel()!!.let { listOf(it.currentLevel, it.totalExp) })
        assertEquals(25, db.taskDao().getTaskById(taskId)!!.currentExp)
        assertEquals(25, db.subTaskDao().getSubTaskById(subTaskId)!!.currentExp)
        val daily = db.dailyExperienceDao().getByDate(day(0))!!
        assertEquals(listOf(25, 25, 1), listOf(daily.totalExp, daily.attributeExp["INTELLIGENCE"], daily.totalActivities))
        val stats = db.userStatisticsDao().getStatistics()!!
        assertEquals(listOf(1, 25, 1, 25, 1), listOf(stats.totalActivities, stats.totalExp, stats.currentStreakDays, stats.maxDailyExp, stats.totalActivityDays))

        // The user level-up plays first, on the activity; the task and attribute celebrations wait.
        assertTrue(overlays().any { it is UserLevelUpAnimationView })
        val waiting = waitingCelebrations()
        assertTrue(waiting.contains(CelebrationData.TaskComplete("读书 - 第一章", 25, AttributeType.INTELLIGENCE)))
        assertTrue(waiting.any { it is CelebrationData.AttributeUpgrade && it.type == AttributeType.INTELLIGENCE })
    }

    // Jobs 41-56: a game awards through the static form with its tool's icon.
    @Test
    fun gameAwardThroughTheStaticForm() = runBlocking {
        ExperienceManager.addExperience(activity, AttributeType.AGILITY, "反应测试", 1, 9)

        assertEquals(9, db.activityRecordDao().getRecordsPage(0, 10).single().iconRes)
        assertEquals(1, db.userAttributeDao().getAttributeByType(AttributeType.AGILITY)!!.totalExp)
        assertEquals(1, db.userLevelDao().getUserLevel()!!.totalExp)
        // Nothing levels up at 1 EXP, so nothing is shown.
        assertTrue(overlays().none { it is UserLevelUpAnimationView } && waitingCelebrations().isEmpty())
    }

    // An attribute at or above user level + 5 gets nothing; half goes to the user level instead.
    @Test
    fun attributeCapSendsHalfToTheUserLevel() = runBlocking {
        db.userAttributeDao().insertOrUpdateAll(listOf(
            UserAttribute(AttributeType.PHYSIQUE, currentLevel = 6),
            UserAttribute(AttributeType.MENTALITY, currentLevel = 5)
        ))
        val manager = ExperienceManager.create(context)
        manager.addExperience(null, AttributeType.PHYSIQUE, "跑步", 11, null)

        assertEquals(0, db.userAttributeDao().getAttributeByType(AttributeType.PHYSIQUE)!!.totalExp)
        assertEquals(5, db.userLevelDao().getUserLevel()!!.totalExp)
        assertEquals(0, db.activityRecordDao().getRecordsPage(0, 10).single().expGained)
        // Statistics and the day's total count the whole award.
        assertEquals(11, db.userStatisticsDao().getStatistics()!!.totalExp)
        assertEquals(11, db.dailyExperienceDao().getByDate(day(0))!!.totalExp)

        // One level below the cap the attribute takes it all, and the user level with it.
        manager.addExperience(null, AttributeType.MENTALITY, "冥想", 11, null)
        assertEquals(11, db.userAttributeDao().getAttributeByType(AttributeType.MENTALITY)!!.totalExp)
        assertEquals(16, db.userLevelDao().getUserLevel()!!.totalExp)
    }

    // The streak grows on the next day, stays on the same day, and restarts after a gap.
    @Test
    fun consecutiveDays() = runBlocking {
        val manager = ExperienceManager.create(context)
        for ((lastDate, expected) in listOf(day(-1) to listOf(4, 6), day(0) to listOf(3, 5), day(-2) to listOf(1, 6))) {
            db.userStatisticsDao().insertOrUpdate(UserStatistics(currentStreakDays = 3, totalActivityDays = 5, lastActivityDate = lastDate))
            manager.addExperience(null, AttributeType.CHARISMA, "演讲", 1, null)
            val stats = db.userStatisticsDao().getStatistics()!!
            assertEquals(lastDate, expected, listOf(stats.currentStreakDays, stats.totalActivityDays))
            assertEquals(day(0), stats.lastActivityDate)
        }
    }

    // Job 83: the long press on MainActivity's record tab plays every celebration type in turn.
    @Test
    fun longPressPlaysEveryType() {
        activity = Robolectric.buildActivity(com.obvetro.grownup.ui.MainActivity::class.java).setup().get()
        assertTrue(activity.findViewById<android.view.View>(com.obvetro.grownup.R.id.nav_record).performLongClick())

        // The first one plays at once over what is on top (on a first start, the privacy dialog); the four others wait.
        val top = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        assertEquals(1, (0 until top.childCount).count { top.getChildAt(it) is com.obvetro.grownup.ui.celebration.SkillUpgradeAnimationView })
        assertEquals(4, waitingCelebrations().map { it.animationType }.toSet().size)
    }
}
