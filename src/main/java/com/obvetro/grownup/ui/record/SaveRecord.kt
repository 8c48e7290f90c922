/*
 * Saves one activity record from a RecordFragment's form. It passes the attribute, description,
 * experience and the chosen skill, task and subtask ids to ExperienceManager, and can also store
 * the description as a quick activity. It then shows a toast, resets the form, reloads the
 * fragment's lists and notifies recordSavedListener. An exception at any step skips the remaining
 * steps and shows a failure toast instead.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.utils.ExperienceManager
import kotlinx.coroutines.launch

    suspend fun saveRecord(
        fragment: RecordFragment,
        selectedAttribute: AttributeType,
        description: String,
        exp: Int,
        selectedSkill: Skill?,
        selectedTask: Task?,
        selectedSubTask: SubTask?
    ) {
        try {
            val relatedEntities = mutableListOf<String>()

            // The icon is sent only when the user picked one; otherwise null is passed as recordId
            // and stored with the quick activity.
            val iconResId = if (fragment.iconSelected) {
                fragment.selectedIconRes
            } else {
                null
            }

            val experienceManager = ExperienceManager.create(fragment.requireContext())

            experienceManager.addExperienceWithAnimation(
                activity = fragment.requireActivity(),
                attributeType = selectedAttribute,
                activityName = description,
                experienceValue = exp,
                recordId = iconResId,
                skillId = selectedSkill?.id,
                taskId = selectedTask?.id,
                subTaskId = selectedSubTask?.id
            )

            println("✅ [RecordFragment] 已通过ExperienceManager添加经验值")

            selectedSkill?.let { skill ->
                relatedEntities.add(skill.name)
            }

            // A task adds one entry, which names its subtask when one is selected; a subtask
            // chosen without a task adds nothing.
            selectedTask?.let { task ->
                selectedSubTask?.let { subTask ->
                    relatedEntities.add("任务: ${task.name} - 子任务: ${subTask.name}")
                } ?: run {
                    relatedEntities.add("任务: ${task.name}")
                }
            }

            if (fragment.checkboxSaveToQuick.isChecked) {
                // This runs in the fragment's lifecycleScope and is not awaited, so it runs
                // outside this try block. It keeps the values captured here even though the form
                // is reset below.
                fragment.lifecycleScope.launch {
                    saveToQuickActivities(
                        fragment,
                        description,
                        selectedAttribute,
                        exp,
                        iconResId
                    )
                }
            }

            // For example, skill Running plus task Read with no subtask gives a suffix listing
            // Running, then the task entry for Read. With nothing selected, the suffix is empty.
            val entitiesText = if (relatedEntities.isNotEmpty()) {
                " -> ${relatedEntities.joinToString(", ")}"
            } else ""

            Toast.makeText(
                fragment.requireContext(),
                "记录保存成功！+$exp EXP$entitiesText",
                Toast.LENGTH_SHORT
            ).show()

            fragment.scrollView?.apply {
                smoothScrollTo(0, 0)
                println("✅ [RecordFragment] 页面已滚动到顶部")
            }

            // The reset happens only after the experience was added; the subtask selection, icon
            // and quick-save checkbox all return to their defaults.
            fragment.etDescription.setText("")

            fragment.taskSelectionAdapter.selectedSubTasks.clear()
            fragment.taskSelectionAdapter.notifyDataSetChanged()

            fragment.selectedIconRes = R.drawable.ic_activity
            fragment.iconSelected = false
            fragment.updateIconButton()

            fragment.checkboxSaveToQuick.isChecked = false

            // The reloads use the adapter's current type, not the selectedAttribute passed in.
            val currentType = fragment.attributeAdapter.getSelectedType()
            fragment.loadSkillsForAttribute(currentType)
            fragment.loadTasksForAttribute(currentType)
            fragment.loadUserAttributesData()

            // The log line lists only the skill and task names and drops empty ones; the subtask
            // is left out.
            val skillName = selectedSkill?.name ?: ""
            val taskName = selectedTask?.name ?: ""
            val relatedEntitiesForLog = listOfNotNull(
                skillName.takeIf { it.isNotEmpty() },
                taskName.takeIf { it.isNotEmpty() }
            ).joinToString(", ")

            println("保存记录成功: $description -> ${currentType.displayName} +$exp EXP -> $relatedEntitiesForLog")

            println("🔄 [RecordFragment] 准备调用recordSavedListener")
            fragment.recordSavedListener?.let {
                println("🔄 [RecordFragment] 调用recordSavedListener.onRecordSaved()")
                it.onRecordSaved()
            } ?: run {
                println("🔄 [RecordFragment] recordSavedListener为null，无法通知刷新")
            }

        } catch (e: Exception) {
            Toast.makeText(
                fragment.requireContext(),
                "保存失败: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
            println("保存记录异常: ${e.message}")
            e.printStackTrace()
        }
    }
