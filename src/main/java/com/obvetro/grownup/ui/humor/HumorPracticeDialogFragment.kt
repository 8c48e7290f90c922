/*
 * Runs a bottom-anchored practice quiz for one humor technique. The technique comes from the
 * fragment arguments, and questions are fetched from the API as a JSON array, parsed and shuffled.
 * The shared `questions` list, `questionIndex` and the answer and option-order maps drive
 * `showQuestion`. That method rebuilds the option views each time the user moves between
 * questions. Finishing the last question calls `submitQuiz`, which records experience and then
 * shows a completion dialog. Exit, error and completion dialogs all end by dismissing this
 * fragment.
 */
package com.obvetro.grownup.ui.humor

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.HumorQuestion
import com.obvetro.grownup.data.model.HumorTechnique
import com.obvetro.grownup.network.ApiService
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import kotlinx.coroutines.launch
import org.json.JSONArray
import kotlin.random.Random

class HumorPracticeDialogFragment : DialogFragment() {
    
    /**
     * Set only in `onCreate` from the "technique" argument; read for the title, the request prompt
     * and the activity record name.
     */
    private lateinit var technique: HumorTechnique
    private lateinit var progressContainer: View
    private lateinit var tvProgress: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvQuestion: TextView
    /**
     * Holds one horizontal `LinearLayout` per option, each wrapping a single `RadioButton` at
     * child 0; selection and restore code depend on that shape.
     */
    lateinit var rgOptions: RadioGroup
    private lateinit var btnPrevious: MaterialButton
    private lateinit var btnNext: MaterialButton
    
    /**
     * Filled by `parseQuestions` after the API call and read by `showQuestion`, `submitQuiz` and
     * the completion dialog.
     */
    val questions = mutableListOf<HumorQuestion>()
    /**
     * Zero-based position in `questions`; it is also the key into `selectedAnswers` and
     * `optionsByIndex`.
     */
    var questionIndex = 0
    /**
     * Maps question index to the chosen option text, not its position, so it still matches after
     * the options are reordered.
     */
    val selectedAnswers = mutableMapOf<Int, String>()
    // 存储每道题的选项顺序（题目索引 -> 选项列表）
    private val optionsByIndex = mutableMapOf<Int, List<String>>()
    
