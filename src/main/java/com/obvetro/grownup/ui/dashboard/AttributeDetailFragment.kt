/*
 * Shows one attribute as a full-height bottom-sheet dialog with its icon, level, description,
 * experience bar, skill slots, open tasks and recent activity records, plus buttons that start
 * other screens. The attribute and the user's values for it arrive as serialized fragment
 * arguments, which onCreate reads. onViewCreated then builds the repositories and view model,
 * fills the static views, and launches coroutines on lifecycleScope; these read the user level,
 * skills, tasks and recent records and update the views when they return. The skill tree module
 * and skill slots are filled only when the user level is at least 2. Colors come from the
 * attribute's color string, with one fallback color wherever parsing fails, and night mode
 * recolors the background and text once the views exist.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.TaskStatus
import com.obvetro.grownup.data.model.UserAttribute
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.statistics.StatisticsActivity
import com.obvetro.grownup.ui.statistics.StatisticsViewModel
import com.obvetro.grownup.ui.statistics.StatisticsViewModelFactory
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch

/**
 * Create this dialog through newInstance so its arguments hold both serialized values. Every other
 * member reads the lateinit fields set from those arguments or set in onViewCreated.
 */
class AttributeDetailFragment : DialogFragment() {
    
    /**
     * Set in onCreate from the arguments and read by every loader and color step. Reading it
     * before onCreate throws, because it is a lateinit that has not been set yet.
     */
    internal lateinit var attributeType: AttributeType
    internal lateinit var userAttribute: UserAttribute
    /**
     * Created in onViewCreated with this fragment as the owner. Only its repository is used here,
     * to query the recent records of this attribute.
     */
    internal lateinit var statisticsViewModel: StatisticsViewModel
    /**
     * Assigned in onViewCreated before loadSkillData is called, since that method calls
     * updateSkills on it from a coroutine.
     */
    internal lateinit var skillSlotsAdapter: SkillSlotsAdapter
    /**
     * Attached to rv_attribute_tasks, but loadTaskData hides that RecyclerView whenever there are
     * open tasks and draws them as cards instead.
     */
    private lateinit var tasksAdapter: TaskListAdapter
    
    /**
     * All three repositories are built in onViewCreated and used by the loaders and
     * displayRecentActivities. They must exist before loadSkillData and loadTaskData run.
     */
    internal lateinit var skillRepository: SkillRepository
    internal lateinit var taskRepository: TaskRepository
    private lateinit var userLevelRepository: UserLevelRepository
    
    companion object {
        /**
         * These keys must match the ones read in onCreate. Fragment arguments are kept when the
         * system recreates the fragment, so the dialog can rebuild its state from them.
         */
        fun newInstance(attributeType: AttributeType, userAttribute: UserAttribute): AttributeDetailFragment {
            val fragment = AttributeDetailFragment()
            val args = Bundle()
            args.putSerializable("attribute_type", attributeType)
            args.putSerializable("user_attribute", userAttribute)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments are null, both lateinit fields stay unset and the first read in
        // onViewCreated throws. If a key is missing, the cast to the non-null type throws instead.
        arguments?.let {
            attributeType = it.getSerializable("attribute_type") as AttributeType
            userAttribute = it.getSerializable("user_attribute") as UserAttribute
        }
        // setStyle has to run before the dialog is created in onCreateDialog, which is why it sits
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the animation, the transparent window background and the system bar flags are set
        // here. The window's size and gravity are applied in onStart.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // 设置转场动画
            setWindowAnimations(R.style.DialogAnimation)
            // 设置透明背景以支持阴影和圆角
            setBackgroundDrawableResource(android.R.color.transparent)
            // 绘制系统栏背景，取消半透明导航栏
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the DialogFragment attaches the returned view
        // to the dialog itself.
        return inflater.inflate(R.layout.fragment_attribute_detail, container, false)
    }
    
    override fun onStart() {
        // onStart runs on every start, so the background and night text colors set in
        // onViewCreated are applied again each time the sheet comes back to the foreground.
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog; in that case no window is
        // sized.
        dialog?.window?.let { window ->
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            // Width fills the screen and height is the full display height in pixels. With BOTTOM
            // gravity, the window covers the screen from the bottom up; for example, a display
            // 2400 pixels tall gets a 2400-pixel window.
            val height = requireContext().resources.displayMetrics.heightPixels // 全屏高度
            window.setLayout(width, height)
            
            // 设置为底部弹出
            window.setGravity(android.view.Gravity.BOTTOM)
            
            // 设置背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent)
            
            println("✅ 维度详情弹窗已设置为底部弹出样式，高度: ${height}")
        }
        
        // 应用主题背景色到根视图
        view?.let { rootView ->
            applyThemeBackground(rootView)
        }

    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化仓库
        val database = AppDatabase.getDatabase(requireContext())
        val activityRecordRepository = ActivityRecordRepository(database.activityRecordDao())
        val viewModelFactory = StatisticsViewModelFactory(requireContext())
        // ViewModelProvider with this fragment as owner returns the same view model while the
        // fragment stays alive, including across configuration changes.
        statisticsViewModel = ViewModelProvider(this, viewModelFactory)[StatisticsViewModel::class.java]
        
        // 初始化SkillRepository
        val userPreferences = UserPreferences(requireContext())
        // One DataSyncService instance is shared by the skill, task and user level repositories
        // built below.
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
        
        // 初始化TaskRepository
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)
        
        // 初始化UserLevelRepository
        userLevelRepository = UserLevelRepository(database.userLevelDao(), dataSyncService)
        
        // 应用主题背景色到根视图
        applyThemeBackground(view)
        
        // 设置属性信息
        val iconTextView = view.findViewById<TextView>(R.id.tv_attribute_icon)
        // The icon is drawn only as the view's background, so the text is cleared before the
        // layered drawable is set.
        iconTextView.text = "" // 清空emoji文本
        try {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read. That
            // jumps to the catch, which draws the same icon on the fallback color.
            val color = Color.parseColor(attributeType.color)
            
            // 创建特定颜色的背景圆形
            val coloredCircle = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(color)
            }
            
            // 获取维度图标drawable
            val iconDrawable = requireContext().getDrawable(attributeType.iconResId)
            
            // 组合背景和图标
            val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(coloredCircle, iconDrawable))
            
