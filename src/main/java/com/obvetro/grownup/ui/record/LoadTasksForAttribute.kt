/*
 * Rebuilds the task-selection card for one attribute. It fetches incomplete general tasks and
 * incomplete tasks of that attribute, merges them and removes repeated ids, then gives them to the
 * adapter with each task's subtask count. If no task remains, the card is hidden and the adapter
 * is emptied. Every path, including a failure, ends by renumbering the steps with the theme's
 * primary color.
 */
package com.obvetro.grownup.ui.record

import android.view.View
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils

internal suspend fun RecordFragment.fetchTasksForAttribute(attributeType: AttributeType) {
	try {
		val attributeTasks = taskRepository.getIncompleteTasksByAttribute(attributeType)
		val generalTasks = taskRepository.getIncompleteGeneralTasks()

		println("📋 [RecordFragment] 加载任务 - 维度: ${attributeType.displayName}")
		println("📋 通用任务(${generalTasks.size}个):")
		generalTasks.forEach { task ->
			println("  - ID=${task.id}, Name=${task.name}, SlotIndex=${task.slotIndex}, AttributeType=${task.attributeType}")
		}
		println("📋 维度任务(${attributeTasks.size}个):")
		attributeTasks.forEach { task ->
			println("  - ID=${task.id}, Name=${task.name}, SlotIndex=${task.slotIndex}, AttributeType=${task.attributeType}")
		}

		val combinedTasks = generalTasks + attributeTasks
		println("📋 合并后任务数量（去重前）: ${combinedTasks.size}")
		combinedTasks.forEachIndexed { index, task ->
			println("  [$index] ID=${task.id}, Name=${task.name}, Slot=${task.slotIndex}, Attr=${task.attributeType}")
		}

		// General tasks come first, so distinctBy keeps their copy: general [1,2] plus attribute
		// [2,3] gives [1,2,3], with task 2 taken from the general list.
		val tasks = combinedTasks.distinctBy { it.id }

		println("📋 去重后任务数量: ${tasks.size}")
		tasks.forEachIndexed { index, task ->
			println("  [$index] ID=${task.id}, Name=${task.name}, Slot=${task.slotIndex}, Attr=${task.attributeType}")
		}

		// This is null when the fragment's view is gone; the adapter is still updated in that
		// case.
		val card = view?.findViewById<View>(R.id.card_task_selection)

		if (tasks.isNotEmpty()) {
			card?.visibility = View.VISIBLE
			taskSelectionAdapter.updateTasks(tasks)

			// Runs one count query per task, one after another; after deduplication each id
			// appears only once.
			val subTaskCounts = tasks.associate { task ->
				task.id to taskRepository.getSubTaskCountByTaskId(task.id)
			}
			// Clearing first drops counts left over from a previously shown attribute before the
			// adapter is redrawn.
			taskSelectionAdapter.subTaskCounts.clear()
			taskSelectionAdapter.subTaskCounts.putAll(subTaskCounts)
			taskSelectionAdapter.notifyDataSetChanged()

			println("加载维度任务: ${attributeType.displayName} - ${tasks.size}个任务")
		} else {
			card?.visibility = View.GONE
			taskSelectionAdapter.updateTasks(emptyList())
			println("${attributeType.displayName} 没有任务，隐藏任务选择模块")
		}

		context?.let { updateStepNumbers(ThemeUtils.getPrimaryColor(it)) }
	} catch (e: Exception) {
		println("加载任务失败: ${e.message}")
		e.printStackTrace()

		view?.findViewById<View>(R.id.card_task_selection)?.visibility = View.GONE
		taskSelectionAdapter.updateTasks(emptyList())
		context?.let { updateStepNumbers(ThemeUtils.getPrimaryColor(it)) }
	}
}
