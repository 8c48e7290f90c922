/*
 * Runs a daily self-check as a bottom-anchored dialog. On view creation it loads the perspectives
 * already completed today and shows four perspective buttons. A choice loads that perspective's
 * questions into `questions`, and the answer buttons record YES answers into negativeTraits or
 * positiveTraits by question category. After the last answer, a free-text dialog collects an
 * optional note, and saveReflection hands everything to the view model, observes saveResult once
 * and, on success, shows a summary fragment whose dismissal result lets this dialog refresh its
 * completion marks. questionIndex, the two trait lists and selectedPerspective are shared mutable
 * state that startReflection resets and the answer, navigation and save paths read.
 */
package com.obvetro.grownup.ui.reflection

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AnswerType
import com.obvetro.grownup.data.model.QuestionCategory
import com.obvetro.grownup.data.model.ReflectionPerspective
import com.obvetro.grownup.data.model.ReflectionQuestion
import com.obvetro.grownup.data.model.ReflectionQuestionsData
import com.obvetro.grownup.ui.theme.ThemeUtils
import kotlinx.coroutines.launch

/**
 * 每日三省对话框（底部弹出样式）
 * 
 * 选择自检视角 → 逐题自检 → 自由反思 → 结果汇总
 */
class DailyReflectionDialogFragment : DialogFragment() {
    
    /**
     * Assigned in onCreate, which runs before onViewCreated launches its first query, so the
     * lateinit is set before any coroutine here reads it.
     */
    private lateinit var viewModel: DailySelfReflectionViewModel
    /**
     * Zero-based position in questions. onAnswer and the Next button advance it, Previous moves it
     * back, and startReflection resets it to 0. showCurrentQuestion treats any value at or past
     * questions.size as finished.
     */
    var questionIndex = 0
    /**
     * Holds the questions of the currently chosen perspective and is refilled in place by each
     * startReflection.
     */
    val questions = mutableListOf<ReflectionQuestion>()
    /**
     * Texts of NEGATIVE_TRAIT questions answered YES in the current run. The list itself goes to
     * the view model, and an array copy goes to the summary.
     */
    val negativeTraits = mutableListOf<String>()
    /**
     * Texts of POSITIVE_VIRTUE questions answered YES in the current run, handled the same way as
     * negativeTraits.
     */
    val positiveTraits = mutableListOf<String>()
    /**
     * Set by startReflection. saveReflection returns without saving while it is still null.
     */
    private var selectedPerspective: ReflectionPerspective? = null
    /**
     * Today's saved perspectives as reported by the view model, replaced wholesale on each query.
     * It drives the ✓ label and the confirmation shown before a second run.
     */
    private val completedPerspectives = mutableSetOf<ReflectionPerspective>()
    /**
     * Set true only by startReflection, and set false by showPerspectiveSelection and
     * showSummaryDialog.
     */
    var inQuestionMode = false  // 是否处于问答模式
    
    // 视图引用
    private lateinit var layoutTodayStatus: View
    /**
     * Every lateinit view is bound in onViewCreated, so any method touching them must run after
     * that point.
     */
    private lateinit var layoutPerspectiveSelection: View
    private lateinit var layoutQuestion: View
    private lateinit var layoutButtons: View
    private lateinit var tvProgress: TextView
    private lateinit var tvQuestionText: TextView
    private lateinit var tvQuestionDescription: TextView
    private lateinit var btnYes: MaterialButton
    private lateinit var btnNo: MaterialButton
    private lateinit var btnNa: MaterialButton
    private lateinit var btnPrevious: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var ivClose: android.widget.ImageView
    private lateinit var btnGeneral: MaterialButton
    private lateinit var btnConfucian: MaterialButton
    private lateinit var btnBuddhist: MaterialButton
    private lateinit var btnTaoist: MaterialButton
    
