/*
 * Shows a bottom-sheet dialog with one idiom at a time, loads its explanation from the server,
 * renders it as Markdown and can read the idiom plus its explanation aloud through the platform
 * text-to-speech engine. newInstance packs the idiom list into arguments, and onCreate rebuilds
 * the list from them and starts the speech engine and a VIP lookup. Previous and next move through
 * the list by idiom id. Each move adds the idiom to the viewed set and reloads the explanation
 * through showIdiom. Once ten distinct idioms have been seen, the complete button hands the viewed
 * list to the parent IdiomDialogFragment; favourite toggling also goes through that parent.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.network.ApiService
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

import io.noties.markwon.Markwon
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.linkify.LinkifyPlugin

import java.util.Locale

import kotlinx.coroutines.launch

class IdiomDetailDialogFragment : DialogFragment() {

    /**
     * View references are bound in onViewCreated, so any method that touches them must not run
     * before the view exists.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvIdiomNumber: TextView
    private lateinit var tvIdiom: TextView
    private lateinit var tvExplanation: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var scrollView: ScrollView
    private lateinit var btnFavorite: ImageButton
    /**
     * This is public, unlike the other views, so code outside this class can drive the speak
     * button.
     */
    lateinit var btnTts: ImageButton
    private lateinit var btnPrevious: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnComplete: MaterialButton

    /**
     * The idiom on screen; moveBy replaces it, and showIdiom compares it by identity to drop stale
     * network replies.
     */
    var idiom: Idiom? = null
    /**
     * Assigned only by newInstance; no code in this class calls it.
     */
    var onSelectedCallback: ((List<Idiom>) -> Unit)? = null
    /**
     * Receives the last idiom shown when the dialog is dismissed.
     */
    private var onDismissCallback: ((Idiom) -> Unit)? = null

    // 组模式相关
    private var idiomGroup: List<Idiom>? = null
    /**
     * Tracks the position in the group, but moveBy finds the position by id rather than reading
     * this value.
     */
    private var currentIndex: Int = 0

    /**
     * Created in onCreate and used by showIdiom for each explanation request.
     */
    private lateinit var apiService: ApiService
    private lateinit var markwon: Markwon
    /**
     * Nullable because the engine is built asynchronously in onCreate and shut down in onDestroy.
     */
    var tts: TextToSpeech? = null
    /**
     * This flag is never set to true here; speakIdiom checks autoSpeak instead.
     */
    var isTtsReady = false

    /** 朗读进度：开始、结束或出错时更新朗读状态、动画和图标；结束后VIP自动播放下一个，出错时提示 */
    inner class IdiomUtteranceListener : UtteranceProgressListener() {
        /**
         * Each callback first resets the speaking flag, the animation and the icon on the UI
         * thread, then posts an IdiomTtsStepRunnable with a step code: 2 for error, 1 for start, 0
         * for done.
         */
        override fun onError(utteranceId: String?) {
            activity?.runOnUiThread {
                isSpeaking = false
                stopSpeakAnimation()
                updateTtsIcon()
            }
            activity?.runOnUiThread(IdiomTtsStepRunnable(this@IdiomDetailDialogFragment, 2))
        }
        override fun onStart(utteranceId: String?) {
            activity?.runOnUiThread {
                isSpeaking = true
                updateTtsIcon()
            }
            activity?.runOnUiThread(IdiomTtsStepRunnable(this@IdiomDetailDialogFragment, 1))
        }
        override fun onDone(utteranceId: String?) {
            activity?.runOnUiThread {
                isSpeaking = false
                stopSpeakAnimation()
                updateTtsIcon()
            }
            activity?.runOnUiThread(IdiomTtsStepRunnable(this@IdiomDetailDialogFragment, 0))
        }
    }
    /**
     * Set to true only when the speech engine reports SUCCESS; until then, and after a failed
     * start, speakIdiom does nothing.
     */
    var autoSpeak: Boolean = false
    /**
     * Flipped by the utterance listener and stopSpeaking; the speak button uses it to choose
     * between starting and stopping.
     */
    var isSpeaking: Boolean = false  // 追踪TTS播放状态
    var speakAnimationTask: SpeakAnimationRunnable? = null  // 按钮动画任务
    var pulseAnimator: android.animation.ObjectAnimator? = null  // 脉冲动画
    var fadeAnimator: android.animation.ObjectAnimator? = null   // 淡入淡出动画
    /**
     * Starts false and is filled in asynchronously by the account lookup in onCreate.
     */
    var isVip: Boolean = false  // VIP状态

    // 查看追踪（用于成语学习任务）
    val viewedIds = mutableSetOf<Int>()  // 本次对话框中查看的不同成语ID
    /**
     * Holds one entry per distinct id, in first-view order, because it is appended only when
     * viewedIds.add returns true.
     */
    val viewedIdioms = mutableListOf<Idiom>()  // 查看的成语列表
    /**
     * Both the complete button's enabled state and its "n/10" label compare viewedIds.size against
     * this value.
     */
    val targetCount = 10  // 完成学习所需查看的不同成语数量

    // 缓存的成语解释内容（用于 TTS 拼接）
    private var explanationText: String = ""

    companion object {
        /**
         * Builds the dialog for a group and a starting position, so the dialog can be rebuilt from
         * its arguments.
         */
        fun newInstance(
            idiomGroup: List<Idiom>,
            startIndex: Int,
            onSelected: ((List<Idiom>) -> Unit)? = null,
            onDismiss: ((Idiom) -> Unit)? = null
        ): IdiomDetailDialogFragment {
            val fragment = IdiomDetailDialogFragment()
            // The callbacks and the original list are set on the instance directly; only ids,
            // texts and the start index go into the arguments bundle.
            fragment.onSelectedCallback = onSelected
            fragment.onDismissCallback = onDismiss
            fragment.idiomGroup = idiomGroup

            val args = Bundle().apply {
                // 将Idiom列表转换为两个数组
                val idiomIds = idiomGroup.map { it.idiomId }.toIntArray()
                val idiomTexts = idiomGroup.map { it.idiomText }.toTypedArray()

                putIntArray("idiom_group_ids", idiomIds)
                putStringArray("idiom_group_texts", idiomTexts)
                putInt("start_index", startIndex)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * 构建请求签名：MD5(timestamp + 签名密钥) 的十六进制字符串
         */
        private fun buildSign(timestamp: Long): String {
            // The sign is the decimal timestamp followed by a fixed suffix, hashed with MD5. Each
            // byte is formatted as two lowercase hex digits, so the result is always 32 characters
            // long.
            val text = "${timestamp}YOUR_SIGN_SECRET"
            val md = java.security.MessageDigest.getInstance("MD5")
            val digest = md.digest(text.toByteArray())
            return digest.joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Applies the bottom-sheet style, prepares the API client and Markdown renderer, starts the
     * speech engine, begins the VIP lookup and restores the idiom from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)

        apiService = ApiService()
        // The renderer has strikethrough, table and autolink plugins, so explanations can carry
        // those Markdown forms.
        markwon = Markwon.builder(requireContext())
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(TablePlugin.create(requireContext()))
            .usePlugin(LinkifyPlugin.create())
            .build()

        // 初始化TTS引擎
        tts = TextToSpeech(requireContext()) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Speech settings and the progress listener are applied only when initialisation
                // succeeds, which is also the only point where autoSpeak becomes true.
                tts?.language = Locale.CHINESE
                tts?.setSpeechRate(1.0f)
                tts?.setPitch(1.0f)
                println("TTS初始化成功")
                autoSpeak = true

                // 设置播放状态监听器
                tts?.setOnUtteranceProgressListener(IdiomUtteranceListener())
            } else {
                println("TTS初始化失败: $status")
            }
        }

        // 检查VIP状态
        lifecycleScope.launch {
            // The lookup runs in lifecycleScope, so it is cancelled with the fragment. Any
            // exception or a null account leaves isVip false.
            try {
                val userPreferences = UserPreferences(requireContext())
                val userService = UserService(requireContext(), userPreferences)
                val accountInfo = userService.getUserAccountInfo()
                isVip = accountInfo?.vip ?: false
                println("用户VIP状态: $isVip")
            } catch (e: Exception) {
                println("检查VIP状态失败: ${e.message}")
                isVip = false
            }
        }

        // If the two arrays are present the dialog runs in group mode; otherwise it reads a single
        // id and text from the arguments.
        arguments?.let { args ->
            val idiomIds = args.getIntArray("idiom_group_ids")
            val idiomTexts = args.getStringArray("idiom_group_texts")

            if (idiomIds != null && idiomTexts != null) {
                // 组模式：从数组重建Idiom列表
                idiomGroup = (idiomIds.indices).map { index ->
                    Idiom(idiomIds[index], idiomTexts[index])
                }
                // A start index at or past the end falls back to 0. For example, start_index 5
                // with a 3-item group opens the first idiom.
                currentIndex = args.getInt("start_index", 0)
                if (currentIndex >= (idiomGroup?.size ?: 0)) {
                    currentIndex = 0
                }
                // The starting idiom counts as viewed, so the progress shown begins at 1/10.
                idiom = idiomGroup?.get(currentIndex)
                idiom?.let {
                    viewedIds.add(it.idiomId)
                    viewedIdioms.add(it)
                }
                println("成语学习：组模式，共${idiomGroup?.size}个，起始索引=$currentIndex")
            } else {
                // 单个模式
                val idiomId = args.getInt("idiom_id")
                // A missing text becomes an empty string, while a missing id defaults to 0 through
                // Bundle.getInt.
                val idiomText = args.getString("idiom_text") ?: ""
                idiom = Idiom(idiomId, idiomText)
                viewedIds.add(idiomId)  // 跟踪查看的成语ID
                viewedIdioms.add(idiom!!)  // 添加到查看列表
                println("成语学习：单个模式")
            }
        }
    }

    /**
     * The window background is made transparent so the rounded layout styled in onStart shows its
     * own shape.
     */
    override  fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.DialogAnimation)
        }
        return dialog
    }

    override  fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_idiom_detail, container, false)
    }

    /**
     * Animation callbacks are cleared before the engine is stopped and shut down, so no pending
     * frame touches the button afterwards.
     */
    override  fun onDestroy() {
        super.onDestroy()
        stopSpeakAnimation()  // 停止动画
        tts?.stop()
        tts?.shutdown()
        println("TTS资源已释放")
    }

    /**
     * The parent learns which idiom was last on screen, whether the dialog was closed by the
     * button, the complete action or the system.
     */
    override  fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 回调最后查看的成语给父Fragment
        idiom?.let {
            onDismissCallback?.invoke(it)
            println("成语详解：对话框关闭，最后查看的成语=${it.idiomText}, id=${it.idiomId}")
        }
    }

    /**
     * The window is sized to the full screen width and to the display's full pixel height, and
     * anchored at the bottom.
     */
    override  fun onStart() {
        super.onStart()
        // 设置對話框寬度為全螢幕、高度為螢幕高度
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                requireContext().resources.displayMetrics.heightPixels
            )
            window.setGravity(Gravity.BOTTOM)
        }

        // 應用主題樣式
        view?.let { v ->
            val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
            // The rounded-top style is reapplied on each start with the current night-mode state,
            // and the card's own elevation, stroke and corners are cleared.
            DialogStyleUtils.applyTopRoundStyle(v, R.id.main_layout, requireContext(), isDarkMode, true)
            // 現代卡片效果 - 去除描邊和陰影
            v.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        }
    }

    /**
     * Binds the views and wires the buttons, applies theme colours, then shows the current idiom
     * and the progress label.
     */
    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvTitle = view.findViewById(R.id.tv_title)
        tvIdiomNumber = view.findViewById(R.id.tv_idiom_number)
        tvIdiom = view.findViewById(R.id.tv_idiom)
        tvExplanation = view.findViewById(R.id.tv_explanation)
        progressBar = view.findViewById(R.id.progress_bar)
        scrollView = view.findViewById(R.id.scroll_view)
        btnFavorite = view.findViewById(R.id.btn_favorite)
        btnTts = view.findViewById(R.id.btn_tts)
        btnPrevious = view.findViewById(R.id.btn_previous)
        btnNext = view.findViewById(R.id.btn_next)
        btnComplete = view.findViewById(R.id.btn_complete)

        // 關閉按鈕點擊
        view.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }

        // 喜歡按鈕點擊 - 通知 Fragment 切換狀態
        btnFavorite.setOnClickListener {
            // After the parent toggles the favourite, the icon is redrawn from the parent's
            // favoriteIds; if the parent is not an IdiomDialogFragment, nothing is toggled.
            idiom?.let {
                (parentFragment as? IdiomDialogFragment)?.toggleFavorite(it)
                updateFavoriteIcon()
            }
        }

        // TTS按鈕點擊
        btnTts.setOnClickListener {
            // One button both starts and stops speech, chosen by isSpeaking; nothing happens if no
            // idiom is set.
            idiom?.let { idiom ->
                if (isSpeaking) {
                    // 正在播放，点击停止
                    stopSpeaking()
                } else {
                    // 未播放，点击播放
                    speakIdiom()
                }
            }
        }

        // 上一個/下一個按鈕
        btnPrevious.setOnClickListener {
            moveBy(-1)
        }
        // setOnClickListener keeps only the last listener, so IdiomDetailClickListener with code 3
        // replaces the lambda above, and code 4 does the same for next.
        btnPrevious.setOnClickListener(IdiomDetailClickListener(this, 3))
        btnNext.setOnClickListener {
            moveBy(1)
        }
        btnNext.setOnClickListener(IdiomDetailClickListener(this, 4))

        // 完成學習按鈕
        btnComplete.setOnClickListener {
            // The button is also disabled below the target by updateCompleteButton; here the count
            // is checked again and only logged when short.
            if (viewedIds.size >= targetCount) {
                // 达成目标，发送数据并关闭对话框
                println("成语学习：达成目标 (${viewedIds.size}/$targetCount)，发送查看记录")
                (parentFragment as? IdiomDialogFragment)?.completeLearning(viewedIdioms)
                dismiss()
            } else {
                // 未达成目标，提示用户
                println("成语学习：提示未达成目标 (${viewedIds.size}/$targetCount)")
            }
        }

        // 设置主题颜色
        context?.let { ctx ->
            val themeColor = ThemeUtils.getPrimaryColor(ctx)
            // Text, secondary text and badge colours are chosen by night mode, while buttons take
            // the theme's primary colour.
            val isDark = ThemeUtils.isNightModeEnabled(ctx)

            val textColor = if (isDark) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")
            val secondaryTextColor = if (isDark) Color.parseColor("#B0B0B0") else Color.parseColor("#666666")
            val borderColor = if (isDark) Color.parseColor("#3A3A3A") else Color.parseColor("#E0E0E0")

            // 去除描邊和陰影
            view.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }

            // 设置文字颜色
            tvTitle.setTextColor(textColor)
            tvIdiom.setTextColor(textColor)
            tvExplanation.setTextColor(textColor)

            // 成语编号标签（保留背景色）
            tvIdiomNumber.background = GradientDrawable().apply {
                // The corner radius is 6dp converted to pixels; at density 3.0 that gives 18px.
                shape = GradientDrawable.RECTANGLE
                setColor(borderColor)
                cornerRadius = 6f * tvIdiomNumber.resources.displayMetrics.density
            }
            tvIdiomNumber.setTextColor(secondaryTextColor)

            // 按钮颜色
            btnPrevious.apply {
                setTextColor(themeColor)
                strokeColor = ColorStateList.valueOf(themeColor)
            }
            btnNext.apply {
                setTextColor(themeColor)
                strokeColor = ColorStateList.valueOf(themeColor)
            }
            btnComplete.apply {
                setBackgroundColor(themeColor)
                backgroundTintList = ColorStateList.valueOf(themeColor)
            }
            view.findViewById<MaterialButton>(R.id.btn_close)?.setTextColor(textColor)

            // 设置ScrollView、成语文字和底部按钮区域背景为透明
            scrollView.setBackgroundColor(Color.TRANSPARENT)
            // The bottom button bar, scroll area and idiom text are made transparent so the styled
            // background behind them shows through.
            tvIdiom.setBackgroundColor(Color.TRANSPARENT)
            view.findViewById<LinearLayout>(R.id.layout_bottom_buttons)?.setBackgroundColor(Color.TRANSPARENT)

            println("成语详解主题已应用: ${if (isDark) "夜间模式" else "日间模式"}")

            // 设置播放按钮的主题颜色
            updateTtsIcon()
        }

        showIdiom()
        updateCompleteButton()
    }

    /**
     * Fills in the idiom text and its number, hides the explanation behind a progress bar, then
     * fetches and renders the explanation asynchronously.
     */
    private fun showIdiom() {
        idiom?.let { currentIdiom ->
            // 保存ID，确保不会被修改
            val savedId = currentIdiom.idiomId

            // The number shown is the idiom's position in IdiomData.items plus one, or its raw id
            // if it is not in that list. For example, an idiom found at index 4 shows "No.5".
            tvIdiom.text = currentIdiom.idiomText

            // 查找成语在数据列表中的索引（从1开始）
            val index = IdiomData.items.indexOfFirst { it.idiomId == savedId }
            val displayNumber = if (index != -1) index + 1 else savedId
            tvIdiomNumber.text = "No.$displayNumber"

            updateFavoriteIcon()

            // The cached explanation is cleared first, so speaking during a load reads only the
            // idiom text.
            explanationText = ""

            // 显示加载状态
            progressBar.visibility = View.VISIBLE
            tvExplanation.visibility = View.GONE
            scrollView.visibility = View.GONE

            // 调用API获取解释，添加 timestamp 和 sign
            lifecycleScope.launch {
                // Each request sends a fresh timestamp and the sign derived from it, plus a fixed
                // character name and the idiom text as the prompt.
                try {
                    val timestamp = System.currentTimeMillis()
                    val sign = buildSign(timestamp)
                    val defaultCharacter = "我是NPC-解释成语"
                    val promptWord = "${currentIdiom.idiomText}"

                    println("API请求：character=$defaultCharacter, prompt=$promptWord")

                    val response = apiService.getDetailExplanation(
                        timestamp, sign, defaultCharacter, promptWord
                    )
                    // If the user moved to another idiom while this request was pending, the reply
                    // is discarded so it cannot overwrite the newer idiom's view.
                    if (idiom !== currentIdiom) return@launch

                    // An explanation counts as loaded only when status is true and the content is
                    // not empty; otherwise the server message is shown as plain text and the
                    // scroll view stays hidden.
                    if (response.status && response.content.isNotEmpty()) {
                        // 缓存解释内容供 TTS 使用
                        explanationText = response.content
                        markwon.setMarkdown(tvExplanation, response.content)
                        progressBar.visibility = View.GONE
                        tvExplanation.visibility = View.VISIBLE
                        scrollView.visibility = View.VISIBLE
                        println("成语详解加载成功：${currentIdiom.idiomText}")
                    } else {
                        tvExplanation.text = "加载失败：${response.message}"
                        progressBar.visibility = View.GONE
                        tvExplanation.visibility = View.VISIBLE
                        println("成语详解加载失败：${response.message}")
                    }
                } catch (e: Exception) {
                    // The same staleness check applies to failures, so an old request's error
                    // never replaces a newer idiom's content.
                    if (idiom !== currentIdiom) return@launch
                    tvExplanation.text = "网络请求异常：${e.message}"
                    progressBar.visibility = View.GONE
                    tvExplanation.visibility = View.VISIBLE
                    println("成语详解异常：${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Steps by delta through the group, or through IdiomData.items when there is no group, and
     * ignores steps that leave the list. For example, at index 2 of 3, moveBy(1) gives 3, which is
     * not less than 3, so nothing changes.
     */
    fun moveBy(delta: Int) {
        idiom?.let { current ->
            val list = idiomGroup ?: IdiomData.items
            // The position is looked up by id each time; if the current id is not in the list, the
            // move is ignored.
            val idx = list.indexOfFirst { it.idiomId == current.idiomId }
            if (idx != -1) {
                val newIdx = idx + delta
                if (newIdx >= 0 && newIdx < list.size) {
                    idiom = list[newIdx]
                    if (idiomGroup != null) {
                        currentIndex = newIdx
                    }
                    // 每次新成语检查是否是不同的，如果是则记录
                    val newIdiom = idiom
                    if (newIdiom != null) {
                        // Set.add returns false for a repeat id, so revisiting an idiom neither
                        // grows the list nor advances the count.
                        if (viewedIds.add(newIdiom.idiomId)) {
                            viewedIdioms.add(newIdiom)
                            println("成语学习：已查看 ${viewedIds.size}/$targetCount 个不同的成语")
                        }
                    }
                    showIdiom()
                    updateCompleteButton()
                }
            }
        }
    }

    /**
     * Shows a filled icon tinted with the theme colour when the parent's favoriteIds contains the
     * current id, and an outline icon otherwise.
     */
    fun updateFavoriteIcon() {
        val currentIdiom = idiom ?: return
        val isFavorite = (parentFragment as? IdiomDialogFragment)?.favoriteIds?.contains(currentIdiom.idiomId) ?: false

        val isDark = ThemeUtils.isNightModeEnabled(requireContext())
        val themeColor = ThemeUtils.getPrimaryColor(requireContext())
        val defaultColor = if (isDark) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")

        if (isFavorite) {
            btnFavorite.setImageResource(R.drawable.ic_favorite_filled)
            btnFavorite.setColorFilter(themeColor)
        } else {
            btnFavorite.setImageResource(R.drawable.ic_favorite_border)
            btnFavorite.setColorFilter(defaultColor)
        }
    }

    /**
     * Disabled buttons are drawn at half opacity, and the label always shows the distinct count,
     * for example "(3/10)".
     */
    private fun updateCompleteButton() {
        val isEnabled = viewedIds.size >= targetCount
        btnComplete.isEnabled = isEnabled
        btnComplete.alpha = if (isEnabled) 1.0f else 0.5f
        btnComplete.text = "✓ 完成学习 +2 (${viewedIds.size}/$targetCount)"
        println("成语学习：按钮状态更新 - 已查看 ${viewedIds.size}/$targetCount, 可完成=$isEnabled")
    }

    /**
     * Speaks the idiom, then its explanation with Markdown stripped, but only after the engine has
     * started successfully.
     */
    fun speakIdiom() {
        idiom?.let { currentIdiom ->
            if (autoSpeak) {
                // 拼接成语和解释内容
                var ttsContent = currentIdiom.idiomText

                // 清理Markdown语法，提取纯文本
                var cleanExplanation = explanationText
                // 移除标题标记 (#, ##, ###等)
                cleanExplanation = cleanExplanation.replace(Regex("#{1,6}\\s*"), "")
                // 移除粗体/斜体标记
                cleanExplanation = cleanExplanation.replace(Regex("\\*\\*|__"), "")
                // Double markers are removed before single ones. For example, "## 释义\n**比喻**"
                // becomes "释义\n比喻" after the heading and bold rules, and later "释义 比喻" once
                // whitespace is collapsed.
                cleanExplanation = cleanExplanation.replace(Regex("\\*|_"), "")
                // 移除代码块
                cleanExplanation = cleanExplanation.replace(Regex("```[\\s\\S]*?```"), "")
                // Stray backticks left after fenced blocks are removed; image syntax is dropped
                // whole before links keep only their text, so an image is not turned into a link.
                cleanExplanation = cleanExplanation.replace(Regex("`"), "")
                // 移除图片 ![alt](url)
                cleanExplanation = cleanExplanation.replace(Regex("!\\[([^]]*)\\]\\([^)]+\\)"), "")
                // 移除链接 [text](url) -> text
                cleanExplanation = cleanExplanation.replace(Regex("\\[([^]]+)]\\([^)]+\\)"), "$1")
                // 移除HTML标签
                cleanExplanation = cleanExplanation.replace(Regex("<[^>]+>"), "")
                // 移除表格分隔符
                cleanExplanation = cleanExplanation.replace(Regex("\\|"), " ")
                // 移除分隔符线
                cleanExplanation = cleanExplanation.replace(Regex("-{3,}"), "")
                // 移除多余的空白字符
                cleanExplanation = cleanExplanation.replace(Regex("\\s+"), " ").trim()

                // The idiom and the explanation are joined with a Chinese full stop and spoken
                // with QUEUE_FLUSH, which drops anything already queued. The utterance id is
                // "idiom_" plus the idiom id.
                if (cleanExplanation.isNotEmpty()) {
                    ttsContent += "。$cleanExplanation"
                }

                // 执行异步 TTS
                tts?.speak(
                    ttsContent,
                    TextToSpeech.QUEUE_FLUSH,
                    null,
                    "idiom_${currentIdiom.idiomId}"
                )
                println("开始播放成语内容: ${ttsContent.take(100)}...")

            }
        }
    }

    /**
     * 停止播放动画
     */
    fun stopSpeakAnimation() {
        println("TTS: 停止播放动画")

        // 停止属性动画
        pulseAnimator?.cancel()
        // Both animators are cancelled, and the pending frame callback is removed from the button
        // so the wave loop stops.
        fadeAnimator?.cancel()

        // 停止图标切换任务
        speakAnimationTask?.let { btnTts.removeCallbacks(it) }
        speakAnimationTask = null

        // 重置按钮状态（仅在Fragment活跃时操作）
        if (isAdded && !isDetached) {
            // The button is reset only while the fragment is attached, because this also runs from
            // onDestroy and the listener callbacks.
            btnTts.scaleX = 1f
            btnTts.scaleY = 1f
            btnTts.alpha = 1f
            btnTts.setImageResource(R.drawable.ic_volume_up)
        }

        println("TTS: 播放动画已停止")
    }

    /**
     * 停止语音播放
     */
    fun stopSpeaking() {
        // The engine is stopped and the UI reset only when speech is marked active; otherwise the
        // call does nothing.
        if (isSpeaking) {
            tts?.stop()
            isSpeaking = false
            stopSpeakAnimation()
            updateTtsIcon()
            println("停止语音播放")
        }
    }

    /**
     * 播放动画任务 - 定期切换图标形成动画效果
     */
    inner class SpeakAnimationRunnable : Runnable {
        /**
         * Alternates between two icons on each run, so the button switches images every 500 ms.
         */
        private var waveFrame = false

        /**
         * The loop stops by itself once isSpeaking is false or the fragment is no longer attached,
         * because the next frame is posted only inside this check.
         */
        override fun run() {
            if (isSpeaking && isAdded && !isDetached) {
                // 切换波形图标
                if (waveFrame) {
                    btnTts.setImageResource(R.drawable.ic_volume_up_wave1)
                } else {
                    btnTts.setImageResource(R.drawable.ic_volume_up)
                }
                waveFrame = !waveFrame

                // 500毫秒后继续下一帧动画
                btnTts.postDelayed(this, 500)
            }
        }
    }

    /**
     * 更新播放按钮图标
     */
    fun updateTtsIcon() {
        // While speaking, the icon is the "off" image tinted with the theme colour; otherwise it
        // is the speaker image in the default text colour. Nothing is drawn when there is no
        // context.
        context?.let { ctx ->
            val themeColor = ThemeUtils.getPrimaryColor(ctx)
            val isDark = ThemeUtils.isNightModeEnabled(ctx)
            val defaultColor = if (isDark) Color.parseColor("#E0E0E0") else Color.parseColor("#333333")

            if (isSpeaking) {
                btnTts.setImageResource(R.drawable.ic_volume_off)
                btnTts.setColorFilter(themeColor)
            } else {
                btnTts.setImageResource(R.drawable.ic_volume_up)
                btnTts.setColorFilter(defaultColor)
            }
        }
    }
}
