/*
 * Builds the screen for logging an activity. The user picks an attribute type, writes a
 * description, optionally picks a skill, task and icon, and chooses an EXP amount from fourteen
 * buttons. onViewCreated binds the views and creates the repositories, which share one database
 * and one sync service. It restores the last attribute and EXP amount from the "RecordFragment"
 * preferences, or uses an attribute passed in the arguments, and posts the first skill and task
 * loads so they run after setup ends. onResume and onHiddenChanged repeat those loads in
 * lifecycleScope, while applyTheme and the companion helpers paint every part for day or night
 * mode and build the quick-activity buttons.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.data.repository.QuickActivityRepository
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.TitleRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.celebration.LevelUpDetector
import com.obvetro.grownup.ui.dashboard.SubTaskOrExpClickListener
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.TouchAnimationHelper

import kotlinx.coroutines.launch

/**
 * Almost all state sits in lateinit view and repository fields that only onViewCreated assigns.
 * Reading one before that throws UninitializedPropertyAccessException, which is why onResume and
 * onHiddenChanged first check ::attributeAdapter.isInitialized.
 */
class RecordFragment : Fragment() {

    /**
     * Created lazily on first access, which is the isLoading observe call near the end of
     * onViewCreated. The handler's result is cast to a factory, so the cast throws
     * ClassCastException if it returns anything else.
     */
    val viewModel: RecordViewModel by viewModels {
        RecordFragmentActionHandler(this, 1)() as ViewModelProvider.Factory
    }
    lateinit var attributeAdapter: AttributeSelectionAdapter
    lateinit var taskSelectionAdapter: TaskSelectionAdapter
    lateinit var skillRepository: SkillRepository
    lateinit var taskRepository: TaskRepository
    lateinit var userAttributeRepository: UserAttributeRepository
    lateinit var userLevelRepository: UserLevelRepository
    lateinit var titleRepository: TitleRepository
    
    lateinit var recyclerAttributes: RecyclerView
    
    // 预选的维度类型，用于从主页添加记录时使用
    var preselectedAttribute: AttributeType? = null
    
    lateinit var etDescription: TextInputEditText
    lateinit var tvDescriptionHint: TextView
    lateinit var tvExpValue: TextView
    lateinit var btnSaveRecord: MaterialButton
    lateinit var btnDescriptionExamples: MaterialButton
    lateinit var btnDescriptionHistory: MaterialButton
    lateinit var btnSelectIcon: MaterialButton
    /**
     * Held as a plain View. applyTheme tints it only when it is actually an ImageView.
     */
    lateinit var btnHistoryIcon: View
    
    lateinit var layoutQuickActivities: LinearLayout
    lateinit var containerQuickActivities: LinearLayout
    lateinit var quickActivityRepository: QuickActivityRepository
    
    lateinit var checkboxSaveToQuick: MaterialCheckBox
    
    lateinit var scrollView: ScrollView

    /**
     * Read by updateIconButton to choose between the chosen-icon look, which uses selectedIconRes,
     * and the plain "设置图标" text. It starts unselected, with R.drawable.ic_activity as the icon.
     */
    var iconSelected = false

    @JvmField var isLoading = false
    var selectedIconRes = R.drawable.ic_activity

    /**
     * Once onViewCreated has run, this is always one of the fourteen allowed amounts, because a
     * stored value outside that list falls back to 1.
     */
    @JvmField var selectedExp = 1
    /**
     * The order must match validExpValues in onViewCreated and refreshExpButtonStates, since both
     * pair button i with value i. For example, index 10 is btn_exp_15 and value 15.
     */
    lateinit var expButtons: List<MaterialButton>
    lateinit var skillSelectionAdapter: SkillSelectionAdapter
    
    // 监听器接口，用于通知Activity刷新状态
    interface OnRecordSavedListener {
        /**
         * Called by addSimpleActivityRecord after the record is added and an attribute reload has
         * started. It is never reached when adding the record throws.
         */
        fun onRecordSaved()
    }
    
    /**
     * Null by default. In that case addSimpleActivityRecord only logs that nobody was notified.
     */
    var recordSavedListener: OnRecordSavedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    /**
     * Fragments shown and hidden through a transaction get this call instead of onResume, so the
     * same three reloads run here when the fragment becomes visible. The guard skips them if the
     * view has not been set up yet.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && ::attributeAdapter.isInitialized) {
            val selectedType = attributeAdapter.getSelectedType()
            println("🔄 [RecordFragment] onHiddenChanged - Fragment可见，刷新技能和任务列表: ${selectedType.displayName}")
            loadSkillsForAttribute(selectedType)
            loadTasksForAttribute(selectedType)
            loadUserAttributesData()
        }
    }

    /**
     * Reloads skills, tasks and attribute data for the type currently selected in the adapter, so
     * changes made elsewhere appear on return.
     */
    override fun onResume() {
        super.onResume()
        if (::attributeAdapter.isInitialized) {
            val selectedType = attributeAdapter.getSelectedType()
            println("🔄 [RecordFragment] onResume - 刷新技能和任务列表: ${selectedType.displayName}")
            loadSkillsForAttribute(selectedType)
            loadTasksForAttribute(selectedType)
            loadUserAttributesData()
        }
    }

