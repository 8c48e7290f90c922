/*
 * Shows a bottom-anchored, full-height dialog with two pages, an intro page and a script-entry
 * page, switched by toggling the visibility of two content views and two button bars.
 * onViewCreated must bind every view first, then attach the length counters, apply theme colors
 * and, if the argument asks, open the entry page; calling the public methods earlier throws on the
 * unset lateinit fields. The entry page fills three fields from MirrorPracticeScripts, and the
 * user can edit, paste or clear them. Starting practice requires a title and body, then passes
 * this fragment with 4 to MirrorPracticeMainClickListener and dismisses; the history button does
 * the same with 2.
 */
package com.obvetro.grownup.ui.mirror

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.MirrorPracticeScripts
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

/**
 * 对镜练习主弹窗 Fragment - 使用底部弹出样式
 */
class MirrorPracticeMainDialogFragment : DialogFragment() {

    /**
     * The four page views work in pairs: pageIntro with buttonsPage1 and pageScriptInput with
     * buttonsPage2, so that one pair is visible and the other gone.
     */
    lateinit var pageIntro: ScrollView
    lateinit var pageScriptInput: ScrollView
    lateinit var buttonsPage1: View
    lateinit var buttonsPage2: View
    /**
     * These are public and bound only in onViewCreated, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var etScriptTitle: TextInputEditText
    lateinit var etScriptContent: TextInputEditText
    lateinit var etScriptTips: TextInputEditText
    /**
     * These counter labels change only through the watchers added in setupTextWatchers.
     */
    private lateinit var tvTitleLength: TextView
    private lateinit var tvContentLength: TextView
    private lateinit var tvTipsLength: TextView

    companion object {
        /**
         * onViewCreated reads this key; a missing key or null arguments both mean false, so the
         * intro page stays visible.
         */
        private const val ARG_SHOW_INPUT_PAGE = "arg_show_input_page"
    }

    /**
     * setStyle runs here because a DialogFragment's style must be set before onCreateDialog builds
     * the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用底部弹出样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置背景透明
        dialog.window?.apply {
            // A transparent window background leaves only the inflated layout's own backgrounds
            // visible, and 0.7 dims whatever lies behind the dialog.
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.7f)  // 设置半透明遮罩

            // 绘制系统栏背景，并让内容延伸到导航栏下方
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Both flags are added before the layout is sized in onStart.
            addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_mirror_practice_main, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 设置弹窗大小为全屏宽度，从底部弹出
        dialog?.window?.apply {
            // The height is the full display height, read again on every onStart, and BOTTOM
            // gravity pins the window to the bottom edge of the screen.
            val height = requireContext().resources.displayMetrics.heightPixels
            setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                height
            )
            setGravity(android.view.Gravity.BOTTOM)
            println("✅ 对镜练习弹窗已设置为底部弹出样式，高度: $height")
        }
    }

    /**
     * Views are bound before any listener or theme code runs, since setupTextWatchers,
     * applyThemeColors and showInputPage all use the lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图引用
        pageIntro = view.findViewById(R.id.page_intro)
        pageScriptInput = view.findViewById(R.id.page_script_input)
        buttonsPage1 = view.findViewById(R.id.buttons_page1)
        buttonsPage2 = view.findViewById(R.id.buttons_page2)
        etScriptTitle = view.findViewById(R.id.et_script_title)
        etScriptContent = view.findViewById(R.id.et_script_content)
        etScriptTips = view.findViewById(R.id.et_script_tips)
        tvTitleLength = view.findViewById(R.id.tv_title_length)
        tvContentLength = view.findViewById(R.id.tv_content_length)
        tvTipsLength = view.findViewById(R.id.tv_tips_length)

        // 设置字数统计监听器
        setupTextWatchers()

        // 设置关闭按钮
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // 设置开始练习按钮
        view.findViewById<MaterialButton>(R.id.btn_start_practice).setOnClickListener {
            // 显示脚本输入页面
            showInputPage()
        }

        // 设置查看历史按钮
        view.findViewById<MaterialButton>(R.id.btn_view_history).setOnClickListener {
            // The handler gets this fragment and the view that was clicked, and dismiss runs only
            // after onClick has returned.
            MirrorPracticeMainClickListener(this, 2).onClick(it)
            dismiss()
        }

        // 设置返回按钮
        view.findViewById<MaterialButton>(R.id.btn_back).setOnClickListener {
            // 返回介绍页面
            pageIntro.visibility = View.VISIBLE
            // Back only flips visibility, so the fields keep their text; pressing start again
            // calls showInputPage, which loads a new script over that text.
            pageScriptInput.visibility = View.GONE
            buttonsPage1.visibility = View.VISIBLE
            buttonsPage2.visibility = View.GONE
        }

        // 设置确认开始按钮
        view.findViewById<MaterialButton>(R.id.btn_confirm_start).setOnClickListener {
            // 开始对镜练习
            startMirrorPractice(view)
        }

        // 设置随机脚本按钮
        view.findViewById<MaterialButton>(R.id.btn_random).setOnClickListener {
            // This replaces all three fields, and the watchers update the three counters as a
            // result.
            loadRandomScript()
        }

        // 设置粘贴按钮
        view.findViewById<MaterialButton>(R.id.btn_paste).setOnClickListener {
            pasteFromClipboard()
        }

        // 设置清空按钮
        view.findViewById<MaterialButton>(R.id.btn_clear).setOnClickListener {
            clearScriptFields()
        }

        // 应用主题色
        applyThemeColors(view)

        // 如果传入了显示输入页面的参数，直接显示输入页面
        val showInputPage = arguments?.getBoolean(ARG_SHOW_INPUT_PAGE, false) ?: false
        // This runs after theming, so the entry page is already colored when it is shown.
        if (showInputPage) {
            showInputPage()
        }
    }

    /**
     * 应用主题色到对镜练习弹窗 - 全面适配日间/夜间模式
     */
    private fun applyThemeColors(view: View) {
        // Theme values are read once per view creation, so a mode change needs a new view before
        // these colors update.
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())

