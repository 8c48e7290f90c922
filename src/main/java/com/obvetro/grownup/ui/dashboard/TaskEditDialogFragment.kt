/*
 * Shows a themed dialog for creating a task or editing an existing one together with its
 * sub-tasks, and writes the result through TaskRepository. onCreate reads the mode and type from
 * the arguments and builds the repository; onCreateDialog then inflates the form, wires its
 * buttons and colours it, and in edit mode starts loadTaskData to fill the form, type button and
 * sub-task list from the database. In create mode sub-tasks wait in pendingSubTasks and are
 * written only after the parent insert returns its id, while in edit mode each sub-task change
 * goes straight to the database and the list is reloaded. taskType and attributeType are shared by
 * the type picker, the type button label and the save path, which maps them onto a task's
 * attributeType and slotIndex, with slotIndex -1 meaning a general task. Save, delete and complete
 * paths end by calling a callback and dismissing.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.content.res.Configuration
import android.widget.Toast
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Must be built with the no-argument constructor plus an arguments bundle, because onCreate
 * re-reads is_create_mode, task_type and attribute_type from the arguments and overwrites whatever
 * createMode was set to directly on the instance.
 */
class TaskEditDialogFragment : DialogFragment() {
    
    /** 任务对象，编辑模式下会有值，创建模式下为null */
    @JvmField internal var task: Task? = null
    /**
     * Assigned in onCreate, which DialogFragment runs before onCreateDialog, so the loads started
     * from onCreateDialog find it ready; touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var taskRepository: TaskRepository
    /**
     * Called after an edit save, a completion, a task delete or a create through saveTask; the
     * create branch of performTaskSave calls changeListener instead. It is held only in this field
     * and is not put into the arguments bundle.
     */
    internal var onSaved: (() -> Unit)? = null
    /** 任务创建完成后的回调 */
    internal var changeListener: TasksTabAction? = null
    /**
     * Comes from the arguments in create mode, from the type picker, or from slotIndex when a task
     * loads; null shows the general label on the button and makes performTaskSave's edit branch
     * keep the stored type and slot.
     */
    @JvmField internal var taskType: TaskAttributeSelectionDialogFragment.TaskType? = null
    /**
     * Only used when taskType is ATTRIBUTE: performTaskSave's create branch stores null otherwise,
     * and its edit branch maps a null value to INTELLIGENCE.
     */
    @JvmField internal var attributeType: AttributeType? = null
    /** 是否为创建模式：true=新建任务，false=编辑任务 */
    internal var createMode = false

    /** 待创建的子任务列表（新建任务但子任务尚未插入数据库时使用） */
    @JvmField internal val pendingSubTasks = arrayListOf<PendingSubTask>()
    
    // UI组件
    internal lateinit var etTaskName: TextInputEditText
    /**
     * These views, like etTaskName above, are assigned at the start of onCreateDialog; any method
     * that reads them before that throws, and when the dialog is built again they are reassigned
     * to the new views.
     */
    internal lateinit var etTaskDescription: TextInputEditText
    internal lateinit var etRequiredExp: TextInputEditText
    internal lateinit var layoutTaskName: TextInputLayout
    internal lateinit var containerSubTasks: LinearLayout
    internal lateinit var btnAddSubTask: MaterialButton
    internal lateinit var btnTaskType: MaterialButton
    internal lateinit var tvCreatedTime: TextView
    internal lateinit var tvCurrentExp: TextView
    
    companion object {
        /**
         * Builds an edit-mode instance. Only task_id and is_create_mode go into the arguments, and
         * onCreate reads is_create_mode back, so the createMode assignment here is overwritten
         * with the same false value.
         */
        fun newEditInstance(taskId: Long, onSaved: () -> Unit): TaskEditDialogFragment {
            val fragment = TaskEditDialogFragment()
            fragment.onSaved = onSaved
            fragment.createMode = false

            val args = Bundle()
            // onCreateDialog reads this id back in edit mode and passes it to loadTaskData.
            args.putLong("task_id", taskId)
            args.putBoolean("is_create_mode", false)
            fragment.arguments = args
            return fragment
        }

    }
    
