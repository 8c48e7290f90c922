/*
 * Shows the tool box screen. It builds a fixed set of Tool entries, reorders them by the saved
 * order, and shows them in a RecyclerView as either a list or a three-column grid. A stored view
 * mode picks the layout, and the header button toggles it. Each layout gets its own adapter and
 * drag callback over the same tools list. A finished drag ends in the adapter's onToolLongClick,
 * where the fragment saves the ids through ToolOrderManager. Tapping a tool opens the matching
 * dialog by id, and theme colors are applied when the view is created and again on every resume.
 */
package com.obvetro.grownup.ui.tools

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Tool
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.dashboard.ToolsAdapter
import com.obvetro.grownup.ui.games.BreathingExerciseDialogFragment
import com.obvetro.grownup.ui.games.ColorMatchGameDialogFragment
import com.obvetro.grownup.ui.games.EnglishWordDialogFragment
import com.obvetro.grownup.ui.games.ExerciseTimerDialogFragment
import com.obvetro.grownup.ui.games.FitnessChallengeDialogFragment
import com.obvetro.grownup.ui.games.Game2048DialogFragment
import com.obvetro.grownup.ui.games.IdiomDialogFragment
import com.obvetro.grownup.ui.games.MathChallengeGameDialogFragment
import com.obvetro.grownup.ui.games.MeditationGuideDialogFragment
import com.obvetro.grownup.ui.games.MemoryMatchGameDialogFragment
import com.obvetro.grownup.ui.games.ReactionTestGameDialogFragment
import com.obvetro.grownup.ui.games.SudokuGameDialogFragment
import com.obvetro.grownup.ui.games.TongueTwisterDialogFragment
import com.obvetro.grownup.ui.games.TwentyFourGameDialogFragment
import com.obvetro.grownup.ui.games.WhackAMoleGameDialogFragment
import com.obvetro.grownup.ui.humor.HumorTrainingMainDialogFragment
import com.obvetro.grownup.ui.mirror.MirrorPracticeMainDialogFragment
import com.obvetro.grownup.ui.reflection.DailyReflectionDialogFragment
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ToolOrderManager
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 工具箱Fragment
 */
class ToolsFragment : Fragment() {
    
    /**
     * The order of this list is both the display order and the order that gets saved. It is handed
     * to whichever adapter setupRecyclerView creates.
     */
    private val tools = mutableListOf<Tool>()
    
    /**
     * Set in onViewCreated before setupRecyclerView or applyTheme use it.
     */
    private lateinit var toolsRecyclerView: RecyclerView
    
    // 当前挂载的拖拽助手
    private var itemTouchHelper: ItemTouchHelper? = null
    
    // 排序管理器
    lateinit var toolOrderManager: ToolOrderManager
    
    // 视图模式：0=列表，1=九宫格
    private var viewMode = 1
    private lateinit var switchViewButton: ImageView
    