    /**
     * setStyle has to be called here, before onCreateDialog builds the dialog, for the style to
     * take effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置底部弹出样式
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        // The provider is scoped to this fragment, so the view model is shared by every method
        // here and cleared with the fragment.
        viewModel = ViewModelProvider(
            this,
            DailySelfReflectionViewModelFactory(requireContext())
        )[DailySelfReflectionViewModel::class.java]
    }
    
    /**
     * 设置窗口尺寸与位置，使对话框从底部弹出
     */
    override fun onStart() {
        // The size is applied in onStart because the dialog window exists by then. It overrides
        // whatever size the layout would give. On a display 2400 px tall, the window becomes full
        // width and 2400 px high, anchored to the bottom.
        super.onStart()
        // The safe calls skip sizing when the fragment has no dialog or the dialog has no window.
        dialog?.window?.apply {
            // 宽度铺满屏幕，高度为屏幕高度
            val displayMetrics = requireContext().resources.displayMetrics
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = displayMetrics.heightPixels
            
            setLayout(width, height)
            setGravity(Gravity.BOTTOM)  // 从底部弹出
            
            println("✅ 每日三省弹窗已设置为底部弹出样式，高度: $height")
        }
    }
    
    /**
     * Window flags and dim are set once, right after the base class creates the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        dialog.window?.apply {
            // 透明背景并加深背景遮罩
            setBackgroundDrawableResource(android.R.color.transparent)
            // A dim amount of 0.7 darkens whatever is behind the dialog to 70 percent.
            setDimAmount(0.7f)
            // 由窗口绘制系统栏背景，取消半透明导航栏
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.dialog_daily_reflection, container, false)
    }
    
    /**
     * Binds the views, starts the asynchronous query for today's completed perspectives, wires the
     * click listeners and applies theme colors. The colors are computed once here and are not
     * recomputed while the dialog stays open.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        layoutTodayStatus = view.findViewById(R.id.layout_today_status)
        val tvTodayPerspective = view.findViewById<TextView>(R.id.tv_today_perspective)
        layoutPerspectiveSelection = view.findViewById(R.id.layout_perspective_selection)
        layoutQuestion = view.findViewById(R.id.layout_question)
        layoutButtons = view.findViewById(R.id.layout_buttons)
        
        tvProgress = view.findViewById(R.id.tv_progress)
        tvQuestionText = view.findViewById(R.id.tv_question_text)
        tvQuestionDescription = view.findViewById(R.id.tv_question_description)
        btnYes = view.findViewById(R.id.btn_yes)
        btnNo = view.findViewById(R.id.btn_no)
        btnNa = view.findViewById(R.id.btn_na)
        btnPrevious = view.findViewById(R.id.btn_previous)
        btnNext = view.findViewById(R.id.btn_next)
        ivClose = view.findViewById(R.id.iv_close)
        val ivHistory: android.widget.ImageView = view.findViewById(R.id.iv_history)
        
        // 4个视角选择按钮
        btnGeneral = view.findViewById(R.id.btn_general)
        btnConfucian = view.findViewById(R.id.btn_confucian)
        btnBuddhist = view.findViewById(R.id.btn_buddhist)
        btnTaoist = view.findViewById(R.id.btn_taoist)
        
        // 查询今日已完成的自检视角
        lifecycleScope.launch {
            // The query runs in lifecycleScope, so it is cancelled if the fragment is destroyed.
            // The selection screen is shown only after it returns, so the ✓ marks reflect today's
            // data.
            val todayPerspectives = viewModel.getTodayCompletedPerspectives()
            completedPerspectives.clear()
            completedPerspectives.addAll(todayPerspectives)
            
            println("📋 [每日三省] 今日已完成${completedPerspectives.size}个视角的自检: $completedPerspectives")
            
            // 显示视角选择界面（已完成的视角会带标记）
            showPerspectiveSelection()
        }
        
        // 历史按钮点击事件
        ivHistory.setOnClickListener(ReflectionClickListener(this, 2))
        
        // 关闭按钮点击事件
        ivClose.setOnClickListener {
            // The close icon dismisses the dialog at any stage, including mid-question. Nothing is
            // saved in that case.
            dismiss()
        }
        
        // 答题按钮
        btnYes.setOnClickListener { onAnswer(AnswerType.YES) }
        // All three answer buttons route to onAnswer, which records the answer by category and
        // then advances or finishes.
        btnNo.setOnClickListener { onAnswer(AnswerType.NO) }
        btnNa.setOnClickListener { onAnswer(AnswerType.NA) }
        
        // At index 0 this returns to the selection screen without re-querying. Traits recorded so
        // far remain in the lists until the next startReflection clears them.
        btnPrevious.setOnClickListener {
            println("🔙 [每日三省] 当前题目索引: $questionIndex, 总题目数: ${questions.size}")
            if (questionIndex > 0) {
                // 返回上一题
                questionIndex--
                showCurrentQuestion()
                println("🔙 [回退] 返回第 $questionIndex 题")
            } else {
                // 返回视角选择界面，不重新查询
                println("🔙 [回退] 返回视角选择界面")
                showPerspectiveSelection()
            }
        }
        
        btnNext.setOnClickListener {
            // Next only moves forward and records nothing. With 10 questions it stops at index 9,
            // and an answer given earlier to a skipped question is kept.
            if (questionIndex < questions.size - 1) {
                questionIndex++
                showCurrentQuestion()
            }
        }
        
        // 应用主题色
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        // ThemeUtils supplies the primary and dark colors used for the header gradient and all
        // button tints below.
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 头部渐变背景
        view.findViewById<View>(R.id.dialog_header)?.let { headerView ->
            val gradientDrawable = if (isNightMode) {
                // 夜间模式：以深色为底，混入少量主题色
                val nightBaseColor = android.graphics.Color.parseColor("#1A1A1A")
                // Each channel is base·0.85 + primary·0.15. For example, a base channel of 20 and
                // a primary channel of 220 give 17 + 33 = 50.
                val nightHeaderStart = blendColors(0.15f, nightBaseColor, primaryColor) // 85%黑 + 15%主题色
                // Start and middle stops are equal. With evenly spaced stops, the first half of
                // the gradient is flat and only the second half shades toward the end color.
                val nightHeaderMiddle = nightHeaderStart
                val nightHeaderEnd = blendColors(0.1f, nightBaseColor, primaryDarkColor) // 90%黑 + 10%深色
                
                // Only this drawable's color array is used later. Its TL_BR orientation is not
                // passed to DialogStyleUtils.
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(nightHeaderStart, nightHeaderMiddle, nightHeaderEnd)
                )
            } else {
                // 日间模式：主题色的深浅渐变
                val lightColor = scaleColor(1.1f, primaryColor) // 浅色
                // lightColor multiplies each channel of the primary by 1.1 and clamps at 255, so
                // 200 becomes 220 and 240 becomes 255.
                val darkColor = primaryDarkColor // 深色
                
                android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                    intArrayOf(lightColor, primaryColor, darkColor)
                )
            }
            
            // 应用渐变背景并保持圆角
            headerView.background = com.obvetro.grownup.utils.DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradientDrawable.colors ?: intArrayOf(primaryColor),
                24f // 头部顶部圆角
            )
        }
        
        // 夜间/日间模式的背景色和文字颜色
        if (isNightMode) {
            // These fixed night colors replace the layout's text and content colors only in night
            // mode.
            val nightColor = android.graphics.Color.parseColor("#1E1E1E")
            val nightTextColor = android.graphics.Color.parseColor("#E0E0E0")
            val nightSecondaryTextColor = android.graphics.Color.parseColor("#B0B0B0")
            
            tvProgress.setTextColor(nightSecondaryTextColor)
            tvQuestionText.setTextColor(nightTextColor)
            tvQuestionDescription.setTextColor(nightSecondaryTextColor)
            
            // 内容区背景
            view.findViewById<View>(R.id.dialog_content)?.let { contentView ->
                contentView.setBackgroundColor(nightColor)
            }
            
            // 按钮主题
            applyButtonTheme(view, primaryColor, primaryDarkColor, isNightMode = true)
            
            println("每日三省对话框：夜间模式已应用（底部弹出，底部直角）")
        } else {
            // 日间模式：使用资源中的浅色主题文字颜色
            val primaryTextColor = resources.getColor(R.color.md_theme_light_onSurface, null)
            // Both day text colors are read from the light Material theme resources with a null
            // theme.
            val secondaryTextColor = resources.getColor(R.color.md_theme_light_onSurfaceVariant, null)
            
            tvProgress.setTextColor(secondaryTextColor)
            tvQuestionText.setTextColor(primaryTextColor)
            tvQuestionDescription.setTextColor(secondaryTextColor)
            
            // 内容区背景
            view.findViewById<View>(R.id.dialog_content)?.let { contentView ->
                contentView.setBackgroundColor(android.graphics.Color.WHITE)
            }
            
            // 按钮主题
            applyButtonTheme(view, primaryColor, primaryDarkColor, isNightMode = false)
            
            println("每日三省对话框：日间模式已应用（底部弹出，底部直角）")
        }
    }
    
    /**
     * 显示视角选择界面
     */
    fun showPerspectiveSelection() {
        // The today-status layout is always hidden here, and the question and navigation layouts
        // are hidden until a perspective is chosen.
        layoutTodayStatus.visibility = android.view.View.GONE
        layoutPerspectiveSelection.visibility = android.view.View.VISIBLE
        layoutQuestion.visibility = android.view.View.GONE
        layoutButtons.visibility = android.view.View.GONE
        inQuestionMode = false  // 退出问答模式
        
        // 更新按钮文本（已完成的加标记）
        updateButtonLabel(btnGeneral, ReflectionPerspective.GENERAL)
        // Labels are recomputed from completedPerspectives, so this must run after that set
        // changes to show fresh marks.
        updateButtonLabel(btnConfucian, ReflectionPerspective.CONFUCIAN)
        updateButtonLabel(btnBuddhist, ReflectionPerspective.BUDDHIST)
        updateButtonLabel(btnTaoist, ReflectionPerspective.TAOIST)
        
        // 视角按钮点击事件
        btnGeneral.setOnClickListener { onPerspectiveSelected(ReflectionPerspective.GENERAL) }
        // Reassigning the listeners on every call replaces the previous ones, so repeated calls do
        // not stack handlers.
        btnConfucian.setOnClickListener { onPerspectiveSelected(ReflectionPerspective.CONFUCIAN) }
        btnBuddhist.setOnClickListener { onPerspectiveSelected(ReflectionPerspective.BUDDHIST) }
        btnTaoist.setOnClickListener { onPerspectiveSelected(ReflectionPerspective.TAOIST) }
    }
    