    /**
     * Runs before any view exists, so `technique` is resolved here for `onViewCreated` to use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        arguments?.let {
            // A missing "technique" string falls back to a default key; a key that matches no enum
            // entry falls back to `HumorTechnique.REVERSAL`.
            val techniqueKey = it.getString("technique") ?: "反转幽默"
            technique = HumorTechnique.values().find { it.key == techniqueKey } ?: HumorTechnique.REVERSAL
        }
    }
    
    /**
     * Starts from the standard `DialogFragment` dialog and only adjusts the window and
     * outside-touch behaviour.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // A transparent window background lets the layout's own header and content backgrounds
            // define the visible shape.
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.7f)
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // Outside taps are ignored, so leaving goes through the close icon or the back key, and
        // both ask for confirmation.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_humor_practice, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // 设置弹窗宽度和位置
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            // Width fills the screen and height equals the full display height in pixels; with
            // bottom gravity the sheet covers the screen from the bottom edge.
            window.setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            window.setGravity(android.view.Gravity.BOTTOM)
            System.out.println("✅ 幽默练习弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
    }
    
    /**
     * Binds views and sets up the handlers, back-key handling and theme colors, then starts
     * loading questions asynchronously.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        progressContainer = view.findViewById(R.id.progress_container)
        tvProgress = view.findViewById(R.id.tv_progress)
        progressBar = view.findViewById(R.id.progress_bar)
        tvQuestion = view.findViewById(R.id.tv_question)
        rgOptions = view.findViewById(R.id.rg_options)
        btnPrevious = view.findViewById(R.id.btn_previous)
        btnNext = view.findViewById(R.id.btn_next)
        
        // 设置技法名称
        view.findViewById<TextView>(R.id.tv_technique_name).text = "${technique.displayName}练习"
        
        // 关闭按钮
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showExitConfirmation()
        }
        
        // 上一题按钮
        btnPrevious.setOnClickListener {
            // The current answer is saved under the current index before moving back.
            // `showQuestion` disables this button on question 0, so the index never goes below
            // zero.
            saveSelectedAnswer()
            questionIndex--
            showQuestion()
        }
        
        // 下一题按钮
        btnNext.setOnClickListener {
            saveSelectedAnswer()
            if (questionIndex < questions.size - 1) {
                questionIndex++
                showQuestion()
            } else {
                submitQuiz()
            }
        }
        // The button keeps the fuller listener: mode 0 asks about an unanswered question first.
        btnNext.setOnClickListener(HumorPracticeNavClickListener(this, 0))
        
        // 监听返回键
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only ACTION_UP triggers the prompt. Returning true consumes the up event, so the
                // dialog's default back handling does not dismiss it.
                showExitConfirmation()
                true
            } else {
                false
            }
        }
        
        // 🎨 应用主题颜色
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 设置弹窗顶部颜色
        val dialogHeader = view.findViewById<View>(R.id.dialog_header)
        // The header view is optional in the layout; if it is absent, no header styling is
        // applied.
        dialogHeader?.let { header ->
            val headerGradient = if (isDarkMode) {
                // 夜间模式：深色渐变
                val darkBg = Color.parseColor("#1A1A1A")
                // In night mode each stop blends a small share of the theme color into a
                // near-black base. For example, a red channel of 200 at ratio 0.15 over a base
                // channel of 26 gives 52.
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColors(0.15f, darkBg, primaryColor),
                        blendColors(0.15f, darkBg, primaryColor),
                        blendColors(0.1f, darkBg, primaryDarkColor)
                    )
                )
            } else {
                // 日间模式
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        Color.rgb(
                            (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                        ),
                        primaryColor,
                        primaryDarkColor
                    )
                )
            }
            // Only the color array is passed on; the orientation set above is not. If `colors`
            // returns null, a single primary color is used instead.
            header.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                headerGradient.colors ?: intArrayOf(primaryColor),
                24f
            )
        }
        
        // 设置内容区域背景
        val dialogContent = view.findViewById<View>(R.id.dialog_content)
        dialogContent?.setBackgroundColor(
            if (isDarkMode) Color.parseColor("#1E1E1E") else Color.WHITE
        )
        
        // 设置题目文字颜色
        if (isDarkMode) {
            tvQuestion.setTextColor(Color.parseColor("#E0E0E0"))
        }
        
        // 设置下一题按钮颜色
        btnNext.setBackgroundColor(primaryColor)
        btnNext.setTextColor(Color.WHITE)
        
        // 调试日志
        val isNight = isDarkMode
        System.out.println("幽默练习对话框：${if (isNight) "夜间模式" else "日间模式"}已应用")
        
        // 加载题目
        tvQuestion.text = "正在加载题目..."
        // Both navigation buttons stay disabled until a question is shown; `showQuestion` enables
        // them again.
        btnPrevious.isEnabled = false
        btnNext.isEnabled = false
        
        lifecycleScope.launch {
            try {
                // 生成随机数
                val randomNumber = Random.nextInt(1, 201)
                System.out.println("🎭 幽默训练：随机数=$randomNumber")
                
                // 构建请求
                val currentMillis = System.currentTimeMillis()
                // The same millisecond value serves as the request timestamp and as part of the
                // token string.
                val requestId = "${currentMillis}_humor_training"
                // The prompt is the technique key, an underscore and the random number. For
                // example, key "k" with 37 gives "k_37".
                val prompt = "${technique.key}_$randomNumber"
                
                System.out.println("🎭 幽默训练：开始请求API")
                System.out.println("🎭 character=我是NPC-幽默训练题")
                System.out.println("🎭 prompt=$prompt")
                
                // 调用API
                val apiService = ApiService()
                val response = apiService.getDetailExplanation(
                    timestamp = currentMillis,
                    token = requestId,
                    character = "我是NPC-幽默训练题",
                    prompt = prompt
                )
                
                // 处理响应
                if (response.status && response.content.isNotEmpty()) {
                    System.out.println("🎭 幽默训练：API返回成功")
                    System.out.println("🎭 返回内容: ${response.content}")
                    
                    // 解析题目
                    parseQuestions(response.content)
                    
                    // `parseQuestions` handles its own exceptions, so a bad payload reaches this
                    // branch with `questions` unchanged. On first load that list is still empty,
                    // which leads to the format error.
                    if (questions.isNotEmpty()) {
                        // Reset so the first shuffled question is shown and the progress bar
                        // starts at 1.
                        questionIndex = 0
                        progressContainer.visibility = View.VISIBLE
                        showQuestion()
                    } else {
                        showErrorDialog("题目格式错误，请稍后重试")
                    }
                } else {
                    System.out.println("🎭 幽默训练：API返回失败 - ${response.message}")
                    // The error dialog's OK button dismisses this whole fragment, because nothing
                    // can be practised without questions.
                    showErrorDialog("加载题目失败：${response.message}")
                }
            } catch (e: Exception) {
                System.out.println("🎭 幽默训练：加载题目异常 - ${e.message}")
                e.printStackTrace()
                showErrorDialog("加载题目失败：${e.message}")
            }
        }
    }
    
    /**
     * Accepts raw JSON or JSON wrapped in Markdown code fences. Failures are logged and leave the
     * list unchanged.
     */
    private fun parseQuestions(content: String) {
        try {
            // 清理内容（移除可能的 markdown 标记）
            var cleanedContent = content.trim()
            
            // 移除 ```json 和 ``` 标记
            if (cleanedContent.startsWith("```json")) {
                // The "```json" prefix is checked before the plain fence, so "```json\n[...]\n```"
                // is reduced to "[...]" after the prefix and suffix removals.
                cleanedContent = cleanedContent.removePrefix("```json").trim()
            }
            if (cleanedContent.startsWith("```")) {
                cleanedContent = cleanedContent.removePrefix("```").trim()
            }
            if (cleanedContent.endsWith("```")) {
                cleanedContent = cleanedContent.removeSuffix("```").trim()
            }
            
            System.out.println("🎭 清理后的JSON: $cleanedContent")
            
            // Throws if the cleaned text is not a JSON array. Each element must be an object with
            // string "A" (scenario) and array "B" (option strings); a missing key also throws.
            val jsonArray = JSONArray(cleanedContent)
            val parsed = mutableListOf<HumorQuestion>()
            
            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)
                val scenario = jsonObj.getString("A")
                val optionsArray = jsonObj.getJSONArray("B")
                
                val options = mutableListOf<String>()
                for (j in 0 until optionsArray.length()) {
                    options.add(optionsArray.getString(j))
                }
                
                // The options keep their JSON order here; they are shuffled per question later in
                // `showQuestion`.
                parsed.add(HumorQuestion(scenario, options))
            }
            // Cleared only after every item parsed, so a malformed response throws before the
            // current list is dropped.
            questions.clear()
            questions.addAll(parsed)
            
