/*
 * Shows a bottom-anchored dialog that loads long-form study content for one example text, renders
 * it as Markdown with LaTeX, and lets the user hear it read aloud, move to neighbouring examples,
 * comment, favorite, copy, share and claim experience points. onCreate reads the arguments, builds
 * the Markwon renderer and repositories, chooses the example list and starts the TextToSpeech
 * engine, whose onInit later installs the progress listener. onViewCreated wires the buttons,
 * applies the theme and calls loadDeepStudy, which shows the loading layout and hands the fetch to
 * a coroutine. Speech state lives in the isSpeaking, isPaused, text and offset fields, which the
 * speak, close, navigation, lifecycle and TTS callbacks reset together. Manual navigation and
 * auto-switching both rewrite exampleText and currentIndex, notify the host through the
 * example-select callback, and then reload.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.ActivityExampleRepository
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.data.repository.ExampleUsageRepository
import com.obvetro.grownup.network.ApiService
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.utils.FontSizePreference
import com.obvetro.grownup.utils.TouchAnimationHelper
import io.noties.markwon.ext.latex.JLatexMathPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.Locale

/**
 * 深度学习对话框Fragment
 */
class DeepStudyDialogFragment : DialogFragment(), TextToSpeech.OnInitListener {

    // ===== 成员变量 =====
    var tts: TextToSpeech? = null
    /**
     * Together with isPaused this gives updateSpeakButtonIcon three states: speaking, paused after
     * an interrupted stop, or idle. Every reset path in this class sets both flags to false.
     */
    var isSpeaking = false
    var isPaused = false
    /**
     * Once speak succeeds, spokenText and pendingText both hold the whole utterance.
     * positionUpdateRunnable stops rescheduling itself when pendingText is empty and caps its
     * time-based estimate at spokenText's length.
     */
    var spokenText: String = ""
    var pendingText: String = ""
    /**
     * Estimated absolute character position in the current utterance. It is written every 500 ms
     * by positionUpdateRunnable and, when the engine reports ranges, by onRangeStart.
     */
    var currentCharIndex = 0
    var speakOffset = 0
    /**
     * Index just past each sentence separator in the last spoken text, rebuilt by startSpeaking on
     * every successful speak call.
     */
    var sentenceBreaks: List<Int> = emptyList()
    /**
     * Added to the start positions that onRangeStart reports. When it is above zero,
     * positionUpdateRunnable uses it in place of the elapsed-time estimate.
     */
    var speakBaseOffset = 0
    var positionHandler: android.os.Handler? = null
    /**
     * Written on the main thread in startSpeaking and read and cleared in onStop on the TTS
     * callback thread. Volatile makes each write visible across those threads. It is set just
     * before a deliberate stop, so that stop's interrupted callback is swallowed exactly once.
     */
    @Volatile
    private var ignoreInterruptedStop = false
    /**
     * Set by autoSwitchToExample so that reading starts again after the next content load. In
     * onStop, an interrupted stop while this is true leaves isPaused false and clears the flag.
     * The close button also clears it.
     */
    var justAutoSwitched: Boolean = false
    lateinit var exampleText: String
    /**
     * Read from a Serializable argument. It also keys the last-read preference and the favorite
     * match by its name.
     */
    lateinit var attributeType: AttributeType
    var category: String = ""
    var subcategory: String = ""
    /**
     * Stays null when newInstance was given null, because the argument key is then never written.
     */
    var customCharacter: String? = null
    lateinit var markwon: io.noties.markwon.Markwon
    lateinit var database: com.obvetro.grownup.data.database.AppDatabase
    lateinit var commentAdapter: CommentAdapter
    lateinit var activityExampleRepository: ActivityExampleRepository
    lateinit var activityIconRepository: ActivityIconRepository
    lateinit var exampleUsageRepository: ExampleUsageRepository
    /**
     * Either the list passed in by the caller or the repository list for the subcategory. It stays
     * empty when neither source applies.
     */
    var examples: List<String> = emptyList()
    /**
     * Position of exampleText in examples. It is -1 when there is no list or the text is not in
     * it, and updateNavigationButtons then hides navigation.
     */
    var currentIndex: Int = -1
    lateinit var apiService: ApiService
    /**
     * Baseline for the 120-second check in checkAndAutoExecuteAddExp. It is reset in onViewCreated
     * and autoSwitchToExample.
     */
    var pageOpenTime: Long = 0
    /**
     * Makes checkAndAutoExecuteAddExp launch autoExecuteAddExp at most once per article. It is set
     * before the launch, so repeated checks cannot start a second job.
     */
    var autoAddExpRequested = false
    var autoAddExpExecuted = false
    /**
     * Reset to false whenever the +2 EXP button is re-enabled, on view creation and on manual
     * navigation.
     */
    var expClaimed = false
    /**
     * Set to 0 in onViewCreated, so the button starts enabled with no countdown.
     */
    var addExpSeconds = 120
    var speakStartTime: Long = 0
    /**
     * Lets the host follow along when the dialog moves to another example. It is invoked by
     * navigateToExample and autoSwitchToExample with the new example text.
     */
    private var exampleSelectCallback: ((String) -> Unit)? = null

    val speakIconRes = R.drawable.ic_volume_up
    /**
     * Fixed ID passed to every speak call. The progress callbacks receive it back as their
     * utteranceId parameter.
     */
    val utteranceId = "speak_deep_study_content"
    var speakPulseAnimator: android.animation.ObjectAnimator? = null
    var speakWaveAnimator: android.animation.ObjectAnimator? = null
    var speakButton: android.widget.ImageButton? = null