    /**
     * 更新按钮文本（已完成的加标记）
     */
    private fun updateButtonLabel(button: MaterialButton, perspective: ReflectionPerspective) {
        // For example, if CONFUCIAN is in the set, its button reads its displayName followed by "
        // ✓"; otherwise it shows the plain displayName.
        if (perspective in completedPerspectives) {
            button.text = "${perspective.displayName} ✓"
        } else {
            button.text = perspective.displayName
        }
    }
    
    /**
     * 选择视角
     */
    fun onPerspectiveSelected(perspective: ReflectionPerspective) {
        // 今日已完成该视角时先确认是否再次自检
        if (perspective in completedPerspectives) {
            // For a perspective already done today, only the positive button starts a new run.
            // Cancel leaves the selection screen as it is.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("${perspective.displayName}今日已完成")
                .setMessage("检测到您今日已完成${perspective.displayName}的自检，是否要再次自检？\n\n" +
                        "再次自检将替换今日的记录。")
                .setPositiveButton("再次自检") { _, _ ->
                    startReflection(perspective)
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            startReflection(perspective)
        }
    }
    
    /**
     * 开始自检流程
     */
    fun startReflection(perspective: ReflectionPerspective) {
        // The perspective is stored first so that saveReflection and the success callback can read
        // it later.
        selectedPerspective = perspective
        
        // 加载对应视角的问题列表
        questions.clear()
        // If this perspective yields no questions, showCurrentQuestion sees index 0 ≥ size 0 and
        // goes straight to the free-reflection dialog.
        questions.addAll(ReflectionQuestionsData.getQuestionsByPerspective(perspective))
        println("已加载${perspective.displayName}的${questions.size}个问题")
        
        // 隐藏视角选择界面
        layoutPerspectiveSelection.visibility = android.view.View.GONE
        // Switching layouts before the reset means the first question appears in place of the
        // selection screen.
        layoutQuestion.visibility = android.view.View.VISIBLE
        layoutButtons.visibility = android.view.View.VISIBLE
        
        // 重置状态
        questionIndex = 0
        // Clearing the lists here keeps a new run, or a repeat of a completed perspective, from
        // inheriting traits from an earlier run.
        negativeTraits.clear()
        positiveTraits.clear()
        inQuestionMode = true  // 进入问答模式
        
        // 显示第一个问题
        showCurrentQuestion()
    }
    
    /**
     * 回答问题
     */
    fun onAnswer(answer: AnswerType) {
        // The index is assumed to point at the question currently on screen. That holds because
        // every path that changes it either shows a question or stops at the last valid index.
        val question = questions[questionIndex]
        
        // 根据问题类别记录结果
        when (question.category) {
            // Only YES is recorded; an earlier answer to the same question is dropped first. The
            // stored value is the question text.
            QuestionCategory.NEGATIVE_TRAIT -> {
                // 缺点题：YES 记为缺点
                negativeTraits.remove(question.text)
                // For example, YES followed by NO on a revisit leaves the text absent, and YES
                // given twice leaves exactly one copy.
                if (answer == AnswerType.YES) {
                    negativeTraits.add(question.text)
                }
            }
            QuestionCategory.POSITIVE_VIRTUE -> {
                // 品德题：YES 记为有践行
                positiveTraits.remove(question.text)
                if (answer == AnswerType.YES) {
                    positiveTraits.add(question.text)
                }
            }
        }
        
        // 最后一题答完后进入自由反思
        if (questionIndex >= questions.size - 1) {
            // Answering at the last index opens the free-reflection dialog instead of advancing.
            // With 8 questions that happens at index 7, and questionIndex stays at 7.
            showFreeReflectionInput()
            return
        }
        
        // 前进到下一题
        questionIndex++
        showCurrentQuestion()
    }
    
    /**
     * 显示当前问题
     */
    fun showCurrentQuestion() {
        // 已超过最后一题时显示自由反思输入
        if (questionIndex >= questions.size) {
            // This guard covers an empty question list as well as an index pushed past the end.
            showFreeReflectionInput()
            return
        }
        
        val question = questions[questionIndex]
        
        // Progress is shown 1-based, so index 0 of 12 questions reads "第 1 / 12 题".
        tvProgress.text = "第 ${questionIndex + 1} / ${questions.size} 题"
        tvQuestionText.text = question.text
        tvQuestionDescription.text = question.description
        
        // 设置按钮文本
        when (question.category) {
            QuestionCategory.NEGATIVE_TRAIT -> {
                // Only the labels depend on category. The AnswerType passed to onAnswer is the
                // same for both categories.
                btnYes.text = "有此缺点"
                btnNo.text = "无此缺点"
                btnNa.text = "暂不涉及"
            }
            QuestionCategory.POSITIVE_VIRTUE -> {
                btnYes.text = "有践行"
                btnNo.text = "未践行"
                btnNa.text = "暂不涉及"
            }
        }
        
        // 更新导航按钮状态
        if (questionIndex == 0) {
            // Previous stays enabled in both branches, and only its label changes. At index 0 its
            // click handler returns to perspective selection.
            btnPrevious.text = "← 返回选择"
            btnPrevious.isEnabled = true
        } else {
            btnPrevious.text = "← 上一题"
            btnPrevious.isEnabled = true
        }
        // Next is disabled on the last question, so a run can only finish through an answer
        // button.
        btnNext.isEnabled = questionIndex < questions.size - 1
    }
    
    /**
     * 显示自由反思输入对话框
     */
    private fun showFreeReflectionInput() {
        // A fresh EditText is built for each dialog. Its padding values are raw pixels, not dp.
        val input = EditText(requireContext()).apply {
            hint = "请输入您的自由反思（可选）"
            minLines = 3
            maxLines = 5
            setPadding(40, 40, 40, 40)
        }
        
        // The dialog is not cancelable, so the user must choose Complete or Skip, and both call
        // saveReflection. Skip passes an empty string.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("自由反思")
            .setMessage("您可以在此记录今日的其他感悟和反思：")
            .setView(input)
            .setPositiveButton("完成") { _, _ ->
                saveReflection(input.text.toString())
            }
            .setNegativeButton("跳过") { _, _ ->
                saveReflection("")
            }
            .setCancelable(false)
            .show()
    }
    
    /**
     * 保存自检结果
     */
    fun saveReflection(freeReflection: String?) {
        // The field is copied into a local so the null check smart-casts it for the save call.
        val perspective = selectedPerspective
        if (perspective == null) {
            println("错误：未选择视角")
            return
        }
        
        // 保存自检结果
        viewModel.saveReflection(
            negativeTraits = negativeTraits,
            positiveTraits = positiveTraits,
            perspective = perspective,
            freeReflection = freeReflection ?: ""
        )
        
        // 观察保存结果
        viewModel.saveResult.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<Boolean> {
            // The observer removes itself on its first delivered value, so repeated saves do not
            // stack observers and each observer acts at most once.
            override fun onChanged(success: Boolean) {
                viewModel.saveResult.removeObserver(this)
                
                if (success) {
                    println("✅ [每日三省] 保存成功，显示结果汇总对话框")
                    // On success the trait lists are copied to arrays at this moment. If
                    // selectedPerspective is null by now, nothing is shown.
                    val currentPerspective = selectedPerspective ?: return
                    showSummaryDialog(
                        perspective = currentPerspective,
                        negativeTraits = negativeTraits.toTypedArray(),
                        positiveTraits = positiveTraits.toTypedArray(),
                        saved = true
                    )
                } else {
                    println("❌ [每日三省] 保存失败")
                    // After a failure the question screen still shows the last question with its
                    // state intact, so answering it again reopens the free-reflection dialog and
                    // retries the save.
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle("保存失败")
                        .setMessage("自检记录保存失败，请稍后重试")
                        .setPositiveButton("确定", null)
                        .show()
                }
            }
        })
    }
    