        // 应用渐变背景到顶部标题栏
        view.findViewById<View>(R.id.dialog_header)?.let { headerView ->
            val gradientDrawable = if (isNightMode) {
                val nightBaseColor = android.graphics.Color.parseColor("#1A1A1A")
                // blendColor keeps 85% of the dark base and takes 15% of the primary color; a
                // channel of 26 in the base and 200 in the primary gives 26*0.85+200*0.15 = 52.
                val nightColor1 = blendColor(0.15f, nightBaseColor, primaryColor)
                // The first two stops are the same color, so the first half of the gradient is
                // flat and only the second half fades toward nightColor3.
                val nightColor2 = nightColor1
                val nightColor3 = blendColor(0.1f, nightBaseColor, primaryDarkColor)

                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(nightColor1, nightColor2, nightColor3)
                )
            } else {
                // Each channel is scaled by 1.1 and clamped: 200 becomes 220, while 240 gives 264,
                // which is clamped to 255.
                val lightColor1 = android.graphics.Color.rgb(
                    (android.graphics.Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (android.graphics.Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (android.graphics.Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                )

                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(lightColor1, primaryColor, primaryDarkColor)
                )
            }

            // colors is read back from the drawable built above; if it returns null, the header
            // gets a single-color array of primaryColor, with 24f passed along to
            // DialogStyleUtils.
            headerView.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradientDrawable.colors ?: intArrayOf(primaryColor),
                24f
            )
        }

        // 页面背景色
        val pageBgColor = if (isNightMode) {
            // The same color is applied to both pages and to both button bars, so they join
            // without a visible seam.
            android.graphics.Color.parseColor("#1E1E1E")
        } else {
            android.graphics.Color.WHITE
        }
        pageIntro.setBackgroundColor(pageBgColor)
        pageScriptInput.setBackgroundColor(pageBgColor)
        buttonsPage1.setBackgroundColor(if (isNightMode) android.graphics.Color.parseColor("#1E1E1E") else android.graphics.Color.WHITE)
        buttonsPage2.setBackgroundColor(if (isNightMode) android.graphics.Color.parseColor("#1E1E1E") else android.graphics.Color.WHITE)

        // 夜间模式下应用深色背景到所有卡片
        if (isNightMode) {
            // 夜间模式：使用深灰色背景
            val cardBgColor = android.graphics.Color.parseColor("#2A2A2A")
            val textColor = android.graphics.Color.parseColor("#E0E0E0")

            // 递归应用到所有卡片
            view.findViewById<View>(R.id.dialog_content)?.let { contentView ->
                val allCards = mutableListOf<MaterialCardView>()
                // This walks the entire subtree under dialog_content, so any card added to the
                // layout there is darkened without needing its own id.
                collectCards(contentView, allCards)
                allCards.forEach { card ->
                    card.setCardBackgroundColor(cardBgColor)
                }
            }

            // 特殊处理输入页面的卡片
            view.findViewById<MaterialCardView>(R.id.card_title)?.setCardBackgroundColor(cardBgColor)
            // These three cards are also set by id, separately from the subtree walk; an id that
            // is absent returns null and is skipped.
            view.findViewById<MaterialCardView>(R.id.card_content)?.setCardBackgroundColor(cardBgColor)
            view.findViewById<MaterialCardView>(R.id.card_tips)?.setCardBackgroundColor(cardBgColor)

            // 输入框也应用深色主题
            etScriptTitle.setTextColor(textColor)
            // Text colors change only in night mode, and in day mode the layout's own text colors
            // are kept.
            etScriptContent.setTextColor(textColor)
            etScriptTips.setTextColor(textColor)
        }

