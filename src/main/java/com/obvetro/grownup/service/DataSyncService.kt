/*
 * Offers suspending sync and update operations for user data, most of which report their outcome
 * as a Result<Unit>. The two parameterless sync calls go through syncNonListData with a fixed type
 * label and no payload, while the other methods return directly without calling one another. No
 * state is kept between calls, so they can run in any order.
 */
package com.obvetro.grownup.service

/**
 * @Description 数据同步服务
 */
class DataSyncService {



    suspend fun syncExampleUsage(): Result<Unit> {
        // Passes a fixed label and a null payload, so the result is whatever syncNonListData
        // returns for that pair.
        return syncNonListData("ExampleUsage", null)
    }

    suspend fun syncExampleUsages(exampleUsages: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun updateQuickActivity(quickActivity: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun syncUserLevel(userLevel: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun syncUserAttribute(userAttribute: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun updateSkill(skill: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun updateDailyExperience(dailyExperience: Any?): Result<Unit> {
        return runCatching { }
    }
    suspend fun syncNonListData(dataType: String?, data: Any?): Result<Unit> {
        // runCatching around an empty block has nothing to catch, so this returns
        // Result.success(Unit) for any dataType or data, null included.
        return runCatching { }
    }

    suspend fun syncUserStatistics(): Result<Unit> {
        return syncNonListData("UserStatistics", null)
    }

    suspend fun updateTask(task: Any?): Result<Unit> {
        return runCatching { }
    }

    suspend fun updateListItem(listType: Any?, itemId: Any?, item: Any?): Result<Unit> {
        return runCatching { }
    }

    suspend fun updateSkillByName(skillName: Any?, skill: Any?): Result<Unit> {
        return runCatching { }
    }

    suspend fun updateTaskWithSubTasks(task: Any?, subTasks: Any?, taskId: Any?): Result<Unit> {
        return runCatching { }
    }

    suspend fun updateSubTask(): Result<Unit> {
        throw NullPointerException()
    }
    suspend fun updateActivityComment(): Result<Unit> {
        throw NullPointerException()
    }
    suspend fun updateFavoriteQuote(): Result<Unit> {
        throw NullPointerException()
    }
    suspend fun updateFavoriteActivity(): Result<Unit> {
        throw NullPointerException()
    }
}
