/*
 * Serves several dialogs and the dashboard view model with one callback class. The kind decides
 * both how p1 is cast and which concrete type target is cast to, so a mismatched kind and target
 * throws a ClassCastException. Kinds 0 and 4 store a chosen AttributeType on a selection dialog.
 * Kind 1 publishes database updates to the view model. Kind 2 forwards a preset task and dismisses
 * its dialog. The remaining kinds copy a preset skill or task into the fields of a create or edit
 * form.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.PresetSkill
import com.obvetro.grownup.data.model.PresetTask
import com.obvetro.grownup.data.model.UserAttribute

// 对话框选择与数据库更新的统一回调，按 kind 分发
class DashboardUpdateCallback(private val kind:Int,private val target: Any?) :
        ((Any?) -> Unit) {
    override fun invoke(p1: Any?) {
        when (kind) {
            0->{
                val selectedAttribute = p1 as AttributeType
                (target as AttributeSelectionForSkillDialogFragment).selectedAttribute = selectedAttribute
            }
            1 ->{
                // A null list is published as an empty list, so observers never receive null from
                // this path.
                val attributes = p1 as List<UserAttribute>?
                (target as DashboardViewModel)._attributes.value = attributes ?: emptyList()
                println("ViewModel收到数据库更新: ${attributes?.size ?: 0} 个维度")
            }
            2 ->{
                // The task is handed to the dialog's callback before the dialog is dismissed; a
                // null callback only skips the hand-off.
                val task = p1 as PresetTask
                println("预置任务被选择: ${task.name}")
                (target as PresetTaskSelectionDialogFragment).taskCallback?.invoke(task)
                (target as PresetTaskSelectionDialogFragment).dismiss()
            }
            3->{
                val skill = p1 as PresetSkill
                // Edit mode means an existing skill is present. When that skill's name has already
                // been changed, only the description is replaced. In both branches the counters at
                // the end are recomputed from the fields' current text, for example a 6-character
                // name gives "6/20".
                val isEditMode = (target as SkillEditDialogFragment).existingSkill != null
                if (isEditMode && (target as SkillEditDialogFragment).existingSkill!!.nameModified) {
                    // 编辑模式且名称已修改过，只更新描述内容
                    (target as SkillEditDialogFragment).descriptionEditText.setText(skill.description)
                    android.widget.Toast.makeText(
                        (target as SkillEditDialogFragment).requireContext(),
                        "技能名称已修改过，只能更新描述内容",
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                    println("⚠️ 技能名称已修改过，只填充描述: ${skill.description}")
                } else {
                    // 创建模式或名称未修改过，填充名称和描述
                    (target as SkillEditDialogFragment).nameEditText.setText(skill.name)
                    (target as SkillEditDialogFragment).descriptionEditText.setText(skill.description)
                    println("✅ 已将预设技能填充到表单: ${skill.name}")
                }
                // 更新字符计数
                (target as SkillEditDialogFragment).nameCounterText.text = "${(target as SkillEditDialogFragment).nameEditText.text?.length ?: 0}/20"
                (target as SkillEditDialogFragment).descriptionCounterText.text = "${(target as SkillEditDialogFragment).descriptionEditText.text?.length ?: 0}/100"
            }
            4->{
                (target as TaskAttributeSelectionDialogFragment).attributeType =
                        p1 as AttributeType
            }
            5->{
                // Filling the name also clears any error left on the name field.
                val task = p1 as PresetTask
                (target as TaskCreateDialogFragment).taskNameInput.setText(task.name)
                (target as TaskCreateDialogFragment).taskDescriptionInput.setText(
                        task.description
                )
                (target as TaskCreateDialogFragment).taskNameLayout.error = null
                println("已选择预设任务: ${task.name}")
                println("任务描述: ${task.description}")
            }
            else->{
                // Beyond copying the preset, this form writes "100" into the required experience
                // field only when that field is empty, so a value the user typed is kept.
                val task = p1 as PresetTask
                (target as TaskEditDialogFragment).etTaskName.setText(task.name)
                (target as TaskEditDialogFragment).etTaskDescription.setText(task.description)
                (target as TaskEditDialogFragment).layoutTaskName.error = null
                // 如果剩余经验值为空，填充默认值100
                if (target.etRequiredExp.text.isNullOrEmpty()) {
                    (target as TaskEditDialogFragment).etRequiredExp.setText("100")
                }
                println("已选择预设任务: ${task.name}")
                println("任务描述: ${task.description}")
            }
        }
    }

}