        // 应用主题色到主要按钮
        view.findViewById<MaterialButton>(R.id.btn_start_practice)?.apply {
            // Both primary buttons share the same tint and white text in both modes.
            backgroundTintList = ColorStateList.valueOf(primaryColor)
            setTextColor(android.graphics.Color.WHITE)
        }

        view.findViewById<MaterialButton>(R.id.btn_confirm_start)?.apply {
            backgroundTintList = ColorStateList.valueOf(primaryColor)
            setTextColor(android.graphics.Color.WHITE)
        }

        // 应用主题色到次要按钮
        val secondaryBtnBgColor = if (isNightMode) {
            // All secondary buttons share this background, text and stroke pair, chosen by mode.
            android.graphics.Color.parseColor("#2A2A2A")
        } else {
            android.graphics.Color.parseColor("#F5F5F5")
        }

        val secondaryBtnTextColor = if (isNightMode) {
            android.graphics.Color.parseColor("#E0E0E0")
        } else {
            android.graphics.Color.parseColor("#424242")
        }

        view.findViewById<MaterialButton>(R.id.btn_paste)?.apply {
            backgroundTintList = ColorStateList.valueOf(secondaryBtnBgColor)
            setTextColor(secondaryBtnTextColor)
            strokeColor = ColorStateList.valueOf(
                if (isNightMode) android.graphics.Color.parseColor("#555555")
                else android.graphics.Color.parseColor("#DDDDDD")
            )
            iconTint = ColorStateList.valueOf(secondaryBtnTextColor)
        }

        view.findViewById<MaterialButton>(R.id.btn_clear)?.apply {
            backgroundTintList = ColorStateList.valueOf(secondaryBtnBgColor)
            setTextColor(secondaryBtnTextColor)
            strokeColor = ColorStateList.valueOf(
                if (isNightMode) android.graphics.Color.parseColor("#555555")
                else android.graphics.Color.parseColor("#DDDDDD")
            )
            iconTint = ColorStateList.valueOf(secondaryBtnTextColor)
        }

        view.findViewById<MaterialButton>(R.id.btn_random)?.apply {
            backgroundTintList = ColorStateList.valueOf(secondaryBtnBgColor)
            setTextColor(secondaryBtnTextColor)
            strokeColor = ColorStateList.valueOf(
                if (isNightMode) android.graphics.Color.parseColor("#555555")
                else android.graphics.Color.parseColor("#DDDDDD")
            )
            iconTint = ColorStateList.valueOf(secondaryBtnTextColor)
        }

        view.findViewById<MaterialButton>(R.id.btn_back)?.apply {
            backgroundTintList = ColorStateList.valueOf(secondaryBtnBgColor)
            setTextColor(secondaryBtnTextColor)
            strokeColor = ColorStateList.valueOf(
                if (isNightMode) android.graphics.Color.parseColor("#555555")
                else android.graphics.Color.parseColor("#DDDDDD")
            )
            iconTint = ColorStateList.valueOf(secondaryBtnTextColor)
        }

        // Unlike the other secondary buttons, the history button gets no iconTint.
        view.findViewById<MaterialButton>(R.id.btn_view_history)?.apply {
            backgroundTintList = ColorStateList.valueOf(secondaryBtnBgColor)
            setTextColor(secondaryBtnTextColor)
            strokeColor = ColorStateList.valueOf(
                if (isNightMode) android.graphics.Color.parseColor("#555555")
                else android.graphics.Color.parseColor("#DDDDDD")
            )
        }

