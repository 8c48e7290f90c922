package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Task

/**
 * Builds a new task for TaskEditDialogFragment: a general task has slotIndex -1 (its attribute
 * type is only a placeholder), an attribute task slot 0, as performTaskSave stores them.
 */
object TaskFactory {

    fun createTask(
        name: String,
        description: String,
        taskType: TaskAttributeSelectionDialogFragment.TaskType?,
        requiredExp: Int,
        attributeType: AttributeType? = null
    ): Task {
        val general = taskType != TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE || attributeType == null
        return Task(
            name = name,
            description = description,
            attributeType = if (general) AttributeType.INTELLIGENCE else attributeType!!,
            slotIndex = if (general) -1 else 0,
            requiredExp = requiredExp
        )
    }
}