    /**
     * 显示自检结果汇总对话框
     */
    private fun showSummaryDialog(
        perspective: ReflectionPerspective,
        negativeTraits: Array<String>,
        positiveTraits: Array<String>,
        saved: Boolean
    ) {
        // saved is forwarded as shouldAddExp, and it is always true from the success path above.
        val summaryFragment = ReflectionSummaryDialogFragment.newInstance(
            perspective = perspective,
            negativeTraits = negativeTraits,
            positiveVirtues = positiveTraits,
            shouldAddExp = saved
        )
        // 退出问答模式
        inQuestionMode = false
        
        // 监听汇总对话框关闭的结果，处理"再次自检"
        // This dialog stays open and returns to the perspective selection with updated marks.
        parentFragmentManager.setFragmentResultListener(
            "reflection_summary_dismissed",
            viewLifecycleOwner,
            SummaryResultListener(this)
        )
        
        // The result listener is registered on parentFragmentManager before the summary is shown
        // on that same manager. It is tied to viewLifecycleOwner, so it stops receiving results
        // once this dialog's view is destroyed.
        summaryFragment.show(parentFragmentManager, "ReflectionSummary")
    }
    
    /**
     * 刷新已完成视角状态并更新界面
     */
    fun reloadCompletedPerspectives() {
        // 刷新已完成状态，更新按钮标记（不关闭主对话框）
        lifecycleScope.launch { refreshCompletedPerspectives() }
    }

