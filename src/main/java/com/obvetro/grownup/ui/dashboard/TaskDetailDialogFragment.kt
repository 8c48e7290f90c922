/*
 * Shows one finished task in a centered dialog, loaded from the database by its id, and lets the
 * user mark it as not completed. onCreate builds the repository first, and onCreateDialog then
 * inflates the layout and wires the adapter and buttons. It also starts a coroutine that fetches
 * the task and its subtasks and hands them to populateViews. The `task` and `rootView` fields
 * carry state from that asynchronous load to the buttons and view updates. In night mode it
 * recolors sections by hand, onStart sizes the window, and setTaskIncomplete writes the new
 * status, notifies the caller and closes the dialog.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.SubTask
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.theme.ThemeUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

class TaskDetailDialogFragment : DialogFragment() {

    /**
     * Built in onCreate, which runs before onCreateDialog, so the load coroutine and
     * setTaskIncomplete can use it.
     */
    private lateinit var taskRepository: TaskRepository
    private lateinit var subTaskAdapter: SubTaskDetailAdapter
    /**
     * Null until the load coroutine returns, and stays null if no task has the requested id; the
     * set-incomplete button does nothing while it is null.
     */
    @JvmField internal var task: Task? = null

    /**
     * Keeps the inflated layout so populateViews, called later from the coroutine, can find its
     * views; once onDestroyView clears it, populateViews does nothing.
     */
    private var rootView: View? = null
    var incompleteCallback: TasksTabAction? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository and its dependencies are created per dialog instance from the fragment's
        // context.
        val db = AppDatabase.getDatabase(requireContext())
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        taskRepository = TaskRepository(db.taskDao(), db.subTaskDao(), dataSyncService)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_task_detail, null)
        rootView = view

        // 初始化RecyclerView
        val recyclerSubtasks = view.findViewById<RecyclerView>(R.id.recycler_subtasks)
        subTaskAdapter = SubTaskDetailAdapter()
        recyclerSubtasks.layoutManager = LinearLayoutManager(requireContext())
        recyclerSubtasks.adapter = subTaskAdapter

        // 获取任务参数并加载数据
        arguments?.let { bundle ->
            val taskId = bundle.getLong("task_id")
            // lifecycleScope runs on the main thread by default, so populateViews can touch views
            // directly, and the work is cancelled when the fragment is destroyed.
            lifecycleScope.launch {
                try {
                    // 直接从数据库加载任务数据
                    task = taskRepository.getTaskById(taskId)
                    // A null result skips filling the views, leaving the dialog open with whatever
                    // the layout shows.
                    task?.let { t ->
                        // 在协程中获取子任务
                        val subTasks = taskRepository.getSubTasksByTaskIdSync(taskId)
                        populateViews(t, subTasks)
                    }
                } catch (e: Exception) {
                    // Any failure in the task lookup, the subtask lookup or populateViews closes
                    // the dialog.
                    println("加载任务详情失败: ${e.message}")
                    dismiss()
                }
            }
        }

        // 设置按钮点击事件
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.btn_set_incomplete)?.setOnClickListener {
            // Uses the field, so taps before the load finishes are ignored.
            task?.let { t ->
                setTaskIncomplete(t)
            }
        }

        view.findViewById<MaterialButton>(R.id.btn_ok)?.setOnClickListener { dismiss() }

        // 检查当前模式并设置夜间模式背景
        val nightModeFlags = requireContext().resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK
        val isDarkMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES
        println("🎨 已完结任务详情对话框: ${if (isDarkMode) "夜间模式" else "日间模式"}")

        // 应用主题色到确定按钮
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        view.findViewById<MaterialButton>(R.id.btn_ok)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
        }
        // The mask drops the alpha byte, so a color of 0xFF3366CC prints as #3366CC.
        println("✅ 确定按钮主题色已应用: ${String.format("#%06X", (0xFFFFFF and primaryColor))}")

        if (isDarkMode) {
            // 夜间模式设置
            val darkBackgroundColor = Color.parseColor("#121212")
            val darkSectionColor = Color.parseColor("#1E1E1E")
            val darkItemBackgroundColor = Color.parseColor("#2A2A2A")
            val darkBorderColor = Color.parseColor("#3A3A3A")

            // 创建夜间模式背景
            val darkBackground = GradientDrawable()
            darkBackground.setColor(darkBackgroundColor)
            darkBackground.cornerRadius = 48f
            darkBackground.setStroke(2, darkBorderColor)

            // 1. 最外层MaterialCardView背景
            (view.parent as? MaterialCardView)?.setCardBackgroundColor(darkBackgroundColor)
            println("✅ 最外层MaterialCardView背景色已设置")

            // 2. 内层ConstraintLayout背景
            if (view is ConstraintLayout) {
                view.setBackgroundColor(darkBackgroundColor)
                println("✅ 内层ConstraintLayout背景色已设置")
            }

            // 3. 标题栏背景为深色
            view.findViewById<View>(R.id.title_bar)?.setBackgroundColor(darkBackgroundColor)
            println("✅ 标题栏背景色已设置")


            // 4. 可滚动内容区域背景
            view.findViewById<View>(R.id.content_scroll)?.setBackgroundColor(darkBackgroundColor)
            println("✅ 可滚动内容区域背景色已设置")


            // 5. 底部按钮区域背景
            view.findViewById<View>(R.id.bottom_buttons)?.setBackgroundColor(darkSectionColor)
            println("✅ 底部按钮区域背景色已设置")

            // 所有内容区域设置

            val textItems = listOf(
                R.id.tv_task_name,
                R.id.tv_task_description,
                R.id.tv_no_subtasks
            )

            // These text views get the lighter item color so they stand out from the darker
            // section backgrounds.
            textItems.forEach { id ->
                view.findViewById<TextView>(id)?.setBackgroundColor(darkItemBackgroundColor)
            }



            // 设置所有主要容器为深色

            val scrollViewContent = view.findViewById<View>(R.id.content_scroll)
            // Walks only the direct children of the scroll view's first child, and recolors only
            // LinearLayouts that already have a background; children without one stay transparent
            // over the dark section, and deeper nesting is untouched.
            scrollViewContent?.let { scrollView ->
                (scrollView as? android.widget.ScrollView)?.let { scroll ->
                    scroll.getChildAt(0)?.let { child ->
                        (child as? LinearLayout)?.let { parent ->
                            for (i in 0 until parent.childCount) {
                                val childView = parent.getChildAt(i)
                                if (childView is LinearLayout) {
                                    val background = childView.background
                                    if (background != null) {
                                        childView.setBackgroundColor(darkItemBackgroundColor)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            println("✅ 所有内容区域背景色已设置为深色")

            // 6. 底部按钮样式
            val btnSetIncompleteCard = view.findViewById<MaterialButton>(R.id.btn_set_incomplete)
            // Only the night branch restyles this button; in day mode it keeps its XML look.
            btnSetIncompleteCard?.apply {
                backgroundTintList = android.content.res.ColorStateList.valueOf(
                    Color.parseColor("#2A2A2A")
                )
                setTextColor(Color.parseColor("#CCCCCC"))
                strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#3A3A3A"))
            }
            println("✅ 设为未完结按钮夜间样式已应用")



        } else {
            println("☀️ 日间模式：使用XML默认的白色背景")
        }

        // A transparent window background lets the layout's own background and corners show;
        // cancelable lets the back key close the dialog.
        return Dialog(requireActivity()).apply {
            setContentView(view)
            setCancelable(true)
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                // 设置居中显示
                val params = attributes
                params.gravity = Gravity.CENTER
                attributes = params
            }
        }
    }


    override fun onDestroyView() {
        // Cleared before the superclass call so a late populateViews finds no view to update.
        rootView = null
        super.onDestroyView()
    }

    /**
     * Runs once the dialog's window exists and overrides its default size. For example, a 2400 px
     * tall, 1080 px wide screen at density 2.75 gives 1920 px height and 1080 − 2 × 44 = 992 px
     * width.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val displayMetrics = resources.getDisplayMetrics()
            val screenHeight = displayMetrics.heightPixels
            val screenWidth = displayMetrics.widthPixels

            // 设置高度为屏幕的80%
            val dialogHeight = (screenHeight * 0.8).toInt()
            // 设置宽度为屏幕宽度减去32dp的边距
            val dialogWidth = (screenWidth - (16 * resources.displayMetrics.density).toInt() * 2)

            // 获取当前参数
            val params = window.attributes

            // 设置尺寸和位置
            params.height = dialogHeight
            params.width = dialogWidth

            // 居中显示
            params.gravity = Gravity.CENTER
            params.x = 0
            params.y = 0

            // 应用参数
            window.attributes = params

            println("📐 对话框最终尺寸: ${params.width} x ${params.height}, 居中: ${params.gravity}")
        }
    }

    /**
     * Fills the layout from the loaded data; it returns silently if the view is already released.
     */
    private fun populateViews(task: Task, subTasks: List<SubTask>) {
        rootView?.let { view ->
            view.findViewById<TextView>(R.id.tv_task_name)?.text = task.name

            val tvDescription = view.findViewById<TextView>(R.id.tv_task_description)
            // An empty description shows a placeholder dimmed to 60% alpha; a non-empty one does
            // not reset alpha.
            if (task.description.isNotEmpty()) {
                tvDescription?.text = task.description
            } else {
                tvDescription?.text = "无描述"
                tvDescription?.alpha = 0.6f
            }

            view.findViewById<TextView>(R.id.tv_required_exp)?.text = "${task.requiredExp} EXP"
            // The gained value is the task's currentExp field.
            view.findViewById<TextView>(R.id.tv_gained_exp)?.text = "${task.currentExp} EXP"

            // Both timestamps use the shared formatter from the companion object.
            view.findViewById<TextView>(R.id.tv_created_time)?.text = dateFormat.format(task.createdAt)

            // A null completion time shows a fixed placeholder instead of a date.
            val completedTime = task.completedAt?.let { dateFormat.format(it) } ?: "未知"
            view.findViewById<TextView>(R.id.tv_completed_time)?.text = completedTime

            // 处理子任务
            val tvNoSubtasks = view.findViewById<TextView>(R.id.tv_no_subtasks)


            // Exactly one of the empty-state text and the list is visible at a time.
            if (subTasks.isEmpty()) {
                tvNoSubtasks?.visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.recycler_subtasks)?.visibility = View.GONE

            } else {
                tvNoSubtasks?.visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_subtasks)?.visibility = View.VISIBLE
                // 更新adapter的数据
                subTaskAdapter.apply {
                    // 清空旧数据，添加新数据
                    items.clear()
                    items.addAll(subTasks)
                    notifyDataSetChanged()
                }
                println("SubTaskDetailAdapter: 更新了 ${subTasks.size} 个子任务详情")

            }

            println("✅ 任务详情UI更新完成: ${task.name}")
        }
    }

    // 设置任务为未完结状态的方法
    fun setTaskIncomplete(task: Task) {
        // Runs on the fragment's lifecycle scope, so it is cancelled if the fragment is destroyed
        // mid-update.
        lifecycleScope.launch {
            try {
                // 更新任务状态为INCOMPLETE
                val updatedTask = task.copy(status = TaskStatus.INCOMPLETE, completedAt = null)
                // If this throws, the callback and dismiss are skipped and the dialog stays open
                // with an error toast.
                taskRepository.updateTask(updatedTask)

                // 显示成功消息
                println("任务已设为未完结: ${task.name}")
                Toast.makeText(requireContext(), "任务已设为未完结", Toast.LENGTH_SHORT).show()

                // 调用回调通知父Fragment刷新数据
                incompleteCallback?.invoke()

                // 关闭对话框
                dismiss()

            } catch (e: Exception) {
                println("设置任务未完结失败: ${e.message}")
                Toast.makeText(requireContext(), "设置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * One formatter is shared by all dialogs; its locale is fixed when the class is first
         * loaded.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        /**
         * The id travels in the arguments bundle read by onCreateDialog, while the callback is set
         * directly on the new instance.
         */
        fun newInstance(taskId: Long, incompleteCallback: TasksTabAction?): TaskDetailDialogFragment {
            val fragment = TaskDetailDialogFragment()
            fragment.incompleteCallback = incompleteCallback
            fragment.arguments = Bundle().apply { putLong("task_id", taskId) }
            return fragment
        }
    }
}
