/*
 * Shows a dialog where the user picks one unfinished subtask of a task. newInstance sets the task,
 * the current choice and the callback before the dialog is built. onCreate then builds a
 * TaskRepository. onCreateDialog inflates and themes the layout, wires the close, cancel and
 * confirm buttons to SubTaskSelectionCallback modes 0, 1 and 2, and starts a coroutine that loads
 * the subtasks into the adapter. Row clicks reach a DialogResultHandler with mode 2.
 */
package com.obvetro.grownup.ui.record

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch

class SubTaskSelectionDialogFragment : DialogFragment() {
    
    /**
     * Set only through newInstance. It is first read inside the loading coroutine, where an unset
     * value throws and ends in the catch that dismisses the dialog.
     */
    lateinit var task: Task
    private lateinit var subTaskAdapter: SubTaskSelectionAdapter
    /**
     * The subtask highlighted once loading finishes; newInstance copies the caller's current
     * choice into both this and pendingSubTask.
     */
    var selectedSubTask: SubTask? = null
    var callback: SubTaskSelectedHandler? = null
    var pendingSubTask: SubTask? = null
    
    // 任务仓库
    private lateinit var taskRepository: TaskRepository
    
    companion object {
        fun newInstance(
            task: Task,
            currentSubTask: SubTask?,
            callback: SubTaskSelectedHandler
        ): SubTaskSelectionDialogFragment {
            return SubTaskSelectionDialogFragment().apply {
                this.task = task
                this.selectedSubTask = currentSubTask
                this.pendingSubTask = currentSubTask
                this.callback = callback
            }
        }
    
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化数据库和任务仓库
        val database = AppDatabase.getDatabase(requireContext())
        val dataStoreManager = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), dataStoreManager)
        taskRepository = TaskRepository(
            database.taskDao(),
            database.subTaskDao(),
            dataSyncService
        )
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // A null parent is passed because the AlertDialog supplies the container through setView.
        val view = inflater.inflate(R.layout.dialog_subtask_selection, null)
        
        // 检测当前主题
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // 应用动态主题色到渐变头部
        val headerBackground = view.findViewById<View>(R.id.header_background)
        headerBackground?.let {
            // The second gradient stop raises each colour channel by 10% and caps it at 255, so a
            // red of 200 becomes 220 and a red of 240 becomes 255 rather than 264.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    primaryColor,
                    Color.argb(
                        Color.alpha(primaryColor),
                        minOf(255, (Color.red(primaryColor) * 1.1f).toInt()),
                        minOf(255, (Color.green(primaryColor) * 1.1f).toInt()),
                        minOf(255, (Color.blue(primaryColor) * 1.1f).toInt())
                    )
                )
            )
            it.background = gradientDrawable
        }
        
        // 应用夜间模式主题
        if (isNightMode) {
            // 深色主题
            val darkBackgroundColor = Color.parseColor("#121212")
            val darkButtonBackground = Color.parseColor("#1E1E1E")
            
            // Backgrounds are set first and then the text in both containers is whitened so it
            // reads on the dark surfaces; the header is left as it is.
            view.findViewById<FrameLayout>(R.id.content_container)?.setBackgroundColor(darkBackgroundColor)
            view.findViewById<LinearLayout>(R.id.button_container)?.setBackgroundColor(darkButtonBackground)
            view.findViewById<LinearLayout>(R.id.button_container)?.let { setTextColorWhiteRecursively(it) }
            view.findViewById<FrameLayout>(R.id.content_container)?.let { setTextColorWhiteRecursively(it) }
            
            println("🎨 [SubTaskDialog] 应用夜间模式主题色")
        } else {
            // 浅色主题
            view.findViewById<FrameLayout>(R.id.content_container)?.setBackgroundColor(Color.WHITE)
            view.findViewById<LinearLayout>(R.id.button_container)?.setBackgroundColor(Color.parseColor("#F5F5F5"))
            println("🎨 [SubTaskDialog] 应用日间模式主题色")
        }
        
        val recyclerSubtasks = view.findViewById<RecyclerView>(R.id.recycler_subtasks)
        val btnConfirmSelection = view.findViewById<MaterialButton>(R.id.btn_confirm_selection)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        
        // 子任务点击回调
        val adapterCallback = DialogResultHandler(this, 2)
        subTaskAdapter = SubTaskSelectionAdapter(adapterCallback)
        
        // 设置RecyclerView
        recyclerSubtasks.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = subTaskAdapter
        }
        
        // 应用动态主题色到按钮
        val primaryColor2 = ThemeUtils.getPrimaryColor(requireContext())
        btnConfirmSelection.apply {
            backgroundTintList = ColorStateList.valueOf(primaryColor2)
            setTextColor(Color.WHITE)
        }
        
        // MaterialButton is a TextView, so the night-mode pass can whiten its text. These colours
        // are set afterwards and decide how the buttons finally look.
        btnCancel.apply {
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            setTextColor(primaryColor2)
            strokeColor = ColorStateList.valueOf(primaryColor2)
        }
        println("🎨 [SubTaskDialog] 应用按钮主题色: primaryColor=#${Integer.toHexString(primaryColor2)}")
        
        // 设置按钮点击监听器（带触摸动画）
        btnClose?.let {
            TouchAnimationHelper.bindTouchListener(it, SubTaskSelectionCallback(this, 0))
        }
        TouchAnimationHelper.bindTouchListener(btnCancel, SubTaskSelectionCallback(this, 1))
        TouchAnimationHelper.bindTouchListener(btnConfirmSelection, SubTaskSelectionCallback(this, 2))
        
        // 异步加载子任务（从数据库获取最新数据）
        lifecycleScope.launch {
            try {
                // 从数据库获取最新的未完成子任务
                val latestSubTasks = taskRepository.getIncompleteSubTasksByTaskId(task.id)
                
                // 更新适配器数据
                subTaskAdapter.updateSubTasks(latestSubTasks)
                
                // 设置当前选中的子任务
                selectedSubTask?.let { current ->
                    subTaskAdapter.setSelectedSubTask(current)
                } ?: subTaskAdapter.setSelectedSubTask(null)
                
                println("加载子任务: ${latestSubTasks.size} 个未完成子任务，当前选择: ${selectedSubTask?.name ?: "无"}")
                
            } catch (e: Exception) {
                println("加载子任务失败: ${e.message}")
                dismiss()
            }
        }
        
        // 创建AlertDialog
        val dialogBuilder = AlertDialog.Builder(requireActivity())
            .setView(view)
        
        val dialog = dialogBuilder.create()
        
        // 设置Dialog窗口背景为透明
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        return dialog
    }
    
    
    /**
     * 递归设置所有TextView颜色为白色（用于夜间模式）
     */
    private fun setTextColorWhiteRecursively(view: View) {
        // Walks the view tree depth first. Every TextView, buttons included, turns white, every
        // child of each group is visited, and views of other kinds are left unchanged.
        when (view) {
            is TextView -> view.setTextColor(Color.WHITE)
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    setTextColorWhiteRecursively(view.getChildAt(i))
                }
            }
        }
    }
}