    /**
     * Window setup happens here because the no-title feature has to be requested before the
     * dialog's content is set. The transparent background lets the rounded top corners of the
     * layout show through.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it runs in onCreate,
        // before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)

        // 获取传递的数据
        arguments?.let { args ->
            exampleText = args.getString("example_text") ?: ""
            // Cast straight from the Serializable argument that newInstance stores under the same
            // key.
            attributeType = args.getSerializable("attribute_type") as com.obvetro.grownup.data.model.AttributeType
            category = args.getString("category") ?: ""
            subcategory = args.getString("subcategory") ?: ""
            customCharacter = args.getString("custom_character")
            println("🔍 [DeepStudy] onCreate 接收到的参数:")
            println("🔍 [DeepStudy] exampleText = $exampleText")
            println("🔍 [DeepStudy] category = $category")
            println("🔍 [DeepStudy] customCharacter = $customCharacter")
        }
        // The database is kept for later use, but loadFavoriteState fetches its own instance
        // through the same getDatabase call.
        apiService = ApiService()
        database = AppDatabase.getDatabase(requireContext())

        UserService(requireContext(), UserPreferences(requireContext()))
        activityExampleRepository = ActivityExampleRepository()
        activityIconRepository = ActivityIconRepository()

        // 初始化 ExampleUsageRepository（单例）
        val dataSyncService = com.obvetro.grownup.service.DataSyncService(requireContext(), com.obvetro.grownup.data.preferences.UserPreferences(requireContext()))
        // Fetched through getInstance, so every caller shares one repository that takes the
        // data-sync service built on the line above.
        exampleUsageRepository = ExampleUsageRepository.getInstance(requireContext(), dataSyncService)
        // LaTeX is drawn at 20 times the screen density in pixels, for example 60 px at density 3.
        // HtmlPlugin is what renders the b and i tags that convertLatexFormat produces.
        markwon = io.noties.markwon.Markwon.builder(requireContext())
            .usePlugin(io.noties.markwon.inlineparser.MarkwonInlineParserPlugin.create())
            .usePlugin(io.noties.markwon.ext.strikethrough.StrikethroughPlugin.create())
            .usePlugin(io.noties.markwon.ext.tables.TablePlugin.create(requireContext()))
            .usePlugin(io.noties.markwon.linkify.LinkifyPlugin.create())
            .usePlugin(io.noties.markwon.html.HtmlPlugin.create())
            .usePlugin(JLatexMathPlugin.create(requireContext().resources.displayMetrics.density * 20, JLatexMathPlugin.BuilderConfigure {
            }))
            .build()

        // A list passed by the caller wins. Otherwise the repository is asked only when both
        // category and subcategory are non-empty, so with neither the list stays empty and
        // navigation is hidden.
        val passedExamples = arguments?.getStringArrayList("examples_list")
        if (!passedExamples.isNullOrEmpty()) {
            examples = passedExamples
            currentIndex = passedExamples.indexOf(exampleText)
            println("📚 [DeepStudy] 使用传入的活动列表: 总数=${examples.size}, 当前索引=${currentIndex}")
        } else if (category.isNotEmpty() && subcategory.isNotEmpty()) {
            examples = activityExampleRepository.getExamplesBySubcategory(attributeType, category, subcategory)
            currentIndex = examples.indexOf(exampleText)
            println("📚 [DeepStudy] 使用Repository活动列表: 总数=${examples.size}, 当前索引=${currentIndex}")
        }
        // Creating the engine returns at once. onInit is called later with the status, and
        // speaking before then depends on the engine being ready.
        tts = TextToSpeech(requireContext(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_deep_study, container, false)
    }

    /**
     * shutdown releases the engine, so the tts instance cannot be used after this point. Animators
     * are cancelled in case onDestroyView did not run first.
     */
    override fun onDestroy() {
        super.onDestroy()
        tts?.stop()
        tts?.shutdown()
        // 停止动画
        speakPulseAnimator?.cancel()
        speakWaveAnimator?.cancel()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding check runs in lifecycleScope, so it is cancelled if the dialog is destroyed
        // before it finishes.
        lifecycleScope.launch { checkHuaweiPhoneBinding() }
        // 重置自动执行标志
        autoAddExpRequested = false
        autoAddExpExecuted = false
        println("🔄 [DeepStudy] 重置自动执行标志")

        // 记录页面打开时间
        pageOpenTime = System.currentTimeMillis()
        println("⏰ [DeepStudy] 页面打开时间: $pageOpenTime")

        val titleView = view.findViewById<TextView>(R.id.tv_deep_study_title)
        speakButton = view.findViewById(R.id.btn_speak_deep_study)
        val closeButton = view.findViewById<ImageButton>(R.id.btn_close_deep_study)
        val retryButton = view.findViewById<MaterialButton>(R.id.btn_retry_deep_study)
        val actionAddExp = view.findViewById<MaterialButton>(R.id.btn_add_exp_2)
        val actionFontSize = view.findViewById<MaterialButton>(R.id.btn_font_size_deep_study)
        val actionCopy = view.findViewById<MaterialButton>(R.id.btn_copy_content_deep_study)
        val actionComment = view.findViewById<MaterialButton>(R.id.btn_add_comment_deep_study)
        val actionFavorite = view.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)
        val actionShare = view.findViewById<MaterialButton>(R.id.btn_share_deep_study)

        // Only daily quotes longer than 8 characters are shortened: a 12-character quote becomes
        // its first 8 characters plus "...". Every other title is shown in full.
        titleView.text = if (category == "每日语录" && exampleText.length > 8) {
            "深度：${exampleText.take(8)}..."
        } else {
            "深度：$exampleText"
        }

        // 绑定柔和触感反馈监听器
        speakButton?.let { btn ->
            TouchAnimationHelper.bindTouchListener(btn) { startSpeaking() }
        }
        // When reading or paused, the close button stops the engine and clears all speech state
        // before dismissing, so no callback works from stale text afterwards.
        closeButton.setOnClickListener {
            if (isSpeaking || isPaused) {
                tts?.stop()
                stopPositionTracking()
                stopSpeakingAnimation()
                isSpeaking = false
                isPaused = false
                currentCharIndex = 0
                speakOffset = 0
                spokenText = ""
                pendingText = ""
                updateSpeakButtonIcon()
            }
            justAutoSwitched = false
            dismiss()
        }

        retryButton.setOnClickListener {
            loadDeepStudy()
        }

        // The amount 2 goes to the suspend handler inside lifecycleScope, so the work ends if the
        // dialog goes away.
        TouchAnimationHelper.bindTouchListener(actionAddExp) { lifecycleScope.launch { handleExpButtonClickBody(2) } }
        TouchAnimationHelper.bindTouchListener(actionFontSize) { FontSizePreference.showFontSizeDialog(requireContext()) { applyFontSize(it) } }
        TouchAnimationHelper.bindTouchListener(actionCopy) { copyContent() }
        TouchAnimationHelper.bindTouchListener(actionComment) { showAddCommentDialog() }
        TouchAnimationHelper.bindTouchListener(actionFavorite) { toggleFavorite() }
        TouchAnimationHelper.bindTouchListener(actionShare) { shareActivity() }

        updateFavoriteButton(actionFavorite)

