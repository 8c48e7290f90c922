/*
 * Records one experience gain and spreads it across the app's stored progress. The entry point
 * first asks LevelUpDetector what the gain will unlock, before anything is written. It then caps
 * the attribute at user level + 5, saves an activity record and updates statistics. Next it adds
 * experience to the attribute or the user, and to any skill, task or subtask. Last it shows the
 * celebration, schedules a profile refresh and logs the daily total. The companion helpers build a
 * new manager per call through create, while getInstance keeps one shared manager built on the
 * applicationContext.
 */
package com.obvetro.grownup.utils

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.TitleRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.data.repository.UserStatisticsRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.SyncBatcher
import com.obvetro.grownup.ui.celebration.CelebrationAnimationManager
import com.obvetro.grownup.ui.celebration.LevelUpDetector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 经验值管理器 - 处理经验值添加逻辑
 * 
 * 负责在游戏活动完成时自动增加经验值
 * 支持连续天数统计和升级检测
 */
class ExperienceManager(context: Context) {
    
    // 基础仓库
    private val activityRecordRepository: ActivityRecordRepository
    /**
     * Supplies the current user level that sets the attribute cap, and receives the
     * half-experience overflow once the attribute is capped.
     */
    private val userLevelRepository: UserLevelRepository
    /**
     * Supplies the attribute's current level for the cap check and receives the attribute
     * experience when the cap is not reached.
     */
    private val userAttributeRepository: UserAttributeRepository
    
    // 数据相关仓库
    private val skillRepository: SkillRepository
    private val taskRepository: TaskRepository
    private val userStatisticsRepository: UserStatisticsRepository
    /**
     * Keeps per-day totals keyed by the attribute enum's name and always receives the full,
     * uncapped experience value.
     */
    private val dailyExperienceRepository: DailyExperienceRepository
    
    // 专职检测器：等级检测和庆祝处理
    private val levelUpDetector: LevelUpDetector

