/*
 * Shows one English word in a bottom sheet, fetches a markdown explanation for it from the API and
 * renders it, and lets the user step through a word group, favorite words and hear them read
 * aloud. newInstance packs the group into the arguments. onCreate rebuilds the group, picks the
 * start word and begins TTS setup and a VIP lookup. onViewCreated binds views, applies theme
 * colors and loads the first explanation. Each navigation swaps currentWord, refreshes every
 * dependent view and adds new words to viewedIds, which counts toward completeTarget.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The lateinit views are bound in onViewCreated, so loadExplanation, navigate and the update
 * methods must not run before the view exists, or the first access throws.
 */
class EnglishWordDetailDialogFragment : DialogFragment() {
    private lateinit var tvWord: TextView
    private lateinit var tvWordNumber: TextView
    private lateinit var tvExplanation: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var scrollView: ScrollView
    private lateinit var btnFavorite: ImageButton
    /**
     * Internal so SpeakAnimationRunnable can swap this button's image frames and post itself on
     * it.
     */
    internal lateinit var btnTts: ImageButton
    private lateinit var btnPrevious: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnComplete: MaterialButton
    
    /** 当前英语单词 */
    var currentWord: EnglishWord? = null
    /** 单词选中回调 */
    var onWordSelected: ((List<EnglishWord>) -> Unit)? = null
    /** 对话框关闭回调 */
    private var onDismissed: ((EnglishWord) -> Unit)? = null
    /** 当前索引 */
    private var currentIndex: Int = 0
    /** API服务 */
    private lateinit var apiService: ApiService
    /** Markdown渲染器 */
    private lateinit var markwon: Markwon
    /** TTS语音合成 */
    var tts: TextToSpeech? = null

    /** 朗读进度：开始、结束或出错时更新朗读状态、动画和图标；结束后VIP自动播放下一个 */
    inner class WordUtteranceListener : android.speech.tts.UtteranceProgressListener() {
        /**
         * TTS progress callbacks arrive off the main thread, so each one posts its work through
         * the activity; once the fragment has no activity, the update is dropped.
         */
        override fun onStart(utteranceId: String?) {
            activity?.runOnUiThread(TtsPlaybackRunnable(this@EnglishWordDetailDialogFragment, 2))
        }
        override fun onDone(utteranceId: String?) {
            activity?.runOnUiThread(TtsPlaybackRunnable(this@EnglishWordDetailDialogFragment, 1))
        }
        override fun onError(utteranceId: String?) {
            activity?.runOnUiThread(TtsPlaybackRunnable(this@EnglishWordDetailDialogFragment, 0))
        }
    }
    /** TTS是否可用 */
    var ttsEnabled: Boolean = false
    /** 是否正在播放 */
    internal var isSpeaking: Boolean = false
    /** 用户是否为VIP状态 */
    var isVip: Boolean = false
    /** TTS播放动画 */
    var speakAnimator: ObjectAnimator? = null
    /** 脉冲动画 */
    var pulseAnimator: ObjectAnimator? = null
    /** TTS播放动画Runnable */
    var speakAnimRunnable: Runnable? = null
    
    /** 已查看的单词ID集合 */
    val viewedIds = mutableSetOf<Int>()
    /** 已查看的单词列表 */
    val viewedWords = mutableListOf<EnglishWord>()
    /** 完成目标数量 */
    val completeTarget = 20
    
    /** 保存的单词组数据 */
    private var wordGroup: List<EnglishWord> = emptyList()
    
    /** API返回的原始markdown文本，用于TTS朗读 */
    private var explanationText: String = ""