        val rvComments = view.findViewById<RecyclerView>(R.id.rv_comments_deep_study)
        // Deleting asks for confirmation first. The positive button gets a CommentDeleteListener
        // built with this fragment and the chosen comment.
        commentAdapter = CommentAdapter { comment ->
            androidx.appcompat.app.AlertDialog.Builder(requireContext()).setTitle("删除批注").setMessage("确定要删除这条批注吗？")
                .setPositiveButton("删除", CommentDeleteListener(this, comment, 0)).setNegativeButton("取消", null).show()
        }
        rvComments.adapter = commentAdapter
        rvComments.layoutManager = LinearLayoutManager(requireContext())
        loadComments()

        val contentTextView = view.findViewById<TextView>(R.id.mv_deep_study_content)
        if (contentTextView != null) {
            val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())
            // Alpha 77 out of 255 is about 30 percent, so the text-selection highlight is a faint
            // tint of the theme's primary color.
            val primaryColorLight = android.graphics.Color.argb(77,
                android.graphics.Color.red(primaryColor),
                android.graphics.Color.green(primaryColor),
                android.graphics.Color.blue(primaryColor)
            )

            contentTextView.highlightColor = primaryColorLight
            println("🎨 [文本选择] 设置高亮颜色为主题色: ${Integer.toHexString(primaryColorLight)}")
            // Selection mode still starts, because onCreateActionMode returns true, but its menu
            // is cleared, so selected text shows no system actions such as copy or share.
            val actionModeCallback = object : android.view.ActionMode.Callback2() {

                override fun onCreateActionMode(mode: android.view.ActionMode, menu: android.view.Menu): Boolean {
                    menu.clear()

                    return true
                }

                override fun onPrepareActionMode(mode: android.view.ActionMode, menu: android.view.Menu): Boolean {
                    return true
                }

                override fun onActionItemClicked(mode: android.view.ActionMode, item: android.view.MenuItem): Boolean {
                    return true
                }

                override fun onDestroyActionMode(mode: android.view.ActionMode) {
                }
            }