    /**
     * The order of setup matters. Views are bound first, then the repositories are built. The
     * attribute selection is restored before the deferred loads are posted. EXP state is set
     * before theming, because applyTheme recolors the EXP buttons last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 从参数获取预选维度
        arguments?.let { args ->
            preselectedAttribute = args.getSerializable("preselected_attribute") as? AttributeType
        }

        recyclerAttributes = view.findViewById(R.id.recycler_attributes)
        etDescription = view.findViewById(R.id.et_description)
        tvDescriptionHint = view.findViewById(R.id.tv_description_hint)
        tvExpValue = view.findViewById(R.id.chip_exp_value)
        btnSaveRecord = view.findViewById(R.id.btn_save_record)

        
        btnDescriptionExamples = view.findViewById(R.id.btn_description_examples)
        btnDescriptionHistory = view.findViewById(R.id.btn_description_history)
        btnSelectIcon = view.findViewById(R.id.btn_select_icon)
        btnHistoryIcon = view.findViewById(R.id.btn_history_icon)
        
        // 初始化快捷记录相关视图
        layoutQuickActivities = view.findViewById(R.id.layout_quick_activities)
        containerQuickActivities = view.findViewById(R.id.container_quick_activities)
        checkboxSaveToQuick = view.findViewById(R.id.checkbox_save_to_quick)

        
        // 递归查找 ScrollView
        scrollView = (view as? ViewGroup)?.let { findScrollView(it) }
            ?: throw IllegalStateException("未找到 ScrollView")

        // 初始化图标选择
        ActivityIconRepository()
        
        // 初始化按钮和图标显示（使用主题颜色）
        updateIconButton()

        // 初始化经验值按钮
        expButtons = listOf(
            view.findViewById(R.id.btn_exp_1),
            view.findViewById(R.id.btn_exp_2),
            view.findViewById(R.id.btn_exp_3),
            view.findViewById(R.id.btn_exp_4),
            view.findViewById(R.id.btn_exp_5),
            view.findViewById(R.id.btn_exp_6),
            view.findViewById(R.id.btn_exp_7),
            view.findViewById(R.id.btn_exp_8),
            view.findViewById(R.id.btn_exp_9),
            view.findViewById(R.id.btn_exp_10),
            view.findViewById(R.id.btn_exp_15),
            view.findViewById(R.id.btn_exp_20),
            view.findViewById(R.id.btn_exp_50),
            view.findViewById(R.id.btn_exp_100)
        )
        
        // The watcher is given the fragment itself, not just the text field.
        etDescription.addTextChangedListener(com.obvetro.grownup.ui.record.DescriptionTextWatcher(this))

        
        // Posting delays fullScroll until pending layout is done, so the scroll reaches the real
        // bottom of the content.
        tvDescriptionHint.setOnClickListener {
            // 确保滚动到底部以显示保存按钮
            scrollView.post {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }

        }

        // Returning false leaves the touch unconsumed, so the field still handles focus, cursor
        // and selection normally.
        etDescription.setOnTouchListener { _, _ -> false }
        
        // One database, one UserPreferences and one DataSyncService are shared by all six
        // repositories built below.
        val database = AppDatabase.getDatabase(requireContext())
        val userPrefs = UserPreferences(requireContext())
        val syncService = DataSyncService(requireContext(), userPrefs)
        skillRepository = SkillRepository(database.skillDao(), syncService)
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), syncService)
        userAttributeRepository = UserAttributeRepository(database.userAttributeDao(), database.userLevelDao(), syncService)
        userLevelRepository = UserLevelRepository(database.userLevelDao(), syncService)
        titleRepository = TitleRepository(database.titleDao())
        quickActivityRepository = QuickActivityRepository(database.quickActivityDao(), syncService)

        LevelUpDetector(userLevelRepository, userAttributeRepository, skillRepository, taskRepository, titleRepository)

        // Three attribute cells per row.
        recyclerAttributes.layoutManager = GridLayoutManager(requireContext(), 3)
        attributeAdapter = AttributeSelectionAdapter(RecordFragmentValueHandler(this, 4))
        recyclerAttributes.adapter = attributeAdapter

        // 处理预选维度类型
        if (preselectedAttribute != null) {
            // Copied into a non-null local so the posted work below keeps this exact type.
            val preselectedType = preselectedAttribute!!
            
            // 在attributeTypes列表中找到对应的索引
            val preselectedIndex = attributeAdapter.attributeTypes.indexOf(preselectedType)
            // The old and new positions are both redrawn, so one cell loses the selected look and
            // the other gains it. If both indices are equal, the same item is simply refreshed
            // twice.
            if (preselectedIndex != -1) {
                // 获取旧的选中索引
                val oldIndex = attributeAdapter.selectedIndex
                
                // 设置新的选中索引
                attributeAdapter.selectedIndex = preselectedIndex
                
                // 通知旧选中项取消选中
                attributeAdapter.notifyItemChanged(oldIndex)
                
                // 通知新选中项选中
                attributeAdapter.notifyItemChanged(attributeAdapter.selectedIndex)
            }

            // 在Fragment初始化完成后，主动触发技能和任务列表刷新
            view?.post {
                // view.post runs only after onViewCreated returns, so the skill and task adapters
                // assigned further down already exist when these loads start.
                loadSkillsForAttribute(preselectedType)
                loadTasksForAttribute(preselectedType)

            }
            // The fuller task also applies the level rule of the 6-100 EXP buttons when the page opens.
            view?.post(RecordFragmentTask(this, preselectedType, 0))
            println("预选维度类型: ${preselectedType.displayName}")
        } else {
            // 从SharedPreferences恢复上次选择的维度
            val sharedPrefs = requireContext().getSharedPreferences("RecordFragment", Context.MODE_PRIVATE)
            // The type is stored by its enum name, and a missing key gives INTELLIGENCE. A stored
            // "INTELLIGENCE" maps straight back. A name that is no longer in AttributeType makes
            // valueOf throw IllegalArgumentException, and the catch falls back to INTELLIGENCE.
            val lastSelectedTypeName = sharedPrefs.getString("last_selected_attribute", AttributeType.INTELLIGENCE.name) ?: AttributeType.INTELLIGENCE.name
            val lastSelectedType = try {
                AttributeType.valueOf(lastSelectedTypeName)
            } catch (e: Exception) {
                // 如果保存的类型无效，使用默认值
                println("⚠️ 恢复维度选择失败，使用默认值: ${e.message}")
                AttributeType.INTELLIGENCE
            }
            
            // 在attributeTypes列表中找到对应的索引
            val lastSelectedIndex = attributeAdapter.attributeTypes.indexOf(lastSelectedType)
            // Same redraw of old and new positions as in the preselected branch. If the type is
            // not found, the adapter keeps its own default selection.
            if (lastSelectedIndex != -1) {
                // 获取旧的选中索引
                val oldIndex = attributeAdapter.selectedIndex
                
                // 设置新的选中索引
                attributeAdapter.selectedIndex = lastSelectedIndex
                
                // 通知旧选中项取消选中
                attributeAdapter.notifyItemChanged(oldIndex)
                
                // 通知新选中项选中
                attributeAdapter.notifyItemChanged(attributeAdapter.selectedIndex)
            }

            // 在Fragment初始化完成后，主动触发技能和任务列表刷新
            view?.post {
                // Deferred like the preselected branch, so every field assigned later is ready.
                // The RecordFragmentTask posted next is queued behind this one and runs after it,
                // because posts on a view run in the order they are queued.
                loadSkillsForAttribute(lastSelectedType)
                loadTasksForAttribute(lastSelectedType)

            }
            view?.post(RecordFragmentTask(this, lastSelectedType, 1))
            println("恢复上次选择的维度: ${lastSelectedType.displayName}")
        }

        // Inside onViewCreated, getView() already returns the inflated view, so these safe calls
        // go through.
        val recyclerSkills = view?.findViewById<RecyclerView>(R.id.recycler_skills)
        // Two skills per row.
        skillSelectionAdapter = SkillSelectionAdapter(SwitchFunction(2))
        recyclerSkills?.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerSkills?.adapter = skillSelectionAdapter

        val recyclerTasks = view?.findViewById<RecyclerView>(R.id.recycler_tasks)
        val taskClickListener = RecordSelectionCallback(this, 0)
        val taskValueListener = RecordFragmentValueHandler(this, 1)
        taskSelectionAdapter = TaskSelectionAdapter(taskClickListener, taskValueListener)

        recyclerTasks?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerTasks?.adapter = taskSelectionAdapter
        
        // 经验值选择
        val prefs = requireContext().getSharedPreferences("RecordFragment", Context.MODE_PRIVATE)
        // The restored value is checked against the fourteen allowed amounts. A stored 12 is not
        // in the list and resets to 1, while a stored 50 is kept.
        val savedExp = prefs.getInt("last_selected_exp", 1)
        val validExpValues = arrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 50, 100)
        
        if (validExpValues.contains(savedExp)) {
            selectedExp = savedExp
        } else {
            println("⚠️ 恢复经验值选择失败，使用默认值1")
            selectedExp = 1
        }
        // 选中状态在refreshExpButtonStates()中统一处理
        updateExpValueText()
        
        // 设置经验值按钮点击事件
        for (i in expButtons.indices) {
            // Button i gets the amount validExpValues[i]; for example, index 13 is btn_exp_100 and
            // gets 100. If the two lists differed in length, this loop would throw
            // IndexOutOfBoundsException.
            val button = expButtons[i]
            val expValue = validExpValues[i]
            button.setOnClickListener(SubTaskOrExpClickListener(expValue, 1, this))

        }
        
        // 刷新所有经验值按钮的选中状态（带颜色）
        refreshExpButtonStates()
        
        println("💾 恢复上次选择的经验值: $selectedExp EXP")

        // Actions are bound through TouchAnimationHelper rather than setOnClickListener. Each
        // lambda builds a new handler on every tap.
        TouchAnimationHelper.bindTouchListener(btnSaveRecord) { RecordFragmentActionHandler(this, 0)() }
        
        // 绑定动画到描述示例按钮
        TouchAnimationHelper.bindTouchListener(btnDescriptionExamples) { RecordFragmentActionHandler(this, 5)() }
        
        TouchAnimationHelper.bindTouchListener(btnDescriptionHistory) { RecordFragmentActionHandler(this, 6)() }
        
        // 绑定动画到选择图标按钮
        TouchAnimationHelper.bindTouchListener(btnSelectIcon) { RecordFragmentActionHandler(this, 7)() }
        
        TouchAnimationHelper.bindTouchListener(btnHistoryIcon) { RecordFragmentActionHandler(this, 8)() }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never updates stale views. This is also the first access to viewModel, so the view model
        // is created here.
        viewModel.isLoading.observe(viewLifecycleOwner, RecordFragmentValueObserver(RecordFragmentValueHandler(this, 0)))

        // Quick activities load here and again after a deletion. Attribute data also reloads on
        // every resume and every time the fragment is shown.
        loadUserAttributesData()
        loadQuickActivities()
        
        // 应用主题到Fragment
        ThemeUtils.applyThemeToFragment(this)
        
        // 应用主题到UI元素
        applyTheme()
        
        // 检查是否已经显示过引导
        val guidePrefs = requireContext().getSharedPreferences("record_guide_state", Context.MODE_PRIVATE)
        // The guide is shown only while guide_completed in record_guide_state is false. The 500 ms
        // delay lets layout finish first. Nothing in this method sets the flag.
        val guideCompleted = guidePrefs.getBoolean("guide_completed", false)
        if (!guideCompleted) {
            // 延迟显示引导，确保UI已完全加载
            view?.postDelayed(RecordTaskRunnable(0, this), 500)
        }
    }


    /**
     * Returns at once while the fetch runs in lifecycleScope. That scope is cancelled when the
     * fragment is destroyed, not when only its view is.
     */
    fun loadTasksForAttribute(type: AttributeType) {
        lifecycleScope.launch {
            fetchTasksForAttribute(type)
        }
    }

