package com.obvetro.grownup.ui.dashboard

import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.repository.TaskRepository

/**
 * 任务编辑弹窗对话框 Fragment
 * 用于创建和编辑任务的对话框
 */
class TaskEditDialogFragment : DialogFragment() {

    /** 任务对象，编辑模式下会有值，创建模式下为null */
    var task: Task? = null

    /** 任务保存完成后的回调 */
    var onSaved: (() -> Unit)? = null

    /** 任务创建完成后的回调 */
    var changeListener: ActionCallback? = null

    /** 任务类型：通用任务或维度任务 */
    var taskType: TaskAttributeSelectionDialogFragment.TaskType? = null

    /** 属性类型 */
    var attributeType: AttributeType? = null

    /** 是否为创建模式：true=新建任务，false=编辑任务 */
    var createMode = false

    /** 任务数据仓库 */
    lateinit var taskRepository: TaskRepository

    /** 待创建的子任务列表（新建任务但子任务尚未插入数据库时使用） */
    var pendingSubTasks: MutableList<PendingSubTask> = mutableListOf()

    /**
     * 执行任务保存操作
     * 根据createMode区分创建和编辑模式
     */
    suspend fun performTaskSave(
        name: String,
        currentExp: Int,
        requiredExp: Int,
        description: String
    ) {
        try {
            if (createMode) {
                // 创建新任务
                val finalAttributeType = if (
                    taskType == TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                ) {
                    // Only attribute tasks carry a type; general tasks and an unset taskType are
                    // created with a null attributeType.
                    attributeType
                } else {
                    null
                }

                println("📝 [创建任务] 名称=$name, 当前经验=$currentExp, 需要经验=$requiredExp, 子任务数=${pendingSubTasks.size}")

                // 调用Repository的创建方法
                val newTaskId = taskRepository.createTask(
                    name = name,
                    description = description,
                    currentExp = currentExp,
                    requiredExp = requiredExp,
                    attributeType = finalAttributeType
                )

                // 获取创建成功的任务对象
                this.task = taskRepository.getTaskById(newTaskId)

                // 保存子任务
                if (pendingSubTasks.isNotEmpty()) {
                    for (pst in pendingSubTasks) {
                        taskRepository.createSubTask(
                            taskId = newTaskId,
                            name = pst.name,
                            description = pst.description,
                            targetExp = pst.exp,
                            createdInEditMode = false
                        )
                        println("✅ 子任务创建成功: ${pst.name}")
                    }
                    println("✅ 共创建${pendingSubTasks.size}个子任务")
                }

                // Runs only after every pending subtask has been inserted.
                taskRepository.syncTaskToServer(newTaskId)

                // 刷新首页计数
                if (taskType == TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                    && attributeType != null) {
                    // Only attribute tasks with a type affect the dashboard counts, so general
                    // tasks skip the refresh.
                    refreshDashboardCounts()
                }

                // Create mode notifies changeListener, while edit mode notifies onSaved.
                changeListener?.invoke()
                dismiss()

                // pendingSubTasks is never cleared in this method, so its size still matches the
                // subtasks created above.
                val message = if (pendingSubTasks.isNotEmpty()) "任务和${pendingSubTasks.size}个子任务创建成功！" else "任务创建成功！"
                println("✅ 任务创建成功: $name")
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

            } else {
                // 编辑模式：更新已有任务
                val originalTask = task ?: return
                println("✏️ [编辑任务] 名称=$name, 保留当前经验=$currentExp (原值=${originalTask.currentExp}), 更新需要经验=$requiredExp (原值=${originalTask.requiredExp})")

                // 根据任务类型更新属性类型和维度槽位
                val finalAttributeType: AttributeType
                val finalSlotIndex: Int
                when (taskType) {
                    TaskAttributeSelectionDialogFragment.TaskType.GENERAL -> {
                        // 通用任务：不属于任何维度
                        finalAttributeType = AttributeType.INTELLIGENCE // 占位符值
                        // A slot index of -1 is what marks a general task; the INTELLIGENCE
                        // attribute type is only a placeholder here, so checks for general tasks
                        // must test slotIndex (as the success log below does), not attributeType.
                        finalSlotIndex = -1
                        println("📝 切换为通用任务：attributeType=INTELLIGENCE(占位), slotIndex=-1")
                    }
                    TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE -> {
                        // 维度任务：使用选定的维度类型
                        finalAttributeType = attributeType ?: AttributeType.INTELLIGENCE
                        // Attribute tasks always go to slot 0, and a missing attributeType falls
                        // back to INTELLIGENCE.
                        finalSlotIndex = 0
                        println("📝 切换为维度任务：attributeType=${finalAttributeType.displayName}, slotIndex=0")
                    }
                    else -> {
                        // 未指定类型：保持原有设置
                        finalAttributeType = originalTask.attributeType
                        // With no taskType chosen, the task keeps its stored type and slot, so the
                        // dashboard refresh below is skipped.
                        finalSlotIndex = originalTask.slotIndex
                        println("⚠️ 未指定任务类型，保持原有设置：attributeType=${finalAttributeType.displayName}, slotIndex=${finalSlotIndex}")
                    }
                }

                // copy keeps the id and every field not listed.
                val updatedTask = originalTask.copy(
                    name = name,
                    description = description,
                    currentExp = currentExp,
                    requiredExp = requiredExp,
                    attributeType = finalAttributeType,
                    slotIndex = finalSlotIndex
                )
                taskRepository.updateTask(updatedTask, originalTask.name)
                this.task = updatedTask

                // 检查完成按钮状态
                val subTasksList = taskRepository.getSubTasksByTaskIdSync(updatedTask.id)
                // The subtask list is read again after the update so the complete button reflects
                // the saved values.
                updateCompleteButton(updatedTask, subTasksList)

                // 如果属性类型或槽位发生变化，需要刷新首页
                if (finalSlotIndex != originalTask.slotIndex || finalAttributeType != originalTask.attributeType) {
                    // 通知首页刷新
                    refreshDashboardCounts()
                    println("🔄 任务类型已更改，通知首页刷新")
                }

                onSaved?.invoke()
                dismiss()

                println("✅ 任务更新成功: $name, 当前经验=${updatedTask.currentExp}, 需要经验=${updatedTask.requiredExp}, 类型=${if (finalSlotIndex == -1) "通用" else finalAttributeType.displayName}")
                Toast.makeText(requireContext(), "任务更新成功", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // If any step fails, rows already created or updated are not undone; when the failure
            // comes before dismiss, the dialog stays open and only a toast is shown.
            val operation = if (createMode) "创建" else "更新"
            println("❌ ${operation}任务失败: ${e.message}")
            e.printStackTrace()
            Toast.makeText(requireContext(), "${operation}任务失败", Toast.LENGTH_SHORT).show()
        }
    }
}