    /**
     * Reads the mode before any UI exists, so onCreateDialog can choose the title, default values
     * and button visibility from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 获取参数
        arguments?.let { args ->
            createMode = args.getBoolean("is_create_mode", false)
            // A missing flag counts as edit mode; with no arguments bundle at all, createMode
            // keeps its field value.
            if (createMode) {
                // task_type and attribute_type are read only in create mode; as? turns an absent
                // entry or one of another type into null, which later shows and saves as a general
                // task.
                taskType = args.getSerializable("task_type") as? TaskAttributeSelectionDialogFragment.TaskType
                attributeType = args.getSerializable("attribute_type") as? AttributeType
            }
        }
        
        // 初始化依赖
        val database = AppDatabase.getDatabase(requireContext())
        // The repository gets the shared database's task and sub-task DAOs plus a DataSyncService
        // built on the user preferences; every read and write in this fragment goes through it.
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        taskRepository = TaskRepository(
            database.taskDao(),
            database.subTaskDao(),
            dataSyncService
        )
    }
    
    /**
     * Inflates the layout with no parent because AlertDialog.setView attaches it later, then binds
     * the views, wires the listeners, fills the form for the current mode and applies theme
     * colours before returning the dialog. The view fields must be bound first, since
     * updateTaskTypeButton and loadTaskData below write to them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_task_edit, null)

        // 初始化UI组件
        etTaskName = view.findViewById(R.id.et_task_name)
        etTaskDescription = view.findViewById(R.id.et_task_description)
        etRequiredExp = view.findViewById(R.id.et_required_exp)
        layoutTaskName = view.findViewById(R.id.layout_task_name)
        containerSubTasks = view.findViewById(R.id.container_subtasks)
        btnAddSubTask = view.findViewById(R.id.btn_add_subtask)
        btnTaskType = view.findViewById(R.id.btn_task_type)
        tvCreatedTime = view.findViewById(R.id.tv_created_time)
        tvCurrentExp = view.findViewById(R.id.tv_current_exp)

        // 绑定任务类型切换按钮点击事件（仅创建模式）
        btnTaskType.setOnClickListener {
            // The picker opens only in create mode; its callback overwrites taskType and
            // attributeType and relabels the button through updateTaskTypeButton.
            if (createMode) {
                // 显示任务类型选择对话框
                val attributeSelectionDialog = TaskAttributeSelectionDialogFragment.newInstance { selectedTaskType, selectedAttribute ->
                    // 更新任务类型和属性
                    this.taskType = selectedTaskType
                    this.attributeType = selectedAttribute
                    
                    // 更新UI显示
                    updateTaskTypeButton()
                }
                attributeSelectionDialog.show(parentFragmentManager, "AttributeSelectionDialog")
            }
        }
        // The first commit's picker opens at the current type and attribute.
        btnTaskType.setOnClickListener(TaskEditClickListener(this, 3))

        // 绑定预置任务按钮点击事件
        val presetTasksButton = view.findViewById<MaterialButton>(R.id.btn_preset_tasks)
        // When the layout has no btn_preset_tasks, findViewById returns null and only the warning
        // in the run block is printed.
        presetTasksButton?.let { button ->
            TouchAnimationHelper.bindTouchListener(button) {
                // 预置任务按钮暂时无功能
                android.util.Log.d("TaskEditDialogFragment", "预置任务按钮已点击 - 功能待实现")
            }
            // The first commit's preset picker for the current type; DashboardUpdateCallback 6 fills the form.
            TouchAnimationHelper.bindTouchListener(button) { TaskEditDialogActions(this, 3).invoke() }

            println("预置任务按钮已设置: ${button.text}")
        } ?: run {
            println("警告：预置任务按钮未找到！")
        }

        // The visibility and text changes below use ?. on these lookups, so a layout without one
        // of these buttons is tolerated there.
        val btnSave = view.findViewById<MaterialButton>(R.id.btn_save)
        val btnComplete = view.findViewById<MaterialButton>(R.id.btn_complete)
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        val btnDelete = view.findViewById<ImageButton>(R.id.btn_delete)

        // 设置按钮可见性
        if (!createMode) {
            // 编辑任务时显示完成按钮和删除按钮
            btnComplete?.visibility = View.VISIBLE
            btnDelete?.visibility = View.VISIBLE
        } else {
            // 创建任务时隐藏完成按钮和删除按钮
            btnComplete?.visibility = View.GONE
            btnDelete?.visibility = View.GONE
        }

        // 设置界面内容
        if (createMode) {
            // Used as a value, this when must cover every TaskType constant plus null; for
            // ATTRIBUTE the attribute's displayName follows a dash, or nothing is appended when
            // attributeType is null.
            view.findViewById<TextView>(R.id.tv_dialog_title)?.text = when (taskType) {
                TaskAttributeSelectionDialogFragment.TaskType.GENERAL -> "创建通用任务"
                TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE -> "创建维度任务${attributeType?.let { " - ${it.displayName}" } ?: ""}"
                null -> "创建任务"
            }
            // The prefilled 15 matches the value saveTask and saveTaskOnly fall back to when the
            // field does not parse as an Int.
            etRequiredExp.setText("15")
            tvCreatedTime.visibility = View.GONE // 创建时隐藏修改时间
            btnSave?.text = "创建"
            
            // 更新任务类型显示
            updateTaskTypeButton()
        } else {
            // 加载任务数据
            arguments?.getLong("task_id")?.let { taskId ->
                loadTaskData(taskId)
            }
        }
        
        // Closing dismisses without saving, so unsaved edits and any pending sub-tasks are
        // dropped.
        btnClose.setOnClickListener {
            dismiss()
        }

        // 为底部按钮添加触摸动画效果
        // Both modes go through TaskEditDialogActions(0): name, exp and duplicate-name checks, then performTaskSave.
        TouchAnimationHelper.bindTouchListener(btnSave) { TaskEditDialogActions(this, 0).invoke() }
        
        // Edit mode launches completeTask with the fragment as argument on lifecycleScope; create
        // mode sends the same button to saveTask.
        TouchAnimationHelper.bindTouchListener(btnComplete) {
            if (createMode) {
                // 创建模式：完成按钮创建任务
                saveTask()
            } else {
                // 编辑模式：完成按钮完成任务
                lifecycleScope.launch { completeTask(this@TaskEditDialogFragment) }
            }
        }

        // deleteTask asks for confirmation first and does nothing while task is still null, that
        // is, before loadTaskData has stored a task.
        btnDelete.setOnClickListener {
            // 删除任务
            deleteTask()
        }

        // 为添加子任务按钮添加触摸动画效果
        TouchAnimationHelper.bindTouchListener(btnAddSubTask) {
            // In create mode the new sub-task is held only in memory; in edit mode the task must
            // already be loaded, otherwise the tap just logs an error.
            if (createMode) {
                addPendingSubTask()
            } else {
                task?.let { currentTask ->
                    TaskEditDialogActivity.startSubTaskEdit(this, currentTask)
                } ?: run {
                    android.util.Log.e("TaskEditDialogFragment", "任务对象为空，无法打开子任务编辑页面")
                }
            }
        }

        // 创建对话框
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(view)
            .create()

        // 对话框显示时设置窗口背景透明
        dialog.setOnShowListener {
            // Clearing the window background once the dialog shows stops the default dialog frame
            // from being drawn behind the inflated layout.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        
        // 获取主题色
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        // The colours and night flag are read once here, so a theme change while the dialog is
        // open is not reflected until the dialog is built again.
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 统一应用主题色到所有UI元素
        view.findViewById<View>(R.id.header_background)?.let { header ->
            val gradientDrawable = if (isNightMode) {
                // 夜间模式：极深的渐变
                val darkBase = Color.parseColor("#1A1A1A")
                // Night header stops lean mostly on the dark base, e.g. a red channel of 200 over
                // the base's 26 gives 26 * 0.85 + 200 * 0.15 = 52.1, truncated to 52; the first
                // two stops are equal, so the top part stays flat before fading to the darker
                // blend.
                val topColor = blendColors(0.15f, darkBase, primaryColor)
                val bottomColor = blendColors(0.1f, darkBase, primaryDarkColor)
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(topColor, topColor, bottomColor))
            } else {
                // 白天模式：使用用户主题色
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    brighten(primaryColor), primaryColor, primaryDarkColor
                ))
            }
            // The GradientDrawable only carries the colour stops: its colors array goes to
            // DialogStyleUtils with a 16f radius argument, and a null array falls back to the
            // plain primary colour.
            header.background = DialogStyleUtils.createGradientDrawable(requireContext(),
                gradientDrawable.colors ?: intArrayOf(primaryColor), 16f)
        }

        // Save and complete get a solid primary tint with white text in both day and night mode.
        val saveButton = view.findViewById<MaterialButton>(R.id.btn_save)
        saveButton?.apply {
            backgroundTintList = ColorStateList.valueOf(primaryColor)
            setTextColor(Color.WHITE)
        }
        
        val completeButton = view.findViewById<MaterialButton>(R.id.btn_complete)
        completeButton?.apply {
            backgroundTintList = ColorStateList.valueOf(primaryColor)
            setTextColor(Color.WHITE)
        }

        // 预置任务按钮 - 根据模式设置边框色
        val presetButton = view.findViewById<MaterialButton>(R.id.btn_preset_tasks)
        // The preset, task type and add-sub-task buttons all get a primary-colour outline; at
        // night they share a fixed dark fill with light text, while by day the text takes the
        // primary colour.
        presetButton?.apply {
            strokeColor = ColorStateList.valueOf(primaryColor)
            if (isNightMode) {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2C2C2C"))
                setTextColor(Color.parseColor("#E1E1E1"))
            } else {
                backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                setTextColor(primaryColor)
            }
            iconTint = ColorStateList.valueOf(primaryColor)
        }

        // 任务类型按钮 - 根据模式设置边框色
        val taskTypeButton = view.findViewById<MaterialButton>(R.id.btn_task_type)
        taskTypeButton?.apply {
            strokeColor = ColorStateList.valueOf(primaryColor)
            if (isNightMode) {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2C2C2C"))
                setTextColor(Color.parseColor("#E1E1E1"))
            } else {
                // Alpha 30 out of 255, about 12%, gives the task type button a faint
                // primary-coloured fill by day.
                backgroundTintList = ColorStateList.valueOf(Color.argb(30, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
                setTextColor(primaryColor)
            }
            iconTint = ColorStateList.valueOf(primaryColor)
        }

        // 添加子任务按钮 - 根据模式设置边框色
        val addSubTaskButton = view.findViewById<MaterialButton>(R.id.btn_add_subtask)
        addSubTaskButton?.apply {
            strokeColor = ColorStateList.valueOf(primaryColor)
            if (isNightMode) {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#2C2C2C"))
                setTextColor(Color.parseColor("#E1E1E1"))
            } else {
                backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                setTextColor(primaryColor)
            }
        }

        // 输入框样式
        if (isNightMode) {
            // 夜间模式：使用浅色文字
            view.findViewById<TextInputEditText>(R.id.et_task_name)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            view.findViewById<TextInputEditText>(R.id.et_task_description)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            view.findViewById<TextInputEditText>(R.id.et_required_exp)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
        } else {
            // 浅色模式：灰色框样式
            // 使用更深的灰色：medium_gray
            val darkerGrayColor = requireContext().getColor(R.color.medium_gray)

            // 直接设置灰色背景
            val taskNameLayout = view.findViewById<TextInputLayout>(R.id.layout_task_name)
            // By day each input's TextInputLayout gets a medium_gray rounded box in place of its
            // own background.
            taskNameLayout?.let { layout ->
                // 直接设置更深的灰色背景
                val grayBackground = GradientDrawable().apply {
                    setColor(darkerGrayColor)
                    // The radius is 8dp converted to pixels by screen density, e.g. 8 * 2.75 =
                    // 22px.
                    cornerRadius = 8f * requireContext().resources.displayMetrics.density
                }
                layout.background = grayBackground
            }
            
            view.findViewById<TextInputEditText>(R.id.et_task_name)?.apply {
                setTextColor(Color.parseColor("#1C1B1F"))
                setHintTextColor(Color.parseColor("#49454F"))
            }
            
            // 任务说明输入框 - 直接设置灰色背景
            view.findViewById<TextInputEditText>(R.id.et_task_description)?.let { editText ->
                editText.setTextColor(Color.parseColor("#1C1B1F"))
                // The grey box goes two levels up because the edit text's direct parent is an
                // inner container of the TextInputLayout; if the hierarchy differs, the as? cast
                // yields null and no background is set.
                editText.setHintTextColor(Color.parseColor("#49454F"))
                
                // 直接设置父容器背景
                editText.parent.parent?.let { parent ->
                    (parent as? TextInputLayout)?.let { layout ->
                        val grayBackground = GradientDrawable().apply {
                            setColor(darkerGrayColor)
                            cornerRadius = 8f * requireContext().resources.displayMetrics.density
                        }
                        layout.background = grayBackground
                    }
                }
            }
            
            // 最小经验值输入框 - 直接设置灰色背景
            view.findViewById<TextInputEditText>(R.id.et_required_exp)?.let { editText ->
                editText.setTextColor(Color.parseColor("#1C1B1F"))
                editText.setHintTextColor(Color.parseColor("#49454F"))
                
                // 直接设置父容器背景
                editText.parent.parent?.let { parent ->
                    (parent as? TextInputLayout)?.let { layout ->
                        val grayBackground = GradientDrawable().apply {
                            setColor(darkerGrayColor)
                            cornerRadius = 8f * requireContext().resources.displayMetrics.density
                        }
                        layout.background = grayBackground
                    }
                }
            }
        }
        
        // 设置滚动内容区的背景
        val scrollView = view.findViewById<ScrollView>(R.id.content_scroll)
        // At night the scroll area is left transparent so whatever is behind it shows; by day it
        // is painted white.
        if (isNightMode) {
            // 夜间模式：滚动区透明，让卡片背景可见
            scrollView?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            // 白天模式：白色背景
            scrollView?.setBackgroundColor(Color.WHITE)
        }
        
        // 时间显示区域样式
        view.findViewById<TextView>(R.id.tv_created_time)?.let { tvTime ->
            if (isNightMode) {
                // 夜间模式：深色背景
                tvTime.setTextColor(Color.parseColor("#B3B3B3"))
                // The time label gets its own rounded 8dp box, dark at night and very light grey
                // by day, with matching muted text.
                val timeBackgroundDrawable = GradientDrawable().apply {
                    setColor(Color.parseColor("#2A2A2A"))
                    cornerRadius = 8f * requireContext().resources.displayMetrics.density
                }
                tvTime.background = timeBackgroundDrawable
            } else {
                // 白天模式：超淡灰色背景
                tvTime.setTextColor(Color.parseColor("#666666"))
                val timeBackgroundDrawable = GradientDrawable().apply {
                    setColor(Color.parseColor("#F5F5F5"))
                    cornerRadius = 8f * requireContext().resources.displayMetrics.density
                }
                tvTime.background = timeBackgroundDrawable
            }
        }


        // 获取MaterialCardView并设置背景
        // 夜间：卡片背景#121212 + 2dp主题色边框 + 30%透明度
        // 白天：卡片背景白色
        val materialCardView = view.parent as? MaterialCardView

        // materialCardView is null unless the inflated view's parent is a MaterialCardView, and in
        // that case neither branch below changes anything on screen.
        if (isNightMode) {
            // 夜间模式下的卡片设置：背景#121212，2dp厚主题色边框30%透明度
            val cardBackgroundDrawable = GradientDrawable().apply {
                setColor(Color.parseColor("#121212"))
                // 20dp corners; the stroke is 2dp in whole pixels, e.g. 2 * 2.75 = 5.5 truncated
                // to 5, and its alpha is 255 * 0.3 = 76.5 truncated to 76.
                cornerRadius = 20f * requireContext().resources.displayMetrics.density
                // 设置2dp主题色边框，30%透明度
                setStroke((2 * requireContext().resources.displayMetrics.density).toInt(),
                         Color.argb((255 * 0.3f).toInt(), Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
            }

            materialCardView?.apply {
                background = cardBackgroundDrawable
            }
        } else {
            // 白天模式下的卡片设置：背景白色
            val cardBackgroundDrawable = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 20f * requireContext().resources.displayMetrics.density
            }

            materialCardView?.apply {
                background = cardBackgroundDrawable
            }
        }

        // The and-mask drops the alpha byte so the log always shows six hex digits, e.g.
        // 0xFF336699 prints as #336699.
        println("🎨 [TaskEditDialogFragment] 应用主题色: ${String.format("#%06X", 0xFFFFFF and primaryColor)}")

        return dialog
    }

    /**
     * Runs each time the dialog becomes visible, so width, gravity and dim are reapplied after
     * every restart of the fragment.
     */
    override fun onStart() {
        super.onStart()

        // 设置对话框窗口宽度并居中显示
        dialog?.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            // The width leaves 24dp in total across both sides, e.g. 1080px wide at density 2.75
            // gives 1080 - 66 = 1014px.
            val width = displayMetrics.widthPixels - (24 * displayMetrics.density).toInt()

            val layoutParams = window.attributes
            layoutParams.width = width
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams

            // 在夜间模式下设置更深的暗化效果，让卡片更突出
            if (ThemeUtils.isNightModeEnabled(requireContext())) {
                // Only night mode changes the dim; by day the window keeps its default dim amount.
                window.setDimAmount(0.8f) // 80%暗化
            }

            println("📐 任务编辑对话框居中设置完成")
        }
    }
    
    /**
     * Runs on lifecycleScope, which uses the main dispatcher, so the view updates between suspend
     * calls happen on the UI thread, and the work is cancelled if the fragment is destroyed first.
     * A null task leaves the form empty and task null, which keeps delete inert and makes
     * add-sub-task only log.
     */
    private fun loadTaskData(taskId: Long) {
        lifecycleScope.launch {
            try {
                val loadedTask = taskRepository.getTaskById(taskId)
                loadedTask?.let { taskData ->
                    task = taskData
                    populateUI(taskData)
                    
                    // 设置已获得经验值 - 根据暗黑模式调整颜色
                    val currentExp = taskData.currentExp
                    // This replaces the text populateUI just put into tvCurrentExp, so this label
                    // is the one shown.
                    tvCurrentExp.text = "已获得: ${currentExp} EXP"
                    tvCurrentExp.visibility = View.VISIBLE
                    
                    // 检查是否为暗黑模式
                    val isDarkMode = (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    
                    // 根据模式设置不同的背景样式
                    if (isDarkMode) {
                        // 暗黑模式：深色背景 + 浅色文字
                        tvCurrentExp.setBackgroundColor(Color.parseColor("#2A2A2A")) // 深灰色背景
                        // Night mode here comes from the configuration's uiMode rather than
                        // ThemeUtils as in onCreateDialog, so the label follows the system flag.
                        tvCurrentExp.setTextColor(Color.parseColor("#E1E1E1")) // 浅灰色文字
                    } else {
                        // 日间模式：浅色背景 + 深色文字
                        tvCurrentExp.setBackgroundResource(R.drawable.rounded_background_light)
                        tvCurrentExp.setTextColor(Color.parseColor("#666666")) // 深灰色文字
                    }
                    
                    val modeText = if (isDarkMode) "夜间" else "日间"
                    println("📊 显示任务经验值: $currentExp EXP (${modeText}模式)")
                    
                    // 根据任务数据设置任务类型
                    if (taskData.slotIndex == -1) {
                        // 这是一个固有任务
                        taskType = TaskAttributeSelectionDialogFragment.TaskType.GENERAL
                        attributeType = null
                    } else {
                        // 这是一个属性任务
                        taskType = TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                        attributeType = taskData.attributeType
                    }
                    // After a successful load taskType is set: slotIndex -1 maps to GENERAL and
                    // any other slot, 0 included, to ATTRIBUTE with the stored attribute,
                    // mirroring the -1 and 0 that performTaskSave writes.
                    updateTaskTypeButton()
                    
                    // 加载并显示子任务
                    val subTasks = taskRepository.getSubTasksByTaskIdSync(taskId)
                    // Sub-tasks are read once and the same list is used both for the rows and for
                    // the complete-button check.
                    renderSubTasks(subTasks)
                    
                    // 根据任务状态更新完成按钮
                    updateCompleteButton(taskData, subTasks)
                }
            } catch (e: Exception) {
                // Any failure in the load, including in the view updates, shows a toast and closes
                // the dialog instead of leaving a half-filled form.
                println("加载任务数据失败: ${e.message}")
                Toast.makeText(requireContext(), "加载任务数据失败", Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
    }

    /**
     * Copies the stored fields into the inputs; requiredExp becomes its decimal text, so saving
     * without changes parses back to the same number. The creation time uses the device locale
     * with a year-month-day hour:minute pattern.
     */
    private fun populateUI(task: Task) {
        etTaskName.setText(task.name)
        etTaskDescription.setText(task.description)
        etRequiredExp.setText(task.requiredExp.toString())
        
        // 更新时间和经验值显示
        tvCreatedTime.text = "创建时间：${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(task.createdAt)}"
        tvCurrentExp.text = "当前经验: ${task.currentExp}"
    }
    
    /**
     * Rebuilds the list from scratch: emptying the container first means repeated calls, e.g.
     * after a delete, never duplicate rows. Each row's listeners capture that row's SubTask as of
     * this render.
     */
    fun renderSubTasks(subTasks: List<SubTask>) {
        containerSubTasks.removeAllViews()

        subTasks.forEach { subTask ->
            val itemView = layoutInflater.inflate(R.layout.item_subtask_edit, containerSubTasks, false)

            // 绑定数据
            val tvSubTaskName = itemView.findViewById<TextView>(R.id.tv_subtask_name)
            val tvSubTaskDescription = itemView.findViewById<TextView>(R.id.tv_subtask_description)
            val tvExpProgress = itemView.findViewById<TextView>(R.id.tv_subtask_exp_progress)
            val btnDeleteSubTask = itemView.findViewById<ImageButton>(R.id.btn_delete_subtask)

            // 应用主题色到子任务项
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            // Night mode is checked per row; the card colours match the pending rows drawn by
            // renderPendingSubTasks.
            val cardView = itemView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.subtask_card)
            if (isNightMode) {
                // 夜间模式：深色背景
                cardView?.setCardBackgroundColor(Color.parseColor("#2C2C2C"))
                cardView?.strokeColor = Color.parseColor("#444444")
            } else {
                // 白天模式：白色背景和淡灰色边框
                cardView?.setCardBackgroundColor(Color.WHITE)
                cardView?.strokeColor = Color.parseColor("#E0E0E0")
            }

            tvSubTaskName.text = subTask.name

            // 显示任务说明（如果有的话）
            if (subTask.description.isNotEmpty()) {
                tvSubTaskDescription.text = subTask.description
                tvSubTaskDescription.visibility = View.VISIBLE
            } else {
                tvSubTaskDescription.visibility = View.GONE
            }

            // 设置子任务经验值显示
            tvExpProgress.text = "${subTask.currentExp} / ${subTask.requiredExp} EXP"

            // 调整已完成任务的透明度
            if (subTask.status == TaskStatus.COMPLETED) {
                // COMPLETED sub-tasks draw at 60% opacity; every other status draws fully opaque.
                itemView.alpha = 0.6f
            } else {
                itemView.alpha = 1.0f
            }

            // 设置点击事件（点击卡片进入编辑）
            cardView?.setOnClickListener {
                // A tap opens the editor for this SubTask; the add button opens the same editor
                // with the parent Task instead.
                TaskEditDialogActivity.startSubTaskEdit(this, subTask)
            }
            // 长按卡片：勾选/取消勾选子任务（toggleSubTaskStatus）
            cardView?.setOnLongClickListener {
                toggleSubTaskStatus(subTask)
                // Returning true consumes the long press, so it is not also delivered as a click.
                true
            }

            // 删除按钮独立的点击事件
            btnDeleteSubTask.setOnClickListener {
                showDeleteSubTaskDialog(subTask)
            }

            containerSubTasks.addView(itemView)
        }

        println("更新子任务显示: 共${subTasks.size}个子任务")
    }
    
    /** Reloads and redraws the loaded task's sub-tasks (after one was added in edit mode). */
    internal fun loadSubTasks() {
        // Returns without effect while no task is stored, so in create mode it does nothing until
        // a task has been saved into the field.
        val currentTask = task ?: return
        // The reload runs in its own coroutine; callers such as the sub-task delete carry on
        // without waiting for it.
        lifecycleScope.launch {
            val subTasks = taskRepository.getSubTasksByTaskIdSync(currentTask.id)
            renderSubTasks(subTasks)
            // Uses the task captured above, so the completion check sees the field's value at the
            // time of the call.
            updateCompleteButton(currentTask, subTasks)
        }
    }

    /**
     * Looks the button up in the fragment's view and does nothing when that view is null. Enabled
     * state and 50% alpha follow canMarkAsCompleted; the experience values and subTasks.all, which
     * is true for an empty list, only feed the log line.
     */
    fun updateCompleteButton(task: Task, subTasks: List<SubTask>) {
        view?.let { dialogView ->
            val btnComplete = dialogView.findViewById<MaterialButton>(R.id.btn_complete)
            val canComplete = task.canMarkAsCompleted(subTasks)
            btnComplete.isEnabled = canComplete
            btnComplete.alpha = if (canComplete) 1.0f else 0.5f
            val taskExp = task.currentExp
            val taskRequiredExp = task.requiredExp
            val subTasksCompleted = subTasks.all { it.isExpCompleted }
            println("完成按钮状态更新: 可点击=$canComplete, 任务经验=$taskExp/$taskRequiredExp, 子任务完成=$subTasksCompleted")
        }
    }
    
    /**
     * Edit-only save of name, description and requiredExp: it acts only when validateInput passes
     * and a task is loaded, and copy keeps every other field. Text such as "abc" or an empty field
     * falls back to 15, while "-5" parses and is kept.
     */
    private fun saveTaskOnly() {
        val name = etTaskName.text.toString().trim()
        val description = etTaskDescription.text.toString().trim()
        val requiredExpText = etRequiredExp.text.toString().trim()

        if (validateInput(name)) {
            val requiredExp = requiredExpText.toIntOrNull() ?: 15

            task?.let { currentTask ->
                val updatedTask = currentTask.copy(
                    name = name,
                    description = description,
                    requiredExp = requiredExp
                )

                lifecycleScope.launch {
                    taskRepository.updateTask(updatedTask)
                    // TaskRefreshManager is told first, then onSaved runs and the dialog closes.
                    TaskRefreshManager.refreshTasks()
                    onSaved?.invoke()
                    dismiss()
                }
            }
        }
    }

    /**
     * Validates the name, then either inserts a task built by TaskFactory followed by every
     * pending sub-task, or updates the loaded task's name, description and requiredExp. The
     * experience fallback is 15, as in saveTaskOnly.
     */
    private fun saveTask() {
        val name = etTaskName.text.toString().trim()
        val description = etTaskDescription.text.toString().trim()
        val requiredExpText = etRequiredExp.text.toString().trim()

        if (validateInput(name)) {
            val requiredExp = requiredExpText.toIntOrNull() ?: 15

            if (createMode) {
                // 创建新任务
                val newTask = TaskFactory.createTask(name, description, taskType, requiredExp, attributeType = attributeType)

                lifecycleScope.launch {
                    try {
                        // The id returned by insertTask links each pending sub-task to the new
                        // task, so the sub-tasks can only be written after this call returns.
                        val taskId = taskRepository.insertTask(newTask)
                        println("任务创建成功: $name (ID: $taskId)")

                        // 创建任务成功后，自动刷新主页的维度字卡
                        DashboardFragment.refreshDashboardIfNeeded()
                        
                        // 创建暂存的子任务
                        for (pendingSubTask in pendingSubTasks) {
                            // Fields not passed here take SubTask's constructor defaults; the
                            // pending rows already show their progress as 0.
                            val subTask = SubTask(
                                taskId = taskId,
                                name = pendingSubTask.name,
                                description = pendingSubTask.description,
                                requiredExp = pendingSubTask.requiredExp
                            )
                            taskRepository.insertSubTask(subTask)
                        }

                        // The count is the size of pendingSubTasks, which matches the rows
                        // inserted because any failed insert jumps to the catch before this point.
                        val message = if (pendingSubTasks.isNotEmpty()) {
                            "任务创建成功，包含${pendingSubTasks.size}个子任务"
                        } else {
                            "任务创建成功"
                        }
                        android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_SHORT).show()

                        onSaved?.invoke()
                        dismiss()
                    } catch (e: Exception) {
                        // A failure leaves the dialog open; if it came after insertTask, the task
                        // is already stored without some or all of its sub-tasks.
                        println("创建任务失败: ${e.message}")
                        e.printStackTrace()
                        android.widget.Toast.makeText(requireContext(), "创建任务失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // 更新现有任务
                task?.let { currentTask ->
                    val updatedTask = currentTask.copy(
                        name = name,
                        description = description,
                        requiredExp = requiredExp
                    )

                    // This update path calls onSaved and dismisses without the TaskRefreshManager
                    // call that saveTaskOnly makes.
                    lifecycleScope.launch {
                        taskRepository.updateTask(updatedTask)
                        onSaved?.invoke()
                        dismiss()
                    }
                }
            }
        }
    }
    
    /**
     * Re-reads the sub-tasks from the database instead of relying on the button state, and marks
     * the task COMPLETED with the current time only when canMarkAsCompleted accepts them;
     * otherwise a toast appears and the dialog stays open. With no task loaded it does nothing.
     */
    internal fun completeTask() {
        task?.let { currentTask ->
            lifecycleScope.launch {
                val subTasks = taskRepository.getSubTasksByTaskIdSync(currentTask.id)
                
                if (currentTask.canMarkAsCompleted(subTasks)) {
                    val completedTask = currentTask.copy(
                        status = TaskStatus.COMPLETED,
                        completedAt = Date()
                    )
                    
                    taskRepository.updateTask(completedTask)
                    TaskRefreshManager.refreshTasks()
                    onSaved?.invoke()
                    dismiss()
                } else {
                    // 显示提示信息
                    android.widget.Toast.makeText(requireContext(), "任务经验未达到最低要求", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * Only the name is checked, and callers trim it first, so a name of only spaces fails. The
     * error is cleared on success so a corrected field stops showing the old message.
     */
    private fun validateInput(name: String): Boolean {
        var isValid = true
        
        if (name.isEmpty()) {
            layoutTaskName.error = "请输入任务名称"
            isValid = false
        } else {
            layoutTaskName.error = null
        }
        
        return isValid
    }
    
    /**
     * Collects a sub-task for a task that does not exist yet. The input lookups are nullable, so a
     * layout without one of the fields still yields values: an empty description, or 2 experience
     * when the amount is absent.
     */
    private fun addPendingSubTask() {
        // 弹出输入对话框
        val inputView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_input_subtask, null)
        
        val etSubTaskName = inputView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_name)
        val etSubTaskDescription = inputView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_description)
        val etSubTaskExp = inputView.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.et_subtask_exp)
        
        AlertDialog.Builder(requireContext())
            .setTitle("添加子任务")
            .setView(inputView)
            .setPositiveButton("确定") { _, _ ->
                val name = etSubTaskName?.text?.toString()?.trim()
                val description = etSubTaskDescription?.text?.toString()?.trim()
                // e.g. "10" gives 10, while "" or "ten" gives 2; "-3" parses and is kept.
                val requiredExp = etSubTaskExp?.text?.toString()?.toIntOrNull() ?: 2
                
                // A blank name only shows a toast; the entered values are discarded as the input
                // dialog closes.
                if (!name.isNullOrEmpty()) {
                    pendingSubTasks.add(
                        PendingSubTask(
                            name = name,
                            description = description ?: "",
                            requiredExp = requiredExp
                        )
                    )
                    renderPendingSubTasks()
                    android.widget.Toast.makeText(requireContext(), "已添加暂存子任务: $name", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    android.widget.Toast.makeText(requireContext(), "请输入子任务名称", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * Draws pendingSubTasks with the same row layout and colours as renderSubTasks, replacing
     * everything the container held before.
     */
    fun renderPendingSubTasks() {
        containerSubTasks.removeAllViews()
        
        pendingSubTasks.forEachIndexed { index, pendingSubTask ->
            val itemView = layoutInflater.inflate(R.layout.item_subtask_edit, containerSubTasks, false)
            
            // 绑定数据
            val tvSubTaskName = itemView.findViewById<TextView>(R.id.tv_subtask_name)
            val tvSubTaskDescription = itemView.findViewById<TextView>(R.id.tv_subtask_description)
            val tvExpProgress = itemView.findViewById<TextView>(R.id.tv_subtask_exp_progress)
            val btnDelete = itemView.findViewById<ImageButton>(R.id.btn_delete_subtask)
            
            // 应用主题色到子任务项
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            val cardView = itemView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.subtask_card)
            if (isNightMode) {
                // 夜间模式：深色背景
                cardView?.setCardBackgroundColor(Color.parseColor("#2C2C2C"))
                cardView?.strokeColor = Color.parseColor("#444444")
            } else {
                // 白天模式：白色背景和淡灰色边框
                cardView?.setCardBackgroundColor(Color.WHITE)
                cardView?.strokeColor = Color.parseColor("#E0E0E0")
            }
            
            tvSubTaskName.text = pendingSubTask.name
            
            // 显示任务说明
            if (pendingSubTask.description.isNotEmpty()) {
                tvSubTaskDescription.text = pendingSubTask.description
                tvSubTaskDescription.visibility = View.VISIBLE
            } else {
                tvSubTaskDescription.visibility = View.GONE
            }
            // Pending entries have no progress yet, so the left side is always 0.
            tvExpProgress.text = "0 / ${pendingSubTask.requiredExp} EXP"
            
            // 暂存子任务在任务创建后才能编辑
            cardView?.setOnClickListener {
                android.widget.Toast.makeText(requireContext(), "任务创建后可编辑子任务", android.widget.Toast.LENGTH_SHORT).show()
            }
            
            btnDelete.setOnClickListener {
                // index was captured when this row was drawn; redrawing right after the removal
                // refreshes every row's index, e.g. deleting B from [A, B, C] removes index 1 and
                // C is redrawn at index 1.
                pendingSubTasks.removeAt(index)
                renderPendingSubTasks()
            }
            
            containerSubTasks.addView(itemView)
        }
        
        println("更新暂存子任务显示: 共${pendingSubTasks.size}个子任务")
    }
    
    /**
     * Both when expressions are used as values, so adding a TaskType or AttributeType constant
     * stops compilation here until it gets a label. A null taskType shows the general label, and
     * ATTRIBUTE with no attribute shows the generic dimension label.
     */
    fun updateTaskTypeButton() {
        val buttonText = when (taskType) {
            TaskAttributeSelectionDialogFragment.TaskType.GENERAL -> "通用任务"
            TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE -> {
                when (attributeType) {
                    AttributeType.INTELLIGENCE -> "智力任务"
                    AttributeType.PHYSIQUE -> "体魄任务"
                    AttributeType.AGILITY -> "敏捷任务"
                    AttributeType.CHARISMA -> "魅力任务"
                    AttributeType.MENTALITY -> "心境任务"
                    null -> "维度任务"
                }
            }
            null -> "通用任务" // 默认为通用任务
        }
        
        btnTaskType.text = buttonText
        println("更新任务类型按钮: $buttonText")
    }
    
    /**
     * Does nothing until a task is loaded. After confirmation it deletes, then refreshes tasks and
     * the dashboard, shows a toast, calls onSaved and dismisses; a failure at any step skips the
     * rest and leaves the dialog open with an error toast.
     */
    private fun deleteTask() {
        task?.let { currentTask ->
            AlertDialog.Builder(requireContext())
                .setTitle("删除任务")
                .setMessage("确定要删除任务「${currentTask.name}」吗？\n此操作不可恢复。")
                .setPositiveButton("删除") { _, _ ->
                    lifecycleScope.launch {
                        try {
                            taskRepository.deleteTask(currentTask.id)
                            TaskRefreshManager.refreshTasks()

                            // 删除任务后，自动刷新主页的维度字卡
                            DashboardFragment.refreshDashboardIfNeeded()

                            android.widget.Toast.makeText(requireContext(), "任务已删除", android.widget.Toast.LENGTH_SHORT).show()
                            onSaved?.invoke()
                            dismiss()
                        } catch (e: Exception) {
                            println("删除任务失败: ${e.message}")
                            e.printStackTrace()
                            android.widget.Toast.makeText(requireContext(), "删除任务失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    
    /**
     * 将颜色变亮（用于渐变效果）
     */
    private fun brighten(color: Int): Int {
        // Each RGB channel is multiplied by 1.1, truncated and capped at 255, e.g. 100 becomes 110
        // and 240 becomes 264, capped to 255; Color.rgb makes the result fully opaque.
        val factor = 1.1f
        val r = (Color.red(color) * factor).toInt().coerceIn(0, 255)
        val g = (Color.green(color) * factor).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }
    
    /**
     * 混合两个颜色
     */
    private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        // ratio is the weight of color2: 0 returns color1 and 1 returns color2. Channels truncate
        // toward zero, e.g. 26 * 0.9 + 100 * 0.1 = 33.4 becomes 33; the alpha of both inputs is
        // dropped.
        val inverseRatio = 1f - ratio
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }

    /**
     * 为子任务输入界面应用主题色
     */
    fun applyThemeToSubTaskDialog(view: View) {
        // Reads the colours on each call and styles whatever view is passed in; every lookup is
        // nullable, so ids absent from that view are skipped. Night mode restyles the card, scroll
        // area, button row and inputs; by day only the card, header and save button change.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())

        if (isNightMode) {
            if (view is MaterialCardView) {
                // 夜间模式：外层卡片深色背景 + 主题色边框
                val cardBackgroundDrawable = GradientDrawable().apply {
                    setColor(Color.parseColor("#121212"))
                    cornerRadius = 16f * requireContext().resources.displayMetrics.density
                    // Alpha 76 is the same 30% that onCreateDialog computes as 255 * 0.3.
                    setStroke((2 * requireContext().resources.displayMetrics.density).toInt(),
                        Color.argb(76, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
                }
                view.background = cardBackgroundDrawable
                view.setCardBackgroundColor(Color.parseColor("#121212"))
                println("🌙 [夜间模式] 立即设置外层MaterialCardView背景为深色")
            }
            view.findViewById<ScrollView>(R.id.content_scroll)?.setBackgroundColor(Color.parseColor("#121212"))
            view.findViewById<LinearLayout>(R.id.button_container)?.setBackgroundColor(Color.parseColor("#1E1E1E"))
            view.findViewById<TextInputLayout>(R.id.layout_subtask_name)?.setBackgroundColor(Color.parseColor("#2A2A2A"))
            view.findViewById<TextInputLayout>(R.id.layout_subtask_description)?.setBackgroundColor(Color.parseColor("#2A2A2A"))
            view.findViewById<TextInputLayout>(R.id.layout_subtask_required_exp)?.setBackgroundColor(Color.parseColor("#2A2A2A"))
            view.findViewById<TextInputEditText>(R.id.et_subtask_name)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            view.findViewById<TextInputEditText>(R.id.et_subtask_description)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
            view.findViewById<TextInputEditText>(R.id.et_subtask_required_exp)?.apply {
                setTextColor(Color.parseColor("#E1E1E1"))
                setHintTextColor(Color.parseColor("#B3B3B3"))
            }
        } else if (view is MaterialCardView) {
            // 白天模式：卡片白色背景
            view.setCardBackgroundColor(Color.WHITE)
        }

        // Same header gradient as onCreateDialog, applied when the passed view contains
        // header_background.
        view.findViewById<View>(R.id.header_background)?.let { header ->
            val gradientDrawable = if (isNightMode) {
                // 夜间模式：极深的渐变
                val darkBase = Color.parseColor("#1A1A1A")
                val topColor = blendColors(0.15f, darkBase, primaryColor)
                val bottomColor = blendColors(0.1f, darkBase, primaryDarkColor)
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(topColor, topColor, bottomColor))
            } else {
                // 白天模式：使用用户主题色
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    brighten(primaryColor), primaryColor, primaryDarkColor
                ))
            }
            header.background = DialogStyleUtils.createGradientDrawable(requireContext(),
                gradientDrawable.colors ?: intArrayOf(primaryColor), 16f)
        }

        view.findViewById<MaterialButton>(R.id.btn_save)?.apply {
            backgroundTintList = ColorStateList.valueOf(primaryColor)
            setTextColor(Color.WHITE)
        }
    }
    
    /**
     * After a successful delete, the list of subtasks and the complete button are reloaded with
     * loadSubTasks.
     */
    private fun showDeleteSubTaskDialog(subTask: SubTask) {
        AlertDialog.Builder(requireContext())
            .setTitle("删除子任务")
            .setMessage("确定要删除子任务「${subTask.name}」吗？\n此操作不可恢复。")
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    try {
                        taskRepository.deleteSubTask(subTask.id)
                        // loadSubTasks starts its own coroutine, so the toast and dashboard
                        // refreshes below can run before the list is redrawn.
                        loadSubTasks()

                        // 删除子任务后，自动刷新主页的维度字卡
                        DashboardFragment.refreshDashboardIfNeeded()

                        android.widget.Toast.makeText(requireContext(), "子任务已删除", android.widget.Toast.LENGTH_SHORT).show()
                        // The reflective count refresh runs in addition to
                        // refreshDashboardIfNeeded above.
                        refreshDashboardCounts(this@TaskEditDialogFragment)
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        // Cancellation is rethrown so a coroutine cancelled along with the
                        // fragment stops instead of being reported as a failed delete.
                        throw e
                    } catch (e: Exception) {
                        println("删除子任务失败: ${e.message}")
                        e.printStackTrace()
                        android.widget.Toast.makeText(requireContext(), "删除子任务失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Finds the first visible DashboardFragment registered directly in the activity's
     * supportFragmentManager and calls its public no-argument loadSkillAndTaskCounts by
     * reflection. Renaming that method or adding a parameter is not caught at compile time; it
     * throws here, and the catch below only logs it.
     */
    private fun refreshDashboardCounts(dialog: TaskEditDialogFragment = this) {
        try {
            // A detached fragment has no activity, so the refresh is skipped.
            val parent = activity ?: return
            
            // 调用 DashboardFragment 的方法刷新维度字卡
            val dashboardFragment = parent.supportFragmentManager.fragments
                .filterIsInstance<DashboardFragment>()
                .firstOrNull { it.isVisible }
            
            // Only a dashboard that is currently visible is refreshed; a hidden one is left alone.
            if (dashboardFragment != null) {
                // 这里需要重新加载子任务计数
                val method = DashboardFragment::class.java.getDeclaredMethod("loadSkillAndTaskCounts")
                // isAccessible lets invoke succeed even when the method is not public.
                method.isAccessible = true
                method.invoke(dashboardFragment)
                
                println("✅ 成功通知首页刷新维度卡片")
            } else {
                println("⚠️ 未找到可见的 DashboardFragment")
            }
        } catch (e: Exception) {
            println("❌ 通知首页刷新失败: ${e.message}")
            e.printStackTrace()
        }
    }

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
        // Runs in the caller's coroutine; both branches end by dismissing, and any exception lands
        // in the catch below. currentExp is written only in edit mode; in create mode it only
        // appears in the log.
        try {
            if (createMode) {
                // 创建新任务
                val finalAttributeType = if (
                    taskType == TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                ) {
                    // An attribute is stored only for ATTRIBUTE tasks; GENERAL or a null taskType
                    // creates the task with a null attribute.
                    attributeType
                } else {
                    null
                }

                // The task is created, read back into task, then each pending sub-task is created
                // against its id before the server sync.
                println("📝 [创建任务] 名称=$name, 当前经验=$currentExp, 需要经验=$requiredExp, 子任务数=${pendingSubTasks.size}")

                // 调用Repository的创建方法
                val newTaskId = taskRepository.createTask(
                    name = name,
                    description = description,
                    requiredExp = requiredExp,
                    attributeType = finalAttributeType
                )

                // 获取创建成功的任务对象
                this.task = taskRepository.getTaskById(newTaskId)

                // 保存子任务
                if (pendingSubTasks.isNotEmpty()) {
                    // Sub-tasks are created in list order; a failure stops the loop, so the
                    // earlier ones stay stored and the sync below is skipped.
                    for (pst in pendingSubTasks) {
                        taskRepository.createSubTask(
                            taskId = newTaskId,
                            name = pst.name,
                            description = pst.description,
                            requiredExp = pst.requiredExp
                        )
                        println("✅ 子任务创建成功: ${pst.name}")
                    }
                    println("✅ 共创建${pendingSubTasks.size}个子任务")
                }

                // Called once, after the task and every pending sub-task have been created.
                taskRepository.syncTaskToServer(newTaskId)

                // 刷新首页计数
                if (taskType == TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE
                    && attributeType != null) {
                    // Only attribute tasks with a chosen attribute trigger the reflective
                    // dashboard refresh.
                    refreshDashboardCounts()
                }

                // Create mode reports through changeListener, not onSaved.
                changeListener?.invoke()
                dismiss()

                val message = if (pendingSubTasks.isNotEmpty()) "任务和${pendingSubTasks.size}个子任务创建成功！" else "任务创建成功！"
                println("✅ 任务创建成功: $name")
                android.widget.Toast.makeText(requireContext(), message, android.widget.Toast.LENGTH_SHORT).show()

            } else {
                // 编辑模式：更新已有任务
                val originalTask = task ?: return
                // Edit mode needs a loaded task; without one it returns before any write.
                println("✏️ [编辑任务] 名称=$name, 保留当前经验=$currentExp (原值=${originalTask.currentExp}), 更新需要经验=$requiredExp (原值=${originalTask.requiredExp})")

                // 根据任务类型更新属性类型和维度槽位
                val finalAttributeType: AttributeType
                val finalSlotIndex: Int
                // e.g. an attribute task at slot 0 with PHYSIQUE switched to general is stored as
                // slot -1 with INTELLIGENCE, which loadTaskData reads back as general because it
                // checks only slotIndex; a general task switched to ATTRIBUTE with AGILITY becomes
                // slot 0 with AGILITY. A null taskType keeps both stored values.
                when (taskType) {
                    TaskAttributeSelectionDialogFragment.TaskType.GENERAL -> {
                        // 通用任务：不属于任何维度
                        finalAttributeType = AttributeType.INTELLIGENCE // 占位符值
                        finalSlotIndex = -1
                        println("📝 切换为通用任务：attributeType=INTELLIGENCE(占位), slotIndex=-1")
                    }
                    TaskAttributeSelectionDialogFragment.TaskType.ATTRIBUTE -> {
                        // 维度任务：使用选定的维度类型
                        finalAttributeType = attributeType ?: AttributeType.INTELLIGENCE
                        // Every attribute task saved here gets slot 0, so a task stored at another
                        // non-negative slot moves to 0 and triggers the dashboard refresh below.
                        finalSlotIndex = 0
                        println("📝 切换为维度任务：attributeType=${finalAttributeType.displayName}, slotIndex=0")
                    }
                    else -> {
                        // 未指定类型：保持原有设置
                        finalAttributeType = originalTask.attributeType
                        finalSlotIndex = originalTask.slotIndex
                        println("⚠️ 未指定任务类型，保持原有设置：attributeType=${finalAttributeType.displayName}, slotIndex=${finalSlotIndex}")
                    }
                }

                // Only name, description, both experience values, attribute and slot change; copy
                // carries status, id and every other field over.
                val updatedTask = originalTask.copy(
                    name = name,
                    description = description,
                    currentExp = currentExp,
                    requiredExp = requiredExp,
                    attributeType = finalAttributeType,
                    slotIndex = finalSlotIndex
                )
                taskRepository.updateTask(updatedTask, originalTask.name)
                // The field is replaced so later calls such as loadSubTasks see the saved values.
                this.task = updatedTask

                // 检查完成按钮状态
                val subTasksList = taskRepository.getSubTasksByTaskIdSync(updatedTask.id)
                // The button check uses a fresh sub-task read taken after the update.
                updateCompleteButton(updatedTask, subTasksList)

                // 如果属性类型或槽位发生变化，需要刷新首页
                if (finalSlotIndex != originalTask.slotIndex || finalAttributeType != originalTask.attributeType) {
                    // 通知首页刷新
                    refreshDashboardCounts()
                    println("🔄 任务类型已更改，通知首页刷新")
                }

                // The dashboard refresh above ran only when slot or attribute differ from the
                // stored task, e.g. a rename alone skips it; onSaved then runs before the dialog
                // closes.
                onSaved?.invoke()
                dismiss()

                println("✅ 任务更新成功: $name, 当前经验=${updatedTask.currentExp}, 需要经验=${updatedTask.requiredExp}, 类型=${if (finalSlotIndex == -1) "通用" else finalAttributeType.displayName}")
                android.widget.Toast.makeText(requireContext(), "任务更新成功", android.widget.Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // createMode picks the word in the failure toast, so a failure after the task was
            // already created still reads as a create failure.
            val operation = if (createMode) "创建" else "更新"
            println("❌ ${operation}任务失败: ${e.message}")
            e.printStackTrace()
            android.widget.Toast.makeText(requireContext(), "${operation}任务失败", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Marks the given task COMPLETED with the current time without checking canMarkAsCompleted;
     * completeTask is the path that checks. The task field is replaced before onSaved runs, and a
     * failure keeps the dialog open with a toast.
     */
    fun performTaskCompletion(currentTask: Task) {
        lifecycleScope.launch {
            try {
                val completedTask = currentTask.copy(
                    status = TaskStatus.COMPLETED,
                    completedAt = Date()
                )
                taskRepository.updateTask(completedTask)
                this@TaskEditDialogFragment.task = completedTask
                
                // 通知父界面刷新
                onSaved?.invoke()
                
                println("任务已完成: ${currentTask.name}")
                Toast.makeText(requireContext(), "任务已完结", Toast.LENGTH_SHORT).show()
                dismiss()
            } catch (e: Exception) {
                println("完结任务失败: ${e.message}")
                Toast.makeText(requireContext(), "完结失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