    /**
     * Same pattern as loadTasksForAttribute: callers such as addSimpleActivityRecord do not wait
     * for it to finish.
     */
    fun loadUserAttributesData() {
        lifecycleScope.launch {
            fetchUserAttributes()
        }
    }
    
    /**
     * 删除快捷活动
     */
    fun deleteQuickActivity(quickActivity: QuickActivity) {
        // If the delete throws, the reload is skipped and a toast shows the exception message
        // instead.
        lifecycleScope.launch {
            try {
                quickActivityRepository.delete(quickActivity)
                // loadQuickActivities starts its own coroutine, so the success toast appears
                // without waiting for the row to redraw.
                loadQuickActivities()

                Toast.makeText(requireContext(), "已删除快捷活动", Toast.LENGTH_SHORT).show()
                println("✅ [RecordFragment] 删除快捷活动成功: ${quickActivity.description}")
            } catch (e: Exception) {
                println("❌ [RecordFragment] 删除快捷活动失败: ${e.message}")
                e.printStackTrace()
                Toast.makeText(requireContext(), "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 加载快捷活动
     */
    fun loadQuickActivities() {
        // Shows at most five quick activities, plus a "更多 →" button when there are more. For
        // example, 7 stored items give five buttons and one more button, while exactly 5 give no
        // more button.
        lifecycleScope.launch {
            try {
                val quickActivities = quickActivityRepository.getAll()

                println("🚀 [RecordFragment] 加载快捷活动: ${quickActivities.size}个")

                // With an empty list the section is hidden, and the return skips removeAllViews.
                // Any earlier buttons stay in the hidden container.
                if (quickActivities.isEmpty()) {
                    // 隐藏快捷活动区域
                    layoutQuickActivities.visibility = View.GONE
                    return@launch
                }

                // 显示快捷活动区域
                layoutQuickActivities.visibility = View.VISIBLE

                // 清空容器
                containerQuickActivities.removeAllViews()

                // 显示前5个快捷活动
                val displayActivities = quickActivities.take(5)

                // The container was cleared just above, so repeated loads, such as the one after a
                // delete, rebuild the row instead of adding duplicates.
                displayActivities.forEach { quickActivity ->
                    val activityView = createQuickActivityView(quickActivity)
                    containerQuickActivities.addView(activityView)
                }

                // 如果超过5个，添加"更多"按钮
                if (quickActivities.size > 5) {
                    val moreView = createMoreLayout()
                    containerQuickActivities.addView(moreView)
                }
            } catch (e: Exception) {
                // Errors are only logged, and the section keeps whatever it showed before.
                println("❌ [RecordFragment] 加载快捷活动失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载技能
     */
    fun loadSkillsForAttribute(attributeType: AttributeType) {
        // The repository call runs in the coroutine, and the result is handed to the view's queue.
        // When the view is gone, view is null and the update is dropped.
        lifecycleScope.launch {
            try {
                val skills = skillRepository.getActiveSkillsByAttribute(attributeType)

                // UI更新必须在主线程执行
                view?.post(
                    ViewUpdateTask(
                        this@RecordFragment,
                        skills,
                        attributeType,
                        2
                    )
                )

            } catch (e: Exception) {
                // On failure a different runnable is posted, again only while a view exists.
                println("⚠️ 加载技能失败: ${e.message}")
                e.printStackTrace()
                view?.post(
                    RecordTaskRunnable(
                        1,
                        this@RecordFragment
                    )
                )
            }
        }
    }

    /**
     * Suspends until ExperienceManager has added the record, then starts an attribute reload
     * without waiting and notifies recordSavedListener. Any exception is logged and rethrown, so
     * the caller sees the failure and the listener is not called. This includes requireContext or
     * requireActivity throwing while detached.
     */
    suspend fun addSimpleActivityRecord(type: AttributeType, description: String, expReward: Int, viewId: Int) {
        try {
            println("🔄 [RecordFragment] 开始添加简化活动记录: $description -> ${type.displayName} +$expReward EXP")
            val experienceManager = ExperienceManager.getInstance(requireContext())
            experienceManager.addActivityRecord(requireActivity(), type, description, expReward, viewId)
            println("✅ [RecordFragment] 已通过ExperienceManager添加简化活动记录")
            loadUserAttributesData()
            println("🔄 [RecordFragment] 已刷新本页面维度进度条")
            println("🔄 [RecordFragment] 准备调用recordSavedListener")
            val listener = recordSavedListener
            if (listener != null) {
                println("🔄 [RecordFragment] 调用recordSavedListener.onRecordSaved()")
                listener.onRecordSaved()
            } else {
                println("🔄 [RecordFragment] recordSavedListener为null，无法通知刷新")
            }
        } catch (e: Exception) {
            println("⚠️ [RecordFragment] 添加简化活动记录失败: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Sets isSelected and colors on visible buttons only; hidden buttons keep whatever look they
     * had. The selected button is the one whose amount equals selectedExp, so selectedExp 20 marks
     * index 11, btn_exp_20.
     */
    fun refreshExpButtonStates() {
        val validExpValues = arrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 50, 100)
        
        // 获取主题颜色
        val context = context
        val primaryColor = if (context != null) ThemeUtils.getPrimaryColor(context) else requireContext().getColor(R.color.colorPrimary)
        
        // With no context, night mode is treated as off.
        val isDark = context?.let { ThemeUtils.isNightModeEnabled(it) } ?: false
        
        for (i in expButtons.indices) {
            val button = expButtons[i]
            val expValue = validExpValues[i]
            val isSelected = expValue == selectedExp
            
            // isSelected is set here, and applyExpButtonColors later reads it to choose its
            // colors.
            if (button.visibility == View.VISIBLE) {
                button.isSelected = isSelected
                
                // 根据选中状态和主题设置按钮颜色
                if (isSelected) {
                    // 选中状态：使用主题色背景，白色文字
                    button.backgroundTintList = ColorStateList.valueOf(primaryColor)
                    button.setTextColor(Color.WHITE)
                } else {
                    // 未选中状态：根据日夜模式设置背景和文字颜色
                    if (isDark) {
                        // 夜间模式：深色背景，浅色文字
                        button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4A4A4A"))  // 深灰色背景
                        button.setTextColor(Color.parseColor("#CCCCCC"))  // 浅灰色文字
                    } else {
                        // 日间模式：浅色背景，深色文字
                        button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#F5F5F5"))    // 浅灰背景
                        button.setTextColor(Color.parseColor("#666666"))    // 深灰文字
                    }
                }
            }
        }
    }
    /**
     * Launches the visibility update in lifecycleScope and returns at once.
     */
    @Suppress("unused")
    fun updateExpButtonsVisibility(type: AttributeType) {
        lifecycleScope.launch {
            applyExpButtonVisibility(type)
        }
    }
    
    /**
     * Example: selectedExp 15 shows "15 EXP".
     */
    fun updateExpValueText() {
        tvExpValue.text = "$selectedExp EXP"
    }

    /**
     * Called from onViewCreated and again from applyTheme. It needs btnSelectIcon to be bound
     * already, which onViewCreated does just before its first call.
     */
    fun updateIconButton() {
        val context = context
        val primaryColor = if (context != null) ThemeUtils.getPrimaryColor(context) else requireContext().getColor(R.color.colorPrimary)
        val isDark = context?.let { ThemeUtils.isNightModeEnabled(it) } ?: false
        
        if (iconSelected) {
            // 已选择图标，显示图标和文字
            btnSelectIcon.text = "已选择"
            btnSelectIcon.setIconResource(selectedIconRes)
            // In night mode the icon is white; otherwise it uses the theme's primary color.
            val iconColor = if (isDark) Color.WHITE else primaryColor
            btnSelectIcon.iconTint = ColorStateList.valueOf(iconColor)
        } else {
            // 未选择图标，显示文字
            btnSelectIcon.text = "设置图标"
            btnSelectIcon.icon = null
        }
        
        // 设置按钮样式
        if (isDark) {
            // 夜间模式：白色文字，深灰边框
            btnSelectIcon.setTextColor(Color.WHITE)  // 白色文字
            btnSelectIcon.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#666666")))  // 深灰边框
        } else {
            // 日间模式：深灰文字，白色边框，淡白色背景
            btnSelectIcon.setTextColor(Color.parseColor("#1A1A1A"))  // 深灰文字
            // An alpha of 180 out of 255 is about 71% opaque white. The background tint below uses
            // 128, about 50%.
            val strokeColor = Color.argb(180, 255, 255, 255)
            btnSelectIcon.setStrokeColor(ColorStateList.valueOf(strokeColor)) // 淡白边框
            btnSelectIcon.setBackgroundTintList(ColorStateList.valueOf(Color.argb(128, 255, 255, 255)))
        }
    }

    /**
     * Numbers only the visible step cards, in list order, so hidden steps leave no gap. With the
     * skill card hidden, the task card gets 3 and the EXP card gets 4. Cards that are not visible
     * keep their previous number text and background.
     */
    fun updateStepNumbers(themeColor: Int) {
        // Each channel becomes c*0.8+51, which stays within 0..255: 0 maps to 51, 100 to 131 and
        // 255 to 255. This gives a lighter start color for the gradient.
        val lighterThemeColor = Color.argb(
            255,
            (Color.red(themeColor) * 0.8 + 51).toInt(),
            (Color.green(themeColor) * 0.8 + 51).toInt(),
            (Color.blue(themeColor) * 0.8 + 51).toInt()
        )
        
        // 检测当前主题模式
        val context = context
        val isDarkMode = if (context != null) ThemeUtils.isNightModeEnabled(context) else false
        
        // Each card id is paired with its number view, and the order of this list sets the
        // numbering order.
        val stepMappings = listOf(
            Pair(R.id.card_attribute_selection, R.id.tv_step_number_1),
            Pair(R.id.card_description_input, R.id.tv_step_number_2),
            Pair(R.id.card_skill_selection, R.id.tv_step_number_3),
            Pair(R.id.card_task_selection, R.id.tv_step_number_4),
            Pair(R.id.card_exp_selection, R.id.tv_step_number_5)
        )
        
        var displayNumber = 1
        
        for ((cardId, textId) in stepMappings) {
            val cardView = view?.findViewById<View>(cardId)
            val numberView = view?.findViewById<TextView>(textId)
            
            // Missing views are skipped silently. A card that is INVISIBLE or GONE counts as
            // hidden.
            if (cardView != null && numberView != null) {
                if (cardView.visibility == View.VISIBLE) {
                    numberView.text = displayNumber.toString()
                    displayNumber++
                    
                    val whiteColor = Color.WHITE
                    val transparentWhite = Color.argb(102, 255, 255, 255)  // 40%透明度的白色
                    
                    val gradientDrawable = GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        intArrayOf(lighterThemeColor, themeColor)
                    )
                    gradientDrawable.shape = GradientDrawable.OVAL
                    
                    // 根据日夜模式设置描边颜色
                    // 夜间模式使用半透明白色描边，日间模式使用白色描边
                    val strokeColor = if (isDarkMode) transparentWhite else whiteColor
                    // 1.5dp converted to pixels and truncated: 3px at density 2.0 and 4px at
                    // density 2.75.
                    val strokeWidth = (1.5f * requireContext().resources.displayMetrics.density).toInt()
                    gradientDrawable.setStroke(strokeWidth, strokeColor)
                    numberView.background = gradientDrawable
                }
            }
        }
    }

    /**
     * Returns at once if there is no context. Otherwise it reads lateinit views such as
     * etDescription and expButtons directly, so it must run after onViewCreated has bound them. It
     * can run again later to repaint the whole screen.
     */
    fun applyTheme() {
        val context = context ?: return
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val isNightMode = ThemeUtils.isNightModeEnabled(context)
        
        // 应用到头部背景
        view?.findViewById<View>(R.id.header_background)?.apply {
            if (isNightMode) {
                setBackgroundColor(Color.parseColor("#1E1E1E"))
            } else {
                setBackgroundColor(primaryColor)
            }
        }
        
        // 应用到头部文字（始终白色）
        view?.findViewById<TextView>(R.id.tv_record_title)?.setTextColor(Color.WHITE)
        
        // 描边宽度 4px
        val strokeWidthPx = 4
        
        // 应用到描述输入框（毛玻璃效果）
        etDescription.apply {
            // In night mode the stroke is a fixed 4px and the corner radius 12px, neither scaled
            // by density. The day branch converts both from dp.
            if (isNightMode) {
                // 夜间模式：白色文字、灰色提示、深灰背景
                setTextColor(Color.WHITE)
                setHintTextColor(Color.GRAY)
                val darkBg = GradientDrawable().apply {
                    setStroke(strokeWidthPx, Color.parseColor("#666666"))
                    cornerRadius = 12f
                    setColor(Color.parseColor("#2A2A2A"))
                }
                background = darkBg
            } else {
                // 日间模式：深色文字、灰色提示、白色半透明背景
                setTextColor(Color.parseColor("#1A1A1A"))
                setHintTextColor(Color.parseColor("#888888"))
                val glassBg = GradientDrawable().apply {
                    setColor(Color.argb(204, 255, 255, 255))
                    // 只描边一圈，使用主题色
                    val opacitySubtle = 0.15f
                    // 0.15 * 255 = 38.25, truncated to alpha 38, which gives a faint
                    // primary-colored outline.
                    setStroke(
                        (1.5f * requireContext().resources.displayMetrics.density).toInt(),
                        Color.argb(
                            (opacitySubtle * 255).toInt(),
                            Color.red(primaryColor),
                            Color.green(primaryColor),
                            Color.blue(primaryColor)
                        )
                    )
                    cornerRadius = 12f * requireContext().resources.displayMetrics.density
                }
                background = glassBg
            }
        }
        
        // 应用到描述示例按钮（毛玻璃效果）
        btnDescriptionExamples.apply {
            if (isNightMode) {
                // 夜间模式：白色文字、主题色边框
                setTextColor(Color.WHITE)
                setStrokeColor(ColorStateList.valueOf(primaryColor))
            } else {
                // 日间模式：深色文字、半透明白色边框、白色半透明背景
                setTextColor(Color.parseColor("#1A1A1A"))
                setStrokeColor(ColorStateList.valueOf(Color.argb(180, 255, 255, 255)))
                setBackgroundTintList(ColorStateList.valueOf(Color.argb(128, 255, 255, 255)))
            }
        }
        
        // 应用到最近描述按钮（毛玻璃效果，与示例按钮一致）
        btnDescriptionHistory.apply {
            if (isNightMode) {
                // 夜间模式：灰色边框
                setStrokeColor(ColorStateList.valueOf(Color.parseColor("#666666")))
            } else {
                // 日间模式：半透明白色边框、白色半透明背景（与示例按钮一致）
                setStrokeColor(ColorStateList.valueOf(Color.argb(180, 255, 255, 255)))
                setBackgroundTintList(ColorStateList.valueOf(Color.argb(128, 255, 255, 255)))
            }
        }
        
        // 应用到经验值显示（毛玻璃效果）
        tvExpValue.apply {
            // Chip 控件使用 Chip 专用 API 设置颜色
            if (this is Chip) {
                // chip_exp_value is bound as a TextView. Its background and stroke are set only
                // when it is actually a Chip. In day mode, alpha 179 is about 70% white and stroke
                // alpha 51 is 20% of the primary color.
                if (isNightMode) {
                    setTextColor(Color.WHITE)
                    chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#3A3A3A"))
                    chipStrokeColor = ColorStateList.valueOf(primaryColor)
                } else {
                    setTextColor(Color.parseColor("#1A1A1A"))
                    chipBackgroundColor = ColorStateList.valueOf(Color.argb(179, 255, 255, 255))
                    chipStrokeColor = ColorStateList.valueOf(Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))
                    chipStrokeWidth = 2f
                }
            } else {
                // 非 Chip：只设置文字颜色
                if (isNightMode) {
                    setTextColor(Color.WHITE)
                } else {
                    setTextColor(Color.parseColor("#1A1A1A"))
                }
            }
        }
        
        // 应用到选择图标按钮
        updateIconButton()
        btnHistoryIcon.apply {
            if (this is ImageView) {
                // 历史按钮图标
                setColorFilter(Color.WHITE) // 日夜模式都用白色
            }
        }
        
        // 应用主题到属性值选择适配器
        attributeAdapter.setDarkMode(isNightMode)
        // The adapter gets the mode first, then redraws every cell so each one picks it up.
        attributeAdapter.notifyDataSetChanged()
        
        attributeAdapter.notifyDataSetChanged()
        
        // 应用主题到经验值按钮
        applyExpButtonColors(primaryColor, isNightMode)
        
        // 应用主题到卡片背景（夜间纯色，日间渐变）
        if (isNightMode) {
            // 夜间模式：深灰色背景
            val darkBgColor = Color.parseColor("#1E1E1E")
            // Night mode uses setCardBackgroundColor. The day branch instead replaces each card's
            // background drawable with a gradient and sets elevation to zero.
            view?.findViewById<MaterialCardView>(R.id.card_skill_selection)?.setCardBackgroundColor(darkBgColor)
            view?.findViewById<MaterialCardView>(R.id.card_task_selection)?.setCardBackgroundColor(darkBgColor)
            view?.findViewById<MaterialCardView>(R.id.card_attribute_selection)?.setCardBackgroundColor(darkBgColor)
            view?.findViewById<MaterialCardView>(R.id.card_description_input)?.setCardBackgroundColor(darkBgColor)
            view?.findViewById<MaterialCardView>(R.id.card_exp_selection)?.setCardBackgroundColor(darkBgColor)
        } else {
            // 日间模式：使用统一的渐变色背景
            val primaryColor = ThemeUtils.getPrimaryColor(context)

            
            // 使用统一的渐变，从主题色的 20% 到 35% 透明度
            val startColor = Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            // Alpha 51 out of 255 is 20% and 89 is about 35%, so the gradient runs from a light
            // tint of the primary color to a slightly stronger one.
            val endColor = Color.argb(89, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
            // A 16dp corner radius in pixels, for example 48px at density 3.0.
            val cornerRadiusPx = 16f * resources.displayMetrics.density
            
            // 通用的渐变背景函数
            fun getGradientBackground(): GradientDrawable {
                return GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(startColor, endColor)
                ).apply {
                    cornerRadius = cornerRadiusPx
                }
            }
            
            // 为所有卡片设置相同的渐变背景，移除阴影
            view?.findViewById<MaterialCardView>(R.id.card_skill_selection)?.apply {
                // Each card gets its own drawable instance, with the same colors and radius.
                background = getGradientBackground()
                cardElevation = 0f
            }
            view?.findViewById<MaterialCardView>(R.id.card_task_selection)?.apply {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(startColor, endColor)
                ).apply {
                    cornerRadius = cornerRadiusPx
                }
                cardElevation = 0f
            }
            view?.findViewById<MaterialCardView>(R.id.card_attribute_selection)?.apply {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(startColor, endColor)
                ).apply {
                    cornerRadius = cornerRadiusPx
                }
                cardElevation = 0f
            }
            view?.findViewById<MaterialCardView>(R.id.card_description_input)?.apply {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(startColor, endColor)
                ).apply {
                    cornerRadius = cornerRadiusPx
                }
                cardElevation = 0f
            }
            view?.findViewById<MaterialCardView>(R.id.card_exp_selection)?.apply {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(startColor, endColor)
                ).apply {
                    cornerRadius = cornerRadiusPx
                }
                cardElevation = 0f
            }
        }
        
        // 应用主题到保存按钮
        if (::btnSaveRecord.isInitialized) {
            // The save button uses the opaque primary color with white text in both modes.
            btnSaveRecord.backgroundTintList = ColorStateList.valueOf(primaryColor)
            btnSaveRecord.setTextColor(Color.WHITE)
        }
        
        // 应用背景色到主容器
        view?.apply {
            if (isNightMode) {
                // 夜间模式：深灰色背景
                setBackgroundColor(Color.parseColor("#121212"))
            } else {
                // 日间模式：白色背景
                setBackgroundColor(Color.WHITE)
            }
        }

        // 应用文字颜色到描述提示文字
        if (::tvDescriptionHint.isInitialized) {
            val hintColor = if (isNightMode) {
                Color.parseColor("#888888")
            } else {
                Color.parseColor("#999999")
            }
            tvDescriptionHint.setTextColor(hintColor)
        }

        
        // 应用到"保存并添加到快捷记录"checkbox
        if (::checkboxSaveToQuick.isInitialized) {
            // 设置文本颜色
            val textColor = if (isNightMode) {
                Color.WHITE
            } else {
                Color.parseColor("#1A1A1A")  // 深灰色
            }
            checkboxSaveToQuick.setTextColor(textColor)
            
            // 设置勾选按钮颜色
            val buttonTintList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(-android.R.attr.state_checked)
                ),
                intArrayOf(
                    // 勾选状态：使用主题色
                    if (isNightMode) primaryColor else Color.argb(153, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)),
                    // 未勾选状态：使用灰色
                    if (isNightMode) Color.parseColor("#666666") else Color.parseColor("#BBBBBB")
                )
            )
            // States are matched in order, checked first and then unchecked. In day mode the
            // checked box uses the primary color at alpha 153, which is 60%.
            checkboxSaveToQuick.setButtonTintList(buttonTintList)
        }
        
        // 为所有卡片标题应用颜色（通过递归查找所有 TextView）
        val titleColor = if (isNightMode) Color.WHITE else Color.parseColor("#1A1A1A")
        // Card titles are found by text size, not by id. See applyTitleTextColor for the size
        // range.
        listOf(
            R.id.card_attribute_selection,
            R.id.card_description_input,
            R.id.card_skill_selection,
            R.id.card_task_selection,
            R.id.card_exp_selection
        ).forEach { cardId ->
            view?.findViewById<MaterialCardView>(cardId)?.let { card ->
                applyTitleTextColor(card, titleColor)
            }
        }
        
        // 为经验值卡片下方的解锁提示文案应用日夜模式颜色
        val hintTextColor = if (isNightMode) {
            Color.parseColor("#888888")  // 夜间模式：灰色
        } else {
            Color.parseColor("#999999")  // 日间模式：浅灰色
        }
        // The hint is matched by its exact text. If the layout's string changes, the search
        // returns null and the color is skipped.
        view?.findViewById<MaterialCardView>(R.id.card_exp_selection)?.let { card ->
            // 查找卡片中用于显示文案的 TextView
            val unlockTextView = findUnlockHintView(card)
            unlockTextView?.setTextColor(hintTextColor)
        }
        
        // 更新步骤数字的颜色
        updateStepNumbers(primaryColor)
    }

    /**
     * Reads button.isSelected as set by refreshExpButtonStates and styles every button, visible or
     * not. In onViewCreated it runs after refreshExpButtonStates, so in day mode its colors win.
     * The selected button ends with the primary color at alpha 153 instead of opaque, and
     * unselected buttons with 70% white instead of the light gray.
     */
    fun applyExpButtonColors(primaryColor: Int, isNightMode: Boolean) {
        expButtons.forEach { button ->
            if (button != null) {
                if (isNightMode) {
                    // 夜间模式：深色背景，浅色文字
                    if (button.isSelected) {
                        button.backgroundTintList = ColorStateList.valueOf(primaryColor)  // 选中：主题色背景
                        button.setTextColor(Color.WHITE)  // 白色文字
                    } else {
                        button.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#4A4A4A"))  // 未选中：深灰色背景
                        button.setTextColor(Color.parseColor("#CCCCCC"))  // 浅灰色文字
                    }
                } else {
                    // 日间模式：浅色背景，深色文字
                    if (button.isSelected) {
                        button.backgroundTintList = ColorStateList.valueOf(Color.argb(153, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)))  // 选中：浅色的主题色背景
                        button.setTextColor(Color.WHITE)  // 白色文字
                    } else {
                        button.backgroundTintList = ColorStateList.valueOf(Color.argb(179, 255, 255, 255))  // 未选中：白色半透明背景
                        button.setTextColor(Color.parseColor("#1A1A1A"))  // 深色文字
                    }
                }
            }
        }
    }