    // 主题背景
    private lateinit var headerBackground: RelativeLayout
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tools, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This runs after onViewCreated, so the lateinit views that applyTheme uses are already
        // set. On first display the theme is therefore applied twice.
        applyTheme()
    }
    
    private fun applyTheme() {
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        // In night mode the header uses a fixed dark color and primaryColor goes unused; otherwise
        // the header takes the theme's primary color.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())

        // 主背景
        view?.setBackgroundColor(
            if (isNightMode) Color.parseColor("#121212") else Color.parseColor("#F0F0F0")
        )
        // 标题栏背景
        headerBackground.setBackgroundColor(
            if (isNightMode) Color.parseColor("#1E1E1E") else primaryColor
        )
        // 重新刷新列表
        toolsRecyclerView.adapter?.notifyDataSetChanged()

        println("🎨 [ToolsFragment] 应用主题色 (夜间模式: $isNightMode)")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化排序管理器
        toolOrderManager = ToolOrderManager(requireContext())

        // 主题背景
        headerBackground = view.findViewById(R.id.header_background)
        
        // 切换按钮
        switchViewButton = view.findViewById(R.id.iv_switch_view)
        
        // 加载视图模式偏好
        val prefs = requireContext().getSharedPreferences("tools_settings", Context.MODE_PRIVATE)
        // Falls back to 1, the grid, when nothing is stored. Any stored value other than 0 also
        // shows the grid, because setupRecyclerView only tests for 0.
        viewMode = prefs.getInt("tools_view_mode", 1) // 默认九宫格
        
        // 初始化工具列表
        tools.clear()
        
        // 理性(INTELLIGENCE)类工具 - 优先排在最前
        tools.add(Tool("sudoku", "数独", "经典数独解题，锻炼逻辑思维", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_sudoku, ""))
        // Ids here must match the branches in onToolClicked. A tool whose id is in neither the
        // saved order nor ToolOrderManager.defaultOrder is dropped by applySavedOrder.
        tools.add(Tool("twenty_four", "24点", "24点速算，提升计算能力", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_24_point, ""))
        // 2048工具不加入列表
        println("📋 [ToolsFragment] 当前渠道: huawei, 2048工具已过滤")
        tools.add(Tool("memory_match", "记忆配对", "记忆力训练", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_memory, ""))
        tools.add(Tool("math_challenge", "速算挑战", "快速心算练习", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_math, ""))
        tools.add(Tool("idiom_learning", "成语学习", "成语接龙和学习", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_idiom, ""))
        tools.add(Tool("english_learning", "英语学习", "英语单词学习", 
            AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_english, ""))
        
        // 操作(AGILITY)类工具 - 优先排在第二位
        tools.add(Tool("reaction_test", "反应测试", "测试你的反应速度", 
            AttributeType.AGILITY, R.drawable.ic_tool_img_reaction, ""))
        tools.add(Tool("color_match", "颜色匹配", "颜色识别训练", 
            AttributeType.AGILITY, R.drawable.ic_tool_img_color, ""))
        tools.add(Tool("whack_a_mole", "眼手配练习", "手眼协调训练", 
            AttributeType.AGILITY, R.drawable.ic_tool_img_whack_mole, ""))
        
        // 体魄(PHYSIQUE)类工具 - 优先排在第三位
        tools.add(Tool("breathing_exercise", "呼吸训练", "呼吸节奏训练", 
            AttributeType.PHYSIQUE, R.drawable.ic_tool_img_breathing, ""))
        tools.add(Tool("exercise_timer", "运动计时器", "运动时间管理", 
            AttributeType.PHYSIQUE, R.drawable.ic_tool_img_exercise_timer, ""))
        tools.add(Tool("fitness_challenge", "体能挑战", "各类体能训练", 
            AttributeType.PHYSIQUE, R.drawable.ic_tool_img_fitness, ""))
        
        // 心境(MENTALITY)类工具 - 优先排在第四位
        tools.add(Tool("meditation_guide", "冥想引导", "冥想放松练习", 
            AttributeType.MENTALITY, R.drawable.ic_tool_img_meditation, ""))
        tools.add(Tool("daily_reflection", "每日三省", "人性自检反思", 
            AttributeType.MENTALITY, R.drawable.ic_tool_img_reflection, ""))
        
        // 气质(CHARISMA)类工具 - 优先排在第五位
        tools.add(Tool("tongue_twister", "绕口令", "口才表达练习", 
            AttributeType.CHARISMA, R.drawable.ic_tool_img_tongue_twister, ""))
        tools.add(Tool("humor_training", "幽默训练", "幽默感培养", 
            AttributeType.CHARISMA, R.drawable.ic_tool_img_humor, ""))
        tools.add(Tool("mirror_practice", "对镜练习", "表情仪态训练", 
            AttributeType.CHARISMA, R.drawable.ic_tool_img_mirror, ""))
        
        // 应用保存的排序
        applySavedOrder()
        
        // Counts the tools after reordering, so the number can be below the 17 added above if the
        // saved order dropped some ids.
        println("📋 [ToolsFragment] 初始化${tools.size}个工具")
        
        // 设置RecyclerView
        toolsRecyclerView = view.findViewById(R.id.tools_recycler_view)
        // Must come after applySavedOrder so that the adapter is built on the reordered list.
        setupRecyclerView()
        
        println("✅ [ToolsFragment] RecyclerView设置完成")
        
        // 设置切换按钮的初始图标
        updateSwitchViewButtonIcon()
        
        // 设置切换按钮点击事件
        TouchAnimationHelper.bindTouchListener(switchViewButton) {
            // 切换视图模式
            viewMode = if (viewMode == 0) 1 else 0
            
            // 保存偏好
            val prefs = requireContext().getSharedPreferences("tools_settings", Context.MODE_PRIVATE)
            // apply() writes to disk in the background. The new mode is already held in viewMode,
            // so setupRecyclerView below does not depend on that write.
            prefs.edit().putInt("tools_view_mode", viewMode).apply()
            
            // 更新图标
            updateSwitchViewButtonIcon()
            
            // 重新设置RecyclerView
            setupRecyclerView()
        }
        
        // 主题适配：应用主题色
        applyTheme()
        
        // 初始化完成
        this.view?.postDelayed({
            // 页面已离开或状态已保存时不弹窗
            if (!isAdded || isStateSaved) return@postDelayed
            println("✅ [ToolsFragment] 初始化完成")
            // 激励弹窗：直到用户点过"开始训练"（不再弹出）
            if (SettingsManager.getInstance(requireContext()).getToolsMotivationDialogCloseAction() != SettingsRepository.CLOSE_ACTION_NO_POPUP) {
                // This runs 300 ms after onViewCreated. The isAdded and isStateSaved check above
                // keeps the dialog from being shown once the fragment has left or its state has
                // been saved, when committing the transaction would throw.
                ToolsMotivationDialogFragment().show(parentFragmentManager, "ToolsMotivation")
            }
        }, 300)
    }

    /**
     * Builds a fresh adapter and drag helper for the current viewMode: 0 gives a vertical list,
     * and any other value gives a three-column grid. In both modes the onToolLongClick lambda
     * ignores the ids it receives and saves the ids of this fragment's tools list instead.
     */
    private fun setupRecyclerView() {
        if (viewMode == 0) {
            // 列表模式
            val adapter = ToolsAdapter(requireContext(), tools, ::onToolClicked, onToolLongClick = {
                // 保存排序
                toolOrderManager.saveOrder(tools.map { it.id })
            })
            toolsRecyclerView.layoutManager = LinearLayoutManager(toolsRecyclerView.context)
            toolsRecyclerView.adapter = adapter
            
            // 设置拖拽（列表模式）
            val callback = ItemTouchHelperCallback(adapter, this)
            val touchHelper = ItemTouchHelper(callback)
            // Attaching to null detaches the previous helper and removes its listeners. Without
            // this, each toggle would add another helper to the same RecyclerView.
            itemTouchHelper?.attachToRecyclerView(null)
            touchHelper.attachToRecyclerView(toolsRecyclerView)
            itemTouchHelper = touchHelper
            println("✅ [ToolsFragment] ItemTouchHelper设置完成（列表模式）")
        } else {
            // 九宫格模式
            val adapter = GridToolsAdapter(requireContext(), tools, ::onToolClicked, onToolLongClick = {
                // 保存排序
                toolOrderManager.saveOrder(tools.map { it.id })
            })
            // Three columns: the 17 tools fill 5 rows and leave 2 in a sixth, when the saved order
            // drops none of them.
            toolsRecyclerView.layoutManager = GridLayoutManager(toolsRecyclerView.context, 3)
            toolsRecyclerView.adapter = adapter
            
            // 设置拖拽（九宫格模式）
            val callback = GridItemTouchHelperCallback(adapter, this)
            val touchHelper = ItemTouchHelper(callback)
            itemTouchHelper?.attachToRecyclerView(null)
            touchHelper.attachToRecyclerView(toolsRecyclerView)
            itemTouchHelper = touchHelper
            println("✅ [ToolsFragment] ItemTouchHelper设置完成（九宫格模式）")
        }
    }
    
    private fun updateSwitchViewButtonIcon() {
        // Shows the icon of the mode the button switches to: the grid icon in list mode and the
        // list icon in grid mode.
        switchViewButton.setImageResource(
            if (viewMode == 0) R.drawable.ic_view_grid else R.drawable.ic_view_list
        )
    }
    
    fun onToolClicked(tool: Tool) {
        println("🔧 [ToolsFragment] 点击工具: ${tool.name}")

        // An id with no branch here does nothing. Each dialog is shown on parentFragmentManager
        // under its own tag.
        when (tool.id) {
            "mirror_practice" -> {
                MirrorPracticeMainDialogFragment().show(parentFragmentManager, "MirrorPractice")
            }
            "reaction_test" -> {
                ReactionTestGameDialogFragment().show(parentFragmentManager, "ReactionTest")
            }
            "whack_a_mole" -> {
                WhackAMoleGameDialogFragment().show(parentFragmentManager, "WhackAMole")
            }
            "humor_training" -> {
                HumorTrainingMainDialogFragment().show(parentFragmentManager, "HumorTraining")
            }
            "exercise_timer" -> {
                ExerciseTimerDialogFragment().show(parentFragmentManager, "ExerciseTimer")
            }
            "english_learning" -> {
                EnglishWordDialogFragment().show(parentFragmentManager, "EnglishLearning")
            }
            "sudoku" -> {
                SudokuGameDialogFragment().show(parentFragmentManager, "SudokuGame")
            }
            "fitness_challenge" -> {
                FitnessChallengeDialogFragment().show(parentFragmentManager, "FitnessChallenge")
            }
            "idiom_learning" -> {
                IdiomDialogFragment().show(parentFragmentManager, "IdiomLearning")
            }
            "twenty_four" -> {
                TwentyFourGameDialogFragment().show(parentFragmentManager, "TwentyFourGame")
            }
            "daily_reflection" -> {
                DailyReflectionDialogFragment().show(parentFragmentManager, "DailyReflection")
            }
            "game_2048" -> {
                Game2048DialogFragment().show(parentFragmentManager, "Game2048")
            }
            "memory_match" -> {
                MemoryMatchGameDialogFragment().show(parentFragmentManager, "MemoryMatchGame")
            }
            "color_match" -> {
                ColorMatchGameDialogFragment().show(parentFragmentManager, "ColorMatch")
            }
            "breathing_exercise" -> {
                BreathingExerciseDialogFragment().show(parentFragmentManager, "BreathingExercise")
            }
            "meditation_guide" -> {
                MeditationGuideDialogFragment().show(parentFragmentManager, "MeditationGuide")
            }
            "tongue_twister" -> {
                TongueTwisterDialogFragment().show(parentFragmentManager, "TongueTwister")
            }
            "math_challenge" -> {
                MathChallengeGameDialogFragment().show(parentFragmentManager, "MathChallenge")
            }
        }
    }
    
    /**
     * 应用保存的排序（无保存记录时使用默认排序）
     */
    private fun applySavedOrder() {
        val savedOrder = toolOrderManager.getSavedOrder()
        // When no order is saved, ToolOrderManager.defaultOrder is used as it stands. Otherwise
        // the saved string is split on commas into ids.
        var savedIds: List<String> = ToolOrderManager.defaultOrder
        
        if (savedOrder != null) {
            try {
                // Example: the tools are a, b, c, the saved string is "b,x,a", and the default
                // order names c. The ids give [b, a], x is skipped, c is appended, and the list
                // becomes [b, a, c].
                savedIds = savedOrder.split(",")
            } catch (e: Exception) {
                println("⚠️ [ToolOrderManager] 解析排序失败: ${e.message}")
            }
        }
        
        // 构建快速查找图表
        val toolMap = tools.associateBy { it.id }
        
        // 重新排序
        val reorderedTools = savedIds.mapNotNull { toolMap[it] } +
            tools.filter { it.id in ToolOrderManager.defaultOrder && it.id !in savedIds }
        
        // 更新tools列表
        tools.clear()
        // The result holds exactly the tools named in the order, in that order. Unknown ids are
        // skipped, tools not named are removed unless the default order names them, in which case
        // they follow at the end, and an id given twice shows that tool twice.
        tools.addAll(reorderedTools)
    }
    
    /**
     * 触发震动反馈
     */
    fun vibrateOnDrag(fragment: ToolsFragment) {
        // Both drag callbacks call this each time a drag starts, and it uses the context of the
        // fragment passed in. A detached fragment or a missing vibrator service throws here and is
        // caught, so a failed vibration only logs a message.
        try {
            // VibratorManager is used from API 31 (S) and VibrationEffect from API 26 (O). Older
            // devices fall back to the deprecated calls for the same 50 ms pulse.
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (fragment.requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                fragment.requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(50)
            }
        } catch (e: Exception) {
            println("⚠️ [ToolsFragment] 震动反馈失败: ${e.message}")
        }
    }

    companion object
}