    /**
     * Repeats the startup query from onViewCreated and replaces the set. Calling
     * showPerspectiveSelection also resets the layouts to the selection screen.
     * reloadCompletedPerspectives runs this in lifecycleScope, so the main dialog stays open.
     */
    private suspend fun refreshCompletedPerspectives() {
        val todayPerspectives = viewModel.getTodayCompletedPerspectives()
        completedPerspectives.clear()
        completedPerspectives.addAll(todayPerspectives)
        
        println("📋 [每日三省] 更新后，今日已完成${completedPerspectives.size}个视角: $completedPerspectives")
        
        // 更新视角选择界面的按钮标记
        showPerspectiveSelection()
    }
    
    /**
     * Pure color helpers and button theming. They take the root view explicitly and are private,
     * so only this class calls them.
     */
    companion object {

        /**
         * 缩放颜色亮度
         * @param factor 缩放因子（>1为变亮，<1为变暗）
         * @param color 原始颜色
         */
        private fun scaleColor(factor: Float, color: Int): Int {
            // Each channel is scaled and clamped to 0..255. Factor 0.85 on 200 gives 170, and
            // factor 1.1 on 250 gives 275, clamped to 255. Color.rgb returns an opaque color, so
            // any alpha in the input is dropped.
            val r = (Color.red(color) * factor).toInt().coerceIn(0, 255)
            val g = (Color.green(color) * factor).toInt().coerceIn(0, 255)
            val b = (Color.blue(color) * factor).toInt().coerceIn(0, 255)
            return Color.rgb(r, g, b)
        }
        
        /**
         * 混合两种颜色
         * @param ratio 混合比例（0-1，为1时完全使用colorB，为0时完全使用colorA）
         * @param colorA 背景颜色
         * @param colorB 前景颜色
         */
        private fun blendColors(ratio: Float, colorA: Int, colorB: Int): Int {
            // This is a per-channel linear mix with alpha dropped. Ratio 0.1 with channel 30 in
            // colorA and 130 in colorB gives 27 + 13 = 40. The clamp keeps out-of-range ratios
            // inside 0..255.
            val inverseRatio = 1f - ratio
            val r = (Color.red(colorA) * inverseRatio + Color.red(colorB) * ratio).toInt()
            val g = (Color.green(colorA) * inverseRatio + Color.green(colorB) * ratio).toInt()
            val b = (Color.blue(colorA) * inverseRatio + Color.blue(colorB) * ratio).toInt()
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
        
        /**
         * 应用按钮主题色
         * @param view 根视图
         * @param baseColor 基础颜色
         * @param taoistColor 道家视角按钮颜色
         * @param isNightMode 是否为夜间模式
         */
        private fun applyButtonTheme(
            view: View,
            baseColor: Int,
            taoistColor: Int,
            isNightMode: Boolean
        ) {
            // Each lookup uses ?.apply, so any button ID not found under the root view is skipped
            // without error.
            if (isNightMode) {
                // 夜间模式
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_restart_reflection)?.apply {
                    setBackgroundColor(baseColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_view_today_result)?.apply {
                    // The perspective and answer buttons step the base color down by factor (0.85,
                    // 0.8, 0.7) to tell them apart.
                    setBackgroundColor(scaleColor(0.8f, baseColor))
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close_dialog)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#424242"))
                    setTextColor(android.graphics.Color.WHITE)
                }
                
                // 视角选择按钮
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_general)?.apply {
                    setBackgroundColor(baseColor)  // 当前主题主色
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_confucian)?.apply {
                    setBackgroundColor(scaleColor(0.85f, baseColor))
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_buddhist)?.apply {
                    setBackgroundColor(scaleColor(0.7f, baseColor))
                    setTextColor(android.graphics.Color.WHITE)
                }
                // taoistColor is the primaryDarkColor the caller passes, so the Taoist button uses
                // the theme's dark color unchanged.
                val taoistNightColor = taoistColor
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_taoist)?.apply {
                    setBackgroundColor(taoistNightColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                
                // YES takes the full base color and NO takes a 0.8-scaled shade. The neutral
                // option uses a fixed color rather than a theme color.
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_yes)?.apply {
                    setBackgroundColor(baseColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_no)?.apply {
                    setBackgroundColor(scaleColor(0.8f, baseColor))
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_na)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#424242"))
                    setTextColor(android.graphics.Color.WHITE)
                }
                // Both navigation buttons use fixed colors in night mode, independent of the
                // theme.
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_previous)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
                    setTextColor(android.graphics.Color.parseColor("#B0B0B0"))
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_next)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
                    setTextColor(android.graphics.Color.parseColor("#B0B0B0"))
                }
            } else {
                // 日间模式：基础色保持，仅调整深浅
                val primaryBtnColor = scaleColor(1.0f, baseColor)      // 基础色不变
                // scaleColor(1.0f) leaves the channels unchanged and only forces the color opaque.
                val secondaryBtnColor = scaleColor(0.85f, baseColor)   // 稍深的基础色
                
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_restart_reflection)?.apply {
                    setBackgroundColor(primaryBtnColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_view_today_result)?.apply {
                    setBackgroundColor(secondaryBtnColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close_dialog)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#9E9E9E"))
                    setTextColor(android.graphics.Color.WHITE)
                }
                
                // 视角选择按钮：基础色的不同深浅
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_general)?.apply {
                    setBackgroundColor(primaryBtnColor)  // 基础色
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_confucian)?.apply {
                    setBackgroundColor(secondaryBtnColor)  // 稍深的基础色
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_buddhist)?.apply {
                    // Buddhist uses a 0.75 shade, the darkest of the day perspective shades: a
                    // channel of 200 becomes 150.
                    setBackgroundColor(scaleColor(0.75f, baseColor))  // 更深的基础色
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_taoist)?.apply {
                    // As in night mode, the Taoist button takes the dark theme color directly.
                    setBackgroundColor(taoistColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_yes)?.apply {
                    setBackgroundColor(primaryBtnColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_no)?.apply {
                    setBackgroundColor(secondaryBtnColor)
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_na)?.apply {
                    // The neutral answer and close buttons share one fixed day color, so they stay
                    // the same under any theme.
                    setBackgroundColor(android.graphics.Color.parseColor("#9E9E9E"))
                    setTextColor(android.graphics.Color.WHITE)
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_previous)?.apply {
                    // Day navigation buttons use fixed colors, like their night counterparts.
                    setBackgroundColor(android.graphics.Color.parseColor("#F5F5F5"))
                    setTextColor(android.graphics.Color.parseColor("#424242"))
                }
                view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_next)?.apply {
                    setBackgroundColor(android.graphics.Color.parseColor("#F5F5F5"))
                    setTextColor(android.graphics.Color.parseColor("#424242"))
                }
            }
        }
    }
}