        println("对镜练习对话框：${if (isNightMode) "夜间模式" else "日间模式"}已应用")
    }

    /**
     * 混合两种颜色
     */
    private fun blendColor(ratio: Float, color1: Int, color2: Int): Int {
        // A ratio of 0 returns color1 and a ratio of 1 returns color2, while alpha is dropped
        // because Color.rgb builds an opaque color.
        val inverseRatio = 1 - ratio
        val r = (android.graphics.Color.red(color1) * inverseRatio + android.graphics.Color.red(color2) * ratio).toInt()
        val g = (android.graphics.Color.green(color1) * inverseRatio + android.graphics.Color.green(color2) * ratio).toInt()
        val b = (android.graphics.Color.blue(color1) * inverseRatio + android.graphics.Color.blue(color2) * ratio).toInt()
        // Each channel is clamped to 0..255 so that a ratio outside 0..1 cannot overflow a
        // channel.
        return android.graphics.Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }

    /**
     * 递归收集所有 MaterialCardView
     */
    private fun collectCards(view: View, result: MutableList<MaterialCardView>) {
        // The walk is depth-first and does not stop at a card; since MaterialCardView is a
        // ViewGroup, cards nested inside cards are collected too.
        if (view is MaterialCardView) {
            result.add(view)
        }
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                collectCards(view.getChildAt(i), result)
            }
        }
    }

    /**
     * 设置文本变化监听器以统计字数
     */
    private fun setupTextWatchers() {
        // The watchers also fire on programmatic setText, which is why loading, pasting and
        // clearing all keep the counters current.
        etScriptTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // The limit appears only in this label; this watcher does not shorten the input.
                tvTitleLength.text = "$length/20"
            }
        })

        etScriptContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                tvContentLength.text = "$length/3000"
            }
        })

        etScriptTips.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                tvTipsLength.text = "$length/200"
            }
        })
    }

    /**
     * 显示脚本输入页面
     */
    fun showInputPage() {
        // 加载随机脚本作为初始内容
        loadRandomScript()

        // loadRandomScript runs before the page switch, so the fields are already filled when the
        // page first becomes visible.
        pageIntro.visibility = View.GONE
        pageScriptInput.visibility = View.VISIBLE
        buttonsPage1.visibility = View.GONE
        buttonsPage2.visibility = View.VISIBLE
        println("对镜练习：切换到脚本输入页面")
    }

    /**
     * 加载随机脚本
     */
    fun loadRandomScript() {
        // Whatever getRandomScript returns overwrites all three fields, along with any edits the
        // user had made.
        val randomScript = MirrorPracticeScripts.getRandomScript()
        etScriptTitle.setText(randomScript.title)
        etScriptContent.setText(randomScript.content)
        etScriptTips.setText(randomScript.tips)
        println("对镜练习：加载随机脚本 - ${randomScript.title}")
    }

    /**
     * 从剪贴板粘贴内容
     */
    private fun pasteFromClipboard() {
        // Only the body field receives pasted text; the title and tips fields are never changed
        // here.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            val clip = clipboard.primaryClip
            if (clip != null && clip.itemCount > 0) {
                // Only the first clip item is used, and an item with no text returns early with
                // nothing changed.
                val pastedText = clip.getItemAt(0).text?.toString() ?: return
                // 粘贴到光标位置
                val currentPos = etScriptContent.selectionStart
                // The pasted text is spliced in at selectionStart: with "abcd" and the cursor at
                // 2, pasting "X" gives "abXcd".
                val currentText = etScriptContent.text.toString()
                val newText = currentText.substring(0, currentPos) + pastedText + currentText.substring(currentPos)
                // setText replaces the whole body, so the content counter is recounted from the
                // new text.
                etScriptContent.setText(newText)
                println("对镜练习：粘贴文本 - ${pastedText.take(20)}...")
            }
        } else {
            println("对镜练习：剪贴板为空")
        }
    }

    /**
     * 清空所有脚本输入字段
     */
    private fun clearScriptFields() {
        // Each field is set to the empty string, so the watchers reset every counter to zero of
        // its limit.
        etScriptTitle.setText("")
        etScriptContent.setText("")
        etScriptTips.setText("")
        println("对镜练习：清空脚本输入字段")
    }

    /**
     * 开始对镜练习
     */
    private fun startMirrorPractice(view: View) {
        // 获取用户输入的脚本内容
        val title = etScriptTitle.text.toString().trim()
        // Trimming means a title or body made only of whitespace counts as empty; tips may be left
        // blank.
        val content = etScriptContent.text.toString().trim()
        val tips = etScriptTips.text.toString().trim()

        // 验证
        if (title.isEmpty() || content.isEmpty()) {
            // Validation fails by returning early, so the dialog stays open with the user's input
            // intact.
            Toast.makeText(requireContext(), "请填写标题和正文内容", Toast.LENGTH_SHORT).show()
            return
        }

        // 跳转到对镜练习界面
        MirrorPracticeMainClickListener(this, 4).onClick(view)
        // The handler receives the dialog's root view, and dismiss follows only after validation
        // passes and onClick has returned.
        dismiss()
    }
}
