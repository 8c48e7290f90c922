/*
 * Shows a bottom-sheet dialog that loads and renders an explanation for one activity example,
 * reads it aloud with pause and resume, and grants experience points. onCreate reads the
 * arguments, builds the services and the Markwon renderer, resolves the sibling list and starts
 * the TextToSpeech engine; onViewCreated wires the buttons, themes the views and starts the first
 * load. Navigation, autoPlayNext and the deep-study callbacks all change exampleText and
 * currentIndex, then call loadDetailExplanation again. Speech state is shared by isSpeaking,
 * isPaused, textToSpeak, sentenceBreakIndexes and the offset fields, which positionUpdateRunnable
 * keeps advancing. Reading can only be resumed from textToSpeak and sentenceBreakIndexes, which
 * are filled by a successful startSpeaking.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.toColorInt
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
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.service.UserService
import com.obvetro.grownup.ui.reference.ReferenceCallbackAction
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.FontSizePreference
import com.obvetro.grownup.utils.TouchAnimationHelper
import io.noties.markwon.Markwon
import io.noties.markwon.ext.latex.JLatexMathPlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.Locale

/**
 * Acts as its own TextToSpeech.OnInitListener, so onInit runs once the engine created in onCreate
 * is ready. Most fields are public so that helper classes built with this fragment, such as
 * DetailExplanationTask, DetailUtteranceListener and the run* loaders, can read and change them.
 */
class DetailExplanationDialogFragment : DialogFragment(), TextToSpeech.OnInitListener {
    
    /**
     * Set from the arguments in onCreate and replaced on every navigation; reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var exampleText: String
    var character: String = ""
    var attributeType: AttributeType? = null
    var category: String = ""
    var subcategory: String = ""
    /**
     * Only true when the arguments carry the "IS_SKILL_DETAIL" boolean, which newInstance never
     * sets. It blocks automatic experience and skips the immediate +1 EXP setup at the end of
     * onViewCreated.
     */
    var isSkillDetail: Boolean = false
    var tts: TextToSpeech? = null
    var isSpeaking = false
    var isPaused = false  // 暂停状态
    var speakButton: ImageButton? = null
    var pulseAnimator: android.animation.ObjectAnimator? = null
    var secondaryAnimator: android.animation.ObjectAnimator? = null

    // 朗读按钮默认图标
    val speakIconRes = R.drawable.ic_volume_up

    // 朗读使用的 utteranceId
    val utteranceId = "speak_content"
    
    // 朗读偏移量相关变量（用于暂停后继续）
    var spokenOffset = 0      // 已朗读的字符位置（绝对位置）
    /**
     * Wall-clock start of the current speak call. positionUpdateRunnable turns it into a position
     * estimate whenever callbackOffset is zero.
     */
    var speakStartTime = 0L   // 开始朗读时间（用于估算）
    /**
     * Absolute index in textToSpeak where the current utterance began: 0 after startSpeaking, or
     * the adjusted offset after speakFromOffset.
     */
    var speakBaseOffset = 0   // 本次朗读的起始偏移
    /**
     * Within this class it is only ever reset to zero. Any positive value written from elsewhere
     * replaces the time estimate in positionUpdateRunnable.
     */
    var callbackOffset = 0    // 回调得到的偏移量（0表示无效）
    /**
     * Non-null only while position tracking runs. stopPositionTracking nulls it, and that ends the
     * runnable's self-rescheduling.
     */
    var positionHandler: Handler? = null  // 位置跟踪Handler
    
    /**
     * 标记内容加载后是否应自动开始播放
     */
    var shouldAutoPlay = false
    
    // +1 EXP 按钮提醒相关变量
    var expReminderHandler: Handler? = null
    /**
     * Paired with expReminderHandler. stopExpReminder uses the pair to cancel the pending post.
     */
    var expReminderRunnable: Runnable? = null
    
    // 深度学习按钮提醒相关变量
    var deepStudyHandler: Handler? = null
    /**
     * Paired with deepStudyHandler and cancelled together by stopDeepStudyReminder.
     */
    var deepStudyRunnable: Runnable? = null
    
    lateinit var apiService: ApiService
    lateinit var markwon: Markwon  // Markwon 实例用于渲染
    lateinit var appDatabase: AppDatabase
    lateinit var userService: UserService
    
    // 深度学习完成回调
    var onDeepStudyDismissed: (() -> Unit)? = null
    
    // 活动切换回调（用于同步主界面的"当前播放文章"）
    var onExampleChanged: ((String) -> Unit)? = null
    var deepStudyListener: (() -> Unit)? = null
    var referenceListener: ReferenceCallbackAction? = null
    /**
     * Created in onViewCreated, so loadComments must not run its adapter work before the view
     * exists.
     */
    lateinit var commentAdapter: CommentAdapter
    lateinit var activityExampleRepository: ActivityExampleRepository
    lateinit var activityIconRepository: ActivityIconRepository
    lateinit var exampleUsageRepository: ExampleUsageRepository
    /**
     * False from the start of each loadDetailExplanation until loading succeeds. The copy button
     * checks it before copying.
     */
    var isDetailLoaded = false
    var examplesList: List<String> = emptyList()
    /**
     * Position of exampleText in examplesList. It is -1 when the list is empty or lacks the name,
     * and updateNavigation then hides the previous/next bar.
     */
    var currentIndex: Int = -1
    
    // 自动加1次 EXP 启动时间
    var pageOpenedAt: Long = 0L
    /**
     * Set once the automatic +1 EXP has finished for the current article. It is reset in
     * onViewCreated and autoPlayNext.
     */
    var isAutoExpDone: Boolean = false
    /**
     * Guard set by checkAndAutoExecuteAddExp before it launches its coroutine, so repeated scroll
     * or audio triggers start only one attempt.
     */
    var isAutoExpRunning: Boolean = false  // 自动+1EXP执行标志，防止重复
    
    // 是否已领取奖励标志
    var isExpClaimed: Boolean = false
    
    // +1 EXP 按钮提醒延迟时间（秒）
    var reminderDelaySeconds: Int = 60
    

