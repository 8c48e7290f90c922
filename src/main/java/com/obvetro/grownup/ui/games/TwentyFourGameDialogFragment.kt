/*
 * Runs the 24 game in a dialog anchored to the bottom of the screen. It deals four numbers from 1
 * to 13, and the player builds an expression from them with the number cards and symbol buttons.
 * generateNewProblem keeps drawing numbers until the brute-force search isSolvable accepts them,
 * and falls back to a fixed set after 100 tries. checkAnswer runs validateInput and
 * evaluateExpression, which both require exactly the four dealt numbers, then evaluates the text
 * with the recursive-descent parser in the companion object. A value within 1e-6 of 24 triggers a
 * success message, a confetti celebration and a one-point intelligence experience award. The view
 * fields are bound in onViewCreated, so every method that touches them depends on that having run
 * first.
 */
package com.obvetro.grownup.ui.games

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.pow
import kotlin.random.Random

/**
 * 24点游戏对话框Fragment
 * 24点是一个经典的数学游戏，通过四则运算让4个数字的计算结果等于24
 * Modern Material 3 bottom-sheet style dialog for 24-point game
 */
class TwentyFourGameDialogFragment : DialogFragment() {
    
    // 数字卡片
    private lateinit var tvNumber1: TextView
    private lateinit var tvNumber2: TextView
    private lateinit var tvNumber3: TextView
    private lateinit var tvNumber4: TextView
    /**
     * The cards wrap the number texts above. onViewCreated makes each card square and sends taps
     * on it to appendToAnswer.
     */
    private lateinit var cardNumber1: MaterialCardView
    private lateinit var cardNumber2: MaterialCardView
    private lateinit var cardNumber3: MaterialCardView
    private lateinit var cardNumber4: MaterialCardView
    