    /**
     * One DataSyncService and one SyncBatcher are built per manager and handed to every repository
     * that takes them, so those repositories share a batcher within this instance. Separate
     * managers each get their own.
     */
    init {
        val database = AppDatabase.getDatabase(context)
        val preferences = UserPreferences(context)
        val dataSyncService = DataSyncService(context, preferences)
        val syncBatcher = SyncBatcher(dataSyncService)
        activityRecordRepository = ActivityRecordRepository(database.activityRecordDao())
        userLevelRepository = UserLevelRepository(database.userLevelDao(), dataSyncService, syncBatcher)
        userAttributeRepository = UserAttributeRepository(
            database.userAttributeDao(),
            database.userLevelDao(),
            dataSyncService,
            syncBatcher
        )
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)
        // The title repository is only needed by the detector, so it stays a local instead of a
        // field.
        val titleRepository = TitleRepository(database.titleDao())
        userStatisticsRepository = UserStatisticsRepository(database.userStatisticsDao(), dataSyncService, syncBatcher)
        dailyExperienceRepository = DailyExperienceRepository(database.dailyExperienceDao(), dataSyncService)
        // The detector gets the same repository objects this class writes through, so its reads
        // and the later writes go to the same stores.
        levelUpDetector = LevelUpDetector(
            userLevelRepository,
            userAttributeRepository,
            skillRepository,
            taskRepository,
            titleRepository
        )
    }
    
    companion object {
        /**
         * 安全地从Context中获取FragmentActivity
         * 如果无法获取，返回null（庆祝动画将不显示）
         */
        private fun findActivity(context: Context?): FragmentActivity? {
            // Walks the wrapper chain through baseContext until a FragmentActivity turns up. For
            // example, a ContextThemeWrapper around an activity resolves after one step. A base
            // context that is not a wrapper ends the search with null, and so does a null
            // baseContext, which is what makes the loop exit to the final return.
            var ctx = context
            while (ctx != null) {
                when (ctx) {
                    is FragmentActivity -> return ctx
                    is ContextWrapper -> ctx = ctx.baseContext
                    else -> return null
                }
            }
            return null
        }
        
        /**
         * Every call constructs a fresh manager with new repositories, sync service and batcher,
         * rather than reusing the shared instance.
         */
        fun create(context: Context): ExperienceManager {
            return ExperienceManager(context)
        }

        /**
         * Double-checked locking: the unlocked read at the return is the fast path. The second
         * read inside synchronized ensures that racing threads still build only one manager.
         */
        @Volatile
        private var instance: ExperienceManager? = null

        /**
         * 共享实例（界面各处使用），仓库建在 applicationContext 上
         */
        fun getInstance(context: Context): ExperienceManager {
            return instance ?: synchronized(this) {
                // The applicationContext is stored so that the long-lived instance never holds on
                // to an activity.
                instance ?: ExperienceManager(context.applicationContext).also { instance = it }
            }
        }

        /**
         * 为工具和游戏添加经验值：与 addGameActivity 相同（从 Context 取 Activity 用于升级动画），
         * 但错误抛给调用方
         *
         * @param iconResId 工具图标（可选，随活动记录一起保存）
         */
        suspend fun addExperience(
            context: Context,
            attributeType: AttributeType,
            activityName: String,
            experienceValue: Int,
            iconResId: Int?
        ) {
            // Failures propagate because addExperienceWithAnimation rethrows. The iconResId
            // travels in the recordId slot and is saved with the activity record.
            create(context).addExperience(findActivity(context), attributeType, activityName, experienceValue, iconResId)
        }
        
        /**
         * 为游戏活动添加经验值
         * 
         * @param context 上下文（自动尝试获取Activity用于升级动画）
         * @param attributeType 属性类型（经验值归属的维度）
         * @param gameName 活动名称
         * @param baseExp 经验值
         * @param bonusPercentage 附加参数（可选，随活动记录一起保存）
         * 
         * 注意：在Fragment中使用时，传入 requireContext() 即可自动获取Activity
         */
        suspend fun addGameActivity(
            context: Context,
            attributeType: AttributeType,
            gameName: String,
            baseExp: Int,
            bonusPercentage: Int?
        ): Boolean {
            // Any Exception from the chain, including the one rethrown by
            // addExperienceWithAnimation, becomes a false return instead of reaching the caller.
            return try {
                // 安全地尝试从Context获取Activity（用于升级动画）
                // 如果无法获取，activity将为null，动画不会显示但不会崩溃
                val activity = findActivity(context)
                
                if (activity != null) {
                    println("✅ [ExperienceManager] 成功从Context提取Activity: ${activity::class.simpleName}")
                } else {
                    println("⚠️ [ExperienceManager] 无法从Context提取Activity，升级动画将不会显示")
                }
                
                // Like addExperience above, this builds a new manager for the single call.
                val experienceManager = create(context)
                experienceManager.addExperience(
                    activity,  // 可以为null，内部会处理
                    attributeType,
                    gameName,
                    baseExp,
                    bonusPercentage
                )
                true
            } catch (e: Exception) {
                println("❌ [ExperienceManager] 添加游戏活动失败: ${e.message}")
                e.printStackTrace()
                false
            }
        }
    }
    
    /**
     * 添加经验值并更新统计数据（含连续天数）
     * 增加维度经验值；维度等级达到上限（用户等级+5）时，改为将50%经验值转为用户经验值
     * 同时更新关联的技能、任务和子任务经验值
     * 
     * @param activity FragmentActivity，可以从Context中获取
     * @param attributeType 属性类型
     * @param activityName 活动名称
     * @param experienceValue 经验值
     * @param recordId 附加参数（可选，随活动记录一起保存）
     * @param skillId 技能ID（可选）
     * @param taskId 任务ID（可选）
     * @param subTaskId 子任务ID（可选）
     * @param enableAnimation 是否启用庆祝动画（默认true）
     */
    suspend fun addExperienceWithAnimation(
        activity: FragmentActivity?,
        attributeType: AttributeType,
        activityName: String,
        experienceValue: Int,
        recordId: Int?,
        skillId: Long? = null,
        taskId: Long? = null,
        subTaskId: Long? = null,
        enableAnimation: Boolean = true
    ) {
        // The outer catch only logs and rethrows. Writes completed before a failure are not undone
        // here, so a failure at step 6 leaves the record, statistics and attribute already
        // updated.
        try {
            println("🎯 [ExperienceManager] 开始添加经验值: $activityName -> ${attributeType.displayName} +$experienceValue EXP")

            // 0. 在创建记录之前检测升级事件（需要在更新经验值之前检测）
            var levelCheckResult = LevelUpDetector.LevelCheckResult()
            // Detection runs before any repository write, so it sees levels as they stand before
            // this gain. With enableAnimation false it is skipped and the empty result is kept.
            if (enableAnimation) {
                try {
                    println("🎉 [ExperienceManager] 开始检测升级事件")
                    levelCheckResult = levelUpDetector.detectLevelUps(
                        attributeType = attributeType,
                        skillId = skillId,
                        taskId = taskId,
                        subTaskId = subTaskId,
                        exp = experienceValue
                    )
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a cancelled coroutine stops. Any other
                    // detection failure only costs the animation, and the experience is still
                    // added.
                    if (e is kotlin.coroutines.cancellation.CancellationException) throw e
                    println("⚠️ [ExperienceManager] 动画检测失败: ${e.message}")
                    e.printStackTrace()
                    levelCheckResult = LevelUpDetector.LevelCheckResult()
                }
            }

            // 1. 检查维度等级上限（最多比用户等级高5级）
            val currentLevel = userLevelRepository.getUserLevel()
            val attribute = userAttributeRepository.getAttributeByType(attributeType)
            // With no stored user level, level 1 is assumed, which puts the attribute cap at level
            // 6.
            val currentUserLevel = currentLevel?.currentLevel ?: 1

            // Worked example: user level 3 gives a cap of 8. An attribute at level 8 with a gain
            // of 25 sends 25 / 2 = 12 to the user and 0 to the attribute. The same gain at
            // attribute level 7 sends all 25 to the attribute and none to the user. A missing
            // attribute row is never capped.
            var actualAttributeExp = experienceValue
            var actualUserExp = 0

            // 检查维度等级是否超过用户等级+5的上限
            // 如果达到上限，50%经验值转为用户经验值
            if (attribute != null && attribute.currentLevel >= currentUserLevel + 5) {
                // 达到上限，只有50%转为用户经验值
                actualUserExp = experienceValue / 2
                // Integer division rounds down, so a capped gain of 1 yields 0 user experience and
                // step 5 adds nothing. The activity record below also stores this 0 rather than
                // the original value.
                actualAttributeExp = 0
                println("⚠️ [ExperienceManager] 维度已达等级上限，50%经验值转为用户经验")
            }

            // 2. 创建活动记录（根据传入的参数选择不同的方法）
            if (skillId != null && taskId != null) {
                // 同时关联技能和任务
                activityRecordRepository.addRecordWithAll(
                    attributeType,
                    skillId,
                    taskId,
                    subTaskId,
                    activityName,
                    actualAttributeExp,
                    recordId
                )
                println("✅ [ExperienceManager] 技能+任务关联活动记录已保存")
            } else if (skillId != null) {
                // 只关联技能
                activityRecordRepository.addRecordWithAll(
                    attributeType,
                    skillId,
                    null,
                    null,
                    activityName,
                    actualAttributeExp,
                    recordId
                )
                // A subTaskId given without a taskId is linked to no record in this branch or the
                // plain one. Step 8 still adds experience to that subtask.
                println("✅ [ExperienceManager] 技能关联活动记录已保存")
            } else if (taskId != null) {
                // 只关联任务（和可能的子任务）
                activityRecordRepository.addRecordWithAll(
                    attributeType,
                    null,
                    taskId,
                    subTaskId,
                    activityName,
                    actualAttributeExp,
                    recordId
                )
                println("✅ [ExperienceManager] 任务关联活动记录已保存")
            } else {
                // 不关联技能或任务
                activityRecordRepository.addRecord(
                    attributeType,
                    activityName,
                    actualAttributeExp,
                    recordId
                )
                println("✅ [ExperienceManager] 活动记录已保存")
            }

            // 3. 更新统计数据（使用总经验值，而不是 actualAttributeExp）
            updateStatistics(experienceValue)

            // 4. 更新维度经验值（如果有）
            if (actualAttributeExp > 0) {
                // The positive check skips the write when the cap zeroed the value and also when
                // experienceValue is zero or negative.
                userAttributeRepository.addExpToAttribute(attributeType, actualAttributeExp)
                println("✅ [ExperienceManager] 维度经验值已更新: ${attributeType.displayName} +$actualAttributeExp")
            }

            // 5. 如果需要额外增加用户经验值
            if (actualUserExp > 0) {
                // This is the only place in this class where experience goes straight to the user
                // level, and it happens only when the attribute is capped.
                userLevelRepository.addExperience(actualUserExp)
                println("✅ [ExperienceManager] 额外用户经验值已添加: +$actualUserExp")
            }

            // 6. 更新技能经验值（如果有）
            if (skillId != null) {
                // Skills, tasks and subtasks always receive the full experienceValue, whatever the
                // attribute cap decided.
                skillRepository.addExpToSkill(skillId, experienceValue)
                println("✅ [ExperienceManager] 技能经验值已更新: skillId=$skillId +$experienceValue")
            }

            // 7. 更新任务经验值（如果有）
            if (taskId != null) {
                taskRepository.addExpToTask(taskId, experienceValue)
                println("✅ [ExperienceManager] 任务经验值已更新: taskId=$taskId +$experienceValue")
            }

            // 8. 更新子任务经验值（如果有）
            if (subTaskId != null) {
                taskRepository.addExpToSubTask(subTaskId, experienceValue)
                println("✅ [ExperienceManager] 子任务经验值已更新: subTaskId=$subTaskId +$experienceValue")
            }

            // 9. 触发庆祝动画（通过 LevelUpDetector 处理）
            if (enableAnimation && activity != null) {
                try {
                    println("🎊 [ExperienceManager] 触发庆祝动画")
                    // 设置Activity用于显示动画
                    CelebrationAnimationManager.getInstance().setActivity(activity)
                    // 通过 LevelUpDetector 触发动画
                    LevelUpDetector.showCelebrations(levelCheckResult, activityName, experienceValue)
                } catch (e: Exception) {
                    println("⚠️ [ExperienceManager] 触发庆祝动画失败: ${e.message}")
                    e.printStackTrace()
                }
            }

            // 10. 直接刷新ProfileFragment
            if (activity is com.obvetro.grownup.ui.MainActivity) {
                try {
                    // 延迟100ms后在主线程刷新
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            activity.refreshProfileData()
                            println("✅ [ExperienceManager] 直接刷新ProfileFragment完成")
                        } catch (e: Exception) {
                            println("⚠️ [ExperienceManager] 直接刷新ProfileFragment失败: ${e.message}")
                            e.printStackTrace()
                        }
                    }, 100)
                } catch (e: Exception) {
                    println("⚠️ [ExperienceManager] 刷新ProfileFragment失败: ${e.message}")
                    e.printStackTrace()
                }
            }

            // 11. 记录每日经验值
            try {
                // Daily logging runs after the other writes. Its failure is logged and not
                // rethrown, so the call still completes normally.
                dailyExperienceRepository.addOrUpdateDailyExperience(
                    attributeType = attributeType.name,
                    expGained = experienceValue
                )
                println("✅ [ExperienceManager] 每日经验值已记录: ${attributeType.displayName} +$experienceValue")
            } catch (e: Exception) {
                println("⚠️ [ExperienceManager] 记录每日经验值失败: ${e.message}")
                e.printStackTrace()
            }

            println("🎉 [ExperienceManager] 经验值添加完成！")

        } catch (e: Exception) {
            println("❌ [ExperienceManager] 添加经验值失败: ${e.message}")
            e.printStackTrace()
            // Rethrowing lets addExperience callers and the companion addExperience see the
            // failure, while addGameActivity turns it into false.
            throw e
        }
    }
    
    /**
     * 添加经验值（默认启用动画）
     */
    suspend fun addExperience(
        activity: FragmentActivity?,
        attributeType: AttributeType,
        activityName: String,
        experienceValue: Int,
        recordId: Int?
    ) {
        // No skill, task or subtask is linked and animation is always on. The last argument goes
        // in as recordId.
        addExperienceWithAnimation(activity, attributeType, activityName, experienceValue, recordId, null, null, null, true)
    }

    // 以下入口都与 addExperience 相同（活动记录、维度和用户经验、统计、每日经验、庆祝动画），
    // 名称和参数名各随其调用处：简化记录、示例记录、快捷活动、快捷记录、多项练习、每日自检

    suspend fun addActivityRecord(activity: FragmentActivity?, attributeType: AttributeType, description: String, expGained: Int, iconRes: Int?) =
        addExperience(activity, attributeType, description, expGained, iconRes)

    suspend fun addExperienceWithExample(activity: FragmentActivity?, attributeType: AttributeType, exampleText: String, expValue: Int, iconRes: Int?) =
        addExperience(activity, attributeType, exampleText, expValue, iconRes)

    suspend fun recordQuickActivity(activity: FragmentActivity?, attributeType: AttributeType, description: String, expGained: Int, iconRes: Int?) =
        addExperience(activity, attributeType, description, expGained, iconRes)

    suspend fun addExperienceRecord(activity: FragmentActivity?, attributeType: AttributeType, description: String, expGained: Int, iconRes: Int?) =
        addExperience(activity, attributeType, description, expGained, iconRes)

    suspend fun addActivityRecordMultiple(activity: FragmentActivity?, attributeType: AttributeType, activityName: String, expGained: Int, iconRes: Int?) =
        addExperience(activity, attributeType, activityName, expGained, iconRes)

    /**
     * Like the other wrappers, baseExp is passed through unchanged, and the icon id ends up as the
     * record's recordId.
     */
    suspend fun addExperienceWithActivity(activity: FragmentActivity?, attributeType: AttributeType, description: String, baseExp: Int, activityIcon: Int?) =
        addExperience(activity, attributeType, description, baseExp, activityIcon)

    /**
     * 计算连续天数（支持长时间未记录后的重新开始）
     */
    private fun calculateConsecutiveDays(
        currentStreakDays: Int,
        lastActivityDate: String,
        todayDate: String
    ): Int {
        // An empty last date means there is no earlier activity, so the streak starts at 1.
        if (lastActivityDate.isEmpty()) {
            return 1
        }
        
        return try {
            // Both strings are parsed in UTC, so two consecutive calendar days differ by exactly
            // 86,400,000 ms with no daylight-saving offset. The today string is built in the
            // default zone by updateStatistics, but both sides are read the same way.
            val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
            dateFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
            // An unparseable string makes parse throw, and the catch below returns 1. The elvis
            // fallback covers a null result.
            val lastDate = dateFormat.parse(lastActivityDate) ?: return 1
            val todayDateObj = dateFormat.parse(todayDate) ?: return 1
            
            // Worked example with a streak of 4: a gap of 0 days keeps 4, a gap of 1 gives 5, and
            // a gap of 3 resets to 1. A last date later than today gives a negative gap, which
            // also resets to 1.
            val daysBetween = ((todayDateObj.time - lastDate.time) / (1000 * 60 * 60 * 24)).toInt()
            
            when {
                daysBetween == 0 -> currentStreakDays // 同一天，保持不变
                daysBetween == 1 -> currentStreakDays + 1 // 连续一天，增加
                else -> 1 // 间隔多天，重新开始
            }
        } catch (e: Exception) {
            // Any parsing failure restarts the streak at 1 instead of stopping the statistics
            // update.
            println("⚠️ [ExperienceManager] 计算连续天数失败: ${e.message}")
            e.printStackTrace()
            1
        }
    }

    /**
     * 更新统计数据
     */
    private suspend fun updateStatistics(expValue: Int) {
        try {
            // Step 2 runs before this method, so today's record total is read after the new
            // activity record has been saved.
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(java.util.Date())
            
            // 获取当前统计数据
            val currentStats = userStatisticsRepository.getOrCreateStatistics()
            
            // 获取今日经验值，更新最多单日经验值
            val todayExp = activityRecordRepository.getTotalExpByDate(today)
            // The stored maximum only ever grows. A day whose total is lower than the best day
            // leaves it unchanged.
            val maxDailyExp = maxOf(currentStats.maxDailyExp, todayExp)

            // 计算连续活动天数
            val currentStreakDays = calculateConsecutiveDays(
                currentStats.currentStreakDays,
                currentStats.lastActivityDate,
                today
            )
            
            // 计算总活动天数
            val totalActivityDays = if (currentStats.lastActivityDate != today) {
                // Several gains on one day count as a single activity day, while totalActivities
                // rises on every call.
                currentStats.totalActivityDays + 1
            } else {
                currentStats.totalActivityDays
            }

            // 更新最近天数记录
            val recentDates = currentStats.updateRecentDates(today)
            
            // 更新统计数据
            val updatedStats = currentStats.copy(
                totalActivities = currentStats.totalActivities + 1,
                totalExp = currentStats.totalExp + expValue,
                totalActivityDays = totalActivityDays,
                maxDailyExp = maxDailyExp,
                currentStreakDays = currentStreakDays,
                lastActivityDate = today,
                recentActivityDates = recentDates,
                firstActivityDate = if (currentStats.firstActivityDate.isEmpty()) today else currentStats.firstActivityDate,
                lastUpdated = System.currentTimeMillis()
            )
            
            // 保存更新后的统计数据
            userStatisticsRepository.insertOrUpdate(updatedStats)

        } catch (e: Exception) {
            // Statistics failures are swallowed, so the remaining steps in
            // addExperienceWithAnimation still run and the totals may fall behind the activity
            // records.
            println("⚠️ [ExperienceManager] 更新统计数据失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
}
