/*
 * Exercises DAO queries on the app's database under Robolectric. The tests cover subtask order and
 * status, task experience and name checks, and cascade delete. They also cover statistics per day,
 * week and attribute, soft deletion against deep-study claim counts, and the limit on comment sync
 * retries. Each test first clears the table it reads through deleteAll, so counts depend only on
 * what it inserts.
 */
package com.obvetro.grownup.data

import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO rules that tasks, statistics, record history and comment sync rest on, through the app's database. */
@RunWith(RobolectricTestRunner::class)
class DaoQueriesTest {
    private val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())

    /**
     * Sets only the fields the statistics and claim queries read; the rest keep their defaults.
     */
    private fun record(type: AttributeType, desc: String, exp: Int, date: String) =
        ActivityRecord(attributeType = type, description = desc, expGained = exp, date = date)

    @Test
    fun tasksSubTasksAndCascadeDelete() = runBlocking {
        val tasks = db.taskDao()
        val subTasks = db.subTaskDao()
        tasks.deleteAll()
        val taskId = tasks.insertTask(Task(name = "读书", attributeType = AttributeType.INTELLIGENCE, slotIndex = 0))
        val generalId = tasks.insertTask(Task(name = "早起", attributeType = AttributeType.PHYSIQUE, slotIndex = -1))
        // Inserted in sortOrder 2 then 1; the query orders by sortOrder, so the later insert comes
        // first.
        val first = subTasks.insertSubTask(SubTask(taskId = taskId, name = "第二章", sortOrder = 2))
        val second = subTasks.insertSubTask(SubTask(taskId = taskId, name = "第一章", sortOrder = 1))
        assertEquals(listOf(second, first), subTasks.getSubTasksByTaskIdSync(taskId).map { it.id })

        // completedAt reads back as a date of 1000 ms.
        subTasks.updateSubTaskStatus(first, TaskStatus.COMPLETED, 1000L)
        subTasks.addExpToSubTask(second, 3)
        assertEquals(1, subTasks.getCompletedSubTaskCountByTaskId(taskId))
        // Only the incomplete subtask is listed, with the 3 exp added to it.
        assertEquals(listOf(3), subTasks.getIncompleteSubTasksByTaskId(taskId).map { it.currentExp })
        assertEquals(1000L, subTasks.getSubTaskById(first)!!.completedAt!!.time)

        // slotIndex -1 marks a general task; exp is added to the task's currentExp.
        tasks.addExpToTask(generalId, 4)
        // Only the slotIndex -1 task is listed; the slot-0 task is not general.
        assertEquals(listOf(generalId), tasks.getIncompleteGeneralTasks().map { it.id })
        assertEquals(4, tasks.getTaskById(generalId)!!.currentExp)
        // The check skips the given id: 读书 exists when excluding the general task, but not when
        // excluding the task that holds that name, so a task keeping its own name isn't a
        // duplicate.
        assertEquals(true, tasks.isTaskNameExistsExcludingId("读书", generalId))
        assertEquals(false, tasks.isTaskNameExistsExcludingId("读书", taskId))

        tasks.deleteTask(taskId)
        // Deleting the task also removed its subtasks.
        assertNull(subTasks.getSubTaskById(first))
        assertEquals(0, subTasks.getSubTaskCountByTaskId(taskId))
    }

    @Test
    fun statisticsGroupRecordsOfADateRange() = runBlocking {
        val dao = db.activityRecordDao()
        dao.deleteAll()
        // Data: intelligence 5 and physique 3 on 03-01, intelligence 2 on 03-09, and charisma 100
        // on 04-01, outside the March range.
        dao.insert(record(AttributeType.INTELLIGENCE, "阅读", 5, "2026-03-01"))
        dao.insert(record(AttributeType.PHYSIQUE, "跑步", 3, "2026-03-01"))
        dao.insert(record(AttributeType.INTELLIGENCE, "阅读", 2, "2026-03-09"))
        dao.insert(record(AttributeType.CHARISMA, "演讲", 100, "2026-04-01"))

        val daily = dao.getDailyStats("2026-03-01", "2026-03-31")
        // 03-01 sums 5 + 3 = 8 from two records, 03-09 has 2, and the range excludes April.
        assertEquals(listOf("2026-03-01" to 8, "2026-03-09" to 2), daily.map { it.date to it.totalExp })
        assertEquals(2, daily[0].activityCount)
        val weekly = dao.getWeeklyStats("2026-03-01", "2026-03-31")
        // The two dates fall in weeks labelled 1周 and 2周, with the same totals as the days.
        assertEquals(listOf("1周" to 8, "2周" to 2), weekly.map { it.week to it.totalExp })
        val byAttribute = dao.getExpStatsByDateRange("2026-03-01", "2026-03-31")
        // Intelligence sums 5 + 2 = 7 and physique 3; charisma is out of range.
        assertEquals(listOf(AttributeType.INTELLIGENCE to 7, AttributeType.PHYSIQUE to 3), byAttribute.map { it.attributeType to it.totalExp })
        assertEquals("2026-03-01", dao.getFirstActivityDate())
        // A date without records gives null, not 0.
        assertNull(dao.getTotalExpByDate("2026-03-02"))
    }

    @Test
    fun softDeletedRecordLeavesListsButStillCountsAsClaimed() = runBlocking {
        val dao = db.activityRecordDao()
        dao.deleteAll()
        val kept = dao.insert(record(AttributeType.AGILITY, "深度研读：跳绳", 2, "2026-05-01"))
        // This description has a trailing space and the next call's content a leading one; all
        // three match because the comparison trims them.
        val gone = dao.insert(record(AttributeType.AGILITY, "深度研读：跳绳 ", 2, "2026-05-02"))
        // Callers pass (content, attribute, today); the description matches trimmed.
        assertEquals(2, dao.getDeepStudyUsageCount(" 深度研读：跳绳", AttributeType.AGILITY))
        assertEquals(1, dao.getDeepStudyTodayUsageCount("深度研读：跳绳", AttributeType.AGILITY, "2026-05-02"))

        dao.softDeleteById(gone)
        // The soft-deleted record leaves the page and the attribute count.
        assertEquals(listOf(kept), dao.getRecordsPage(0, 20).map { it.id })
        assertEquals(1, dao.getRecordCountByAttribute(AttributeType.AGILITY))
        // A deleted claimed record still counts toward the claim caps.
        assertEquals(1, dao.getDeepStudyTodayUsageCount("深度研读：跳绳", AttributeType.AGILITY, "2026-05-02"))
        assertEquals(2, dao.getDeepStudyUsageCount("深度研读：跳绳", AttributeType.AGILITY))
    }

    @Test
    fun commentSyncStatusDecidesRetries() = runBlocking {
        val dao = db.activityCommentDao()
        dao.deleteAll()
        // A new comment starts pending, so it is queued for upload.
        val id = dao.insertComment(ActivityComment(activityText = "冥想", attributeType = AttributeType.MENTALITY, commentText = "平静"))
        assertEquals(listOf(id), dao.getPendingSyncComments().map { it.id })
        assertEquals(listOf("平静"), dao.getCommentsByActivity("冥想", AttributeType.MENTALITY).map { it.commentText })

        dao.updateSyncStatus(commentId = id, syncStatus = "FAILED", syncTime = 5L, retryCount = 2)
        // At retryCount 2 a failed comment is still listed for retry, with its last attempt time.
        assertEquals(listOf(5L), dao.getFailedSyncComments().map { it.lastSyncAttempt })
        dao.updateSyncStatus(commentId = id, syncStatus = "FAILED", syncTime = 6L, retryCount = 3)
        // At retryCount 3 it is neither failed-for-retry nor pending, so retries stop.
        assertEquals(0, dao.getFailedSyncComments().size + dao.getPendingSyncComments().size)
    }
}
