/*
 * Works out, before any experience is saved, which level-ups and completions a gain of exp would
 * cause, and then turns that outcome into queued celebration animations. detectLevelUps reads the
 * stored user level, attribute, skill, task and sub-task, adds exp to each in memory, and records
 * every threshold crossed in an immutable LevelCheckResult, rebuilt by copy at each step. Because
 * it adds exp to the stored values itself, it expects them as they were before the gain is saved.
 * showCelebrations then reads the flags and enqueues animations on the shared
 * CelebrationAnimationManager in a fixed order: user level or title, task, attribute, then skill.
 */
package com.obvetro.grownup.ui.celebration

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.TitleRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import kotlin.coroutines.cancellation.CancellationException

/**
 * 升级事件检测器
 * 
 * 核心功能：
 * - 检测用户等级变化
 * - 检测六维度等级变化
 * - 检测技能等级变化
 * - 获取任务完成信息
 */
class LevelUpDetector(
    private val userLevelRepository: UserLevelRepository,
    private val userAttributeRepository: UserAttributeRepository,
    private val skillRepository: SkillRepository,
    private val taskRepository: TaskRepository,
    private val titleRepository: TitleRepository
) {
    /**
     * 检测升级事件并返回触发动画的数据
     * 
     * @param attributeType 维度类型
     * @param skillId 技能ID（可选）
     * @param taskId 任务ID（可选）
     * @param subTaskId 子任务ID（可选）
     * @param exp 经验值
     * @return 升级检测结果
     */
    suspend fun detectLevelUps(
        attributeType: AttributeType,
        skillId: Long?,
        taskId: Long?,
        subTaskId: Long?,
        exp: Int
    ): LevelCheckResult {
        // attributeType is set from the start, so later animations have a type even when no
        // attribute level changes. If an exception occurs, whatever flags were already set are
        // still returned.
        var result = LevelCheckResult(attributeType = attributeType)
        
        // A failed read or calculation is logged below instead of being thrown, so the caller
        // always gets a result, possibly with no flags set.
        try {
            // 先读取当前的用户、维度、技能、任务和子任务状态
            val userLevel = userLevelRepository.getUserLevel()
            // With no stored user level, both level and total exp are compared from 0.
            val currentUserLevel = userLevel?.currentLevel ?: 0
            val currentTotalExp = userLevel?.totalExp ?: 0
            val attribute = userAttributeRepository.getAttributeByType(attributeType)
            // With no attribute record, the new level at 62 is also 0, so no attribute level-up
            // can be reported.
            val currentAttrLevel = attribute?.currentLevel ?: 0
            // A null id skips the lookup, which leaves that check disabled further down.
            val skill = if (skillId != null) skillRepository.getSkillById(skillId) else null
            val task = if (taskId != null) taskRepository.getTaskById(taskId) else null
            val subTask = if (subTaskId != null) taskRepository.getSubTaskById(subTaskId) else null
            
            // 1. 检测用户等级变化
            val newTotalExp = currentTotalExp + exp
            // The level is recomputed from the simulated total, so a gain can span several levels;
            // for example, Lv.3 can jump to Lv.5 and be reported as 3→5.
            val newUserLevel = UserLevel.calculateLevelFromTotalExp(newTotalExp).currentLevel
            // addExp is used only for the level it yields; nothing here writes the result back.
            val newAttrLevel = attribute?.addExp(exp)?.currentLevel ?: 0
            
            println("🔍 [LevelUpDetector] 用户等级检测: Lv.$currentUserLevel→Lv.$newUserLevel (添加${exp}经验)")
            
            // Only a strict increase counts, so a gain that leaves the level unchanged sets no
            // flag.
            if (newUserLevel > currentUserLevel) {
                result = result.copy(
                    userLevelChanged = true,
                    oldUserLevel = currentUserLevel,
                    newUserLevel = newUserLevel
                )
                println("🎯 [LevelUpDetector] 检测到用户升级: Lv.$currentUserLevel→Lv.$newUserLevel")
                
                // 检查是否触发称号解锁
                val newTitle = titleRepository.getTitleByLevel(newUserLevel)
                // A title counts as unlocked only when the new level maps to a title that differs
                // from the current level's title; a null new title means no unlock.
                val oldTitle = titleRepository.getTitleByLevel(currentUserLevel)
                if (newTitle != null && newTitle != oldTitle) {
                    result = result.copy(
                        titleUnlocked = true,
                        newTitle = newTitle.name
                    )
                    println("🎯 [LevelUpDetector] 检测到称号解锁: ${newTitle.name}")
                }
            }
            
            // 2. 检测六维度等级变化
            println("🔍 [LevelUpDetector] 维度等级检测: ${attributeType.displayName} ${currentAttrLevel}→${newAttrLevel} (添加${exp}经验)")
            
            // The new attribute level is compared against the stored one, the same way as the user
            // level.
            if (newAttrLevel > currentAttrLevel) {
                result = result.copy(
                    attributeLevelChanged = true,
                    attributeType = attributeType,
                    oldAttributeLevel = currentAttrLevel,
                    newAttributeLevel = newAttrLevel
                )
                println("🎯 [LevelUpDetector] 检测到维度升级: ${attributeType.displayName} Lv.$currentAttrLevel→Lv.$newAttrLevel")
            }
            
            // 3. 检测技能等级变化（如果有关联技能）
            if (skill != null && skillId != null) {
                // The simulated skill level is compared against the skill's stored currentLevel.
                val newSkillLevel = skill.addExp(exp).currentLevel
                if (newSkillLevel > skill.currentLevel) {
                    result = result.copy(
                        skillLevelChanged = true,
                        skillId = skillId,
                        skillName = skill.name,
                        oldSkillLevel = skill.currentLevel,
                        newSkillLevel = newSkillLevel
                    )
                }
            }
            
            // 4. 检测任务完成
            if (task != null && taskId != null) {
                // 检查主任务是否完成
                if (task.currentExp + exp >= task.requiredExp && task.currentExp < task.requiredExp) {
                    // The two conditions catch only the crossing itself. With currentExp 80,
                    // requiredExp 100 and exp 30, the total goes 80→110, so the task is reported
                    // as completed. A task already at 100 is not reported again.
                    result = result.copy(
                        taskCompleted = true,
                        taskName = task.name
                    )
                    println("🎯 [LevelUpDetector] 检测到任务完成: ${task.name} (${task.currentExp}→${task.currentExp + exp}/${task.requiredExp})")
                }
            }
            
            // 5. 检测子任务完成
            if (subTask != null && subTaskId != null) {
                // 检查子任务是否完成
                if (subTask.currentExp + exp >= subTask.requiredExp && subTask.currentExp < subTask.requiredExp) {
                    // Uses the same crossing test as the main task, applied to the sub-task's own
                    // exp and requirement.
                    result = result.copy(
                        subTaskCompleted = true,
                        subTaskName = subTask.name
                    )
                    println("🎯 [LevelUpDetector] 检测到子任务完成: ${subTask.name} (${subTask.currentExp}→${subTask.currentExp + exp}/${subTask.requiredExp})")
                }
            }
            
        } catch (e: Exception) {
            // Cancellation is rethrown so that coroutine cancellation is not swallowed by the
            // generic catch.
            if (e is CancellationException) throw e
            println("⚠️ [LevelUpDetector] 检测升级事件失败: ${e.message}")
            e.printStackTrace()
        }
        
        // The result holds every event detected, or only the flags set before a failure.
        return result
    }
    
    /**
     * Lives in the companion object so UI code can trigger animations from a result without
     * holding a detector.
     */
    companion object {
        /**
         * 将升级检测结果转换为动画数据并触发
         * 
         * @param result 升级检测结果
         * @param taskName 任务名称
         * @param exp 获得的经验
         */
        fun showCelebrations(
            result: LevelCheckResult,
            taskName: String,
            exp: Int
        ) {
            // The order of the enqueue calls below is the order in which the animations are added
            // to the shared manager.
            val animationManager = CelebrationAnimationManager.getInstance()
            
            // 1. 优先检查用户升级和称号解锁
            if (result.titleUnlocked && result.userLevelChanged) {
                // titleUnlocked is only ever set inside the user level-up branch, so this combined
                // animation replaces the plain level-up rather than adding to it.
                animationManager.enqueue(
                    CelebrationData.TitleAndLevelUp(
                        title = result.newTitle,
                        newLevel = result.newUserLevel,
                        oldLevel = result.oldUserLevel
                    )
                )
            } else if (result.userLevelChanged) {
                // Plays a level-up with no new title.
                animationManager.enqueue(
                    CelebrationData.UserLevelUp(
                        newLevel = result.newUserLevel,
                        oldLevel = result.oldUserLevel
                    )
                )
            }
            
            // 2. 检查主任务完成
            if (result.taskCompleted) {
                // 子任务也完成时附加子任务名称
                val displayName = if (result.subTaskCompleted) {
                    "${result.taskName} - ${result.subTaskName}"  // 显示：主任务 - 子任务
                } else {
                    // With no sub-task completion, only the main task's name is shown.
                    result.taskName
                }
                
                // The INTELLIGENCE fallback applies only to results whose attributeType is null,
                // since detectLevelUps always sets it.
                animationManager.enqueue(
                    CelebrationData.TaskComplete(
                        taskName = displayName,
                        exp = exp,
                        attributeType = result.attributeType ?: AttributeType.INTELLIGENCE
                    )
                )
                // Logs the name that was actually shown, including any sub-task suffix.
                println("🎯 [LevelUpDetector] 触发任务完成动画: $displayName")
            }
            
            // 3. 检查维度升级
            if (result.attributeLevelChanged) {
                // In detectLevelUps, attributeLevelChanged is only set in the same copy that sets
                // attributeType, which the !! relies on.
                animationManager.enqueue(
                    CelebrationData.AttributeUpgrade(
                        type = result.attributeType!!,
                        newLevel = result.newAttributeLevel,
                        oldLevel = result.oldAttributeLevel
                    )
                )
            }
            
            // 4. 检查技能升级
            if (result.skillLevelChanged) {
                // The skill animation takes its colour type from the dimension of the triggering
                // gain, not from the skill itself.
                animationManager.enqueue(
                    CelebrationData.SkillUpgrade(
                        skillName = result.skillName,
                        newLevel = result.newSkillLevel,
                        oldLevel = result.oldSkillLevel,
                        attributeType = result.attributeType ?: AttributeType.INTELLIGENCE
                    )
                )
            }
            
            // Logged once all the matching animations have been enqueued, even if none matched.
            println("🎉 [LevelUpDetector] 触发庆祝动画完成")
        }
    }
    
    /**
     * 升级检测结果
     */
    data class LevelCheckResult(
        // 用户升级
        val userLevelChanged: Boolean = false,
        val oldUserLevel: Int = 0,
        val newUserLevel: Int = 0,
        
        // 维度升级
        val attributeLevelChanged: Boolean = false,
        val attributeType: AttributeType? = null,
        val oldAttributeLevel: Int = 0,
        val newAttributeLevel: Int = 0,
        
        // 技能升级
        val skillLevelChanged: Boolean = false,
        val skillId: Long? = null,
        val skillName: String = "",
        val oldSkillLevel: Int = 0,
        val newSkillLevel: Int = 0,
        
        // 任务完成
        val taskCompleted: Boolean = false,
        val taskName: String = "",
        
        // 子任务完成
        val subTaskCompleted: Boolean = false,
        val subTaskName: String = "",
        
        // 称号解锁
        val titleUnlocked: Boolean = false,
        val newTitle: String = ""
    )
}