            // 🎭 打乱题目列表顺序
            questions.shuffle()
            System.out.println("🎭 幽默训练：成功解析${questions.size}道题目（已随机打乱）")
        } catch (e: Exception) {
            System.out.println("🎭 幽默训练：解析题目JSON失败 - ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Redraws the question at `questionIndex` from scratch: progress, scenario text, option views,
     * restored selection and button states.
     */
    fun showQuestion() {
        // Guards against being called before questions load or with an index past the end.
        if (questions.isEmpty() || questionIndex >= questions.size) return
        
        val question = questions[questionIndex]
        
        // 更新进度
        tvProgress.text = "${questionIndex + 1} / ${questions.size}"
        // The display is one-based. For example, index 2 of 5 questions shows "3 / 5" with
        // progress 3 out of max 5.
        progressBar.progress = questionIndex + 1
        progressBar.max = questions.size
        
        // 显示情景
        tvQuestion.text = question.scenario
        
        // 动态创建选项视图
        rgOptions.removeAllViews()
        // Old option views are removed before new ones are built, so nothing from the previous
        // question stays checked or visible.
        rgOptions.clearCheck()
        
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 🔑 选项顺序随机化：每道题的选项只打乱一次，并在切换上下题时保持不变
        val shuffledOptions = optionsByIndex[questionIndex]
            ?: question.options.shuffled().also { optionsByIndex[questionIndex] = it }
        
        // 创建每个选项
        shuffledOptions.forEachIndexed { index, option ->
            // 创建选项容器（LinearLayout）
            val optionLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                background = GradientDrawable().apply {
                    setColor(if (isDarkMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F5F5F5"))
                    // Sizes are in dp and converted with the screen density. For example, 12 dp at
                    // density 3.0 becomes 36 px.
                    cornerRadius = 12 * resources.displayMetrics.density
                    setStroke(
                        (2 * resources.displayMetrics.density).toInt(),
                        if (isDarkMode) Color.parseColor("#3A3A3A") else Color.parseColor("#E0E0E0")
                    )
                }
                setPadding(
                    (16 * resources.displayMetrics.density).toInt(),
                    (20 * resources.displayMetrics.density).toInt(),
                    (24 * resources.displayMetrics.density).toInt(),
                    (20 * resources.displayMetrics.density).toInt()
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Only options after the first get a top margin, so the spacing appears
                    // between options and not above the list.
                    if (index > 0) {
                        topMargin = (16 * resources.displayMetrics.density).toInt()
                    }
                }
            }
            
            // 创建 RadioButton
            val radioButton = RadioButton(requireContext()).apply {
                // Each button gets a fresh unique id, since the buttons are recreated on every
                // redraw.
                id = View.generateViewId()
                text = option
                textSize = 18f  // 18sp
                minWidth = 0
                minimumWidth = 0
                setPadding((12 * resources.displayMetrics.density).toInt(), 0, 0, 0)
                setLineSpacing(0f, 1.3f)
                this.setTextColor(if (isDarkMode) Color.parseColor("#E0E0E0") else Color.parseColor("#1C1C1E"))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                
                // RadioButton 包在容器里，RadioGroup 不会自动互斥，需手动保持单选
                setOnClickListener {
                    // Each wrapped button is set checked only if it is the clicked one. The safe
                    // casts skip any child that is not the expected container shape.
                    for (i in 0 until rgOptions.childCount) {
                        val container = rgOptions.getChildAt(i) as? LinearLayout
                        val button = container?.getChildAt(0) as? RadioButton
                        button?.isChecked = button == this
                    }
                }
            }
            
            // 添加到容器
            optionLayout.addView(radioButton)
            rgOptions.addView(optionLayout)
            
            // 点击容器也能选中选项
            optionLayout.setOnClickListener {
                // Routing through the button's own click keeps the single-selection logic in one
                // place.
                radioButton.performClick()
            }
        }
        
        // 如果已经回答过，恢复选择
        selectedAnswers[questionIndex]?.let { savedAnswer ->
            // 遍历所有容器找到对应的 RadioButton
            for (i in 0 until rgOptions.childCount) {
                // Hard casts are used here because the loop above always adds a `LinearLayout`
                // holding a `RadioButton` first.
                val container = rgOptions.getChildAt(i) as LinearLayout
                val radioButton = container.getChildAt(0) as RadioButton
                // Matching is by text. If two options have identical text, the first one in
                // display order is checked.
                if (radioButton.text.toString() == savedAnswer) {
                    radioButton.isChecked = true
                    break
                }
            }
        }
        
        // 更新按钮状态
        btnPrevious.isEnabled = questionIndex > 0
        btnNext.isEnabled = true
        btnNext.text = if (questionIndex == questions.size - 1) "完成" else "下一题"
    }
    
    /**
     * Copies the checked option's text into `selectedAnswers` for the current index. If nothing is
     * checked, any earlier entry for that index is left as it was.
     */
    fun saveSelectedAnswer() {
        // 遍历所有容器找到选中的 RadioButton
        for (i in 0 until rgOptions.childCount) {
            val container = rgOptions.getChildAt(i) as? LinearLayout
            val radioButton = container?.getChildAt(0) as? RadioButton
            if (radioButton != null && radioButton.isChecked) {
                selectedAnswers[questionIndex] = radioButton.text.toString()
                break
            }
        }
    }
    
    /**
     * Confirming dismisses the fragment and discards all answers, which are held only in this
     * fragment's fields.
     */
    fun showExitConfirmation() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("确认退出")
            .setMessage("退出后当前进度将不会保存，确定要退出吗？")
            .setPositiveButton("确定") { _, _ ->
                dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * Records the activity as CHARISMA experience worth 2 points, with a name that includes the
     * question count, then shows the completion dialog. Any exception shows the error dialog
     * instead.
     */
    fun submitQuiz() {
        lifecycleScope.launch {
            try {
                val totalQuestions = questions.size
                val activityName = "完成${technique.displayName}练习（${totalQuestions}题）"
                
                // 保存活动记录，获得2经验值
                ExperienceManager.getInstance(requireContext()).addActivityRecordMultiple(
                    activity,
                    AttributeType.CHARISMA,
                    activityName,
                    2,
                    R.drawable.ic_humor_roast
                )
                System.out.println("🎭 幽默训练：已保存活动记录 - $activityName, 获得 2 EXP")
                
                // 显示完成提示
                showCompletionDialog()
            } catch (e: Exception) {
                System.out.println("🎭 幽默训练：保存活动记录失败 - ${e.message}")
                e.printStackTrace()
                showErrorDialog("保存记录失败：${e.message}")
            }
        }
    }
    
    /**
     * It cannot be cancelled, so the user must pick an option. Both options dismiss the quiz, and
     * the second also finishes the hosting activity.
     */
    private fun showCompletionDialog() {
        val totalQuestions = questions.size
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("🎉 恭喜完成！")
            .setMessage("你已完成${technique.displayName}的${totalQuestions}道练习题！\n\n获得魅力经验值 +2 EXP")
            .setPositiveButton("继续练习") { _, _ ->
                dismiss()
            }
            .setNegativeButton("退出训练营") { _, _ ->
                dismiss()
                activity?.finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Dismissing this alert through its button also closes the practice dialog, so the user
     * returns to the screen that opened it.
     */
    private fun showErrorDialog(message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("错误")
            .setMessage(message)
            .setPositiveButton("确定") { _, _ ->
                dismiss()
            }
            .show()
    }
    
    companion object {
        /**
         * 混合两个颜色
         * @param ratio 0.0 - 1.0，表示颜色2的比例
         */
        private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            // Interpolates each channel linearly. For example, ratio 0.25 between channels 0 and
            // 200 gives 0 × 0.75 + 200 × 0.25 = 50.
            val inverseRatio = 1f - ratio
            val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
            // The clamp keeps each channel within 0–255 if a ratio outside 0–1 is passed.
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