            contentTextView.customSelectionActionModeCallback = actionModeCallback
        }
        // Run once here. Later updates come from navigateToExample and autoSwitchToExample.
        updateNavigationButtons(view)
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(requireContext())
        // Each action button gets the same primary fill and stroke. The EXP button has white text,
        // and the icon buttons have white icons.
        view.findViewById<MaterialButton>(R.id.btn_add_exp_2)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            setTextColor(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_font_size_deep_study)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_copy_content_deep_study)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_add_comment_deep_study)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_share_deep_study)?.apply {
            backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            iconTint = android.content.res.ColorStateList.valueOf(Color.WHITE)
        }
        view.findViewById<MaterialButton>(R.id.btn_retry_deep_study)?.apply {
            strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)
            setTextColor(primaryColor)
        }
        val titleBar = view.findViewById<android.widget.LinearLayout>(R.id.title_bar)
        titleBar?.let { bar ->
            val gradient: GradientDrawable = if (isNightMode) {
                val baseDarkColor = Color.parseColor("#1A1A1A")
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColors(0.15f, baseDarkColor, primaryColor),
                        blendColors(0.15f, baseDarkColor, primaryColor),
                        blendColors(0.1f, baseDarkColor, com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryDarkColor(requireContext()))
                    )
                )
            } else {
                // In the day theme, each RGB channel is raised by 10 percent and clamped. A
                // channel of 240 gives 264, which is clamped to 255. Alpha keeps the primary's
                // value.
                val lightColor1 = Color.argb(Color.alpha(primaryColor),
                    (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                )

                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        lightColor1,
                        primaryColor,
                        com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryDarkColor(requireContext())
                    )
                )
            }

            // Only the color array of the gradient built above is passed on. The primary color
            // alone is the fallback if the array is null. The helper applies the 20f value when
            // building the drawable.
            bar.background = com.obvetro.grownup.utils.DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradient.colors ?: intArrayOf(primaryColor),
                20f
            )
        }
        com.obvetro.grownup.utils.DialogStyleUtils.applyTopRoundStyle(
            view,
            R.id.root_layout_deep_study,
            requireContext(),
            isNightMode,
            true
        )

        view.findViewById<android.widget.ProgressBar>(R.id.progress_bar)?.indeterminateTintList = android.content.res.ColorStateList.valueOf(primaryColor)

        view.findViewById<TextView>(R.id.tv_deep_study_title)?.setTextColor(Color.WHITE)
        view.findViewById<android.widget.ImageView>(R.id.btn_speak_deep_study)?.setColorFilter(Color.WHITE)
        view.findViewById<android.widget.ImageView>(R.id.btn_close_deep_study)?.setColorFilter(Color.WHITE)

        view.findViewById<TextView>(R.id.mv_deep_study_content)?.let { mvContent ->
            if (isNightMode) {
                mvContent.setTextColor(Color.parseColor("#E1E1E1"))
            } else {
                mvContent.setTextColor(requireContext().getColor(com.obvetro.grownup.R.color.md_theme_light_onSurface))
            }
        }
        view.findViewById<TextView>(R.id.tv_error_message_deep_study)?.let { tvError ->
            if (isNightMode) {
                tvError.setTextColor(Color.parseColor("#E1E1E1"))
            } else {
                tvError.setTextColor(requireContext().getColor(com.obvetro.grownup.R.color.text_primary))
            }
        }

        val linkColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())
        view.findViewById<TextView>(R.id.tv_previous_deep_study)?.setTextColor(linkColor)
        view.findViewById<TextView>(R.id.tv_next_deep_study)?.setTextColor(linkColor)

        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF6200EE prints as 6200EE.
        println("🎨 [DeepStudyDialogFragment] 应用主题色: #%06X".format(0xFFFFFF and primaryColor))

        // Loading starts before the EXP button is re-enabled. Both run after every view lookup
        // above, so the button exists when its state is set.
        loadDeepStudy()
        expClaimed = false
        setAddExpButtonState(true)
        addExpSeconds = 0
        println("✅ [按钮初始化] +2 EXP 按钮已启用，无需倒计时")
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window is given the full display height in pixels and pinned to the bottom, so
            // the dialog covers the screen as a bottom sheet.
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
            setGravity(android.view.Gravity.BOTTOM)
            println("✅ 深度研读弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
    }

    /**
     * The buttons and text views are going away, so speech is stopped and all speech state
     * cleared. The engine itself is shut down later, in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tts?.stop()
        stopPositionTracking()
        speakPulseAnimator?.cancel()
        speakWaveAnimator?.cancel()
        isSpeaking = false
        isPaused = false
        currentCharIndex = 0
        speakOffset = 0
        spokenText = ""
        pendingText = ""
    }

    /**
     * Appends a space and the four-character label, then styles only the last four characters. The
     * space stays unstyled. With 40 px text, the label is bold superscript at 24 px.
     */
    fun appendAiBadge(textView: TextView) {
        val builder = SpannableStringBuilder(textView.text)
        builder.append(" " + "AI生成")
        val originalSize = textView.textSize
        val badgeSize = (0.6f * originalSize).toInt()
        val start = builder.length - 4
        val end = builder.length
        builder.setSpan(AbsoluteSizeSpan(badgeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
        println("✨ [AI Badge] 添加AI上标 - 文字: AI生成, 原字体: ${originalSize}px, AI标签: ${badgeSize}px")
    }

    /**
     * Saves progress, notifies the host, and moves to the next example like navigateToExample
     * does, but it also resets the auto-EXP flags and open time. Setting justAutoSwitched tells
     * the loader to start reading again once the content arrives.
     */
    fun autoSwitchToExample(nextExample: String) {
        Log.d("DeepStudy", "🚀 [自动播放] 开始自动切换到下一个活动: $nextExample")
        saveLastReadExample(nextExample)
        exampleSelectCallback?.invoke(nextExample)
        println("📢 [DeepStudy] 自动播放通知详情页同步翻页: $nextExample")
        exampleText = nextExample
        currentIndex = examples.indexOf(nextExample)
        view?.findViewById<TextView>(R.id.tv_deep_study_title)?.text =
            "深度：$nextExample"
        view?.let { updateNavigationButtons(it) }
        autoAddExpRequested = false
        autoAddExpExecuted = false
        pageOpenTime = System.currentTimeMillis()
        println("🔄 [自动播放] 重置自动执行标志，允许新文章自动加经验值")
        // 内容加载完成后据此自动开始朗读
        justAutoSwitched = true
        loadDeepStudy()
        println("✅ [自动播放] 自动切换完成，将在内容加载后自动开始播放")
    }

    // 将 LaTeX 与强调标记统一为渲染器支持的格式
    fun convertLatexFormat(content: String): String {
        // The order matters. Bracketed display and inline math both become $$...$$ first. The
        // single-dollar pattern then skips dollars next to another dollar, so existing $$ pairs
        // stay intact while $x$ becomes $$x$$.
        val displayMath = Regex("\\\\\\[([\\s\\S]*?)\\\\\\]").replace(content) { "\$\$" + it.groupValues[1] + "\$\$" }
        val inlineMath = Regex("\\\\\\(([\\s\\S]*?)\\\\\\)").replace(displayMath) { "\$\$" + it.groupValues[1] + "\$\$" }
        val singleDollar = Regex("(?<!\\$)\\$(?!\\$)([^\\$]+?)\\$(?!\\$)").replace(inlineMath) { "\$\$" + it.groupValues[1] + "\$\$" }
        // Triple stars are converted before double and single stars, so ***a*** becomes b and i
        // tags instead of being split by the shorter patterns. The lookarounds keep **b** from
        // matching as italics: "**b** and *c*" becomes "<b>b</b> and <i>c</i>".
        val boldItalic = Regex("\\*\\*\\*(.+?)\\*\\*\\*").replace(singleDollar) { "<b><i>" + it.groupValues[1] + "</i></b>" }
        val bold = Regex("(?<!\\*)\\*\\*(?!\\*)(.+?)(?<!\\*)\\*\\*(?!\\*)").replace(boldItalic) { "<b>" + it.groupValues[1] + "</b>" }
        val italic = Regex("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)").replace(bold) { "<i>" + it.groupValues[1] + "</i>" }
        println("🔄 [DeepStudy-LaTeX转换] 原始内容长度: ${content.length}, 转换后长度: ${italic.length}")
        return italic
    }

    /**
     * Hashes the timestamp's decimal text followed by a fixed suffix with MD5. The 16 digest bytes
     * become 32 lowercase hex characters, two per byte.
     */
    fun generateSign(timestamp: Long): String {
        val raw = "${timestamp}YOUR_SIGN_SALT"
        val digest = MessageDigest.getInstance("MD5").digest(raw.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Does nothing if the view or any of the four layouts is missing. Otherwise it swaps the
     * loading and content views for the error layout and hides the bottom actions.
     */
    fun showError(message: String) {
        val loadingLayout = view?.findViewById<LinearLayout>(R.id.ll_loading_deep_study) ?: return
        val errorLayout = view?.findViewById<LinearLayout>(R.id.ll_error_deep_study) ?: return
        val errorText = view?.findViewById<TextView>(R.id.tv_error_message_deep_study) ?: return
        val scrollView = view?.findViewById<ScrollView>(R.id.scroll_view_deep_study) ?: return
        loadingLayout.visibility = View.GONE
        scrollView.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
        errorText.text = message
        view?.findViewById<LinearLayout>(R.id.ll_bottom_actions_deep_study)?.visibility = View.GONE
    }

    /**
     * ratio is the weight of color2. With ratio 0.15, a channel of 26 in color1 and 200 in color2
     * gives 200×0.15 + 26×0.85 = 52.1, truncated to 52. The result is always opaque, because
     * Color.rgb ignores both input alphas.
     */
    fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        val inverse = 1f - ratio
        val red = (Color.red(color2) * ratio + Color.red(color1) * inverse).toInt()
        val green = (Color.green(color2) * ratio + Color.green(color1) * inverse).toInt()
        val blue = (Color.blue(color2) * ratio + Color.blue(color1) * inverse).toInt()
        return Color.rgb(red.coerceIn(0, 255), green.coerceIn(0, 255), blue.coerceIn(0, 255))
    }

    /**
     * The size is the preference scale times a 16 sp base, so a scale of 1.25 gives 20 sp. The
     * float textSize setter treats the value as sp.
     */
    fun applyFontSize(fontSize: FontSizePreference.FontSize) {
        val rootView = view ?: return
        val contentView = rootView.findViewById<TextView>(R.id.mv_deep_study_content)
        val sizeSp = fontSize.scale * 16f
        contentView?.textSize = sizeSp
        Log.d("DeepStudy", "✅ [字体] 应用字体大小: ${fontSize.displayName} (${sizeSp}sp)")
    }

    /**
     * Awards automatically only after the page has been open for 120000 ms. A check 90 s after
     * opening returns early, and one at 125 s sets the request flag and launches the award.
     */
    fun checkAndAutoExecuteAddExp() {
        println("🔍 [自动+2EXP] 开始检查条件...")
        if (autoAddExpRequested) {
            println("⏭️ [自动+2EXP] 已经自动执行过，跳过")
            return
        }
        // Skips the check when the fragment is detached, because the launched work needs an
        // activity and context.
        if (!isAdded || activity == null) {
            println("⚠️ [自动+2EXP] Fragment未添加或Activity为空，跳过")
            return
        }
        val elapsed = System.currentTimeMillis() - pageOpenTime
        println("⏱️ [自动+2EXP] 页面打开时长: ${elapsed / 1000}秒 (需要120秒)")
        if (elapsed < 120000L) {
            println("⏱️ [自动+2EXP] 页面打开时长不足2分钟，跳过")
            return
        }
        println("✅ [自动+2EXP] 满足时间条件（超过2分钟），检查次数限制...")
        autoAddExpRequested = true
        lifecycleScope.launch { autoExecuteAddExp() }
    }

    /**
     * The optional host callback runs on every load, before the coroutine that fetches comments is
     * launched.
     */
    fun loadComments() {
        commentsLoadCallback?.invoke()
        lifecycleScope.launch { loadCommentsBody() }
    }

    /**
     * Returns silently if the view or any of the four layouts is missing. Otherwise it shows only
     * the loading layout and passes the found views to the suspend loader, which runs in
     * lifecycleScope.
     */
    fun loadDeepStudy() {
        val progressBar: android.widget.LinearLayout = view?.findViewById(R.id.ll_loading_deep_study) ?: return
        val errorLayout: android.widget.LinearLayout = view?.findViewById(R.id.ll_error_deep_study) ?: return
        val contentTextView: TextView = view?.findViewById(R.id.mv_deep_study_content) ?: return
        val scrollView: ScrollView = view?.findViewById(R.id.scroll_view_deep_study) ?: return

        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        scrollView.visibility = View.GONE
        view?.findViewById<android.widget.LinearLayout>(R.id.ll_bottom_actions_deep_study)?.visibility = View.GONE

        println("开始获取深度研读内容: $exampleText")

        val progressBar2: android.widget.LinearLayout = progressBar
        val contentTextView2: TextView = contentTextView
        val scrollView2 = scrollView

        lifecycleScope.launch { loadDeepStudyBody(progressBar2, contentTextView2, scrollView2) }
    }

    /**
     * Saves the new example as last read and notifies the host before anything else. Reading is
     * cancelled, so old audio cannot continue over the new text. The EXP button is re-enabled,
     * navigation and favorite state are rebuilt, and scrolling goes back to the top before the
     * reload.
     */
    fun navigateToExample(newExample: String) {
        println("🚀 [DeepStudy] 导航到新活动: $newExample")
        saveLastReadExample(newExample)
        val callback = exampleSelectCallback
        if (callback != null) {
            callback(newExample)
        }
        println("📢 [DeepStudy] 通知详情页同步翻页: $newExample")
        if (isSpeaking || isPaused) {
            tts?.stop()
            stopPositionTracking()
            stopSpeakingAnimation()
            isSpeaking = false
            isPaused = false
            currentCharIndex = 0
            speakOffset = 0
            spokenText = ""
            pendingText = ""
            updateSpeakButtonIcon()
        }
        exampleText = newExample
        currentIndex = examples.indexOf(exampleText)
        expClaimed = false
        setAddExpButtonState(true)
        println("🔄 [DeepStudy] 切换到新活动，重置+2 EXP按钮状态")
        view?.findViewById<TextView>(R.id.tv_deep_study_title)?.text =
            "深度：$exampleText"
        view?.let { updateNavigationButtons(it) }
        view?.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)?.let { updateFavoriteButton(it) }
        view?.findViewById<ScrollView>(R.id.scroll_view_deep_study)?.smoothScrollTo(0, 0)
        loadDeepStudy()
    }

    /**
     * Stored per attribute type under a key built from its name, so each type remembers its own
     * last example.
     */
    fun saveLastReadExample(example: String) {
        val sharedPrefs = requireContext().getSharedPreferences("examples_dialog_state", Context.MODE_PRIVATE)
        sharedPrefs.edit()
            .putString("last_read_example_${attributeType.name}", example)
            .apply()
        println("💾 [DeepStudy] 保存上次阅读活动: $example")
    }

    /**
     * With examples of size 3 and currentIndex 0, only the next link shows. At index 1 both links
     * show, and with a single example the whole bar is hidden. Each click handler captures the
     * neighbouring text at the time this runs.
     */
    fun updateNavigationButtons(view: View) {
        val navigationLayout = view.findViewById<android.widget.LinearLayout>(R.id.ll_navigation_deep_study)
        val prevButton = view.findViewById<TextView>(R.id.tv_previous_deep_study)
        val nextButton = view.findViewById<TextView>(R.id.tv_next_deep_study)
        if (examples.isEmpty() || currentIndex == -1) {
            navigationLayout?.visibility = View.GONE
            return
        }
        val hasPrevious = currentIndex > 0
        val hasNext = currentIndex < examples.size - 1
        if (!hasPrevious && !hasNext) {
            navigationLayout?.visibility = View.GONE
            return
        }
        navigationLayout?.visibility = View.VISIBLE
        if (hasPrevious) {
            val previousExample = examples[currentIndex - 1]
            prevButton?.text = "上一篇：$previousExample"
            prevButton?.visibility = View.VISIBLE
            prevButton?.setOnClickListener {
                navigateToExample(previousExample)
            }
        } else {
            prevButton?.visibility = View.GONE
        }

        if (hasNext) {
            val nextExample = examples[currentIndex + 1]
            nextButton?.text = "下一篇：$nextExample"
            nextButton?.visibility = View.VISIBLE
            nextButton?.setOnClickListener {
                navigateToExample(nextExample)
            }
        } else {
            nextButton?.visibility = View.GONE
        }
        println("🔍 [DeepStudy] 导航设置完成: 上一篇=$hasPrevious, 下一篇=$hasNext")
    }
    /**
     * Reads the text currently shown, strips Markdown into plain speech, and speaks it with
     * QUEUE_FLUSH from the start. Tapping again while speaking therefore restarts from the
     * beginning instead of pausing.
     */
    fun startSpeaking() {
        println("🚀 [TTS] 开始启动朗读流程")

        val textView = view?.findViewById<TextView>(R.id.mv_deep_study_content) ?: run {
            println("❌ [TTS] 找不到内容TextView")
            Toast.makeText(requireContext(), "暂无内容可朗读", Toast.LENGTH_SHORT).show()
            return
        }

        val rawText = textView.text.toString()
        println("📄 [TTS] 获取到内容，长度: ${rawText.length}")
        // The exact string checked here is the one the loader shows on failure, so that text is
        // never read aloud. The same check is used for copying and sharing.
        if (rawText.isEmpty() || rawText == "获取深度研读内容失败") {
            println("❌ [TTS] 内容为空或加载失败")
            Toast.makeText(requireContext(), "暂无内容可朗读", Toast.LENGTH_SHORT).show()
            return
        }

        // Math in single or double dollars is read as a spoken placeholder, fenced code becomes
        // another placeholder, and links keep only their label. Markers for headings, emphasis,
        // strike-through, lists, quotes and rules are removed, and runs of three or more newlines
        // shrink to one blank line.
        val cleanText = rawText
            .replace(Regex("\\$\\$[\\s\\S]*?\\$\\$"), "数学公式")
            .replace(Regex("(?<!\\$)\\$(?!\\$)([^\\$]+?)\\$(?!\\$)"), "数学公式")
            .replace(Regex("^#{1,6}\\s+"), "")
            .replace(Regex("\\*\\*([^*]+)\\*\\*"), "$1")
            .replace(Regex("\\*([^*]+)\\*"), "$1")
            .replace(Regex("~~([^~]+)~~"), "$1")
            .replace(Regex("```[\\s\\S]*?```"), "代码块")
            .replace(Regex("`([^`]+)`"), "$1")
            .replace(Regex("\\[([^\\]]+)\\]\\([^\\)]+\\)"), "$1")
            .replace(Regex("!\\[([^\\]]*)\\]\\([^\\)]+\\)"), "")
            .replace(Regex("^\\s*[-*+]\\s+"), "")
            .replace(Regex("^\\s*\\d+\\.\\s+"), "")
            .replace(Regex("^>\\s+"), "")
            .replace(Regex("^---+$"), "")
            .replace(Regex("\\n{3,}"), "\n\n")
            .trim()

        println("🔄 [DeepStudy-Markdown转换] Markdown长度：${rawText.length}，纯文本长度：${cleanText.length}")
        // The example title is read first, followed by a full-width stop, so listeners hear which
        // example the text belongs to.
        val fullText = if (exampleText.isNotEmpty()) {
            "$exampleText。$cleanText"
        } else {
            cleanText
        }

        println("🔄 [TTS] 转换后的纯文本长度: ${cleanText.length}")
        println("📝 [TTS] 待朗读内容前100字符: ${fullText.take(100)}")
        if (fullText.isEmpty()) {
            println("❌ [TTS] 转换后内容为空")
            Toast.makeText(requireContext(), "暂无有效内容可朗读", Toast.LENGTH_SHORT).show()
            return
        }
        val engine = tts
        if (engine == null) {
            println("❌ [TTS] TTS引擎未初始化")
            Toast.makeText(requireContext(), "朗读引擎未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        println("🔊 [TTS] TTS引擎可用，准备朗读")
        // Stopping a running utterance fires onStop with interrupted set to true. The flag makes
        // that callback return early instead of marking the dialog paused.
        if (engine.isSpeaking) {
            println("⚠️ [TTS] TTS正在朗读中，先停止")
            ignoreInterruptedStop = true
            engine.stop()
        }
        val currentLang = engine.voice?.locale
        println("🌍 [TTS] 当前TTS语言: ${currentLang?.displayLanguage}")
        val result = engine.speak(fullText, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        println("🎤 [TTS] speak调用结果: $result")
        // The spoken text, offsets and start time are recorded only when the engine accepts the
        // request.
        if (result == TextToSpeech.SUCCESS) {
            spokenText = fullText
            pendingText = fullText
            currentCharIndex = 0
            speakOffset = 0
            speakBaseOffset = 0
            speakStartTime = System.currentTimeMillis()
            isSpeaking = true
            isPaused = false
            // The counter goes up before the check, so each break is the index just past its
            // separator. In "你好。再见", '。' sits at index 2 and the break is stored as 3.
            val chineseSeps = setOf('。', '！', '？', '.', '!', '?', '；', ';', '\n')
            val breaks = mutableListOf<Int>()
            var idx = 0
            for (c in fullText) {
                idx++
                if (c in chineseSeps) breaks.add(idx)
            }
            sentenceBreaks = breaks
            Log.d("DeepStudy", "📚 [TTS] 找到${breaks.size}个句子分隔符")
            Log.d("DeepStudy", "🚀 [TTS] 启动位置跟踪")
            // The tracker runs on the main looper. The first post runs on the next loop pass, and
            // the runnable then repeats itself every 500 ms.
            positionHandler = android.os.Handler(android.os.Looper.getMainLooper())
            positionHandler?.post(positionUpdateRunnable)
            updateSpeakButtonIcon()
            println("✅ [TTS] 朗读启动成功，内容长度：${fullText.length}")
        } else {
            println("❌ [TTS] 启动朗读失败，错误码：$result")
            // No replacement utterance started, so the flag is cleared so that a later interrupted
            // stop is not swallowed by mistake.
            ignoreInterruptedStop = false
            when (result) {
                TextToSpeech.ERROR -> Toast.makeText(requireContext(), "朗读失败：通用错误", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_NETWORK -> Toast.makeText(requireContext(), "朗读失败：网络错误", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_NETWORK_TIMEOUT -> Toast.makeText(requireContext(), "朗读失败：网络超时", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_SYNTHESIS -> Toast.makeText(requireContext(), "朗读失败：合成错误", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_SERVICE -> Toast.makeText(requireContext(), "朗读失败：服务错误", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_OUTPUT -> Toast.makeText(requireContext(), "朗读失败：输出错误", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_NOT_INSTALLED_YET -> Toast.makeText(requireContext(), "朗读失败：TTS未安装", Toast.LENGTH_SHORT).show()
                TextToSpeech.ERROR_INVALID_REQUEST -> Toast.makeText(requireContext(), "朗读失败：无效请求", Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(requireContext(), "启动朗读失败，错误码：$result", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Without range callbacks the position is guessed at 6 characters per second of elapsed time,
     * capped at the text length. After 5 s the estimate is 30, plus speakOffset.
     */
    val positionUpdateRunnable = object : Runnable {
        override fun run() {
            if (!isSpeaking || pendingText.isEmpty()) return
            val elapsed = System.currentTimeMillis() - speakStartTime
            val estimatedPos = if (speakBaseOffset > 0) speakOffset + speakBaseOffset
                else speakOffset + minOf(((elapsed / 1000) * 6).toInt(), spokenText.length)
            currentCharIndex = estimatedPos
            Log.d("DeepStudy", "📍 [TTS] 回调=$speakBaseOffset, 绝对位置=$estimatedPos, 偏移=$speakOffset")
            positionHandler?.postDelayed(this, 500)
        }
    }

    /**
     * Removes any pending run and drops the handler. A later startSpeaking creates a new one.
     */
    fun stopPositionTracking() {
        Log.d("DeepStudy", "⏹️ [TTS] 停止位置跟踪")
        positionHandler?.removeCallbacks(positionUpdateRunnable)
        positionHandler = null
    }

    /**
     * Cancels both animators, puts the button back at normal scale and opacity, and restores its
     * idle icon and label.
     */
    fun stopSpeakingAnimation() {
        Log.d("DeepStudy", "⏹️ [动画] 停止朗读动画")
        speakPulseAnimator?.cancel()
        speakWaveAnimator?.cancel()
        // 重置状态
        speakButton?.apply {
            removeCallbacks(null)
            scaleX = 1.0f
            scaleY = 1.0f
            alpha = 1.0f
            setImageResource(speakIconRes)
            contentDescription = "朗读"
        }
        speakPulseAnimator = null
        speakWaveAnimator = null
        Log.d("DeepStudy", "⏹️ [动画] 朗读动画停止完成")
    }

    /**
     * Chinese is tried first, then the device default. If both report missing data or no support,
     * the speak button is disabled and dimmed, and no progress listener is installed.
     */
    override fun onInit(status: Int) {
        Log.d("DeepStudy", "🎤 [TTS] onInit回调，状态: $status")
        if (status == TextToSpeech.SUCCESS) {
            Log.d("DeepStudy", "✅ [TTS] TTS引擎初始化成功")
            val availableLanguages = tts?.availableLanguages ?: emptySet()
            Log.d("DeepStudy", "🌍 [TTS] 可用语言数量: ${availableLanguages.size}")
            availableLanguages.forEach { lang ->
                Log.d("DeepStudy", "🌍 [TTS] 可用语言: ${lang.displayLanguage} - ${lang.language}")
            }
            val result = tts?.setLanguage(Locale.CHINESE)
            Log.d("DeepStudy", "🎯 [TTS] 设置中文结果: $result")

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.w("DeepStudy", "⚠️ [TTS] 不支持中文，尝试设置系统默认语言")
                val defaultLangResult = tts?.setLanguage(Locale.getDefault())
                Log.d("DeepStudy", "🎯 [TTS] 设置默认语言结果: $defaultLangResult")

                if (defaultLangResult == TextToSpeech.LANG_MISSING_DATA || defaultLangResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("DeepStudy", "❌ [TTS] 系统语言也不支持，禁用朗读按钮")
                    speakButton?.isEnabled = false
                    speakButton?.alpha = 0.5f
                    return
                }
            }
            Log.d("DeepStudy", "✅ [TTS] 语言设置成功")
            // These callbacks arrive off the main thread. Field updates happen directly, and view
            // work is posted through runOnUiThread, which is skipped when the activity is already
            // gone.
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    Log.d("DeepStudy", "▶️ [TTS] TTS开始朗读 utteranceId=$utteranceId")
                    // Kind 1: the speak button's pulse while reading.
                    activity?.runOnUiThread(SpeakCompletionRunnable(this@DeepStudyDialogFragment, 1))
                }
                override fun onDone(utteranceId: String?) {
                    Log.d("DeepStudy", "✅ [TTS] TTS朗读完成")
                    // Normal completion clears all speech state, returns the button to idle, and
                    // then posts the completion work.
                    isSpeaking = false
                    isPaused = false
                    currentCharIndex = 0
                    speakOffset = 0
                    spokenText = ""
                    pendingText = ""
                    stopPositionTracking()
                    activity?.runOnUiThread {
                        stopSpeakingAnimation()
                        updateSpeakButtonIcon()
                    }
                    // Kind 0: the next example read 2 s later and the end-of-reading +2 EXP check.
                    activity?.runOnUiThread(SpeakCompletionRunnable(this@DeepStudyDialogFragment, 0))
                }
                override fun onStop(utteranceId: String?, interrupted: Boolean) {
                    Log.d("DeepStudy", "⏹️ [TTS] TTS停止朗读 interrupted=$interrupted")
                    // A non-interrupted stop is handled the same way as completion, but no
                    // completion work is posted.
                    if (!interrupted) {
                        isSpeaking = false
                        isPaused = false
                        currentCharIndex = 0
                        speakOffset = 0
                        spokenText = ""
                        pendingText = ""
                        stopPositionTracking()
                        activity?.runOnUiThread {
                            stopSpeakingAnimation()
                            updateSpeakButtonIcon()
                        }
                    } else {
                        // This swallows the one stop that startSpeaking caused itself.
                        if (ignoreInterruptedStop) {
                            ignoreInterruptedStop = false
                            return
                        }
                        isSpeaking = false
                        // Any other interruption leaves the dialog paused, unless an auto switch
                        // just happened, in which case the state goes to idle.
                        isPaused = !justAutoSwitched
                        justAutoSwitched = false
                        stopPositionTracking()
                        activity?.runOnUiThread {
                            updateSpeakButtonIcon()
                        }
                    }
                }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    Log.d("DeepStudy", "❌ [TTS] TTS出错 utteranceId=$utteranceId，不需要弹窗")
                    isSpeaking = false
                    isPaused = false
                    stopPositionTracking()
                    activity?.runOnUiThread {
                        updateSpeakButtonIcon()
                    }
                }
                override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
                    // start is relative to the utterance, so the stored base offset is added to
                    // give the absolute index into the text.
                    val absolutePos = speakBaseOffset + start
                    currentCharIndex = absolutePos
                    Log.d("DeepStudy", "📍 [TTS] 回调=$start～$end, 绝对位置=$absolutePos, 偏移=$speakBaseOffset")
                }
            })

            Log.d("DeepStudy", "🔊 [TTS] 准备进行测试朗读")

        } else {
            Log.e("DeepStudy", "❌ [TTS] TTS引擎初始化失败，状态: $status")
            speakButton?.isEnabled = false
            speakButton?.alpha = 0.5f
        }
    }

    /**
     * Chooses the icon and label from isSpeaking first, then isPaused. The paused and idle states
     * share the icon and differ only in the label.
     */
    fun updateSpeakButtonIcon() {
        speakButton?.let { btn ->
            if (isSpeaking) {
                btn.setImageResource(R.drawable.ic_volume_up_wave1)
                btn.contentDescription = "暂停朗读"
            } else if (isPaused) {
                btn.setImageResource(speakIconRes)
                btn.contentDescription = "继续朗读"
            } else {
                btn.setImageResource(speakIconRes)
                btn.contentDescription = "朗读"
            }
        }
    }

    /**
     * Disabled means dimmed to half opacity and labelled as already claimed. Enabled restores full
     * opacity and the +2 EXP label.
     */
    fun setAddExpButtonState(enabled: Boolean) {
        val button = view?.findViewById<MaterialButton>(R.id.btn_add_exp_2)
        button?.isEnabled = enabled
        button?.alpha = if (enabled) 1.0f else 0.5f
        button?.text = if (enabled) "+2 EXP" else "已获得经验"
        println("🔄 [按钮状态] +2 EXP 按钮状态更新: enabled=$enabled, text=${if (enabled) "+2 EXP" else "已获得经验"}")
    }

    /**
     * The favorite lookup runs in lifecycleScope, so it is cancelled if the dialog goes away
     * first.
     */
    fun updateFavoriteButton(button: MaterialButton) {
        lifecycleScope.launch { loadFavoriteState(button) }
    }

    /**
     * 更新收藏按钮状态
     */
    suspend fun loadFavoriteState(button: MaterialButton) {
        // Any failure falls back to showing the not-favorited icon and label instead of leaving
        // the button's state unknown.
        try {
            val database = AppDatabase.getDatabase(requireContext())
            
            // 检查活动是否已在收藏中
            val isFavorite = if (category == "每日语录") {
                // Daily quotes are matched by their exact text, looked up on the IO dispatcher.
                val dailyQuote = withContext(Dispatchers.IO) {
                    database.favoriteDailyQuoteDao().getByQuote(exampleText)
                }
                dailyQuote != null
            } else {
                // Other examples count as favorites only when both the text and the attribute
                // type's name match a stored favorite.
                database.favoriteActivityDao().getAllFavoriteActivitiesDirect().any { 
                    it.activityText == exampleText && it.attributeType == attributeType.name
                }
            }
            
            withContext(Dispatchers.Main) {
                applyFavoriteButtonState(isFavorite, button)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                button.isSelected = false
                button.setIconResource(R.drawable.ic_favorite_border)
                button.contentDescription = "收藏活动"
            }
        }
    }

    /**
     * Hooks the host can set. setOnDeepStudyDismissed stores its callback in
     * onActivityRecordAdded.
     */
    var scrollReachedBottom = false
    var autoExpJob: (() -> Unit)? = null
    var onActivityRecordAdded: (() -> Unit)? = null
    var onIconRefresh: (() -> Unit)? = null
    private var commentsLoadCallback: (() -> Unit)? = null
    private var autoAddExpCallback: (() -> Unit)? = null

    /**
     * Each setter replaces any callback stored before, and only one of each kind is kept.
     */
    fun setCommentsLoadCallback(callback: () -> Unit) { commentsLoadCallback = callback }
    fun setAutoAddExpCallback(callback: () -> Unit) { autoAddExpCallback = callback }
    fun setOnDeepStudyDismissed(callback: () -> Unit) { onActivityRecordAdded = callback }
    fun setExampleSelectCallback(callback: (String) -> Unit) { exampleSelectCallback = callback }

    /**
     * The delete and refresh run together in lifecycleScope, so the list is rebuilt after the
     * removal.
     */
    fun deleteComment(comment: com.obvetro.grownup.data.model.ActivityComment) {
        lifecycleScope.launch { deleteCommentAndRefresh(comment) }
    }

    fun copyContent() {
        val contentText = view?.findViewById<TextView>(R.id.mv_deep_study_content)?.text?.toString().orEmpty()
        if (contentText.isEmpty() || contentText == "获取深度研读内容失败") {
            Toast.makeText(requireContext(), "暂无内容可复制", Toast.LENGTH_SHORT).show()
            return
        }
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // The clip is the example title, a blank line, and then the displayed text, so pasted text
        // names its source.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("深度研读内容", exampleText + "\n\n" + contentText))
        Toast.makeText(requireContext(), "内容已复制到剪切板", Toast.LENGTH_SHORT).show()
    }

    fun showAddCommentDialog() {
        val editText = android.widget.EditText(requireContext()).apply {
            hint = "请输入您的批注..."
            minLines = 3
            maxLines = 5
            // The padding is in raw pixels. The input is trimmed when the user confirms, so
            // whitespace-only input counts as empty.
            setPadding(32, 32, 32, 32)
        }
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("添加批注")
            .setView(editText)
            .setPositiveButton("确定") { _, _ ->
                val content = editText.text.toString().trim()
                if (content.isNotEmpty()) {
                    lifecycleScope.launch { addComment(content) }
                } else {
                    Toast.makeText(requireContext(), "批注内容不能为空", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    fun toggleFavorite() {
        lifecycleScope.launch {
            // Daily quotes use their own favorite store, and every other category goes through the
            // activity favorite toggle.
            if (category == "每日语录") runToggleDailyQuoteFavorite() else toggleActivityFavorite(this@DeepStudyDialogFragment)
        }
    }

    fun shareActivity() {
        val content = view?.findViewById<TextView>(R.id.mv_deep_study_content)
        if (content == null || content.text.isNullOrEmpty() || content.text.toString() == "获取深度研读内容失败") {
            Toast.makeText(requireContext(), "暂无内容可分享", Toast.LENGTH_SHORT).show()
            return
        }
        // The content TextView itself is passed to the preview, which is built from what is
        // currently shown.
        ActivitySharePreviewDialogFragment.newInstance(exampleText, attributeType, content, true)
            .show(childFragmentManager, "share_preview")
    }

    companion object {

        fun newInstance(
            exampleText: String,
            attributeType: com.obvetro.grownup.data.model.AttributeType,
            category: String,
            subcategory: String,
            examplesList: ArrayList<String>? = null,
            customCharacter: String? = "我是NPC-跨学科解释名人名言"
        ): DeepStudyDialogFragment {
            return DeepStudyDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("example_text", exampleText)
                    // The keys must match the ones onCreate reads. The attribute type is stored as
                    // Serializable and cast back there.
                    putSerializable("attribute_type", attributeType)
                    putString("category", category)
                    putString("subcategory", subcategory)
                    // Optional values are written only when not null, so a missing list sends
                    // onCreate to the repository, and a null character stays null.
                    examplesList?.let { putStringArrayList("examples_list", it) }
                    customCharacter?.let { putString("custom_character", it) }
                }
            }
        }
    }
}