    /**
     * These helpers hold no state. The two extension functions run on a RecordFragment receiver,
     * so requireContext() and resources inside them belong to that fragment.
     */
    companion object {
        /**
         * 递归查找 ScrollView
         */
        private fun findScrollView(viewGroup: ViewGroup): ScrollView? {
            // Searches depth-first in child order and returns the first ScrollView found. The root
            // passed in is not itself tested, and a ScrollView nested inside a match is never
            // reached.
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is ScrollView) {
                    return child
                }
                if (child is ViewGroup) {
                    val result = findScrollView(child)
                    if (result != null) {
                        return result
                    }
                }
            }
            return null
        }

        /**
         * 递归查找显示解锁提示文案的 TextView
         */
        private fun findUnlockHintView(viewGroup: ViewGroup): TextView? {
            // Searches depth-first. A TextView with different text ends that branch, and the first
            // exact match is returned.
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is TextView) {
                    // 查找文案为"更多选项随等级解锁"的TextView
                    if (child.text.toString() == "更多选项随等级解锁") {
                        return child
                    }
                } else if (child is ViewGroup) {
                    // 递归查找
                    val result = findUnlockHintView(child)
                    if (result != null) {
                        return result
                    }
                }
            }
            return null
        }

        /**
         * 遍历整个视图树，为满足特定字号的 TextView 应用颜色
         */
        private fun applyTitleTextColor(viewGroup: ViewGroup, color: Int) {
            // Walks the whole tree depth-first. The range 17f..19f is inclusive, so titles of
            // exactly 17 or 19 sp qualify.
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                if (child is MaterialTextView) {
                    // 检查字号是否符合卡片标题的范围
                    val textSizePx = child.textSize
                    val context = child.context
                    // Converts px to sp using the scaled density, which includes the font scale.
                    // With scaled density 3.0 a 54px title gives 18 and falls in the 17–19 range.
                    // Only MaterialTextView children are checked; plain TextViews are skipped.
                    val textSizeSp = textSizePx / context.resources.displayMetrics.scaledDensity
                    
                    // 卡片标题字号检查 17-19sp 的范围
                    if (textSizeSp in 17f..19f) {
                        child.setTextColor(color)
                    }
                } else if (child is ViewGroup) {
                    applyTitleTextColor(child, color)
                }
            }
        }

        /**
         * 创建快捷活动按钮视图，根据主题（日/夜）应用不同的显示方式
         */
        private fun RecordFragment.createQuickActivityView(quickActivity: QuickActivity): LinearLayout {
            // Builds one quick-activity button: a horizontal container holding a vertical column
            // with the description and the EXP gain. Night mode is read from the configuration's
            // uiMode bits, not from ThemeUtils.
            val container = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            
            // 根据资源文件中定义的尺寸设置
            val width = resources.getDimensionPixelSize(R.dimen.quick_activity_button_width)
            val height = resources.getDimensionPixelSize(R.dimen.quick_activity_button_height)
            val layoutParams = LinearLayout.LayoutParams(
                width,
                height
            )
            val margin = resources.getDimensionPixelSize(R.dimen.quick_activity_button_margin)
            layoutParams.marginEnd = margin
            layoutParams.gravity = Gravity.TOP
            container.layoutParams = layoutParams
            
            // 内部padding
            val paddingHorizontal = (16 * resources.displayMetrics.density).toInt()
            // 16dp and 12dp padding in pixels, for example 48px and 36px at density 3.0.
            val paddingVertical = (12 * resources.displayMetrics.density).toInt()
            container.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            
            // 判断当前是否为夜间模式
            val isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            
            // 根据日夜模式应用不同的背景
            val backgroundDrawable: GradientDrawable
            // The attribute type's color strings go through Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse.
            if (isNightMode) {
                // 夜间模式：使用AttributeType的颜色作为纯色背景，但透明度较低
                val typeColor = Color.parseColor(quickActivity.attributeType.color)
                backgroundDrawable = GradientDrawable().apply {
                    // An alpha of 15 out of 255 is about 6%, a faint wash of the type color.
                    setColor(Color.argb(
                        15, // 非常低的透明度
                        Color.red(typeColor),
                        Color.green(typeColor),
                        Color.blue(typeColor)
                    ))
                }
                backgroundDrawable.cornerRadius = 8f * resources.displayMetrics.density  // 圆角
            } else {
                // 日间模式：使用渐变背景和描边
                val typeColor = Color.parseColor(quickActivity.attributeType.primaryColor)
                val secondaryColor = Color.parseColor(quickActivity.attributeType.secondaryColor)
                // Mixes 30% type color with 70% white, so a channel of 0 becomes 178 and 255 stays
                // 255. The secondary color below mixes 35% with 65% white, so 0 becomes 165.
                val lightPrimary = Color.rgb(
                    (Color.red(typeColor) * 0.3 + 255 * 0.7).toInt(),
                    (Color.green(typeColor) * 0.3 + 255 * 0.7).toInt(),
                    (Color.blue(typeColor) * 0.3 + 255 * 0.7).toInt()
                )
                val lightSecondary = Color.rgb(
                    (Color.red(secondaryColor) * 0.35 + 255 * 0.65).toInt(),
                    (Color.green(secondaryColor) * 0.35 + 255 * 0.65).toInt(),
                    (Color.blue(secondaryColor) * 0.35 + 255 * 0.65).toInt()
                )
                backgroundDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(lightPrimary, lightSecondary)
                ).apply {
                    cornerRadius = 8f * resources.displayMetrics.density  // 圆角
                    setStroke(
                        (1.5f * resources.displayMetrics.density).toInt(),  // 1.5dp 的描边
                        Color.argb(128, 255, 255, 255)      // 半透明白色描边
                    )
                }
            }

            // This plain background is replaced by the ripple further down, which keeps it as its
            // content layer.
            container.background = backgroundDrawable
            
            // 创建内部LinearLayout来垂直排列文本和EXP
            val contentContainer = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                this.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            
            // 根据日夜模式设置不同的文本颜色
            val textColor = if (isNightMode) {
                Color.WHITE  // 夜间模式：白色字体
            } else {
                Color.parseColor("#1A1A1A")  // 日间模式：深色字体
            }
            
            // 创建文本标签
            val textLabel = TextView(requireContext()).apply {
                text = quickActivity.description
                setTextColor(textColor)
                textSize = 14f  // 14sp
                // Long descriptions wrap to two lines and then end in an ellipsis.
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            contentContainer.addView(textLabel)
            
            // 创建EXP标签
            val expLabel = TextView(requireContext()).apply {
                text = "+${quickActivity.expGained} EXP"
                // 根据日夜模式设置不同的EXP文本颜色
                val expColor = if (isNightMode) {
                    Color.parseColor("#999999")  // 夜间模式：浅灰色字体
                } else {
                    Color.parseColor("#777777")  // 日间模式：深灰色字体
                }
                setTextColor(expColor)
                textSize = 13f  // 13sp
                val expLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // 2 is in pixels, not scaled by density like the padding above.
                expLayoutParams.topMargin = 2
                this.layoutParams = expLayoutParams
            }
            contentContainer.addView(expLabel)
            
            container.addView(contentContainer)
            
            // 增强触摸反馈（以原背景为内容的Ripple效果）
            container.apply {
                // 添加触摸反馈
                isClickable = true
                isFocusable = true
                
                val rippleMaskColor = if (isNightMode) {
                    Color.parseColor("#33FFFFFF")  // 夜间模式：白色遮罩
                } else {
                    Color.parseColor("#33000000")  // 日间模式：黑色遮罩
                }
                // With a null mask, the ripple is clipped to its content, the rounded background,
                // so it follows the 8dp corners. The #33 prefix is alpha 51 out of 255, or 20%.
                val rippleEffect = RippleDrawable(
                    ColorStateList.valueOf(rippleMaskColor),
                    backgroundDrawable,
                    null
                )
                background = rippleEffect
            }
            
            // 添加触摸动画
            TouchAnimationHelper.bindTouchListener(container, DialogActionCallback(3, this, quickActivity))
            
            // 长按操作
            container.setOnLongClickListener(LongPressActionListener(3, this, quickActivity))
            
            // The tap and long-press handlers bound above each receive this button's own quick
            // activity.
            return container
        }

        /**
         * 创建"更多"按钮视图，支持日夜模式
         */
        private fun RecordFragment.createMoreLayout(): LinearLayout {
            // Inside apply, this refers to the LinearLayout, so the fragment is kept in a local to
            // reach its resources and context.
            val fragment = this
            val container = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                
                val width = fragment.resources.getDimensionPixelSize(R.dimen.quick_activity_button_width)
                val height = fragment.resources.getDimensionPixelSize(R.dimen.quick_activity_button_height)
                val layoutParams = LinearLayout.LayoutParams(
                    width,
                    height
                )
                layoutParams.gravity = Gravity.TOP
                setLayoutParams(layoutParams)
                // 12 and 10 are raw pixels, unlike the dp-based padding of the activity buttons.
                setPadding(12, 10, 12, 10)
                
                // 判断当前是否为夜间模式
                val isNightMode = (fragment.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                
                // 根据日夜模式设置不同的背景
                val backgroundDrawable = GradientDrawable().apply {
                    if (isNightMode) {
                        // 夜间模式：深色背景
                        setColor(Color.parseColor("#1E1E1E"))
                    } else {
                        // 日间模式：白色背景
                        setColor(Color.WHITE)
                    }
                    setStroke(
                        (1 * fragment.resources.displayMetrics.density).toInt(),
                        if (isNightMode) {
                            Color.parseColor("#3A3A3A")  // 深灰色描边
                        } else {
                            Color.parseColor("#E0E0E0")  // 浅灰色描边
                        }
                    )
                    cornerRadius = 8f * fragment.resources.displayMetrics.density
                }
                
                // 添加文本标签
                val textView = TextView(fragment.requireContext()).apply {
                    text = "更多 →"
                    // 根据日夜模式设置文本颜色
                    val textColor = if (isNightMode) {
                        Color.WHITE  // 夜间模式：白色文字
                    } else {
                        Color.BLACK  // 日间模式：黑色文字
                    }
                    setTextColor(textColor)
                    textSize = 13f
                    gravity = Gravity.CENTER
                }
                addView(textView)
            
                // This button exists only when loadQuickActivities has more than five items.
                setOnClickListener(RecordClickListener(fragment, 1))
                
                // 添加触摸反馈（根据日夜模式使用不同的Ripple颜色）
                isClickable = true
                isFocusable = true
                
                // 根据日夜模式设置Ripple颜色
                val rippleColor = if (isNightMode) {
                    Color.parseColor("#33FFFFFF")  // 夜间模式：白色Ripple
                } else {
                    Color.parseColor("#33000000")  // 日间模式：黑色Ripple
                }
                
                // Same ripple as the activity buttons, clipped to this background's 8dp rounded
                // shape.
                val rippleEffect = RippleDrawable(
                    ColorStateList.valueOf(rippleColor),
                    backgroundDrawable,
                    null
                )
                background = rippleEffect
            }
            
            return container
        }
    }
}