            // 设置图标内边距，让图标不会填满整个背景
            val padding = (8 * resources.displayMetrics.density).toInt()
            // Layer 1 is the icon. Insetting it by 8 dp on every side leaves a ring of the colored
            // circle around it; for example, at density 2.75, (8 * 2.75).toInt() = 22 pixels.
            layerDrawable.setLayerInset(1, padding, padding, padding, padding)
            
            iconTextView.background = layerDrawable
            
            // 设置图标颜色为白色，确保在彩色背景上可见
            iconTextView.setTextColor(Color.WHITE)
        } catch (e: Exception) {
            println("解析颜色失败: ${attributeType.color}")
            // 创建默认颜色的背景圆形
            val defaultCircle = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(Color.parseColor("#2196F3"))
            }
            
            // 获取维度图标drawable
            val iconDrawable = requireContext().getDrawable(attributeType.iconResId)
            // getDrawable can return null; when it does, the plain circle is used without an icon.
            if (iconDrawable != null) {
                // 组合背景和图标
                val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(defaultCircle, iconDrawable))
                
                // 设置图标内边距
                val padding = (8 * resources.displayMetrics.density).toInt()
                layerDrawable.setLayerInset(1, padding, padding, padding, padding)
                
                iconTextView.background = layerDrawable
                iconTextView.setTextColor(Color.WHITE)
            } else {
                iconTextView.background = defaultCircle
                iconTextView.setTextColor(Color.WHITE)
            }
        }
        
        view.findViewById<TextView>(R.id.tv_attribute_name).text = attributeType.displayName
        view.findViewById<TextView>(R.id.tv_attribute_level).text = "等级 ${userAttribute.currentLevel}"
        
        // The when covers every AttributeType value with no else branch, so adding an enum value
        // stops this from compiling until a description is added here.
        val description = when (attributeType) {
            AttributeType.INTELLIGENCE -> "智力代表你的智力水平、思维能力和知识储备。通过阅读、学习、思考等活动可以提升智力维度。"
            AttributeType.PHYSIQUE -> "体魄代表你的身体素质、耐力和健康状况。通过运动、锻炼、健身等活动可以提升体魄维度。"
            AttributeType.AGILITY -> "敏捷代表你的反应速度、灵活性和协调能力。通过动手技能、灵敏运动等活动可以提升敏捷维度。"
            AttributeType.CHARISMA -> "魅力代表你的社交能力、表达技巧和个人魅力。通过社交、演讲、表演等活动可以提升魅力维度。"
            AttributeType.MENTALITY -> "心境代表你的心理素质、情绪管理和内心平静。通过冥想、放松、自省等活动可以提升心境维度。"

        }
        view.findViewById<TextView>(R.id.tv_attribute_description).text = description
        
        // 设置当前经验值
        view.findViewById<TextView>(R.id.tv_current_exp).text = "${userAttribute.currentExp} / ${userAttribute.expToNextLevel} EXP"
        
        // 设置进度条
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_attribute)
        // max is set before progress because progress is clamped to the current max. For example,
        // 50 of an expToNextLevel of 200 fills a quarter of the bar.
        progressBar.max = userAttribute.expToNextLevel
        progressBar.progress = userAttribute.currentExp
        
        // 设置进度条颜色
        try {
            val color = Color.parseColor(attributeType.color)
            // Replaces the bar's drawable with one built from the attribute color. A bad color
            // string falls through to the same styling with the fallback color.
            styleProgressBar(progressBar, color)
        } catch (e: Exception) {
            println("设置进度条颜色失败: ${attributeType.color}")
            styleProgressBar(progressBar, Color.parseColor("#2196F3"))
        }
        
        // 设置技能位信息
        val skillSlotCount = (userAttribute.currentLevel / 5) + 1
        // skillSlotCount is the attribute level divided by 5 with integer division, plus one.
        // Level 4 gives 0 + 1 = 1; level 12 gives 12 / 5 = 2, plus 1 = 3.
        view.findViewById<TextView>(R.id.tv_skill_slots_info).text = "当前拥有${skillSlotCount}个技能位，每增加5级解锁一个新技能位"
        
        // 设置技能槽列表
        val skillRecyclerView = view.findViewById<RecyclerView>(R.id.rv_skill_slots)
        // A slot tap (DashboardAction kind 1: empty slots open at level 5 x index) and the edit
        // button both open the skill editor for that slot.
        skillSlotsAdapter = SkillSlotsAdapter(attributeType, DashboardSelectionCallback(this, 0), AttributeDetailCallback(this, 1))
        skillRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        skillRecyclerView.adapter = skillSlotsAdapter
        
        // 设置任务列表（位于技能系统下面）
        val tasksRecyclerView = view.findViewById<RecyclerView>(R.id.rv_attribute_tasks)
        // Tapping a row in this list opens the same task editor as the cards built in
        // showTaskCards.
        val onTaskClick: (Task) -> Unit = { task ->
            // 显示任务详情对话框
            showTaskDetailDialog(task)
        }
        // The second lambda is empty, so that TaskListAdapter callback does nothing here.
        tasksAdapter = TaskListAdapter(onTaskClick) { }
        tasksRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        tasksRecyclerView.adapter = tasksAdapter
        
        // 保持RecyclerView，但作为普通LinearLayout使用
        println("🔧 活动列表容器设置完成，使用简单LinearLayout")

        
        // 设置关闭按钮
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        
        // 设置查看活动示例按钮 - 主要操作按钮添加触摸动画效果
        val btnActivityExamples = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_activity_examples)
        
        // 设置按钮颜色为当前维度的颜色
        try {
            val color = Color.parseColor(attributeType.color)
            btnActivityExamples.setBackgroundColor(color)
        } catch (e: Exception) {
            println("解析维度颜色失败，使用默认颜色: ${attributeType.color}")
            btnActivityExamples.setBackgroundColor(Color.parseColor("#2196F3"))
        }
        
        // 设置按钮文字为白色
        btnActivityExamples.setTextColor(Color.WHITE)
        
        TouchAnimationHelper.bindTouchListener(btnActivityExamples) {
            // 查看活动示例功能: AttributeDetailActions kind 2, set right below
            // 可以跳转到活动示例页面或显示示例列表
        }
        TouchAnimationHelper.bindTouchListener(btnActivityExamples, AttributeDetailActions(this, 2))
        
        // 设置更多活动按钮 - 链接样式按钮添加适中的触摸效果
        val btnViewMoreActivities = view.findViewById<View>(R.id.btn_view_more_activities)
        // Starts StatisticsActivity with a boolean flag and the attribute passed as its enum name
        // string, not as a serialized value.
        TouchAnimationHelper.bindTouchListener(btnViewMoreActivities) {
            // 跳转到统计Activity的查看更多活动页面，并传递当前维度
            val intent = Intent(requireContext(), StatisticsActivity::class.java)
            intent.putExtra("view_more_activities", true)
            intent.putExtra("attribute_type", attributeType.name)
            startActivity(intent)
        }
        
        // 设置添加活动按钮 - 突出的主要操作按钮添加强烈的触摸反馈
        val btnAddActivity = view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_add_activity)
        
        // 设置按钮颜色为当前维度的颜色
        try {
            val color = Color.parseColor(attributeType.color)
            btnAddActivity.setBackgroundColor(color)
        } catch (e: Exception) {
            println("解析维度颜色失败，使用默认颜色: ${attributeType.color}")
            btnAddActivity.setBackgroundColor(Color.parseColor("#2196F3"))
        }
        
        // Passes the attribute's enum name under the extra key defined on
        // AddActivityRecentWeekActivity.
        TouchAnimationHelper.bindTouchListener(btnAddActivity) {
            // 直接记录最近一星期的活动
            println("添加活动按钮被点击")
            
            // 启动最近一星期的活动记录Activity，并传递当前维度信息
            val intent = Intent(requireContext(), AddActivityRecentWeekActivity::class.java)
            intent.putExtra(AddActivityRecentWeekActivity.EXTRA_ATTRIBUTE_TYPE, attributeType.name)
            startActivity(intent)
        }
        
        // 根据用户等级控制技能树模块的显示
        lifecycleScope.launch {
            try {
                // A null result from getUserLevel counts as level 1, so a user with no level
                // record sees the skill tree module hidden.
                val userLevel = userLevelRepository.getUserLevel()
                val currentLevel = userLevel?.currentLevel ?: 1
                val skillTreeModule = view.findViewById<LinearLayout>(R.id.skill_tree_module)
                
                // The threshold is 2: level 1 hides the module, and level 2 or higher shows it.
                // The ?. means nothing changes if the layout has no skill_tree_module.
                if (currentLevel < 2) {
                    // 用户等级不足2级，隐藏技能树模块
                    skillTreeModule?.visibility = View.GONE
                    println("🔒 用户等级${currentLevel}不足2级，隐藏技能树模块")
                } else {
                    // 用户等级达到2级，显示技能树模块
                    skillTreeModule?.visibility = View.VISIBLE
                    println("🔓 用户等级${currentLevel}达到2级，显示技能树模块")
                }
            } catch (e: Exception) {
                println("❌ 检查用户等级失败: ${e.message}")
                e.printStackTrace()
                // 出错时默认隐藏技能树模块
                val skillTreeModule = view.findViewById<LinearLayout>(R.id.skill_tree_module)
                // On any error the module is hidden, just as loadSkillData clears the slots when
                // it fails.
                skillTreeModule?.visibility = View.GONE
            }
        }
        
        // Both methods launch their own coroutines and return at once. The skill slots, the tasks
        // and the recent records therefore load independently and finish in no fixed order.
        loadSkillData()
        loadTaskData()

        // 加载最近的活动记录
        lifecycleScope.launch {
            try {
                // The 5 limits how many records of this attribute the repository returns.
                val recentActivities = statisticsViewModel.repository.getRecentRecordsByAttribute(attributeType, 5)
                
                // The cards go in ll_recent_activities (AttributeDetailCallback kind 0), which also
                // shows the "view more" button when there are more than 5 records.
                recentActivities.observe(viewLifecycleOwner, AttributeDetailCallback(this@AttributeDetailFragment, 0))
            } catch (e: Exception) {
                println("加载最近活动失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /** Skill slots of this attribute; they show from user level 2. */
    internal fun loadSkillData() {
        // 根据用户等级决定是否加载技能数据
        lifecycleScope.launch {
            try {
                // The user level is read again here instead of reusing the value read in
                // onViewCreated. A null result counts as level 1.
                val userLevel = userLevelRepository.getUserLevel()
                // At level 1 the else branch clears the slots by passing level -1 and an empty
                // list. From level 2 up, the attribute's skills are observed.
                val currentLevel = userLevel?.currentLevel ?: 1
            
                // 只有2级及以上用户才加载技能数据
                if (currentLevel >= 2) {
                    // 加载该维度的技能数据
                    val skills = skillRepository.getSkillsByAttribute(attributeType)
                    // Observing with viewLifecycleOwner removes the observer when the view is
                    // destroyed. Any change to this attribute's skills re-runs updateSkills with
                    // the level read once here.
                    // Slots follow the attribute's level (level / 5 + 1), as tv_skill_slots_info says.
                    skills.observe(viewLifecycleOwner) { skillList ->
                        skillSlotsAdapter.updateSkills(userAttribute.currentLevel, skillList)
                    }
                } else {
                    // 2级以下用户，清空技能数据
                    skillSlotsAdapter.updateSkills(-1, emptyList())
                    println("🔒 用户等级${currentLevel}不足2级，清空技能槽数据")
                }
            } catch (e: Exception) {
                // Any exception, whether from the level read or the skill query, leaves the
                // adapter cleared with level -1 and no skills.
                println("❌ 检查用户等级并加载技能数据失败: ${e.message}")
                e.printStackTrace()
                // 出错时默认清空技能数据
                skillSlotsAdapter.updateSkills(-1, emptyList())
            }
        }
    }

    /** Open tasks of this attribute. */
    internal fun loadTaskData() {
        // 加载该维度的未完成任务数据
        lifecycleScope.launch {
            try {
                // 首先查看该维度下的所有任务
                val allTasks = taskRepository.getTasksByAttributeSync(attributeType)
                val incompleteTasks = taskRepository.getIncompleteTasksByAttribute(attributeType)
            
                println("🔍 [AttributeDetail] ${attributeType.displayName}维度任务调试:")
                println("   - 所有任务数量: ${allTasks.size}")
                println("   - 未完成任务数量: ${incompleteTasks.size}")
            
                allTasks.forEach { task ->
                    println("   - 任务: ${task.name}, 状态: ${task.status}, 槽位: ${task.slotIndex}, 维度: ${task.attributeType}")
                }
            
                // 查找任务模块容器
                val taskModule = this@AttributeDetailFragment.view?.findViewById<LinearLayout>(R.id.task_module)
                val noTasksText = this@AttributeDetailFragment.view?.findViewById<TextView>(R.id.tv_no_tasks)
            
                // 由于使用单一数据源，直接显示未完成任务
                val recyclerView = this@AttributeDetailFragment.view?.findViewById<RecyclerView>(R.id.rv_attribute_tasks)
            
                // With open tasks, the module is shown, the RecyclerView and the no-tasks text are
                // hidden, and the tasks are drawn as cards. With none, the whole module is hidden.
                if (incompleteTasks.isNotEmpty()) {
                    // 有未完成任务，显示任务模块
                    taskModule?.visibility = View.VISIBLE
                    // 隐藏RecyclerView，改为显示普通LinearLayout
                    recyclerView?.visibility = View.GONE
                    noTasksText?.visibility = View.GONE
                
                    // 显示未完成任务
                    showTaskCards(incompleteTasks)
                    println("✅ 显示${incompleteTasks.size}个${attributeType.displayName}维度任务")
                } else {
                    // 没有任务，隐藏整个任务模块
                    taskModule?.visibility = View.GONE
                    println("❌ ${attributeType.displayName}维度没有未完成任务，隐藏任务模块")
                }
            } catch (e: Exception) {
                println("❌ 加载任务数据失败: ${e.message}")
                e.printStackTrace()
                // 出错时隐藏任务模块
                val taskModule = this@AttributeDetailFragment.view?.findViewById<LinearLayout>(R.id.task_module)
                // On failure the task module is hidden, so a partial list is never left on screen.
                taskModule?.visibility = View.GONE
            }
        }
    }

    /**
     * Opens SkillEditDialogFragment for the given slot; a null existingSkill is logged as a new
     * skill. The editor goes on parentFragmentManager, so it sits beside this sheet rather than
     * inside it. Any exception while creating or showing it is logged, and this sheet stays open.
     */
    internal fun showSkillEditDialog(slotIndex: Int, existingSkill: Skill?) {
        println("📋 showSkillEditDialog调用: 槽位${slotIndex}, 技能: ${existingSkill?.name ?: "新建"}")
        try {
            // 技能保存成功，弹窗已自动关闭
            val dialogListener: () -> Unit = { }
            
            SkillEditDialogFragment.newInstance(attributeType, slotIndex, existingSkill, dialogListener)
                .show(parentFragmentManager, "SkillEditDialog")
            println("✅ 技能编辑对话框显示成功: 槽位${slotIndex}, 技能: ${existingSkill?.name ?: "新建"}")
        } catch (e: Exception) {
            println("❌ 显示技能编辑对话框失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Takes the layout that holds rv_attribute_tasks and replaces every child, the RecyclerView
     * included, with one item_activity_card per record. When the list is empty, it adds a single
     * empty-state view instead.
     */
    private fun displayRecentActivities(view: View, activities: List<ActivityRecord>) {
        // 将活动记录显示为简单的TextView
        val activitiesContainer = view.findViewById<RecyclerView>(R.id.rv_attribute_tasks)
        
        // findViewById returns null when the id is not in this view's tree; then nothing is drawn.
        if (activitiesContainer == null) {
            println("错误：找不到活动列表容器")
            return
        }
        
        // 创建一个简单的线性布局来显示活动
        val parentLayout = activitiesContainer.parent as LinearLayout
        
        println("🔍 [AttributeDetail] 找到父容器: ${parentLayout?.javaClass?.simpleName}")
        if (parentLayout == null) {
            println("找不到活动列表的父容器，尝试其他方法...")
            // 尝试直接替换子视图的可见性
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_attribute_tasks)
            recyclerView?.visibility = View.GONE
            
            // 直接在RecyclerView的位置添加文本视图
            return
        }
        
        // 清除现有视图
        parentLayout.removeAllViews()
        
        // Each card is inflated with parentLayout as the parent so its layout params apply, and it
        // is added only after its coroutine is launched.
        activities.forEach { activity ->
            val itemView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_activity_card, parentLayout, false)
            
            // 获取关联信息相关的View
            val associationsLayout = itemView.findViewById<LinearLayout>(R.id.layout_associations)
            val skillTag = itemView.findViewById<TextView>(R.id.tv_activity_skill)
            val taskTag = itemView.findViewById<TextView>(R.id.tv_activity_task)
            
            // 立即设置基本信息（日期、时长、描述）
            val dateFormat = java.text.SimpleDateFormat("MM/dd HH:mm", java.util.Locale.getDefault())
            itemView.findViewById<TextView>(R.id.tv_activity_date).text = dateFormat.format(java.util.Date(activity.timestamp))
            // The duration field shows the experience gained with a plus sign in front.
            itemView.findViewById<TextView>(R.id.tv_activity_duration).text = "+${activity.expGained} EXP"
            // An empty description shows the fallback text 活动.
            itemView.findViewById<TextView>(R.id.tv_activity_description).text = activity.description.ifEmpty { "活动" }
            
            // 异步加载关联的技能和任务信息
            lifecycleScope.launch {
                try {
                    // 异步查询技能和任务名称
                    var hasAnyAssociation = false
                    
                    // 处理技能关联
                    activity.skillId?.let { skillId ->
                        val skill = skillRepository.getSkillById(skillId)
                        // A skill id that no longer matches a skill hides the tag, the same as a
                        // null skillId.
                        if (skill != null) {
                            skillTag.text = "🎓 ${skill.name}"
                            skillTag.visibility = View.VISIBLE
                            hasAnyAssociation = true
                        } else {
                            skillTag.visibility = View.GONE
                        }
                    } ?: run {
                        skillTag.visibility = View.GONE
                    }
                    
                    // 处理任务关联
                    activity.taskId?.let { taskId ->
                        val task = taskRepository.getTaskById(taskId)
                        // The tag shows the task name, with the subtask name after a dash when
                        // subTaskId is set and found. For example, task Read with subtask Chapter
                        // 1 shows 📋 Read - Chapter 1.
                        if (task != null) {
                            // 处理子任务
                            activity.subTaskId?.let { subTaskId ->
                                val subTask = taskRepository.getSubTaskById(subTaskId)
                                if (subTask != null) {
                                    taskTag.text = "📋 ${task.name} - ${subTask.name}"
                                } else {
                                    taskTag.text = "📋 ${task.name}"
                                }
                            } ?: run {
                                taskTag.text = "📋 ${task.name}"
                            }
                            taskTag.visibility = View.VISIBLE
                            hasAnyAssociation = true
                        } else {
                            taskTag.visibility = View.GONE
                        }
                    } ?: run {
                        taskTag.visibility = View.GONE
                    }
                    
                    // 【关键】根据是否有关联内容，决定是否显示整个布局
                    associationsLayout.visibility = if (hasAnyAssociation) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                    // A failed lookup hides the whole association row, including any tag already
                    // set.
                    println("加载活动关联信息失败: ${e.message}")
                    associationsLayout.visibility = View.GONE
                }
            }
            
            parentLayout.addView(itemView)
        }
        
        // Checked after the loop, so an empty list leaves the layout holding only the empty-state
        // view.
        if (activities.isEmpty()) {
            // 显示空状态
            val emptyLayout = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_empty_state, parentLayout, false)
            
            emptyLayout.findViewById<TextView>(R.id.tv_empty_title).text = "暂无活动记录"
            emptyLayout.findViewById<TextView>(R.id.tv_empty_message).text = "开始参与${attributeType.displayName}相关活动，记录你的成长过程"
            // The attribute icon is set as the background of the emoji view, the same way as in
            // the header.
            emptyLayout.findViewById<TextView>(R.id.tv_empty_emoji).setBackgroundResource(attributeType.iconResId)
            
            parentLayout.addView(emptyLayout)
        }

    }
    
    /**
     * The callback passed to newEditInstance is empty. onSaved is then set on the created dialog
     * before show, so it is in place before the dialog can save.
     */
    internal fun showTaskDetailDialog(task: Task) {
        // 显示任务编辑对话框
        TaskEditDialogFragment.newEditInstance(task.id) { }
            .also { it.onSaved = AttributeDetailActions(this, 1) }
            .show(parentFragmentManager, "TaskEditDialog")
        println("显示任务详情对话框: ${task.name}")
    }
    
    /**
     * Rebuilds ll_attribute_tasks from scratch: removeAllViews clears every child first, so
     * repeated loads do not stack duplicate cards.
     */
    private fun showTaskCards(tasks: List<Task>) {
        // 使用普通LinearLayout显示任务卡片
        val container = view?.findViewById<LinearLayout>(R.id.ll_attribute_tasks)
        
        // 清除现有的任务卡片（保留固定的TextView）
        container?.removeAllViews()
        
        // 逐个添加任务卡片
        tasks.forEach { task ->
            // 加载第一级菜单的任务卡片样式（主任务列表）
            val cardView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_task_card, null, false)
            
            // 设置卡片背景色（根据主题调整）
            val taskCard = cardView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_task)
            // Night mode is checked once per card. Cards get a dark gray background at night and
            // white by day.
            val isNight = ThemeUtils.isNightModeEnabled(requireContext())
            if (isNight) {
                taskCard?.setCardBackgroundColor(Color.parseColor("#2E2E2E")) // 深灰色背景
            } else {
                taskCard?.setCardBackgroundColor(Color.WHITE)
            }
            
            val taskEmoji = cardView.findViewById<TextView>(R.id.tv_task_icon)
            val taskNameView = cardView.findViewById<TextView>(R.id.tv_task_name)
            val taskLevelView = cardView.findViewById<TextView>(R.id.tv_task_level)
            val taskAttributeView = cardView.findViewById<TextView>(R.id.tv_task_attribute)
            val taskProgressView = cardView.findViewById<ProgressBar>(R.id.progress_task)
            val taskExpView = cardView.findViewById<TextView>(R.id.tv_task_exp)
            
            // 清空emoji文本
            taskEmoji.text = ""
            taskNameView.text = task.name
        // Only COMPLETED reads 已完结; every other status reads 未完结.
        taskLevelView.text = if (task.status == TaskStatus.COMPLETED) "已完结" else "未完结"
            taskAttributeView.text = task.attributeType.displayName
            
            // 设置进度条和经验（显示格式为：当前/总计 EXP）
            taskProgressView.max = task.requiredExp
            // max is set before progress so progress is clamped against the new max. For example,
            // 30 of a requiredExp of 120 fills a quarter.
            taskProgressView.progress = task.currentExp
            taskExpView.text = "${task.currentExp} / ${task.requiredExp} EXP"
            
            // 设置任务emoji背景圆形，并将维度图标叠加在上面
            try {
                // Same icon construction as the header: a circle in the task's attribute color
                // with the icon inset 8 dp, or the fallback color if parsing fails.
                val color = Color.parseColor(task.attributeType.color)
                
                // 创建特定颜色的背景圆形
                val coloredCircle = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.OVAL
                    setColor(color)
                }
                
                // 获取维度图标drawable
                val iconDrawable = requireContext().getDrawable(task.attributeType.iconResId)
                
                // 组合背景和图标
                val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(coloredCircle, iconDrawable))
                
                // 设置图标内边距，让图标不会填满整个背景
                val padding = (8 * resources.displayMetrics.density).toInt()
                layerDrawable.setLayerInset(1, padding, padding, padding, padding)
                
                taskEmoji.background = layerDrawable
                taskEmoji.setTextColor(Color.WHITE)
            } catch (e: Exception) {
                // 创建默认颜色的背景圆形
                val defaultCircle = android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.OVAL
                    setColor(Color.parseColor("#2196F3"))
                }
                
                // 获取维度图标drawable
                val iconDrawable = requireContext().getDrawable(task.attributeType.iconResId)
                if (iconDrawable != null) {
                    // 组合背景和图标
                    val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(defaultCircle, iconDrawable))
                    
                    // 设置图标内边距
                    val padding = (8 * resources.displayMetrics.density).toInt()
                    layerDrawable.setLayerInset(1, padding, padding, padding, padding)
                    
                    taskEmoji.background = layerDrawable
                } else {
                    taskEmoji.background = defaultCircle
                }
                taskEmoji.setTextColor(Color.WHITE)
            }
            
            // 设置点击事件和触摸动画
            TouchAnimationHelper.bindTouchListener(cardView) {
                // Tapping a card opens the task editor for that task.
                showTaskDetailDialog(task)
            }
            
            // 设置卡片布局参数
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The card was inflated with a null parent, which drops the layout params from the
                // layout file's root. Width, height and the 8 dp gap below each card are therefore
                // set here; at density 3 the gap is 24 pixels.
                bottomMargin = (8 * resources.displayMetrics.density).toInt()
            }
            cardView.layoutParams = layoutParams
            
            // If the container is null, the card is built but never added.
            container?.addView(cardView)
        }
    }
    
    /**
     * 应用主题背景色
     */
    private fun applyThemeBackground(view: View) {
        // Called from both onViewCreated and onStart. Night mode passes the dark color and turns
        // the stroke on; day mode passes white with no stroke. Exceptions are logged, and the
        // current look stays as it is.
        try {
            val isDark = ThemeUtils.isNightModeEnabled(requireContext())
            val backgroundColor = if (isDark) {
                Color.parseColor("#121212") // 夜晚模式背景色
            } else {
                Color.WHITE // 日间模式背景色 - 白色
            }
            
            // 使用DialogStyleUtils应用背景和圆角
            DialogStyleUtils.applyTopRoundStyle(
                view = view,
                backgroundViewId = R.id.root_card_view,
                context = requireContext(),
                isNightMode = isDark,
                enableStroke = isDark,
                fillColor = backgroundColor // 只给顶部添加圆角
            )
            
            println("✅ [AttributeDetail] 已应用${if (isDark) "夜间" else "日间"}模式背景色和顶部圆角")
            
            // 夜晚模式下应用浅色文字
            if (isDark) {
                // Text colors change only in night mode; in day mode the colors from the layout
                // stay.
                applyNightTextColors(view)
            }
        } catch (e: Exception) {
            println("❌ [AttributeDetail] 应用主题背景失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 夜间模式下应用文字颜色处理
     */
    private fun applyNightTextColors(view: View) {
        try {
            // Titles get the lighter gray and other text the darker gray.
            // applyTextColorsRecursively decides which one each view in the scroll content gets.
            val primaryTextColor = Color.parseColor("#E0E0E0") // 浅灰色文字（用于标题）
            val secondaryTextColor = Color.parseColor("#B0B0B0") // 浅灰色文字（用于普通文字）
            
            // 获取主要文本元素并设置颜色
            val attributeName = view.findViewById<TextView>(R.id.tv_attribute_name)
            attributeName?.setTextColor(primaryTextColor)
            
            val attributeLevel = view.findViewById<TextView>(R.id.tv_attribute_level)
            attributeLevel?.setTextColor(secondaryTextColor)
            
            // 递归设置ScrollView中的所有文本颜色
            val contentScroll = view.findViewById<android.widget.ScrollView>(R.id.content_scroll)
            if (contentScroll != null) {
                // Only views inside content_scroll are walked; views outside it are colored one by
                // one in this method.
                applyTextColorsRecursively(contentScroll, primaryTextColor, secondaryTextColor)
            }
            
            // 设置关闭按钮图标颜色为浅灰色
            val closeButton = view.findViewById<ImageButton>(R.id.btn_close)
            if (closeButton != null) {
                // Tints the close button's icon light gray and resets its alpha to fully opaque.
                closeButton.setColorFilter(Color.parseColor("#E0E0E0"))
                closeButton.alpha = 1.0f
            }
            
            // 设置查看活动按钮文字颜色为白色（确保在深色主题下可见）
            val btnActivityExamples = view.findViewById<MaterialButton>(R.id.btn_activity_examples)
            // The recursive pass skips MaterialButtons, so this button's white text is set here
            // directly.
            btnActivityExamples?.setTextColor(Color.WHITE)
            
            println("✅ [AttributeDetail] 已应用夜间模式文字颜色")
        } catch (e: Exception) {
            println("❌ [AttributeDetail] 应用夜间模式文字颜色失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Walks every descendant of viewGroup depth-first and recolors each TextView by its size or
     * weight.
     */
    private fun applyTextColorsRecursively(viewGroup: ViewGroup, titleColor: Int, subtitleColor: Int) {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            
            // 跳过官方MaterialButton组件- 直接在全局主题中处理
            if (child is com.google.android.material.button.MaterialButton) {
                // MaterialButton is a TextView subclass. Without this skip it would fall into the
                // TextView branch below and lose its text color. Other TextView subclasses, plain
                // Buttons included, are still recolored.
                continue
            }
            
            // TextView is tested before ViewGroup. A view that is neither is left alone.
            when (child) {
                is TextView -> {
                    // 根据文字大小和样式决定颜色
                    val textSize = child.textSize / resources.displayMetrics.scaledDensity
                    // textSize is in pixels, so dividing by scaledDensity gives sp. At
                    // scaledDensity 3, 48 pixels is 16 sp and gets the title color; 42 pixels is
                    // 14 sp and gets the normal color unless the typeface is bold. A null typeface
                    // counts as not bold.
                    val typeface = child.typeface
                    
                    // 大字体或粗体使用标题颜色，小字体使用普通文字颜色
                    if (textSize >= 16f || typeface?.isBold == true) {
                        child.setTextColor(titleColor)
                    } else {
                        child.setTextColor(subtitleColor)
                    }
                }
                is ViewGroup -> {
                    // 递归处理子ViewGroup
                    applyTextColorsRecursively(child, titleColor, subtitleColor)
                }
            }
        }
    }
    
    /**
     * 为ProgressBar创建动态背景和进度条
     */
    private fun styleProgressBar(progressBar: ProgressBar, progressColor: Int) {
        // Builds a two-layer drawable: a pale rounded track, and a full-color rounded bar wrapped
        // in a ClipDrawable so the bar is cut to the progress fraction.
        try {
            // The 3 dp corner radius in pixels; density 3 gives 9 pixels.
            val cornerRadius = 3f * requireContext().resources.displayMetrics.density
            
            // 为背景层创建淡色版本（使用进度条颜色的15%透明度）
            val backgroundAlpha = (255 * 0.15f).toInt() // 15%透明度
            // backgroundAlpha is (255 * 0.15f).toInt() = 38, so the track uses the same RGB as the
            // bar at alpha 38 out of 255.
            val r = android.graphics.Color.red(progressColor)
            val g = android.graphics.Color.green(progressColor)
            val b = android.graphics.Color.blue(progressColor)
            val backgroundColor = android.graphics.Color.argb(backgroundAlpha, r, g, b)
            
            // 创建背景GradientDrawable（淡色版本）
            val backgroundDrawable = android.graphics.drawable.GradientDrawable().apply {
                setCornerRadius(cornerRadius)
                setColor(backgroundColor)
            }
            
            // 创建进度条的ClipDrawable
            val progressDrawable = android.graphics.drawable.GradientDrawable().apply {
                setCornerRadius(cornerRadius)
                setColor(progressColor) // 使用完整颜色用于进度
            }
            
            // A ClipDrawable with START gravity and HORIZONTAL orientation shows only a slice from
            // the start edge, sized by its level. ProgressBar sets that level from progress / max,
            // so 50 of 200 shows a quarter.
            val clipDrawable = android.graphics.drawable.ClipDrawable(
                progressDrawable, 
                android.view.Gravity.START, 
                android.graphics.drawable.ClipDrawable.HORIZONTAL
            )
            
            // 组合成LayerDrawable
            val layerDrawable = android.graphics.drawable.LayerDrawable(
                arrayOf<android.graphics.drawable.Drawable>(backgroundDrawable, clipDrawable)
            )
            
            // 设置层级ID
            layerDrawable.setId(0, android.R.id.background)
            // ProgressBar finds the layers by these ids: it clips the android.R.id.progress layer
            // and draws the android.R.id.background layer whole.
            layerDrawable.setId(1, android.R.id.progress)
            
            // Replaces whatever progress drawable the layout set. If anything above throws, the
            // catch logs it and the bar keeps its previous look.
            progressBar.progressDrawable = layerDrawable
            
        } catch (e: Exception) {
            println("⚠️ [AttributeDetailFragment] 创建动态进度条失败: ${e.message}")
            e.printStackTrace()
        }
    }
    

}