    /**
     * Argument keys shared by newInstance and onCreate. Both sides must use the same strings, or
     * onCreate falls back to its defaults.
     */
    companion object {
        private const val ARG_EXAMPLE_TEXT = "example_text"
        private const val ARG_CHARACTER = "character"
        private const val ARG_ATTRIBUTE_TYPE = "attribute_type"
        private const val ARG_CATEGORY = "category"
        private const val ARG_SUBCATEGORY = "subcategory"
        private const val ARG_EXAMPLES_LIST = "examples_list"

        /**
         * Factory that packs all inputs into the arguments Bundle, so they survive fragment
         * recreation and onCreate can read them back. The character argument is always the same
         * fixed string, and the examples list is stored only when it is non-null.
         */
        fun newInstance(
            exampleText: String,
            attributeType: AttributeType,
            category: String,
            subcategory: String,
            examplesList: ArrayList<String>? = null
        ): DetailExplanationDialogFragment {
            return DetailExplanationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EXAMPLE_TEXT, exampleText)
                    putString(ARG_CHARACTER, "我是NPC-解释活动内容")
                    putSerializable(ARG_ATTRIBUTE_TYPE, attributeType)
                    putString(ARG_CATEGORY, category)
                    putString(ARG_SUBCATEGORY, subcategory)
                    examplesList?.let { putStringArrayList(ARG_EXAMPLES_LIST, it) }
                }
            }
        }
    }

    /**
     * 在文本末尾追加"AI生成"上标
     */
    fun addAiBadge(textView: TextView) {
        // Example: for "abc" the builder becomes "abc AI生成" with length 8, so the spans cover
        // indexes 4 to 8 and leave the separating space unstyled.
        val badgeText = "AI生成"
        val builder = SpannableStringBuilder(textView.text)
        builder.append(" $badgeText")
        val originalSize = textView.textSize
        // The badge is 60% of the current text size, so 40px text gives a 24px badge.
        val badgeSize = (0.6f * originalSize).toInt()
        val start = builder.length - badgeText.length
        val end = builder.length
        builder.setSpan(AbsoluteSizeSpan(badgeSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
        println("✨ [AI Badge] 添加AI上标 - 文字: $badgeText, 原字体: ${originalSize}px, AI标签: ${badgeSize}px")
    }

    /**
     * 自动切换到下一个活动，并在内容加载后自动播放
     */
    fun autoPlayNext(nextExample: String) {
        // Moves to another example without a user tap. It saves and announces the new name,
        // refreshes the title and navigation, and resets the automatic EXP timer and the +1 EXP
        // button. It sets shouldAutoPlay before loadDetailExplanation, so the flag is already in
        // place when loading completes.
        Log.d("DetailExplanation", "🚀 [自动播放] 开始自动切换到下一个活动: $nextExample")
        saveLastReadExample(nextExample)
        onExampleChanged?.invoke(nextExample)
        exampleText = nextExample
        currentIndex = examplesList.indexOf(nextExample)
        view?.findViewById<TextView>(R.id.tv_detail_title)?.let {
            it.text = nextExample
        }
        view?.let { updateNavigation(it) }

        // The page-open time and both auto-EXP flags are reset, so the 60-second rule in
        // checkAndAutoExecuteAddExp starts again for the new article.
        isAutoExpRunning = false
        isAutoExpDone = false
        pageOpenedAt = System.currentTimeMillis()
        println("🔄 [自动播放] 重置自动执行标志，允许新文章自动加经验值")

        isExpClaimed = false
        updateExpButton(true)
        println("🔄 [自动播放] 切换到新活动，重置+1 EXP按钮状态")

        shouldAutoPlay = true
        loadDetailExplanation()
        println("✅ [自动播放] 自动切换完成，将在内容加载后自动开始播放")
    }

    /**
     * 转换 LaTeX 分隔符和强调语法以便渲染
     */
    fun convertLatexDelimiters(content: String): String {
        // Rewrites math delimiters into $$ pairs and emphasis into HTML tags, so the JLatexMath
        // and Html plugins configured in onCreate can render them. The first step turns \[x\] into
        // $$x$$.
        val blockConverted = Regex("""\\\[([\s\S]*?)\\\]""").replace(content) { "\$\$${it.groupValues[1]}\$\$" }
        // Inline \(x\) also becomes $$x$$; with the inline parser plugin enabled, Markwon treats
        // $$ pairs found inside a line as inline math.
        val inlineConverted = Regex("""\\\(([\s\S]*?)\\\)""").replace(blockConverted) { "\$\$${it.groupValues[1]}\$\$" }
        // Lone $x$ becomes $$x$$. The lookarounds refuse any $ next to another $, so the $$ pairs
        // made by the two steps above are left untouched. Example: "a $b$ c" becomes "a $$b$$ c".
        val dollarConverted = Regex("""(?<!\$)\$(?!\$)([^\$]+?)\$(?!\$)""").replace(inlineConverted) { "\$\$${it.groupValues[1]}\$\$" }
        // Triple asterisks are handled first; otherwise the bold step below would consume two of
        // the three stars.
        val boldItalicConverted = Regex("""\*\*\*(.+?)\*\*\*""").replace(dollarConverted) { "<b><i>${it.groupValues[1]}</i></b>" }
        // Bold runs before italic, and the lookarounds keep a single * from being matched as part
        // of a pair. Example: "**x**" becomes "<b>x</b>".
        val boldConverted = Regex("""(?<!\*)\*\*(?!\*)(.+?)(?<!\*)\*\*(?!\*)""").replace(boldItalicConverted) { "<b>${it.groupValues[1]}</b>" }
        // Only the single-star pairs left after the earlier steps remain, so "*y*" becomes
        // "<i>y</i>".
        val converted = Regex("""(?<!\*)\*(?!\*)(.+?)(?<!\*)\*(?!\*)""").replace(boldConverted) { "<i>${it.groupValues[1]}</i>" }
        println("🔄 [LaTeX转换] 原始内容长度: ${content.length}, 转换后长度: ${converted.length}")
        return converted
    }

    /**
     * 根据时间戳计算请求签名（MD5）
     */
    fun computeSignature(timestamp: Long): String {
        // The signature is the MD5 digest of the decimal timestamp with a fixed suffix appended,
        // rendered as lowercase hex. Both sides must use the same suffix and timestamp to get
        // equal values.
        val raw = timestamp.toString() + "YOUR_SIGN_SALT"
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(raw.toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so the 16-byte MD5 digest gives a 32-character string.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 按比例混合两种颜色
     */
    fun blendColors(ratio: Float, fromColor: Int, toColor: Int): Int {
        // Linear mix per channel: ratio 0 returns fromColor and ratio 1 returns toColor. Alpha is
        // dropped, so the result is always opaque.
        val inverse = 1f - ratio
        // Example: a red of 200 blended into 0x1A (26) at ratio 0.15 gives 200*0.15 + 26*0.85 =
        // 52.1, which truncates to 52.
        val red = (Color.red(toColor) * ratio + Color.red(fromColor) * inverse).toInt()
        val green = (Color.green(toColor) * ratio + Color.green(fromColor) * inverse).toInt()
        val blue = (Color.blue(toColor) * ratio + Color.blue(fromColor) * inverse).toInt()
        return Color.rgb(red.coerceIn(0, 255), green.coerceIn(0, 255), blue.coerceIn(0, 255))
    }

    /**
     * Runs before any view exists. It restores the arguments, builds services and the renderer,
     * resolves the sibling list, and starts the TTS engine, whose onInit callback arrives later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用自定义底部弹窗样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)

        // If the arguments are missing, every field keeps its declared default, and exampleText
        // stays uninitialised.
        arguments?.let {
            exampleText = it.getString(ARG_EXAMPLE_TEXT, "")
            character = it.getString(ARG_CHARACTER, "我是NPC-解释活动内容")
            attributeType = it.getSerializable(ARG_ATTRIBUTE_TYPE) as? AttributeType
            category = it.getString(ARG_CATEGORY, "")
            subcategory = it.getString(ARG_SUBCATEGORY, "")
            isSkillDetail = it.getBoolean("IS_SKILL_DETAIL", false)
        }

        // Services are built here, once per fragment instance, rather than per view, so they
        // outlive onDestroyView.
        apiService = ApiService()
        appDatabase = AppDatabase.getDatabase(requireContext())
        userService = UserService(requireContext(), UserPreferences(requireContext()))
        activityExampleRepository = ActivityExampleRepository()
        activityIconRepository = ActivityIconRepository()
        
        val dataSyncService = DataSyncService(requireContext(), UserPreferences(requireContext()))
        exampleUsageRepository = ExampleUsageRepository.getInstance(requireContext(), dataSyncService)

        // 初始化 Markwon（配置 LaTeX 支持）
        markwon = Markwon.builder(requireContext())
            .usePlugin(MarkwonInlineParserPlugin.create())  // 启用数学公式内联解析
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(TablePlugin.create(requireContext()))
            .usePlugin(LinkifyPlugin.create())
            .usePlugin(HtmlPlugin.create())  // 添加 HTML 支持
            .usePlugin(
                JLatexMathPlugin.create(requireContext().resources.displayMetrics.density * 20f) { builder ->
                    builder.inlinesEnabled(true)
                    // The math size passed above is 20 scaled by screen density. With both flags
                    // on, formulas in $$ pairs are drawn whether they sit inside a line or stand
                    // alone.
                    builder.blocksEnabled(true)
                }
            )
            .build()

        // 获取活动列表（优先使用传入的，否则从Repository查询）
        val passedExamplesList = arguments?.getStringArrayList(ARG_EXAMPLES_LIST)
        // A non-empty list from the caller takes priority. An empty one is treated as absent and
        // falls through to the repository lookup below.
        if (passedExamplesList != null && passedExamplesList.isNotEmpty()) {
            examplesList = passedExamplesList
            currentIndex = examplesList.indexOf(exampleText)
            println("📚 [DetailExplanation] 使用传入的活动列表: 总数=${examplesList.size}, 当前索引=$currentIndex")
        } else {
            // 兜底：从Repository查询
            val attrType = attributeType
            // The repository lookup needs all three keys. Without them examplesList stays empty,
            // currentIndex stays -1, and navigation is hidden.
            if (attrType != null && category.isNotEmpty() && subcategory.isNotEmpty()) {
                examplesList = activityExampleRepository.getExamplesBySubcategory(attrType, category, subcategory)
                currentIndex = examplesList.indexOf(exampleText)
                println("📚 [DetailExplanation] 使用Repository活动列表: 总数=${examplesList.size}, 当前索引=$currentIndex")
            }
        }

        // 初始化 TTS 引擎
        tts = TextToSpeech(requireContext(), this)
    }

    /**
     * Drops the title bar, gives the window a transparent background and the dialog animation, and
     * lets the app draw behind the system bars.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)

            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        return dialog
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_detail_explanation, container, false)
    }

    /**
     * Final teardown: the engine is shut down here, not in onDestroyView, because the TTS instance
     * belongs to the fragment created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        tts?.stop()
        tts?.shutdown()
        pulseAnimator?.cancel()
        secondaryAnimator?.cancel()
    }
    
    /**
     * Runs when the view goes away but the fragment may live on. Speech is stopped but the engine
     * is kept, and all offsets and cached text are cleared, so a new view starts reading from the
     * beginning.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tts?.stop()
        stopPositionTracking()  // 停止位置跟踪
        pulseAnimator?.cancel()
        secondaryAnimator?.cancel()
        isSpeaking = false
        isPaused = false
        spokenOffset = 0        // 重置朗读偏移量
        speakBaseOffset = 0     // 重置基准偏移量
        textToSpeak = ""        // 清空内容缓存
        speakContent = ""
        stopExpReminder()
        stopDeepStudyReminder() // 停止深度学习按钮提醒
    }

    /**
     * Full spoken text, which is the title plus the cleaned content, built by startSpeaking.
     * Absolute offsets and sentenceBreakIndexes refer to positions in this string.
     */
    var textToSpeak = ""  // 存储用于朗读的文本
    var speakContent = ""  // 当前朗读内容缓存

    /**
     * Tries Chinese first, then the device default locale. Only if both report missing data or no
     * support does it dim and disable the speak button. On success it registers
     * DetailUtteranceListener, which receives this fragment.
     */
    override fun onInit(status: Int) {
        Log.d("DetailExplanation", "🎤 [TTS] onInit回调，状态: $status")
        if (status == TextToSpeech.SUCCESS) {
            Log.d("DetailExplanation", "✅ [TTS] TTS引擎初始化成功")

            // 检查可用语言
            val availableLanguages = tts?.availableLanguages ?: emptySet()
            Log.d("DetailExplanation", "🌍 [TTS] 可用语言数量: ${availableLanguages.size}")
            availableLanguages.forEach { locale ->
                Log.d("DetailExplanation", "🌍 [TTS] 可用语言: ${locale.displayLanguage} - ${locale.language}")
            }

            val result = tts?.setLanguage(Locale.CHINESE)
            Log.d("DetailExplanation", "🎯 [TTS] 设置中文结果: $result")

            // LANG_MISSING_DATA and LANG_NOT_SUPPORTED are the failure codes; any other result is
            // accepted as usable.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.w("DetailExplanation", "⚠️ [TTS] 不支持中文，尝试设置系统默认语言")
                val defaultResult = tts?.setLanguage(Locale.getDefault())
                Log.d("DetailExplanation", "🎯 [TTS] 设置默认语言结果: $defaultResult")

                if (defaultResult == TextToSpeech.LANG_MISSING_DATA || defaultResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    // 如果连系统语言都不支持，禁用朗读功能
                    Log.e("DetailExplanation", "❌ [TTS] 系统语言也不支持，禁用朗读按钮")
                    speakButton?.isEnabled = false
                    speakButton?.alpha = 0.5f
                    return
                }
            }

            Log.d("DetailExplanation", "✅ [TTS] 语言设置成功")

            // 设置语音合成器监听器
            tts?.setOnUtteranceProgressListener(DetailUtteranceListener(this))

            Log.d("DetailExplanation", "🔊 [TTS] 准备进行测试朗读")
        } else {
            Log.e("DetailExplanation", "❌ [TTS] TTS引擎初始化失败，状态: $status")
            speakButton?.isEnabled = false
            speakButton?.alpha = 0.5f
        }
    }

    /**
     * The favourite state may change while another screen is on top, so it is re-read each time
     * the dialog returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // 每次Fragment恢复时刷新收藏按钮状态
        view?.findViewById<MaterialButton>(R.id.btn_favorite)?.let { btnFavorite ->
            updateFavoriteButton(btnFavorite)
        }
        println("🔄 [DetailExplanation] onResume: 刷新收藏按钮状态")
    }

    /**
     * Runs after the window exists, so the layout is forced to full width and full screen height,
     * anchored at the bottom.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            // 确保对话框从底部弹出：重力为底部，宽度MATCH_PARENT，高度为屏幕高度
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            println("✅ 参考活动详情弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
    }

    /**
     * Wires every control, applies theme colors, then starts the first content load. The auto-EXP
     * flags and the open time are reset here, so each new view earns its own automatic experience.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 华为用户强制绑定手机号弹窗
        lifecycleScope.launch {
            // The phone-binding check runs in its own coroutine and does not hold up the rest of
            // the setup.
            checkPhoneBindingForHuawei()
        }

        // 重置自动执行标志，每次打开详情都可以重新自动执行一次
        isAutoExpRunning = false
        isAutoExpDone = false
        println("🔄 [DetailExplanation] 重置自动执行标志")
        
        // 记录页面打开时间（用于1分钟自动+1EXP）
        pageOpenedAt = System.currentTimeMillis()
        println("⏰ [DetailExplanation] 页面打开时间: $pageOpenedAt")

        // 设置UI组件
        Log.d("DetailExplanation", "🔧 [UI] 开始设置界面元素")
        
        // 设置标题
        val tvTitle = view.findViewById<TextView>(R.id.tv_detail_title)

        // 朗读按钮
        speakButton = view.findViewById(R.id.btn_speak)
        Log.d("DetailExplanation", "🔧 [UI] 朗读按钮绑定: ${speakButton != null}")
        
        // 状态卡片（加载态和错误态）
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close_detail)
        val btnRetry = view.findViewById<MaterialButton>(R.id.btn_retry)
        
        // 底部按钮
        val btnAddExp = view.findViewById<MaterialButton>(R.id.btn_add_exp_1)
        val btnDeepStudy = view.findViewById<MaterialButton>(R.id.btn_deep_study)

        val btnFontSize = view.findViewById<MaterialButton>(R.id.btn_font_size)
        val btnCopyContent = view.findViewById<MaterialButton>(R.id.btn_copy_content)
        val btnAddComment = view.findViewById<MaterialButton>(R.id.btn_add_comment)
        val btnFavorite = view.findViewById<MaterialButton>(R.id.btn_favorite)
        val btnShare = view.findViewById<MaterialButton>(R.id.btn_share)

        // 设置标题文本
        tvTitle.text = exampleText

        // 朗读按钮 - 三态控制（播放/暂停/继续）+ 触摸动画
        speakButton?.let { button ->
            TouchAnimationHelper.bindTouchListener(button) {
                // Three-state toggle. Pausing records nothing new, because spokenOffset is already
                // kept current by positionUpdateRunnable; resuming continues from that value.
                when {
                    isSpeaking -> {
                        // 正在朗读 → 暂停
                        tts?.stop()
                        stopPositionTracking()  // 停止位置跟踪
                        stopSpeakAnimation()
                        isSpeaking = false
                        isPaused = true
                        updateSpeakButton()
                    }
                    // Resume goes through speakFromOffset, which jumps forward to the next
                    // sentence break rather than restarting mid-sentence.
                    isPaused -> {
                        // 已暂停 → 继续朗读（从偏移量位置）
                        speakFromOffset(spokenOffset)
                    }
                    else -> {
                        // 从头开始朗读
                        spokenOffset = 0
                        // Both offsets are cleared before a fresh start, so a leftover position
                        // from earlier reading cannot leak into the new one.
                        speakBaseOffset = 0
                        startSpeaking()
                    }
                }
            }
        }

        // 返回按钮
        btnClose.setOnClickListener {
            dismiss()
        }

        // 重试按钮
        btnRetry.setOnClickListener {
            loadDetailExplanation()
        }

        // +1 EXP 按钮
        TouchAnimationHelper.bindTouchListener(btnAddExp, DetailExplanationTask(this, 0))

        // 深度学习按钮
        TouchAnimationHelper.bindTouchListener(btnDeepStudy, DetailExplanationTask(this, 1))

        // 字体调节按钮
        TouchAnimationHelper.bindTouchListener(btnFontSize) {
            FontSizePreference.showFontSizeDialog(requireContext()) { applyFontSize(it) }
        }

        // 复制内容按钮
        TouchAnimationHelper.bindTouchListener(btnCopyContent) {
            // The copy holds the title, a blank line, and the text shown in the content view. If
            // loading is still visible nothing happens; if loading ended without content, the
            // error panel is shown.
            if (isDetailLoaded) {
                val contentText = view.findViewById<TextView>(R.id.mv_detail_content)?.text?.toString().orEmpty()
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText(
                    "灯灵主将内容",
                    exampleText + "\n\n" + contentText
                )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(requireContext(), "内容已复制，可粘贴到Word或笔记中", Toast.LENGTH_SHORT).show()
            } else if (view.findViewById<LinearLayout>(R.id.ll_loading)?.visibility != View.VISIBLE) {
                showErrorState("内容加载失败，请重试")
            }
        }

        // 评论按钮 - 弹出输入弹窗
        TouchAnimationHelper.bindTouchListener(btnAddComment) {
            DetailExplanationTask(this@DetailExplanationDialogFragment, 7).invoke()
        }

        // 收藏按钮
        TouchAnimationHelper.bindTouchListener(btnFavorite) {
            // Does nothing when attributeType is null, because favourites are stored per attribute
            // type.
            lifecycleScope.launch {
                attributeType?.let { toggleFavorite(it) }
            }
        }

        // 分享按钮
        TouchAnimationHelper.bindTouchListener(btnShare) {
            DetailExplanationTask(this@DetailExplanationDialogFragment, 8).invoke()
        }

        // 初始化收藏按钮状态
        updateFavoriteButton(btnFavorite)
        
        // 初始化评论列表
        val recyclerComments = view.findViewById<RecyclerView>(R.id.rv_comments)
        // The adapter must exist before loadComments, which fills it.
        commentAdapter = CommentAdapter(DetailExplanationCallback(this, 2))
        recyclerComments.adapter = commentAdapter
        recyclerComments.layoutManager = LinearLayoutManager(requireContext())
        
        // 加载评论数据
        loadComments()
        
        // 设置 TextView 文本选择颜色跟随主题色
        val tvContent = view.findViewById<TextView>(R.id.mv_detail_content)
        tvContent?.let { textView ->
            // 设置高亮颜色（文本选择背景色）
            val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
            // An alpha of 77 out of 255 is about 30% opacity, so selected text shows a faint tint
            // of the theme color.
            val highlightColor = android.graphics.Color.argb(
                77,
                android.graphics.Color.red(primaryColor),
                android.graphics.Color.green(primaryColor),
                android.graphics.Color.blue(primaryColor)
            )
            textView.highlightColor = highlightColor
            println("🎨 [文本选择] 设置高亮颜色为主题色: ${Integer.toHexString(highlightColor)}")
            
            // 自定义文本选择的 ActionMode 回调
            textView.customSelectionActionModeCallback = TextSelectionCallback(textView, this)
        }
        
        // 更新导航按钮
        updateNavigation(view)
        
        // 应用主题色到所有按钮
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        btnAddExp?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            setTextColor(Color.WHITE)
        }
        btnDeepStudy?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
        }
        btnFontSize?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            iconTint   = ColorStateList.valueOf(Color.WHITE)
        }
        btnCopyContent?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            iconTint   = ColorStateList.valueOf(Color.WHITE)
        }
        btnAddComment?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            iconTint   = ColorStateList.valueOf(Color.WHITE)
        }
        btnFavorite?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            iconTint   = ColorStateList.valueOf(Color.WHITE)
        }
        btnShare?.apply {
            backgroundTintList   = ColorStateList.valueOf(primaryColor)
            strokeColor   = ColorStateList.valueOf(primaryColor)
            iconTint   = ColorStateList.valueOf(Color.WHITE)
        }
        btnRetry?.apply {
            strokeColor   = ColorStateList.valueOf(primaryColor)
            setTextColor(primaryColor)
        }
        
        // 标题栏渐变背景
        val titleBar = view.findViewById<LinearLayout>(R.id.title_bar)
        
        // Night mode mixes only 15% and 10% of the theme colors into a dark gray base. Day mode
        // runs from a lightened primary through primary to primary-dark. Only the color array of
        // the chosen drawable is passed on; if it is null, a single primary color is used.
        titleBar?.let { bar ->
            val background = if (isNightMode) {
                // 夜间模式：深灰色与主题色混合
                val baseColor = "#1A1A1A".toColorInt()
                // With the #1A1A1A base, a channel of 200 in the primary color becomes 52, as
                // traced in blendColors.
                val baseGradient1 = blendColors(0.15f, baseColor, primaryColor)
                val baseGradient2 = blendColors(0.10f, baseColor, ThemeUtils.getPrimaryDarkColor(requireContext()))

                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        baseGradient1,
                        baseGradient1,
                        baseGradient2
                    )
                )
            }
            else {
                // 白天模式：主题亮色 → 主题色 → 主题深色
                val primaryLight = android.graphics.Color.argb(
                    android.graphics.Color.alpha(primaryColor),
                    (android.graphics.Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (android.graphics.Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                    (android.graphics.Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                )
                // The light stop multiplies each channel by 1.1 and clamps it: 200 becomes 220,
                // while 240 would give 264 and is clamped to 255.
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        primaryLight,
                        primaryColor,
                        ThemeUtils.getPrimaryDarkColor(requireContext())
                    )
                )
            }
            // 创建带圆角的渐变背景
            bar.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                background.colors ?: intArrayOf(primaryColor),
                20f
            )
        }

        // 统一设置顶部圆角
        DialogStyleUtils.applyTopRoundStyle(view, R.id.root_layout_detail_explanation, requireContext(), isNightMode, true)

        // 设置标题栏文字颜色为白色（标题栏背景是主题色）
        val tvDetailTitle = view.findViewById<TextView>(R.id.tv_detail_title)
        tvDetailTitle?.setTextColor(Color.WHITE)
        
        // 设置标题栏按钮的图标颜色为白色
        view.findViewById<ImageButton>(R.id.btn_speak)?.setColorFilter(Color.WHITE)
        view.findViewById<ImageButton>(R.id.btn_close_detail)?.setColorFilter(Color.WHITE)

        // 设置内容文字颜色
        val tvContentDetail = view.findViewById<TextView>(R.id.mv_detail_content)
        tvContentDetail?.let { textView ->
            if (isNightMode) {
                textView.setTextColor("#E1E1E1".toColorInt())
            } else {
                textView.setTextColor(requireContext().getColor(R.color.md_theme_light_onSurface))
            }
        }
        
        // 设置错误消息文字颜色
        val tvErrorMessage = view.findViewById<TextView>(R.id.tv_error_message)
        tvErrorMessage?.let { textView ->
            if (isNightMode) {
                textView.setTextColor("#E1E1E1".toColorInt())
            } else {
                textView.setTextColor(requireContext().getColor(R.color.text_primary))
            }
        }
        
        // 设置导航按钮颜色为主题色
        val actualPrimaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val actualIsNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        view.findViewById<TextView>(R.id.tv_previous)?.setTextColor(actualPrimaryColor)
        view.findViewById<TextView>(R.id.tv_next)?.setTextColor(actualPrimaryColor)
        
        if (actualIsNightMode) {
            view.findViewById<TextView>(R.id.tv_previous)?.setTextColor(actualPrimaryColor)
            view.findViewById<TextView>(R.id.tv_next)?.setTextColor(actualPrimaryColor)
        }
        
        println("🎨 [DetailExplanationDialogFragment] 应用主题色: ${"#%06X".format(0xFFFFFF and primaryColor)}")

        // Loading starts only after all views are bound, because loadDetailExplanation returns
        // early if any of its panels is missing.
        loadDetailExplanation()
        
        // Regular activities get an enabled +1 EXP button at once and no countdown. Skill details
        // keep the default 60-second reminder delay.
        if (!isSkillDetail) {
            // 普通活动：+1 EXP立即可用
            isExpClaimed = false
            updateExpButton(true)
            reminderDelaySeconds = 0  // 不需要倒计时
            println("✅ [按钮初始化] +1 EXP 按钮已启用，无需倒计时")
        }
    }

    /**
     * Saving is skipped when attributeType is null, because comments are keyed by attribute type.
     */
    fun addAnnotation(content: String) {
        attributeType?.let { type -> lifecycleScope.launch { saveComment(type, content) } }
    }

    /**
     * Deletion runs in the fragment's lifecycle scope, so it is cancelled if the fragment is
     * destroyed first.
     */
    fun deleteAnnotation(comment: com.obvetro.grownup.data.model.ActivityComment) {
        lifecycleScope.launch { deleteComment(comment) }
    }

    /**
     * 加载评论
     */
    fun loadComments() {
        // Without an attribute type there is nothing to query, and the list stays as it is.
        attributeType?.let { attrType ->
            lifecycleScope.launch {
                runLoadComments(this@DetailExplanationDialogFragment, attrType)
            }
        }
    }
    
    /**
     * 加载详情内容
     */
    fun loadDetailExplanation() {
        // Returns silently if the view or any panel is absent. Otherwise it switches to the
        // loading state and hands the views to runLoadDetailExplanation, which fills the content.
        val view = view ?: return

        // 获取所有视图引用
        val llLoading = view.findViewById<LinearLayout>(R.id.ll_loading) ?: return
        val llError = view.findViewById<LinearLayout>(R.id.ll_error) ?: return
        val tvContent = view.findViewById<TextView>(R.id.mv_detail_content) ?: return
        val scrollView = view.findViewById<ScrollView>(R.id.scroll_view) ?: return

        // 显示加载状态
        isDetailLoaded = false
        llLoading.visibility = View.VISIBLE
        llError.visibility = View.GONE
        scrollView.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.ll_bottom_actions)?.visibility = View.GONE

        println("开始获取详细解释: $exampleText")

        // 异步获取详情
        lifecycleScope.launch {
            runLoadDetailExplanation(this@DetailExplanationDialogFragment, llLoading, tvContent, scrollView)
        }
    }

    /**
     * 显示错误状态
     */
    fun showErrorState(message: String) {
        // Needs all four views; if any is missing, the error is not shown at all.
        val view = view ?: return
        val llLoading = view.findViewById<LinearLayout>(R.id.ll_loading) ?: return
        val llError = view.findViewById<LinearLayout>(R.id.ll_error) ?: return
        val tvErrorMessage = view.findViewById<TextView>(R.id.tv_error_message) ?: return
        val scrollView = view.findViewById<ScrollView>(R.id.scroll_view) ?: return
        
        val llBottomActions = view.findViewById<LinearLayout>(R.id.ll_bottom_actions)
        
        // 隐藏加载状态，显示错误状态
        llLoading.visibility = View.GONE
        // Both content and actions are hidden, so only the error panel and its retry button
        // remain.
        scrollView.visibility = View.GONE  // 隐藏 ScrollView（避免显示滚动条）
        llBottomActions?.visibility = View.GONE
        
        // 显示错误状态和消息
        llError.visibility = View.VISIBLE
        tvErrorMessage.text = message
    }

    /**
     * 打开深度学习弹框（传递当前列表，支持左右滑动）
     */
    fun openDeepStudy() {
        // Opens the deep-study dialog for the same example. Its callbacks are routed back here:
        // comment reloads, the auto-EXP check, dismissal forwarding, and example changes, which
        // are passed to onExampleChanged without changing this dialog's exampleText.
        val attrType = attributeType ?: return
        val dialog = DeepStudyDialogFragment.newInstance(
            exampleText,
            attrType,
            category,
            subcategory,
            examplesList = if (examplesList.isNotEmpty()) ArrayList(examplesList) else null
        ).apply {
            // 传递评论加载回调
            setCommentsLoadCallback {
                lifecycleScope.launch {
                    this@DetailExplanationDialogFragment.loadComments()
                }
            }
            
            // 传递自动+1EXP回调
            setAutoAddExpCallback {
                this@DetailExplanationDialogFragment.checkAndAutoExecuteAddExp()
            }
            
            // 设置深度学习完成回调
            setOnDeepStudyDismissed {
                this@DetailExplanationDialogFragment.onDeepStudyDismissed?.invoke()
            }
            
            // 设置活动切换回调（用于同步主界面）
            this.setExampleSelectCallback { newExampleText ->
                // 通知主界面同步
                this@DetailExplanationDialogFragment.onExampleChanged?.invoke(newExampleText)
                println("📡 [无限弹窗] 通过回调通知主界面切换到: $newExampleText")
            }
        }
        dialog.show(parentFragmentManager, "DeepStudyDialog")
    }

    /**
     * 跳转到引用活动
     */
    fun navigateToExample(newExample: String) {
        // Switches this dialog to another example in place. It persists and announces the choice,
        // fully stops speech, resets the +1 EXP button, refreshes the title, navigation and
        // favourite state, scrolls to the top and reloads.
        println("🚀 [DetailExplanation] 导航到新活动: $newExample")
        
        // 保存新活动的名称，供下次打开时使用
        saveLastReadExample(newExample)
        
        // 通过回调通知活动切换（如果主界面注册了回调）
        onExampleChanged?.invoke(newExample)
        
        // 停止当前的TTS朗读
        if (isSpeaking || isPaused) {
            // Offsets and cached text are cleared along with stopping, so a later resume can never
            // apply an old position to the new article's text.
            tts?.stop()
            stopPositionTracking()
            stopSpeakAnimation()
            isSpeaking = false
            isPaused = false
            spokenOffset = 0
            speakBaseOffset = 0
            textToSpeak = ""
            speakContent = ""
            updateSpeakButton()
        }
        
        // 更新活动名称
        exampleText = newExample
        
        // 更新导航信息
        currentIndex = examplesList.indexOf(newExample)
        
        // 重置+1 EXP按钮状态
        isExpClaimed = false
        // A new article can always be claimed again, whatever the previous one's state.
        updateExpButton(true)
        println("🔄 [DetailExplanation] 切换到新活动，重置+1 EXP按钮状态")
        
        // 更新标题显示
        view?.findViewById<TextView>(R.id.tv_detail_title)?.let {
            it.text = exampleText
        }
        
        // 更新导航按钮
        view?.let { updateNavigation(it) }
        
        // 刷新收藏状态
        view?.findViewById<MaterialButton>(R.id.btn_favorite)?.let {
            updateFavoriteButton(it)
        }
        
        // 滚动到顶部
        view?.findViewById<ScrollView>(R.id.scroll_view)?.smoothScrollTo(0, 0)
        
        // 重新加载详情内容
        loadDetailExplanation()
        
        println("✅ [DetailExplanation] 导航完成: $exampleText")
    }
    
    /**
     * 保存上次阅读的活动信息
     */
    fun saveLastReadExample(example: String) {
        // The key is per attribute type name, such as "last_read_example_X" for a type named X. A
        // null type gives the suffix "null" through string templating.
        val prefs = requireContext().getSharedPreferences("examples_dialog_state", Context.MODE_PRIVATE)
        val key = "last_read_example_${attributeType?.name}"
        prefs.edit().putString(key, example).apply()
        println("💾 [DetailExplanation] 保存上次阅读活动: $example")
    }
    
    /**
     * 更新导航
     */
    fun updateNavigation(view: View) {
        // Example: for a list of three, index 0 shows only "next", index 2 shows only "previous",
        // and a list of one hides the bar.
        val llNavigation = view.findViewById<LinearLayout>(R.id.ll_navigation)
        val tvPrevious = view.findViewById<TextView>(R.id.tv_previous)
        val tvNext = view.findViewById<TextView>(R.id.tv_next)
        
        // 如果没有列表，隐藏导航
        if (examplesList.isEmpty() || currentIndex == -1) {
            // Covers both an empty list and an example missing from the list.
            llNavigation?.visibility = View.GONE
            return
        }
        
        // 显示导航
        val hasPrevious = currentIndex > 0
        // Both flags are derived from currentIndex, so it must be updated before this method is
        // called, as navigateToExample and autoPlayNext do.
        val hasNext = currentIndex < examplesList.size - 1
        
        if (hasPrevious || hasNext) {
            llNavigation?.visibility = View.VISIBLE
            
            // 更新上一篇按钮
            if (hasPrevious) {
                // The listener captures the neighbour's name at this moment. Each navigation calls
                // updateNavigation again, so the targets stay in step with the list.
                val previousExample = examplesList[currentIndex - 1]
                tvPrevious?.text = "上一篇：$previousExample"
                tvPrevious?.visibility = View.VISIBLE
                tvPrevious?.setOnClickListener {
                    navigateToExample(previousExample)
                }
            } else {
                tvPrevious?.visibility = View.GONE
            }
            
            // 更新下一篇按钮
            if (hasNext) {
                val nextExample = examplesList[currentIndex + 1]
                tvNext?.text = "下一篇：$nextExample"
                tvNext?.visibility = View.VISIBLE
                tvNext?.setOnClickListener {
                    navigateToExample(nextExample)
                }
            } else {
                tvNext?.visibility = View.GONE
            }
            
            println("🔍 [DetailExplanation] 导航设置完成: 上一篇=$hasPrevious, 下一篇=$hasNext")
        } else {
            // 单个活动时隐藏导航
            llNavigation?.visibility = View.GONE
        }
    }
    
    /**
     * 开始朗读 - 从头开始
     */
    fun startSpeaking() {
        // Reads the text currently shown in the content view and strips markup, so the engine does
        // not speak symbols. It prefixes the title, speaks with QUEUE_FLUSH, and on success resets
        // all offsets and starts position tracking.
        println("🚀 [TTS] 开始启动朗读流程")
        // 获取TextView的原始文本内容（Markdown格式）
        val tvContent = view?.findViewById<TextView>(R.id.mv_detail_content)
            ?: run {
                println("❌ [TTS] 找不到内容TextView")
                Toast.makeText(requireContext(), "暂无内容可朗读", Toast.LENGTH_SHORT).show()
                return
            }

        val rawMarkdown = tvContent.text.toString()
        println("📄 [TTS] 获取到内容，长度: ${rawMarkdown.length}")

        // This exact text is treated as the failure placeholder, so failed content is never read
        // aloud.
        if (rawMarkdown.isEmpty() || rawMarkdown == "获取详细解释失败") {
            println("❌ [TTS] 内容为空或加载失败")
            Toast.makeText(requireContext(), "暂无内容可朗读", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 将Markdown转换为TTS可读的纯文本
        val markdownCleaned = rawMarkdown
            .replace(Regex("""\$\$[\s\S]*?\$\$"""), "数学公式")
            .replace(Regex("""(?<!\$)\$(?!\$)([^\$]+?)\$(?!\$)"""), "数学公式")
            .replace(Regex("""^#{1,6}\s+"""), "")
            .replace(Regex("""\*\*([^*]+)\*\*"""), "\$1")
            .replace(Regex("""\*([^*]+)\*"""), "\$1")
            .replace(Regex("""~~([^~]+)~~"""), "\$1")
            .replace(Regex("""```[\s\S]*?```"""), "代码块")
            .replace(Regex("""`([^`]+)`"""), "\$1")
            .replace(Regex("""\[([^\]]+)\]\([^\)]+\)"""), "\$1")
        // Images keep only their alt text. Bullets, numbering, quotes and rules are then dropped;
        // these patterns carry no multiline flag, so ^ matches only at the very start of the
        // string.
        val listCleaned = Regex("""!\[([^\]]*)\]\([^\)]+\)""").replace(markdownCleaned) { it.groupValues[1] }
            .replace(Regex("""^\s*[-*+]\s+"""), "")
            .replace(Regex("""^\s*\d+\.\s+"""), "")
            .replace(Regex("""^>\s+"""), "")
            .replace(Regex("""^---+$"""), "")
        // Three or more newlines collapse to two, so long blank gaps do not make long pauses.
        // Example: "a\n\n\n\nb" becomes "a\n\nb".
        val markdownStripped = Regex("""\n{3,}""").replace(listCleaned, "\n\n").trim()
        println("🔄 [Markdown转换] Markdown长度：${rawMarkdown.length}，纯文本长度：${markdownStripped.length}")
        
        // 朗读时在标题后添加句号，保证语音停顿
        val markdownText = if (exampleText.isNotEmpty()) {
            "$exampleText。$markdownStripped"
        } else {
            // With a non-empty title, "T" and body "B" become "T。B", so the title is its own
            // sentence and gets a break index.
            markdownStripped
        }

        println("🔄 [TTS] 转换后的纯文本长度: ${markdownStripped.length}")
        println("📝 [TTS] 待朗读内容前100字符: ${markdownText.take(100)}")

        if (markdownText.isEmpty()) {
            println("❌ [TTS] 转换后内容为空")
            Toast.makeText(requireContext(), "暂无有效内容可朗读", Toast.LENGTH_SHORT).show()
            return
        }

        val speech = tts ?: run {
            println("❌ [TTS] TTS引擎未初始化")
            Toast.makeText(requireContext(), "朗读引擎未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        
        println("🔊 [TTS] TTS引擎可用，准备朗读")

        // 停止之前的朗读
        if (speech.isSpeaking) {
            // QUEUE_FLUSH below would also drop queued speech; stopping here first ends any
            // current utterance at once.
            println("⚠️ [TTS] TTS正在朗读中，先停止")
            speech.stop()
        }

        // 检查当前TTS语言设置
        val currentVoice = speech.voice
        val currentLanguage = currentVoice?.locale
        println("🌍 [TTS] 当前TTS语言: ${currentLanguage?.displayLanguage}")

        // 开始朗读
        val result = speech.speak(markdownText, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        // SUCCESS only means the request was queued; playback progress is tracked by
        // positionUpdateRunnable.
        println("🎤 [TTS] speak调用结果: $result")

        // State is set only on success, so a failed call leaves the previous pause and offset
        // values usable.
        if (result == TextToSpeech.SUCCESS) {
            // 初始化偏移量状态
            textToSpeak = markdownText           // 缓存朗读内容
            // Both caches get the same text. positionUpdateRunnable checks speakContent, while
            // speakFromOffset reads textToSpeak.
            speakContent = markdownText
            spokenOffset = 0                     // 初始位置0
            speakBaseOffset = 0                  // 从头朗读
            callbackOffset = 0                   // 重置回调值
            speakStartTime = System.currentTimeMillis()
            isSpeaking = true
            isPaused = false
            
            // 计算所有句子分隔符位置（用于恢复时应用偏移）
            val sentenceDelimiters = setOf('。', '！', '？', '.', '!', '?', '；', ';', '\n')
            // Each entry is the index just after a delimiter, meaning where the next sentence
            // starts. Example: "T。ab！c" gives [2, 5].
            sentenceBreakIndexes = markdownText.mapIndexedNotNull { index, char ->
                if (sentenceDelimiters.contains(char)) index + 1 else null
            }
            Log.d("DetailExplanation", "📚 [TTS] 找到${sentenceBreakIndexes.size}个句子分隔符")
            
            // 启动位置跟踪（定期检查进度更新偏移量）
            Log.d("DetailExplanation", "🚀 [TTS] 启动位置跟踪")
            // A new main-thread handler per start; stopPositionTracking removes it, so the
            // runnable is never posted twice.
            positionHandler = Handler(Looper.getMainLooper())
            positionHandler?.post(positionUpdateRunnable)
            
            updateSpeakButton()
            println("✅ [TTS] 朗读启动成功，内容长度：${markdownText.length}")
        } else {
            println("❌ [TTS] 启动朗读失败，错误码：$result")
            // The error codes are TextToSpeech constants; any other value is shown as a raw
            // number.
            val errorMsg = when (result) {
                TextToSpeech.ERROR -> "朗读失败：通用错误"
                TextToSpeech.ERROR_SYNTHESIS -> "朗读失败：合成错误"
                TextToSpeech.ERROR_SERVICE -> "朗读失败：服务错误"
                TextToSpeech.ERROR_OUTPUT -> "朗读失败：输出错误"
                TextToSpeech.ERROR_NETWORK -> "朗读失败：网络错误"
                TextToSpeech.ERROR_NETWORK_TIMEOUT -> "朗读失败：网络超时"
                TextToSpeech.ERROR_INVALID_REQUEST -> "朗读失败：无效请求"
                TextToSpeech.ERROR_NOT_INSTALLED_YET -> "朗读失败：TTS未安装"
                else -> "启动朗读失败，错误码：$result"
            }
            Toast.makeText(requireContext(), errorMsg, Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * 更新朗读按钮状态
     */
    fun updateSpeakButton() {
        // Only the icon and accessibility text change here; the pulse animators are handled
        // separately by stopSpeakAnimation.
        speakButton?.apply {
            when {
                isSpeaking -> {
                    // 正在朗读：显示带涟漪的图标
                    setImageResource(R.drawable.ic_volume_up_wave1)
                    contentDescription = "暂停朗读"
                }
                isPaused -> {
                    // 已暂停：显示播放图标
                    setImageResource(speakIconRes)
                    contentDescription = "继续朗读"
                }
                else -> {
                    // 未朗读：显示原始图标
                    setImageResource(speakIconRes)
                    contentDescription = "朗读"
                }
            }
        }
    }
    
    /**
     * 停止朗读动画 - 恢复到初始状态
     */
    fun stopSpeakAnimation() {
        // Cancels both animators, restores scale, alpha and the default icon, and drops the
        // animator references so they can be rebuilt later.
        Log.d("DetailExplanation", "⏹️ [动画] 停止朗读动画")
        // 停止脉冲动画
        pulseAnimator?.cancel()
        secondaryAnimator?.cancel()
        
        // 恢复按钮状态
        speakButton?.apply {
            removeCallbacks(null)
            
            // 恢复缩放和透明度
            scaleX = 1.0f
            scaleY = 1.0f
            alpha = 1.0f
            
            // 恢复图标
            setImageResource(speakIconRes)
            contentDescription = "朗读"
        }
        
        // 清空动画引用
        pulseAnimator = null
        secondaryAnimator = null
        
        Log.d("DetailExplanation", "⏹️ [动画] 朗读动画停止完成")
    }
    
    /**
     * 从指定偏移量位置开始朗读
     * @param offset 朗读起始位置（绝对位置）
     */
    fun speakFromOffset(offset: Int) {
        // Resumes from an absolute position in textToSpeak. If the cache is empty, the user is
        // told there is nothing to read; if the offset is at or past the end, reading starts again
        // from the beginning.
        val fullText = textToSpeak
        if (fullText.isEmpty()) {
            Log.w("DetailExplanation", "⚠️ [定位] textToSpeak为空，无法恢复朗读")
            Toast.makeText(requireContext(), "暂无可朗读内容", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 边界检查：确保偏移量有效
        if (offset >= fullText.length) {
            // Example: with a 120-character text and a time estimate that ran to 130, playback
            // restarts from the beginning.
            Log.d("DetailExplanation", "🔄 [定位] 偏移量超出范围，从头开始朗读")
            spokenOffset = 0
            speakBaseOffset = 0
            startSpeaking()
            return
        }
        
        // 找到偏移位置之后的第一个句子分隔符（避免从句子中间截断）
        val adjustedOffset = sentenceBreakIndexes
            .firstOrNull { it > offset }
            ?: offset  // 找不到则用原始偏移量
        
        // 截取从偏移位置开始的文本
        val remainingText = fullText.substring(adjustedOffset)
        
        // The jump goes to the first break strictly after the offset; with no later break, the raw
        // offset is used. Example: with breaks [2, 5] in "T。ab！c", offset 3 resumes at 5, reading
        // "c".
        Log.d("DetailExplanation", """
            🎯 [定位] 智能偏移朗读恢复：
               原始偏移: $offset
               调整后: $adjustedOffset (+${adjustedOffset - offset})
               剩余长度: ${remainingText.length}/${fullText.length}
        """.trimIndent())
        
        // 更新偏移量状态（用于后续暂停）
        spokenOffset = adjustedOffset
        // The new base equals the adjusted offset, so the next tracked position is counted from
        // the true start of the remaining text.
        speakBaseOffset = adjustedOffset
        callbackOffset = 0                   // 重置回调值
        speakStartTime = System.currentTimeMillis()
        
        // If the engine is null, the offsets above are already updated but no speech starts and
        // the state stays paused.
        val speech = tts ?: return
        val resumeUtteranceId = "speak_resume"
        
        val result = speech.speak(
            remainingText,
            TextToSpeech.QUEUE_FLUSH,
            null,
            resumeUtteranceId
        )
        
        if (result == TextToSpeech.SUCCESS) {
            isSpeaking = true
            isPaused = false
            
            // 恢复位置跟踪
            positionHandler = Handler(Looper.getMainLooper())
            // Tracking restarts only after the engine accepts the request.
            positionHandler?.post(positionUpdateRunnable)
            
            updateSpeakButton()
            Log.d("DetailExplanation", "✅ [定位] 智能偏移朗读恢复成功")
        } else {
            Log.e("DetailExplanation", "❌ [定位] 恢复朗读失败：$result")
            Toast.makeText(requireContext(), "恢复朗读失败", Toast.LENGTH_SHORT).show()
        }
    }
    
    // 缓存句子分隔符位置（用于偏移量恢复）
    var sentenceBreakIndexes: List<Int> = emptyList()
    
    /**
     * 位置跟踪Runnable（定期检查）
     * 优先使用回调得到的偏移量，不可用时用时间估算
     */
    val positionUpdateRunnable = object : Runnable {
        // Reposts itself every 500 ms while isSpeaking is true and stops once it turns false. Each
        // run sets spokenOffset to speakBaseOffset plus a delta, which comes from callbackOffset
        // when positive and otherwise from elapsed time.
        override fun run() {
            if (isSpeaking && speakContent.isNotEmpty()) {
                // The time estimate assumes about 6 characters per whole second; integer division
                // means 2500 ms gives 2*6 = 12. It is capped at the full text length.
                val offsetDelta = if (callbackOffset > 0) {
                    callbackOffset
                } else {
                    // 回调不可用，用时间估算（假设平均语速 6 字/秒）
                    val elapsed = System.currentTimeMillis() - speakStartTime
                    minOf((elapsed / 1000 * 6).toInt(), textToSpeak.length)
                }
                
                // Example: a resume base of 40 with 3 elapsed seconds gives spokenOffset 40 + 18 =
                // 58.
                spokenOffset = speakBaseOffset + offsetDelta
                Log.d("DetailExplanation", "📍 [TTS] 回调=$callbackOffset, 绝对位置=$spokenOffset, 偏移=$speakBaseOffset")
                
                // 500ms后再次检查
                positionHandler?.postDelayed(this, 500)
            }
        }
    }
    
    /**
     * 停止位置跟踪
     */
    fun stopPositionTracking() {
        // Removing the callback stops any pending run. Nulling the handler also stops a run
        // already in progress, because it reposts through positionHandler?.
        Log.d("DetailExplanation", "⏹️ [TTS] 停止位置跟踪")
        positionHandler?.removeCallbacks(positionUpdateRunnable)
        positionHandler = null
    }
    
    /**
     * 停止+1 EXP按钮提醒
     */
    fun stopExpReminder() {
        // Cancels the pending reminder and clears both references, so a later reminder can be set
        // up fresh. Button opacity is restored in case the reminder dimmed it.
        expReminderRunnable?.let { expReminderHandler?.removeCallbacks(it) }
        expReminderHandler = null
        expReminderRunnable = null
        
        // 重置按钮透明度为正常状态
        view?.findViewById<MaterialButton>(R.id.btn_add_exp_1)?.apply {
            alpha = 1.0f
        }
    }
    
    /**
     * 停止深度学习按钮提醒
     */
    fun stopDeepStudyReminder() {
        // Same teardown as stopExpReminder, applied to the deep-study button.
        deepStudyRunnable?.let { deepStudyHandler?.removeCallbacks(it) }
        deepStudyHandler = null
        deepStudyRunnable = null
        
        // 重置按钮透明度为正常状态
        view?.findViewById<MaterialButton>(R.id.btn_deep_study)?.apply {
            alpha = 1.0f
        }
    }
    
    /**
     * 更新+1 EXP按钮状态和样式
     * @param enabled 是否可点击
     */
    fun updateExpButton(enabled: Boolean) {
        // Sets enabled state, opacity (half when disabled) and label together. Nothing changes if
        // the view is gone, but the log line is still written.
        val btnAddExp = view?.findViewById<MaterialButton>(R.id.btn_add_exp_1)

        if (btnAddExp != null) {
            btnAddExp.isEnabled = enabled
            btnAddExp.alpha = if (enabled) 1f else 0.5f
            btnAddExp.text = if (enabled) "+1 EXP" else "已获得经验"
        }
        println("🔄 [按钮状态] +1 EXP 按钮状态更新: enabled=$enabled, text=${if (enabled) "+1 EXP" else "已获得经验"}")
    }
    
    /**
     * 刷新收藏按钮状态
     */
    fun updateFavoriteButton(btnFavorite: MaterialButton) {
        // Queries run per attribute type, so nothing is updated when attributeType is null.
        attributeType?.let { attrType ->
            lifecycleScope.launch {
                updateFavoriteButton(attrType, btnFavorite)
            }
        }
    }
    
    /**
     * 应用字体大小到详情内容
     */
    fun applyFontSize(fontSize: FontSizePreference.FontSize) {
        // Scales a 16sp base; a scale factor of 1.25 gives 20sp. TextView.textSize is set in sp,
        // so the system font scale still applies on top.
        val view = view ?: return
        
        val tvDetailContent = view.findViewById<TextView>(R.id.mv_detail_content)
        
        // 计算新字体大小（使用 sp 单位）
        val newFontSize = 16f * fontSize.getScaleFactor()
        
        tvDetailContent?.let {
            it.textSize = newFontSize
        }
        
        Log.d("DetailExplanation", "✅ [字体] 应用字体大小: ${fontSize.displayName} (${newFontSize}sp)")
    }

    /**
     * 检查是否满足自动加1经验条件，并执行自动加1经验
     */
    fun checkAndAutoExecuteAddExp() {
        // Runs three cheap guards in order: an attempt already running, a skill detail, and less
        // than 60,000 ms since pageOpenedAt. It then sets the running flag and hands off to the
        // suspend overload, which checks the usage limits.
        if (isAutoExpRunning) {
            return
        }
        
        // 技能点击进入时不自动加经验
        if (isSkillDetail) {
            return
        }
        
        // 检查时间条件（是否超过1分钟）
        val duration = System.currentTimeMillis() - pageOpenedAt
        // Example: opened 45 seconds ago gives a duration of 45,000, which is below 60,000, so it
        // returns and a later trigger must try again.
        if (duration < 60000L) {
            println("⏱️ [自动+1EXP] 页面打开时长不足1分钟: ${duration / 1000}秒")
            return
        }
        
        println("✅ [自动+1EXP] 满足时间条件（超过1分钟）和滚动/音频条件，检查次数限制...")
        // Set before the coroutine starts, so a second call that arrives while the first is still
        // running stops at the first guard.
        isAutoExpRunning = true
        
        // When attributeType is null no coroutine starts, and the running flag stays set until
        // autoPlayNext or onViewCreated resets it.
        attributeType?.let { attrType ->
            lifecycleScope.launch {
                checkAndAutoExecuteAddExp(attrType)
            }
        }
    }
}