    companion object {
        /**
         * 创建EnglishWordDetailDialogFragment实例
         * @param wordGroup 英语单词组
         * @param index 起始索引
         * @param onWordSelected 单词选中回调
         * @param onDismissed 对话框关闭回调
         * @return EnglishWordDetailDialogFragment实例
         */
        fun newInstance(
            wordGroup: List<EnglishWord>,
            index: Int,
            onWordSelected: ((List<EnglishWord>) -> Unit)? = null,
            onDismissed: ((EnglishWord) -> Unit)? = null
        ): EnglishWordDetailDialogFragment {
            // The callbacks and group are set directly on the instance. Callbacks exist only in
            // these fields, so a fragment the system recreates from its arguments has them null,
            // while onCreate rebuilds the group from the bundle.
            val fragment = EnglishWordDetailDialogFragment()
            fragment.onWordSelected = onWordSelected
            fragment.onDismissed = onDismissed
            fragment.wordGroup = wordGroup
            
            val args = Bundle()
            // The group is split into three parallel arrays of equal length, and onCreate joins
            // them back by index. For example, (7, "apple", 1) and (9, "bear", 1) become ids
            // [7,9], texts [apple,bear] and levels [1,1].
            args.putIntArray("word_group_ids", wordGroup.map { it.wordId }.toIntArray())
            args.putStringArray("word_group_texts", wordGroup.map { it.word }.toTypedArray())
            args.putIntArray("word_group_levels", wordGroup.map { it.level }.toIntArray())
            args.putInt("start_index", index)
            fragment.arguments = args
            
            return fragment
        }
        
        /**
         * 生成接口请求token（时间戳加盐后MD5的十六进制串）
         */
        private fun generateToken(fragment: EnglishWordDetailDialogFragment, timestamp: Long): String {
            // The millisecond timestamp is written in decimal and the constant suffix is appended
            // before hashing.
            val text = "$timestamp" + "YOUR_TOKEN_SALT"
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(text.toByteArray())
            // Each of the 16 MD5 bytes becomes two lowercase hex digits, giving a 32-character
            // token; %02x prints negative bytes as their unsigned two-digit form.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * 加载英语单词详解（调用API获取markdown）
     */
    private fun loadExplanation() {
        // With no current word there is nothing to request, and the views keep their previous
        // state.
        val word = currentWord ?: return
        
        // Clearing the cached text first means a speakWord call during loading reads only the
        // word, not the previous word's explanation.
        explanationText = ""
        // Only the spinner shows until a response arrives; the success branch brings back the
        // explanation and its scroll container.
        progressBar.visibility = View.VISIBLE
        tvExplanation.visibility = View.GONE
        scrollView.visibility = View.GONE
        
        // lifecycleScope cancels this request if the fragment is destroyed first.
        lifecycleScope.launch {
            try {
                val timestamp = System.currentTimeMillis()
                val token = generateToken(this@EnglishWordDetailDialogFragment, timestamp)
                val character = "我是NPC-解释英语单词"
                val prompt = word.word
                println("API请求：character=$character, prompt=$prompt, timestamp=$timestamp, token=$token")
                val response = apiService.getDetailExplanation(timestamp, token, character, prompt)
                // Compares identity with the word captured at launch. If the user navigated while
                // the request was in flight, the stale reply is dropped so it cannot overwrite the
                // newer word. For example, open A and tap next to B before A returns: A's reply
                // finds currentWord is B and exits.
                if (currentWord !== word) return@launch
                println("API返回：status=${response.status}, message=${response.message}, content=${response.content.take(100)}")
                
                // A true status with empty content is also treated as failure and shows the server
                // message.
                if (response.status && response.content.isNotEmpty()) {
                    // Keeps the raw markdown for speakWord, which strips the syntax before reading
                    // it aloud.
                    explanationText = response.content
                    markwon.setMarkdown(tvExplanation, response.content)
                    progressBar.visibility = View.GONE
                    tvExplanation.visibility = View.VISIBLE
                    scrollView.visibility = View.VISIBLE
                    println("英语单词详解加载成功：${word.word}")
                } else {
                    tvExplanation.text = "加载失败：${response.message}"
                    progressBar.visibility = View.GONE
                    tvExplanation.visibility = View.VISIBLE
                    println("英语单词详解加载失败：${response.message}")
                }
            } catch (e: Exception) {
                // Same stale-word check as the success path, so an error from an abandoned request
                // cannot replace a newer word's text.
                if (currentWord !== word) return@launch
                tvExplanation.text = "网络请求异常：${e.message}"
                progressBar.visibility = View.GONE
                tvExplanation.visibility = View.VISIBLE
                println("英语单词详解异常：${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 导航到上一个或下一个单词
     * @param direction -1表示上一个，1表示下一个
     */
    fun navigate(direction: Int) {
        val current = currentWord ?: return
        // Steps within the saved group if there is one, otherwise within the whole level list of
        // the current word.
        val group = if (wordGroup.isNotEmpty()) wordGroup else EnglishWordData.getWordsForLevel(current.level)
        
        val idx = group.indexOfFirst { it.wordId == current.wordId }
        // Nothing happens if the current word is not in the chosen list, or if the step would go
        // past either end. For example, in a group of 5 at index 4, direction 1 gives 5, which is
        // out of range, so the call returns.
        if (idx == -1) return
        
        val newIdx = idx + direction
        if (newIdx < 0 || newIdx >= group.size) return
        
        val newWord = group[newIdx]
        currentWord = newWord
        val nw = newWord.word
        
        // The set check means going back and forth over one word counts it once toward
        // completeTarget; viewedWords gets the word only on its first visit, so both collections
        // stay in step.
        if (!viewedIds.contains(newWord.wordId)) {
            viewedIds.add(newWord.wordId)
            viewedWords.add(newWord)
        }
        
        // Every view that depends on the word is refreshed from the new currentWord: title,
        // number, a fresh explanation request, completion count and favorite state.
        tvWord.text = nw
        updateWordNumber(newWord)
        loadExplanation()
        updateCompleteButton()
        updateFavoriteIcon()
        
        val dirLabel = if (direction > 0) "下一个" else "上一个"
        println("英语学习：导航到${dirLabel}单词 - $nw, 已查看${viewedIds.size}个")
    }

    /**
     * 朗读单词内容
     */
    fun speakWord() {
        val word = currentWord ?: return
        // Nothing is spoken until the init callback in onCreate reports success.
        if (ttsEnabled) {
            val textToSpeak = buildString {
                append(word.word)
                // Strips markdown so the engine does not read symbols aloud, then collapses all
                // whitespace to single spaces. For example, "## Meaning\n**run** fast" loses the
                // heading marks, then the bold marks, and the newline becomes a space: "Meaning
                // run fast".
                val content = explanationText.replace(Regex("#{1,6}\\s*"), "")
                    .replace(Regex("\\*\\*|__"), "")
                    .replace(Regex("\\*|_"), "")
                    .replace(Regex("```[\\s\\S]*?```"), "")
                    .replace(Regex("`"), "")
                    .replace(Regex("!\\[([^]]*)\\]\\([^)]+\\)"), "")
                    .replace(Regex("\\[([^]]+)]\\([^)]+\\)"), "\$1")
                    .replace(Regex("<[^>]+>"), "")
                    .replace(Regex("\\|"), " ")
                    .replace(Regex("-{3,}"), "")
                    .replace(Regex("\\s+"), " ")
                    .trim()
                // With no explanation loaded, only the word is read; otherwise the cleaned text
                // follows after a period, as in "apple. Meaning a fruit".
                if (content.isNotEmpty()) {
                    append(". $content")
                }
            }
            // QUEUE_FLUSH drops anything playing or queued, so repeated taps restart speech
            // instead of stacking it. The utterance id carries the word id, e.g. "word_42".
            tts?.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "word_${word.wordId}")
            println("开始播放单词内容: ${textToSpeak.take(100)}...")
        }
    }

    /**
     * 停止TTS播放动画
     */
    fun stopSpeakAnimation() {
        println("TTS: 停止播放动画")
        // Both animators are cancelled and the frame runnable unscheduled before the button is
        // reset, so no pending frame can swap the icon afterwards.
        speakAnimator?.cancel()
        pulseAnimator?.cancel()
        speakAnimRunnable?.let { btnTts.removeCallbacks(it) }
        speakAnimRunnable = null
        // The button reset is skipped once the fragment is no longer attached.
        if (isAdded && !isDetached) {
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
        // Does nothing while idle. The flag is cleared before updateTtsIcon runs, so that method
        // picks the idle icon and tint.
        if (isSpeaking) {
            tts?.stop()
            isSpeaking = false
            stopSpeakAnimation()
            updateTtsIcon()
            println("停止语音播放")
        }
    }

    /**
     * 更新完成按钮状态
     */
    private fun updateCompleteButton() {
        // With completeTarget 20, seven distinct words show "(7/20)" on a disabled button; at 20
        // or more the count disappears and the button is enabled.
        val viewedCount = viewedIds.size
        val target = completeTarget
        if (viewedCount >= target) {
            btnComplete.text = "✓ 完成学习 +1"
            btnComplete.isEnabled = true
        } else {
            btnComplete.text = "✓ 完成学习 +1 ($viewedCount/${target})"
            btnComplete.isEnabled = false
        }
    }

    /**
     * 更新收藏图标状态
     */
    fun updateFavoriteIcon() {
        val word = currentWord ?: return
        // Favorite state lives in the parent EnglishWordDialogFragment, keyed "level_wordId"
        // (level 3, id 15 gives "3_15"). Under any other parent the word reads as not favorite.
        val parent = parentFragment as? EnglishWordDialogFragment
        val isFavorite = parent?.let {
            "${word.level}_${word.wordId}" in it.favoriteIds
        } ?: false
        
        val ctx = requireContext()
        val isDarkMode = ThemeUtils.isNightModeEnabled(ctx)
        val iconColor = ThemeUtils.getPrimaryColor(ctx)
        val textColor = if (isDarkMode) android.graphics.Color.parseColor("#E0E0E0") else android.graphics.Color.parseColor("#333333")
        
        if (isFavorite) {
            btnFavorite.setImageResource(R.drawable.ic_favorite_filled)
            btnFavorite.setColorFilter(iconColor)
        } else {
            btnFavorite.setImageResource(R.drawable.ic_favorite_border)
            btnFavorite.setColorFilter(textColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, which runs before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
        
        apiService = ApiService()
        markwon = Markwon.builder(requireContext())
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(TablePlugin.create(requireContext()))
            .usePlugin(LinkifyPlugin.create())
            .build()
        
        // Engine setup is asynchronous. ttsEnabled stays false until this callback reports
        // success, and the progress listener is attached only then.
        tts = TextToSpeech(requireContext()) { status ->
            when (status) {
                TextToSpeech.SUCCESS -> {
                    ttsEnabled = true
                    val lang = tts?.setLanguage(Locale.CHINA)
                    println("TTS初始化完成，语言设置: $lang")
                    tts?.setOnUtteranceProgressListener(WordUtteranceListener())
                }
                else -> {
                    ttsEnabled = false
                    println("TTS初始化失败，status: $status")
                }
            }
        }

        
        // 检查用户VIP状态
        lifecycleScope.launch {
            try {
                // The VIP lookup runs alongside view setup. isVip stays false until it finishes,
                // and a failure also leaves it false.
                val prefs = UserPreferences(requireContext())
                val userService = UserService(requireContext(), prefs)
                val accountInfo = userService.getUserAccountInfo()
                isVip = accountInfo?.vip ?: false
                println("用户VIP状态: ${isVip}")
            } catch (e: Exception) {
                println("检查VIP状态失败: ${e.message}")
                isVip = false
            }
        }
        
        // Group mode needs all three arrays written by newInstance. Otherwise the single-word keys
        // are read, where a missing key yields 0 or an empty string.
        arguments?.let { args ->
            val groupIds = args.getIntArray("word_group_ids")
            val groupTexts = args.getStringArray("word_group_texts")
            val groupLevels = args.getIntArray("word_group_levels")
            
            if (groupIds != null && groupTexts != null && groupLevels != null) {
                wordGroup = groupIds.indices.map { i ->
                    EnglishWord(wordId = groupIds[i], level = groupLevels[i], word = groupTexts[i])
                }
                currentIndex = args.getInt("start_index", 0)
                // A start index at or past the end falls back to the first word; for example,
                // index 5 in a 5-word group becomes 0.
                if (currentIndex >= wordGroup.size) currentIndex = 0
                val word = wordGroup[currentIndex]
                currentWord = word
                // The start word counts as viewed at once, so the completion counter begins at 1.
                viewedIds.add(word.wordId)
                viewedWords.add(word)
                println("英语学习：组模式，共${wordGroup.size}个单词，起始索引=${currentIndex}：${wordGroup.map { it.word }}")
            } else {
                val wordId = args.getInt("word_id")
                val wordText = args.getString("word_text") ?: ""
                val level = args.getInt("word_level")
                val word = EnglishWord(wordId, wordText, level)
                currentWord = word
                viewedIds.add(wordId)
                viewedWords.add(word)
                println("英语学习：单词详情 - $wordText, 已查看${viewedIds.size}个")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setWindowAnimations(R.style.DialogAnimation)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_english_word_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animation and speech stop before shutdown releases the engine held by this instance.
        stopSpeakAnimation()
        tts?.stop()
        tts?.shutdown()
        println("TTS资源已释放")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Hands the caller the word shown last, which after navigation differs from the start
        // word.
        currentWord?.let { word ->
            onDismissed?.invoke(word)
            println("英语单词详解：对话框关闭，最后查看的单词=${word.word}, id=${word.wordId}, level=${word.level}")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            // The window spans the full width and full screen height and is anchored at the
            // bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            window.setGravity(Gravity.BOTTOM)
        }
        
        // 为根容器设置顶部圆角背景
        view?.let { v ->
            val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
            DialogStyleUtils.applyTopRoundStyle(v, R.id.main_layout, requireContext(), isDarkMode, true)
            
            // 禁用 MaterialCardView 的默认样式
            val cardRoot = v.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            // The card's elevation, stroke, corners and fill are cleared so only the rounded
            // background applied above stays visible.
            if (cardRoot != null) {
                cardRoot.cardElevation = 0f
                cardRoot.strokeWidth = 0
                cardRoot.radius = 0f
                cardRoot.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The word title is bound to the tv_idiom id in this layout.
        tvWord = view.findViewById(R.id.tv_idiom)
        tvWordNumber = view.findViewById(R.id.tv_word_number)
        tvExplanation = view.findViewById(R.id.tv_explanation)
        progressBar = view.findViewById(R.id.progress_bar)
        scrollView = view.findViewById(R.id.scroll_view)
        btnFavorite = view.findViewById(R.id.btn_favorite)
        btnTts = view.findViewById(R.id.btn_tts)
        btnPrevious = view.findViewById(R.id.btn_previous)
        btnNext = view.findViewById(R.id.btn_next)
        btnComplete = view.findViewById(R.id.btn_complete)

        // The initial title and number come from the word chosen in onCreate; navigate refreshes
        // them later.
        currentWord?.let { word ->
            tvWord.text = word.word
            updateWordNumber(word)
        }

        // Toggling goes through the parent, then the icon is re-read from the parent's
        // favoriteIds. With no EnglishWordDialogFragment parent, the state stays unchanged.
        btnFavorite.setOnClickListener {
            val parent = parentFragment as? EnglishWordDialogFragment
            val word = currentWord ?: return@setOnClickListener
            parent?.toggleFavorite(word.wordId, word.level)
            updateFavoriteIcon()
        }

        btnTts.setOnClickListener { speakWord() }
        btnTts.setOnClickListener(EnglishWordDetailClickListener(this, 1))

        btnPrevious.setOnClickListener { navigate(-1) }
        btnPrevious.setOnClickListener(EnglishWordDetailClickListener(this, 2))
        btnNext.setOnClickListener { navigate(1) }
        btnNext.setOnClickListener(EnglishWordDetailClickListener(this, 3))
        // Completing dismisses the dialog, and onDismiss then passes the last word to onDismissed.
        btnComplete.setOnClickListener { dismiss() }

        view.findViewById<MaterialButton>(R.id.btn_close)?.setOnClickListener { dismiss() }

        // 应用主题色
        context?.let { ctx ->
            val iconColor = ThemeUtils.getPrimaryColor(ctx)
            val isDarkMode = ThemeUtils.isNightModeEnabled(ctx)
            
            // 文字色
            val textColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#E0E0E0")
            } else {
                android.graphics.Color.parseColor("#333333")
            }
            
            // 次级控件背景色
            val secondaryBgColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#3A3A3A")
            } else {
                android.graphics.Color.parseColor("#E0E0E0")
            }
            
            // 禁用 MaterialCardView 的默认样式
            val cardRoot = view.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            if (cardRoot != null) {
                cardRoot.cardElevation = 0f
                cardRoot.strokeWidth = 0
                cardRoot.radius = 0f
                cardRoot.setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
            
            // 文字色
            tvWord.setTextColor(textColor)
            tvExplanation.setTextColor(textColor)
            
            // 单词序号
            val wordNumBg = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                setColor(secondaryBgColor)
                cornerRadius = tvWordNumber.resources.displayMetrics.density * 6
            }
            tvWordNumber.background = wordNumBg
            val hintTextColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#B0B0B0")
            } else {
                android.graphics.Color.parseColor("#666666")
            }
            tvWordNumber.setTextColor(hintTextColor)
            
            // 上一个按钮
            btnPrevious.setTextColor(iconColor)
            btnPrevious.strokeColor = android.content.res.ColorStateList.valueOf(iconColor)
            
            // 下一个按钮
            btnNext.setTextColor(iconColor)
            btnNext.strokeColor = android.content.res.ColorStateList.valueOf(iconColor)
            
            // 完成学习按钮（主题色背景）
            btnComplete.setBackgroundColor(iconColor)
            btnComplete.backgroundTintList = android.content.res.ColorStateList.valueOf(iconColor)
            
            // 关闭按钮文字色
            view.findViewById<MaterialButton>(R.id.btn_close)?.setTextColor(textColor)
            
            // 内容区与 ScrollView 透明背景
            view.findViewById<FrameLayout>(R.id.layout_content_area)?.setBackgroundColor(0)
            scrollView.setBackgroundColor(0)
            // 控制区区域透明背景
            view.findViewById<LinearLayout>(R.id.layout_bottom_buttons)?.setBackgroundColor(0)
            
            println("英语单词详情主题已应用: ${if (isDarkMode) "夜间模式" else "日间模式"}")
            // Runs inside the context block, so the speaker icon gets its first tint only when a
            // context is present.
            updateTtsIcon()
        }

        // Runs after all views are bound, because loadExplanation and both update methods write to
        // them.
        loadExplanation()
        updateCompleteButton()
        updateFavoriteIcon()
    }

    /**
     * 更新TTS图标状态
     */
    fun updateTtsIcon() {
        context?.let { ctx ->
            val iconColor = ThemeUtils.getPrimaryColor(ctx)
            val isDarkMode = ThemeUtils.isNightModeEnabled(ctx)
            val textColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#E0E0E0")
            } else {
                android.graphics.Color.parseColor("#333333")
            }
            // While speaking, only the tint changes, which keeps the frame chosen by
            // SpeakAnimationRunnable; when idle, the base icon is restored.
            if (isSpeaking) {
                btnTts.setColorFilter(iconColor)
            } else {
                btnTts.setImageResource(R.drawable.ic_volume_up)
                btnTts.setColorFilter(textColor)
            }
        }
    }

    /**
     * 更新单词序号显示
     */
    private fun updateWordNumber(word: EnglishWord) {
        // The number is the word's position in its full level list, not in the group. A word at
        // index 4 of its level shows "No.5"; a word missing from that list shows its raw wordId.
        val group = EnglishWordData.getWordsForLevel(word.level)
        val idx = group.indexOfFirst { it.wordId == word.wordId }
        val num = if (idx != -1) idx + 1 else word.wordId
        tvWordNumber.text = "No.$num"
    }
}
