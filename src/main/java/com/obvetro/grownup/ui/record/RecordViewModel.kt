/*
 * Provides four suspend routines that each save one activity record and then add experience to the
 * same attribute type, plus a loading flag for the UI. Every routine follows the same order: raise
 * the flag, call one ActivityRecordRepository add method, print the returned ID, call
 * UserAttributeRepository.addExpToAttribute, print the updated level, then clear the flag. The
 * routines differ only in which add method they call and which related skill, task or subtask IDs
 * they pass. The _isLoading flag is the only state they share.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository

class RecordViewModel(
    private val activityRecordRepository: ActivityRecordRepository,
    private val userAttributeRepository: UserAttributeRepository
) : ViewModel() {
    
    /**
     * Each add method sets this flag through value, and LiveData accepts that only on the main
     * thread. So these suspend methods must be called from a coroutine running on the main thread.
     */
    private val _isLoading = androidx.lifecycle.MutableLiveData<Boolean>()
    /**
     * This is the read-only view for observers; it is true only between the start of an add method
     * and its finally block.
     */
    val isLoading: androidx.lifecycle.LiveData<Boolean> = _isLoading
    
    /**
     * 保存活动记录的方法调用示例
     */
    suspend fun addRecord() {
        // The flag is raised before any repository call, so observers see loading for the whole
        // save-then-update sequence.
        _isLoading.value = true
        try {
            val attributeType: AttributeType? = null
            // 记录活动（最后一个参数使用默认值）
            val recordId = activityRecordRepository.addRecord(attributeType!!, "", 0)
            
            // The printed ID is whatever the repository's addRecord returns.
            println("活动记录已保存，ID: $recordId")
            
            // 更新对应维度经验
            val updatedAttribute = userAttributeRepository.addExpToAttribute(
                type = attributeType!!,
                exp = 0
            )
            // If the returned attribute has level 2, currentExp 30 and expToNextLevel 100, this
            // line ends "Level 2, EXP 30/100".
            println("维度更新成功: ${attributeType!!.displayName} -> Level ${updatedAttribute.currentLevel}, EXP ${updatedAttribute.currentExp}/${updatedAttribute.expToNextLevel}")

        } finally {
            // Clearing the flag in finally keeps it from staying true when either repository call
            // throws.
            _isLoading.value = false
        }
    }
    
    /**
     * 完整参数保存示例（包含所有关联字段）
     */
    suspend fun addRecordWithAll() {
        _isLoading.value = true
        try {
            val attributeType: AttributeType? = null
            val relatedSkillId: Long? = null // 可选：关联的具体技能ID
            val relatedTaskId: Long? = null // 可选：关联的任务ID
            val relatedSubTaskId: Long? = null // 可选：关联的子任务ID
            val recordId = activityRecordRepository.addRecordWithAll(
                attributeType = attributeType!!, // 关联的属性类型
                skillId = relatedSkillId,
                taskId = relatedTaskId,
                subTaskId = relatedSubTaskId,
                description = "",
                exp = 0     // 增长的熟练度
            )
            println("完整关联活动记录已保存，ID: $recordId, SkillID: $relatedSkillId, TaskID: $relatedTaskId, SubTaskID: $relatedSubTaskId")
            
            // 更新对应维度经验
            val updatedAttribute = userAttributeRepository.addExpToAttribute(
                type = attributeType!!,
                exp = 0
            )
            println("维度更新成功: ${attributeType!!.displayName} -> Level ${updatedAttribute.currentLevel}, EXP ${updatedAttribute.currentExp}/${updatedAttribute.expToNextLevel}")
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * 带技能关联的活动记录示例
     */
    suspend fun addRecordWithSkill() {
        _isLoading.value = true
        try {
            val attributeType: AttributeType? = null
            val relatedSkillId = 0L  // 示例：关联的技能ID
            // The skill ID is passed as a non-null Long 0, so the log reads "SkillID: 0".
            val recordId = activityRecordRepository.addRecordWithSkill(
                attributeType = attributeType!!,
                skillId = relatedSkillId,
                description = "",
                exp = 0
            )
            println("技能关联活动记录已保存，ID: $recordId, SkillID: $relatedSkillId")
            
            // 更新对应维度经验
            val updatedAttribute = userAttributeRepository.addExpToAttribute(
                type = attributeType!!,
                exp = 0
            )
            println("维度更新成功: ${attributeType!!.displayName} -> Level ${updatedAttribute.currentLevel}, EXP ${updatedAttribute.currentExp}/${updatedAttribute.expToNextLevel}")
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * 带任务关联的活动记录示例
     */
    suspend fun addRecordWithTask() {
        _isLoading.value = true
        try {
            val attributeType: AttributeType? = null
            val relatedTaskId = 0L  // 示例：关联的任务ID
            val relatedSubTaskId: Long? = null  // 示例：关联的子任务ID（可选）
            val recordId = activityRecordRepository.addRecordWithTask(
                attributeType = attributeType!!,
                taskId = relatedTaskId,
                subTaskId = relatedSubTaskId,
                description = "",
                exp = 0
            )
            println("任务关联活动记录已保存，ID: $recordId, TaskID: $relatedTaskId, SubTaskID: $relatedSubTaskId")
            
            // 更新对应维度经验
            val updatedAttribute = userAttributeRepository.addExpToAttribute(
                type = attributeType!!,
                exp = 0
            )
            println("维度更新成功: ${attributeType!!.displayName} -> Level ${updatedAttribute.currentLevel}, EXP ${updatedAttribute.currentExp}/${updatedAttribute.expToNextLevel}")
        } finally {
            _isLoading.value = false
        }
    }
}