    // 答案输入和结果显示
    lateinit var etAnswer: TextInputEditText
    /**
     * Bound in onViewCreated. As lateinit fields, reading them any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvResult: TextView
    
    // 当前题目状态
    var numbers: IntArray = IntArray(4) // 四个数字，每个范围1-13
    /**
     * Set by generateNewProblem, either from isSolvable or from the fallback set. showHint chooses
     * its message from it.
     */
    var solvable: Boolean = false // 是否有解
    /**
     * generateNewProblem resets this to false for every new problem.
     */
    var answerChecked: Boolean = false // 答案是否已检查过
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Use Material 3 BottomSheetDialog style
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Set transparent background for window
        dialog.window?.apply {
            // The transparent window background leaves the main layout's own drawable, set in
            // onStart, as the only visible surface. The 0.7 dim darkens the screen behind the
            // dialog.
            DialogStyleUtils.configureDialogWindow(this, android.R.color.transparent, dimAmount = 0.7f)
        }
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        val view = inflater.inflate(R.layout.dialog_twenty_four_game, container, false)
        return view
    }
    
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Uses the full display height in pixels, so with bottom gravity the dialog covers the
            // whole screen height.
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            // For 24-point dialog, we want full height
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            setGravity(android.view.Gravity.BOTTOM)
            println("✅ 24点弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        // onStart runs after onViewCreated and again on every restart. The styling here therefore
        // overrides the root card color and the main layout background that onViewCreated set.
        view?.let { rootView ->
            // Apply Material 3 BottomSheet theme
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            
            // Update MainLayout background with adaptive color
            val mainLayout = rootView.findViewById<LinearLayout>(R.id.main_layout)
            val backgroundColor = if (isNightMode) {
                android.graphics.Color.parseColor("#1E1E1E") // Adaptive dark background
            } else {
                android.graphics.Color.WHITE // Adaptive light background
            }
            
            // Set root CardView background to transparent (use inner layout as background)
            val rootCard = rootView.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            // The outer card is made flat, square and transparent so that the main layout's
            // drawable is the only background that shows.
            rootCard?.apply {
                this.cardElevation = 0f
                this.strokeWidth = 0
                this.radius = 0f // No rounded corners
                this.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
            
            // Replaces the plain background color given in onViewCreated with a drawable built
            // from the day or night color and the value 24f.
            mainLayout?.background = DialogStyleUtils.createCardDrawable(requireContext(), backgroundColor, 24f)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Initialize views
        tvNumber1 = view.findViewById(R.id.tv_number_1)
        tvNumber2 = view.findViewById(R.id.tv_number_2)
        tvNumber3 = view.findViewById(R.id.tv_number_3)
        tvNumber4 = view.findViewById(R.id.tv_number_4)
        cardNumber1 = view.findViewById(R.id.card_number_1)
        cardNumber2 = view.findViewById(R.id.card_number_2)
        cardNumber3 = view.findViewById(R.id.card_number_3)
        cardNumber4 = view.findViewById(R.id.card_number_4)
        etAnswer = view.findViewById(R.id.et_answer)
        tvResult = view.findViewById(R.id.tv_result)
        
        // 设置数字卡片为正方形
        listOf(cardNumber1, cardNumber2, cardNumber3, cardNumber4).forEach { card ->
            card.post {
                // post defers this until after the layout pass, when card.width has been measured.
                // Read directly in onViewCreated, the width would still be 0.
                val width = card.width
                val layoutParams = card.layoutParams
                layoutParams.height = width
                card.layoutParams = layoutParams
            }
        }
        
        // Setup button listeners
        view.findViewById<MaterialButton>(R.id.btn_new_game).setOnClickListener {
            generateNewProblem()
        }
        
        view.findViewById<MaterialButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
        
        view.findViewById<MaterialButton>(R.id.btn_hint).setOnClickListener {
            showHint()
        }
        
        // A View keeps only one click listener, so this lambda is replaced by the listener set on
        // the same button just below.
        view.findViewById<MaterialButton>(R.id.btn_check).setOnClickListener {
            checkAnswer()
        }
        // The button keeps the fuller listener: kind 0 checks once per problem, then moves on.
        view.findViewById<MaterialButton>(R.id.btn_check).setOnClickListener(TwentyFourButtonListener(this, 0))
        
        // 符号按钮
        view.findViewById<MaterialButton>(R.id.btn_symbol_plus)?.setOnClickListener {
            appendToAnswer("+")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_minus)?.setOnClickListener {
            appendToAnswer("-")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_multiply)?.setOnClickListener {
            appendToAnswer("*")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_divide)?.setOnClickListener {
            appendToAnswer("/")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_left_paren)?.setOnClickListener {
            appendToAnswer("(")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_right_paren)?.setOnClickListener {
            appendToAnswer(")")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_power)?.setOnClickListener {
            appendToAnswer("^")
        }
        view.findViewById<MaterialButton>(R.id.btn_symbol_backspace)?.setOnClickListener {
            // Always removes the last character, wherever the cursor is, and then moves the cursor
            // to the end. Empty text is left as it is.
            val currentText = etAnswer.text.toString()
            if (currentText.isNotEmpty()) {
                etAnswer.setText(currentText.dropLast(1))
                etAnswer.setSelection(etAnswer.text?.length ?: 0)
            }
        }
        
        // 数字卡片点击事件（自动插入到输入框）
        cardNumber1.setOnClickListener {
            // Reads numbers at tap time. After generateNewProblem, including when its fallback
            // assigns a new array, each card therefore inserts the value it currently shows.
            appendToAnswer(numbers[0].toString())
        }
        cardNumber2.setOnClickListener {
            appendToAnswer(numbers[1].toString())
        }
        cardNumber3.setOnClickListener {
            appendToAnswer(numbers[2].toString())
        }
        cardNumber4.setOnClickListener {
            appendToAnswer(numbers[3].toString())
        }
        
        // 生成初始题目
        generateNewProblem()

        // Apply theme (day/night mode)
        context?.let { ctx ->
            val isNightMode = ThemeUtils.isNightModeEnabled(ctx)
            // The day and night colors below are set once per view creation. Changing the mode
            // while the dialog is open does not rerun them.
            val primaryColor = ThemeUtils.getPrimaryColor(ctx)

            // Update card background
            val rootCard = view.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            if (isNightMode) {
                rootCard?.setCardBackgroundColor(Color.parseColor("#1E1E1E"))
            } else {
                rootCard?.setCardBackgroundColor(Color.WHITE)
            }

            // Update main layout background
            val mainLayout = view.findViewById<LinearLayout>(R.id.main_layout)
            if (isNightMode) {
                mainLayout?.setBackgroundColor(Color.parseColor("#1E1E1E"))
            } else {
                mainLayout?.setBackgroundColor(Color.WHITE)
            }

            // Update title color
            val titleText = view.findViewById<TextView>(R.id.tv_title)
            if (isNightMode) {
                titleText?.setTextColor(Color.WHITE)
            } else {
                titleText?.setTextColor(Color.BLACK)
            }

            // Update description text color
            val descriptionText = view.findViewById<TextView>(R.id.description_text)
            if (isNightMode) {
                descriptionText?.setTextColor(Color.parseColor("#B0B0B0"))
            } else {
                descriptionText?.setTextColor(Color.parseColor("#666666"))
            }

            // Update number cards
            val numberCards = listOf(
                view.findViewById<MaterialCardView>(R.id.card_number_1),
                view.findViewById<MaterialCardView>(R.id.card_number_2),
                view.findViewById<MaterialCardView>(R.id.card_number_3),
                view.findViewById<MaterialCardView>(R.id.card_number_4)
            )
            // The night stroke is a fixed gray, and the day stroke comes from the theme outline
            // color resource. Both branches of the loop apply the same stroke.
            val strokeColor = if (isNightMode) {
                Color.parseColor("#666666")
            } else {
                ctx.getColor(R.color.md_theme_light_outline)
            }
            
            for (card in numberCards) {
                if (isNightMode) {
                    card?.setCardBackgroundColor(Color.parseColor("#2A2A2A"))
                    card?.setStrokeColor(strokeColor)
                } else {
                    card?.setCardBackgroundColor(ctx.getColor(R.color.md_theme_light_primaryContainer))
                    card?.setStrokeColor(strokeColor)
                }
            }
            
            // Update number text colors
            listOf(tvNumber1, tvNumber2, tvNumber3, tvNumber4).forEach { textView ->
                textView.setTextColor(if (isNightMode) Color.WHITE else ctx.getColor(R.color.md_theme_light_onPrimaryContainer))
            }
            
            // Update input
            val inputLayout = view.findViewById<TextInputLayout>(R.id.input_layout)
            if (isNightMode) {
                inputLayout?.boxBackgroundColor = Color.parseColor("#2A2A2A")
                // The !! asserts that the framework gray list resolved, because the box stroke
                // setter needs a non-null list.
                inputLayout?.setBoxStrokeColorStateList(ResourcesCompat.getColorStateList(ctx.resources, android.R.color.darker_gray, ctx.theme)!!)
                inputLayout?.setHintTextColor(ResourcesCompat.getColorStateList(ctx.resources, android.R.color.darker_gray, ctx.theme))
                etAnswer.setTextColor(Color.WHITE)
                etAnswer.setHintTextColor(Color.parseColor("#808080"))
            } else {
                inputLayout?.boxBackgroundColor = Color.WHITE
                etAnswer.setTextColor(Color.BLACK)
                etAnswer.setHintTextColor(Color.parseColor("#999999"))
            }
            
            // Update buttons
            val newGameBtn = view.findViewById<MaterialButton>(R.id.btn_new_game)
            newGameBtn?.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
            
            val hintBtn = view.findViewById<MaterialButton>(R.id.btn_hint)
            hintBtn?.setTextColor(primaryColor)
            
            val checkBtn = view.findViewById<MaterialButton>(R.id.btn_check)
            // The check button gets a solid primary fill with white text, whereas the hint button
            // only takes the primary color for its text.
            checkBtn?.setBackgroundColor(primaryColor)
            checkBtn?.setTextColor(Color.WHITE)

            val closeBtn = view.findViewById<MaterialButton>(R.id.btn_close)
            closeBtn?.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
            
            // Update symbol buttons
            listOf(
                view.findViewById<MaterialButton>(R.id.btn_symbol_plus),
                view.findViewById<MaterialButton>(R.id.btn_symbol_minus),
                view.findViewById<MaterialButton>(R.id.btn_symbol_multiply),
                view.findViewById<MaterialButton>(R.id.btn_symbol_divide),
                view.findViewById<MaterialButton>(R.id.btn_symbol_left_paren),
                view.findViewById<MaterialButton>(R.id.btn_symbol_right_paren),
                view.findViewById<MaterialButton>(R.id.btn_symbol_power),
                view.findViewById<MaterialButton>(R.id.btn_symbol_backspace)
            ).forEach { btn ->
                btn?.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
            }
            
            println("24点对话框主题已应用: ${if (isNightMode) "夜间模式" else "日间模式"}")
        }
    }
    
    /**
     * 生成新的24点题目
     * 确保有解且数字在1-13范围内
     */
    fun generateNewProblem() {
        // Writes to the number views and the answer field, so it may only run after onViewCreated
        // has bound them.
        var attempts = 0
        val maxAttempts = 100
        
        do {
            // 生成四个1-13范围内的随机数字
            for (i in numbers.indices) {
                // The upper bound of nextInt is exclusive, so each value falls in 1..13.
                numbers[i] = Random.nextInt(1, 14) // 1-13
            }
            
            // 验证题目是否可解
            solvable = isSolvable(numbers.map { it.toDouble() } as ArrayList<Double>)
            attempts++
            
            if (attempts >= maxAttempts && !solvable) {
                // 尝试使用已知有解的题目库（防止无限循环）
                numbers = intArrayOf(3, 3, 8, 8) // 这个组合能成24 (8/(3-8/3) = 24)
                // Reached on the 100th draw at the latest, because the check follows the increment
                // of attempts. Assigning a new array replaces numbers instead of filling it.
                solvable = true
                println("警告：生成了${maxAttempts}次无解题目，使用已知有解题目")
                break
            }
        } while (!solvable)
        
        // 更新UI
        tvNumber1.text = numbers[0].toString()
        // Each text view mirrors the matching element of numbers, so card index i always inserts
        // numbers[i].
        tvNumber2.text = numbers[1].toString()
        tvNumber3.text = numbers[2].toString()
        tvNumber4.text = numbers[3].toString()
        
        // 重置输入框和结果
        etAnswer.text?.clear()
        // Clears the previous expression and message so nothing carries over into the new problem.
        tvResult.text = ""
        tvResult.visibility = View.GONE
        answerChecked = false
        
        // The logged attempt count is 1 when the first draw is solvable, and 100 when the fallback
        // was used.
        println("生成新题目: ${numbers.joinToString(", ")}, 有解: $solvable, 尝试次数: $attempts")
    }
    
    companion object {
        /**
         * 检查4个数字是否有解
         * 使用深度优先搜索 (DFS) 所有可能的运算组合
         */
        private fun isSolvable(nums: ArrayList<Double>): Boolean {
            // With one value left, success means it lies within 1e-6 of 24, which absorbs rounding
            // from divisions such as 8/3. An empty list skips every loop and returns false.
            if (nums.size == 1) {
                return abs(nums[0] - 24.0) < 1e-6
            }
            
            // 尝试所有两个数字的组合
            for (i in nums.indices) {
                // Ordered pairs (i, j) with i != j, so both a-b and b-a, and both a/b and b/a, are
                // tried. Four numbers give 12 pairs, then 6, then 2, for at most 12*4 * 6*4 * 2*4
                // = 9216 single-value leaves.
                for (j in nums.indices) {
                    if (i == j) continue
                    
                    // 剩下除了i和j的数字
                    val remaining = ArrayList<Double>()
                    for (k in nums.indices) {
                        if (k != i && k != j) {
                            remaining.add(nums[k])
                        }
                    }
                    
                    val a = nums[i]
                    val b = nums[j]
                    
                    // 尝试四种运算
                    val operations = arrayOf(
                        a + b,
                        a - b,
                        a * b
                    )
                    
                    // 添加除法（如果b不为0）
                    val results = ArrayList(operations.toList())
                    // A divisor within 1e-6 of zero is skipped so that no infinite or huge
                    // quotient enters the search.
                    if (abs(b) > 1e-6) {
                        results.add(a / b)
                    }
                    
                    // 检查每个运算结果
                    for (result in results) {
                        // The result takes the place of the pair, so each level shortens the list
                        // by one and the recursion always ends at size one.
                        val newList = ArrayList(listOf(result))
                        newList.addAll(remaining)
                        // Returns on the first success, so a solvable set usually stops long
                        // before all leaves are visited.
                        if (isSolvable(newList)) {
                            return true
                        }
                    }
                }
            }
            
            // Reached only when no pair and operation at this level leads to 24.
            return false
        }
        
        /**
         * 递归解析表达式，支持括号、+、-、*、/、^（幂运算）
         * 语法规则（优先级从低到高）：
         * expression := term (('+' | '-') term)*
         * term := power (('*' | '/') power)*
         * power := primary ('^' primary)*
         * primary := number | '(' expression ')'
         */
        fun parseWholeExpression(s: String): Double {
            // Text left over after a complete expression, such as the ")+1+1" of "4*6)+1+1", is a
            // format error.
            val (value, end) = parseExpression(0, s)
            // parseExpression stops at the first character it cannot use instead of failing. This
            // length check is therefore what rejects leftover text after a complete expression.
            if (end != s.length) throw IllegalArgumentException("表达式格式错误")
            return value
        }

        /**
         * Returns the value together with the index just past the last character consumed, so the
         * caller resumes from there.
         */
        fun parseExpression(start: Int, s: String): Pair<Double, Int> {
            var i = start
            var value = 0.0
            
            // 解析第一个term
            val (termValue, newIndex) = parseTerm(i, s)
            value = termValue
            i = newIndex
            
            // 解析后续的 +term 或 -term
            while (i < s.length) {
                // Folds left to right, so 8-3-2 gives (8-3)-2 = 3. Any other character, such as
                // ')', ends the loop and hands control back to the caller.
                when (s[i]) {
                    '+' -> {
                        // There is no unary minus. A leading or doubled minus, as in "-3" or
                        // "5--3", reaches parsePrimary with no digit and throws 缺少数字.
                        i++ // 跳过+号
                        val (nextValue, nextIndex) = parseTerm(i, s)
                        value += nextValue
                        i = nextIndex
                    }
                    '-' -> {
                        i++ // 跳过-号
                        val (nextValue, nextIndex) = parseTerm(i, s)
                        value -= nextValue
                        i = nextIndex
                    }
                    else -> break
                }
            }
            
            return value to i
        }
        
        /**
         * 解析项，处理*和/
         */
        private fun parseTerm(start: Int, s: String): Pair<Double, Int> {
            // The same pattern one level down, so * and / bind tighter than + and -: 2+3*4 gives
            // 2+12 = 14.
            var i = start
            
            // 解析第一个因子
            val (factorValue, newIndex) = parsePower(i, s)
            var value = factorValue
            i = newIndex
            
            // 解析后续的 *因子 或 /因子
            while (i < s.length) {
                when (s[i]) {
                    '*' -> {
                        i++ // 跳过*号
                        val (nextValue, nextIndex) = parsePower(i, s)
                        value *= nextValue
                        i = nextIndex
                    }
                    '/' -> {
                        i++ // 跳过/号
                        val (nextValue, nextIndex) = parsePower(i, s)
                        // Only an exact 0.0 divisor is rejected here.
                        if (nextValue == 0.0) {
                            // For example, 1/(3-3) evaluates the divisor to exactly 0.0 and throws
                            // this error, whose message checkAnswer then shows.
                            throw ArithmeticException("除数不能为0")
                        }
                        // Divides left to right, so 8/4/2 gives (8/4)/2 = 1.
                        value /= nextValue
                        i = nextIndex
                    }
                    else -> break
                }
            }
            
            return value to i
        }
        
        /**
         * 解析幂运算
         */
        private fun parsePower(start: Int, s: String): Pair<Double, Int> {
            // The exponent is parsed as a primary, so "2^-1" fails while "2^(0-1)" works. Chains
            // fold left to right: 2^3^2 gives (2^3)^2 = 64.
            var i = start
            
            // 解析基数
            val (baseValue, newIndex) = parsePrimary(i, s)
            var base = baseValue
            i = newIndex
            
            // 解析幂次
            while (i < s.length && s[i] == '^') {
                i++ // 跳过^
                val (exponentValue, nextIndex) = parsePrimary(i, s)
                // Double.pow returns NaN for a negative base with a fractional exponent, as in
                // (1-3)^(1/2). NaN never passes the 24 tolerance test, so checkAnswer reports a
                // wrong answer.
                base = base.pow(exponentValue)
                i = nextIndex
            }
            
            return base to i
        }
        
        /**
         * 解析基本元素：数字或括号表达式
         */
        private fun parsePrimary(start: Int, s: String): Pair<Double, Int> {
            // Either a parenthesised sub-expression, parsed recursively back from the lowest
            // precedence, or a run of digits and dots.
            var i = start
            
            if (i >= s.length) {
                // Raised when an operand is expected at the end of the input, for example after
                // the trailing '+' in "3+".
                throw IllegalArgumentException("表达式不完整")
            }
            
            if (s[i] == '(') {
                i++ // 跳过左括号
                val (innerValue, newIndex) = parseExpression(i, s)
                i = newIndex
                
                // For example, "(3+5" runs out of input before a ')' and throws 括号不匹配.
                if (i >= s.length || s[i] != ')') {
                    throw IllegalArgumentException("括号不匹配")
                }
                i++ // 跳过右括号
                return innerValue to i
            } else {
                // 解析数字
                var num = StringBuilder()
                while (i < s.length && (s[i].isDigit() || s[i] == '.')) {
                    num.append(s[i])
                    i++
                }
                // Covers a misplaced operator or bracket, as in "*3" or "()", where a number was
                // expected.
                if (num.isEmpty()) {
                    throw IllegalArgumentException("缺少数字")
                }
                return num.toString().toDouble() to i
            }
        }
        
        /**
         * 生成所有排列（用于处理顺序）
         */
        fun permutations(list: List<Int>): List<List<Int>> {
            // An empty or single-element list yields exactly one permutation, itself.
            if (list.size <= 1) return listOf(list)
            val ret = mutableListOf<List<Int>>()
            for (i in list.indices) {
                val cp = list.toMutableList()
                // Each element in turn is taken out, then put in front of every permutation of the
                // rest, giving n! lists. Repeated values produce duplicates: [3,3] yields [3,3]
                // twice.
                val num = cp.removeAt(i)
                for (sub in permutations(cp)) {
                    ret.add(listOf(num) + sub)
                }
            }
            return ret
        }
        
        /**
         * 执行运算
         */
        fun applyOperator(a: Double, b: Double, op: String): Double {
            // Only the four operator strings are accepted. Anything else, "^" included, throws
            // IllegalArgumentException, and an exact 0.0 divisor throws ArithmeticException.
            return when (op) {
                "+" -> a + b
                "-" -> a - b
                "*" -> a * b
                "/" -> {
                    if (b == 0.0) throw ArithmeticException("Division by zero")
                    a / b
                }
                else -> throw IllegalArgumentException("Invalid operator")
            }
        }
        
        /**
         * 处理交换律的情况（加法和乘法可以交换顺序）
         * 为了简化，我们使用固定的顺序：小的数字在前
         */
        fun orderOperands(a: Int, b: Int, op: String): Pair<Int, Int> {
            // For example, (10, 1, "+") becomes (1, 10), while (10, 1, "-") stays (10, 1).
            return if (op == "+" || op == "*") {
                // 加法和乘法按数值排序（小的在前）
                // 这样"1+10"和"10+1"在显示时都是"1+10"
                if (a > b) Pair(b, a) else Pair(a, b)
            } else {
                // 减法和除法不能交换，保持原始顺序
                Pair(a, b)
            }
        }
    }
    
    /**
     * 添加符号或数字到输入框
     */
    fun appendToAnswer(value: String) {
        // Always appends at the end, whatever the cursor position, then moves the cursor there so
        // the next tap continues from the end.
        val currentText = etAnswer.text?.toString() ?: ""
        val newText = currentText + value
        etAnswer.setText(newText)
        // 将光标移到末尾
        etAnswer.setSelection(newText.length)
    }
    
    /**
     * 显示提示
     */
    private fun showHint() {
        if (solvable) {
            // 简单提示：显示数字组合的特点
            val sum = numbers.sum()
            // For 3, 3, 8, 8, the sum is 22 and the average is 22 / 4 = 5.5, shown with one
            // decimal place.
            val average = sum.toDouble() / 4
            val hintText = "提示：这四个数字的平均值是${String.format("%.1f", average)}，尝试组合乘法或加法！"
            tvResult.text = hintText
            tvResult.visibility = View.VISIBLE
            tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_primary))
        } else {
            // 这种情况不应该发生，因为我们只生成有解的题目
            tvResult.text = "此题目可能无解，试试重新生成"
            tvResult.visibility = View.VISIBLE
            tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_error))
        }
    }
    
    /**
     * 检查答案
     */
    private fun checkAnswer() {
        // The text is trimmed before the empty check, so input made only of spaces counts as
        // empty.
        val answer = etAnswer.text?.toString()?.trim() ?: ""
        
        if (answer.isEmpty()) {
            tvResult.text = "请输入答案"
            tvResult.visibility = View.VISIBLE
            tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_error))
            return
        }
        
        // 预验证：检查输入格式是否正确
        val validationResult = validateInput(answer, numbers)
        if (!validationResult.isValid) {
            tvResult.text = validationResult.message
            tvResult.visibility = View.VISIBLE
            tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_error))
            return
        }
        
        try {
            // Repeats the number checks on text with the whitespace removed, then parses it. Any
            // exception it throws is shown by the catch block below.
            val result = evaluateExpression(answer, numbers)
            
            // The comparison uses a tolerance, because answers with division, such as 8/(3-8/3),
            // can miss exactly 24 through rounding.
            if (abs(result - 24) < 1e-6) {
                tvResult.text = "🎉 恭喜！答案正确！"
                tvResult.visibility = View.VISIBLE
                tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_primary))

                // 获取数字卡片的颜色
                val cardColors = listOf(
                    cardNumber1.cardBackgroundColor.defaultColor,
                    cardNumber2.cardBackgroundColor.defaultColor,
                    cardNumber3.cardBackgroundColor.defaultColor,
                    cardNumber4.cardBackgroundColor.defaultColor
                )
                // The colors are the default colors of the cards' background lists, which
                // onViewCreated set for day or night mode. The cast throws ClassCastException if
                // the host activity is not an AppCompatActivity.
                ConfettiManager.showCelebration(requireActivity() as androidx.appcompat.app.AppCompatActivity, cardColors)

                // Add experience rewards
                lifecycleScope.launch { rewardCorrectAnswer(answer) }
            } else {
                tvResult.text = "答案不正确，再试一次"
                tvResult.visibility = View.VISIBLE
                tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_error))
            }
        } catch (e: Exception) {
            // Shows the thrown message, such as 除数不能为0 or 括号不匹配, or a generic text when the
            // message is null.
            tvResult.text = e.message ?: "表达式错误"
            tvResult.visibility = View.VISIBLE
            tvResult.setTextColor(requireContext().getColor(R.color.md_theme_light_error))
        }
    }
    
    /**
     * 答对一题：+1 智力经验值
     */
    suspend fun rewardCorrectAnswer(answer: String) {
        // The description includes the typed expression and is also passed to
        // ToolIconMapper.getToolIcon. It runs in lifecycleScope, so it is cancelled if the
        // fragment's lifecycle is destroyed first.
        val description = "24点题目，成功答对一题：$answer = 24"
        // Adds exactly 1 point to INTELLIGENCE for each correct check.
        ExperienceManager.addExperience(requireContext(), AttributeType.INTELLIGENCE, description, 1, ToolIconMapper.getToolIcon(description))
    }

    /**
     * 验证输入格式是否正确
     */
    private data class ValidationResult(
        val isValid: Boolean,
        val message: String
    )
    
    /**
     * Works on the raw trimmed text, where spaces are allowed. '.' is not in the allowed set, so
     * decimals never get past this check.
     */
    private fun validateInput(expression: String, numbers: IntArray): ValidationResult {
        // 检查是否包含非法字符
        val allowedChars = ('0'..'9').toSet() + setOf('+', '-', '*', '/', '(', ')', '^', ' ')
        for (char in expression) {
            if (char !in allowedChars) {
                return ValidationResult(false, "表达式包含非法字符：$char")
            }
        }
        
        // 提取表达式中的所有数字
        val numberPattern = """\d+(\.\d+)?""".toRegex()
        /**
         * Consecutive digits form one number. With 1, 2, 3, 4 dealt, "12*3-4" finds 12 and fails
         * as not part of the problem.
         */
        val expressionNumbers = numberPattern.findAll(expression)
            .map { it.value.toDouble().toInt() }
            .toList()
        
        // 检查数字数量是否正确（必须使用所有4个数字）
        if (expressionNumbers.size != 4) {
            // For example, "8*3" yields two numbers and is rejected, even though it equals 24.
            return ValidationResult(false, "必须使用全部4个数字")
        }
        
        // 检查每个数字是否都在允许范围内且正确
        val availableNumbers = numbers.toMutableList()
        /**
         * Matches the numbers as a multiset. remove deletes one occurrence, so with 3, 3, 8, 8 the
         * input "3*3*3+8" fails on the third 3.
         */
        for (num in expressionNumbers) {
            if (num !in availableNumbers) {
                return ValidationResult(false, "数字${num}不在当前题目中")
            }
            availableNumbers.remove(num)
        }
        
        /**
         * An empty message accompanies success, and checkAnswer ignores it in that case.
         */
        return ValidationResult(true, "")
    }
    
    /**
     * 解析表达式，支持括号和幂运算
     * 使用递归下降解析器
     */
    private fun evaluateExpression(expression: String, availableNumbers: IntArray): Double {
        // 预处理：移除空格
        val cleanExpression = expression.replace("\\s".toRegex(), "")

        // 提取表达式中的所有数字
        val numberPattern = """\d+(\.\d+)?""".toRegex()
        // Extracts the numbers again from the text with whitespace removed. Digits separated only
        // by spaces now merge: "1 2" counts as two numbers in validateInput but as 12 here.
        val usedNumbers = numberPattern.findAll(cleanExpression)
            .map { it.value.toDouble().toInt() }
            .toList()

        // 检查数字使用是否正确（不允许重复使用，必须使用所有数字）
        if (usedNumbers.size != 4) {
            // Throws rather than returning a result, and checkAnswer shows the message through its
            // catch block.
            throw IllegalArgumentException("必须使用全部4个数字")
        }

        val availableList = availableNumbers.toMutableList()
        // Uses the same one-occurrence-per-use multiset check as validateInput.
        for (num in usedNumbers) {
            if (num !in availableList) {
                throw IllegalArgumentException("数字${num}不在当前题目中")
            }
            availableList.remove(num)
        }

        // 递归下降解析
        return try {
            // IllegalArgumentException, NumberFormatException included, and ArithmeticException
            // pass through with their own messages. Any other exception is replaced by a generic
            // format-error message.
            parseWholeExpression(cleanExpression)
        } catch (e: IllegalArgumentException) {
            throw e
        } catch (e: ArithmeticException) {
            throw e
        } catch (e: Exception) {
            throw IllegalArgumentException("表达式格式错误")
        }
    }
}
