/*
 * Presents a dialog where the user types a task name and an optional description and saves them as
 * a new task. onCreate builds the repository from the app database, user preferences and a sync
 * service. onCreateDialog inflates the layout, keeps the input fields in lateinit properties and
 * wires the buttons. Pressing create runs createTask, which checks the name and hands both texts
 * to the repository in a coroutine; success shows a toast and closes the dialog, while an
 * exception shows its message and leaves the dialog open.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.launch

class TaskCreateDialogFragment : DialogFragment() {
    
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateDialog, so it is ready
     * before the create button can be pressed.
     */
    lateinit var taskRepository: TaskRepository
    /**
     * These three views are assigned in onCreateDialog, and createTask reads them, so createTask
     * must not run before the dialog view exists.
     */
    lateinit var taskNameInput: TextInputEditText
    lateinit var taskDescriptionInput: TextInputEditText
    lateinit var taskNameLayout: TextInputLayout
    
    // 任务类型（固定为通用任务）
    val taskType: TaskAttributeSelectionDialogFragment.TaskType = TaskAttributeSelectionDialogFragment.TaskType.GENERAL
    
    companion object {}
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val database = AppDatabase.getDatabase(requireContext())
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        // The task and subtask DAOs come from the same database instance, and every dependency
        // needs the fragment's context, so the fragment must already be attached here.
        taskRepository = TaskRepository(
            database.taskDao(), 
            database.subTaskDao(),
            dataSyncService
        )
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // The view is inflated without a parent because setView below makes the AlertDialog its
        // container.
        val view = inflater.inflate(R.layout.dialog_task_create, null)
        
        // 初始化视图
        taskNameInput = view.findViewById(R.id.et_task_name)
        taskDescriptionInput = view.findViewById(R.id.et_task_description)
        taskNameLayout = view.findViewById(R.id.layout_task_name)
        
        val cancelButton = view.findViewById<MaterialButton>(R.id.btn_cancel)
        val createButton = view.findViewById<MaterialButton>(R.id.btn_create)
        val presetTasksButton = view.findViewById<MaterialButton>(R.id.btn_preset_tasks)
        
        // 设置按钮点击事件
        cancelButton.setOnClickListener {
            dismiss()
        }
        
        createButton.setOnClickListener {
            createTask()
        }
        
        // 设置预置任务按钮点击事件
        if (presetTasksButton != null) {
            // A missing preset button only logs a warning, so a layout without that button still
            // builds a working dialog.
            presetTasksButton.setOnClickListener(TaskDialogClickListener(this, 2))
            println("预置任务按钮已设置: ${presetTasksButton.text}")
        } else {
            println("警告：预置任务按钮未找到！")
        }
        
        // 根据任务类型设置标题
        val titleTextView = view.findViewById<TextView>(R.id.tv_title)
        // The when lists both enum values, so it needs no else branch.
        titleTextView?.text = when (taskType) {
            TaskAttributeSelectionDialogFragment.TaskType.GENERAL -> "创建通用任务"
            TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE -> "创建维度任务"
        }
        
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(view)
            .create()
        
        // 设置对话框窗口确保居中显示
        dialog.setOnShowListener {
            // Centering is applied when the dialog is shown and again in onStart.
            dialog.window?.setGravity(android.view.Gravity.CENTER)
        }
            
        return dialog
    }
    
    override fun onStart() {
        super.onStart()
        
        // 确保对话框在屏幕中央显示
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.gravity = android.view.Gravity.CENTER
            window.attributes = layoutParams
            println("📐 任务创建对话框居中设置完成")
        }
    }
    
    internal fun createTask() {
        // Trimming and then orEmpty turns a null or whitespace-only name into an empty string. For
        // example, "  " becomes "", which the check below rejects. The description may stay empty.
        val taskName = taskNameInput.text?.toString()?.trim().orEmpty()
        val taskDescription = taskDescriptionInput.text?.toString()?.trim().orEmpty()
        
        // 验证输入
        if (taskName.isEmpty()) {
            // The error is set on the edit text, not on taskNameLayout. Only a later call that
            // passes this check clears it.
            taskNameInput.error = "请输入任务名称"
            taskNameInput.requestFocus()
            return
        }
        
        // 清除错误提示
        taskNameInput.error = null
        
        // Launching in lifecycleScope cancels the save if the fragment's lifecycle ends before the
        // repository call returns.
        lifecycleScope.launch {
            try {
                
                // 所有任务都是通用任务，使用基础创建方法
                val taskId = taskRepository.createTask(
                    name = taskName,
                    description = taskDescription
                )
                val message = "任务创建成功！"
                
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                
                // 如果创建的是维度任务，显示引导对话框
                if (taskType == TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE) {
                    // The returned id is passed on so the guidance message can show it.
                    showAttributeGuidanceDialog(taskId)
                }
                
                // The guidance dialog is built on the activity, not on this fragment's dialog, so
                // it can stay on screen after this dismiss.
                dismiss()
                
                println("任务创建成功: $taskName")
                
            } catch (e: Exception) {
                // On any exception the dialog and its inputs stay as they were, so the user can
                // try again. The message shown may be null.
                Toast.makeText(requireContext(), "创建失败: ${e.message}", Toast.LENGTH_SHORT).show()
                println("创建任务异常: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /** 维度任务创建后的提示 (only attribute tasks reach it). */
    private fun showAttributeGuidanceDialog(taskId: Long) {
        // With a null listener, the positive button only closes the dialog.
        AlertDialog.Builder(requireActivity())
            .setTitle("维度任务")
            .setMessage("任务已创建（ID: $taskId），可在对应维度的详情中查看并记录经验")
            .setPositiveButton("知道了", null)
            .show()
    }
}
