/*
 * Shows a bottom-anchored dialog for practising tongue twisters, either one twister or a group
 * passed in as parallel arrays. The user can step through the twisters, have them read aloud, and
 * finish once enough distinct ones have been seen. onCreate reads the arguments into
 * currentTwister and twisterList, sets targetCount from the level, starts the TextToSpeech engine
 * and starts a coroutine that keeps isVipUser in step with stored account info. onViewCreated
 * binds views and listeners; navigateTwister, showTwister and updateCompleteButtonState then keep
 * the shown twister, the viewedIds set and the complete button consistent. Speech callbacks are
 * moved onto the UI thread, where startSpeakAnimation and stopSpeakingAnimation drive a pulsing
 * button and an icon-swapping SpeakingAnimTask.
 */
package com.obvetro.grownup.ui.games

import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TongueTwisterPracticeDialogFragment : DialogFragment() {

    private lateinit var tvLevelTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var btnPrevious: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnComplete: MaterialButton
    /**
     * Public and lateinit so SpeakingAnimTask can change its icon; it is only assigned in
     * onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnTts: ImageButton

    /**
     * The twister on screen; while it is null, showTwister, navigateTwister and
     * speakCurrentTwister do nothing.
     */
    var currentTwister: TongueTwister? = null
    /**
     * Invoked only by completePracticeSession, just before dismiss, once the target count is
     * reached; the close button dismisses without calling it.
     */
    var dismissCallback: (() -> Unit)? = null
    /**
     * Set only in group mode; when null, navigateTwister steps through the list TongueTwisterData
     * returns for the current twister's level.
     */
    var twisterList: List<TongueTwister>? = null  // 随机组列表

    // ===== TTS语音朗读功能 =====
    var tts: TextToSpeech? = null
    /**
     * Written by the TextToSpeech init callback; until it is true, speakCurrentTwister only shows
     * a toast.
     */
    var ttsReady = false
    /**
     * Set true on the UI thread when an utterance starts; the tts button uses it to choose between
     * starting and stopping, and SpeakingAnimTask stops reposting once it is false.
     */
    var isSpeaking = false  // 当前是否正在朗读
    /**
     * Overwritten on every emission of the account info; false when that info is null or its vip
     * flag is not true.
     */
    var isVipUser = false   // VIP状态（从UserPreferences获取）

    // ===== 播放动画 =====
    var scaleAnimator: ObjectAnimator? = null
    var alphaAnimator: ObjectAnimator? = null
    /**
     * Kept so stopSpeakingAnimation can remove the pending runnable from btnTts's message queue.
     */
    var speakingAnimTask: SpeakingAnimTask? = null
    private var speakingAnimSet: android.animation.AnimatorSet? = null
    private var vipJob: Job? = null

    // ===== 练习进度追踪 =====
    var viewedCount = 1       // 已查看（切换）次数，初始显示第1个题目
    /**
     * onCreate replaces this from the level: 1 gives 10, 2 gives 8, 3 and any other value give 5.
     */
    var targetCount = 5       // 目标完成数量：初级10个，中级8个，高级5个
    /**
     * A set, so going back and forth between the same twisters adds nothing and cannot raise
     * viewedCount.
     */
    private val viewedIds = mutableSetOf<Int>()  // 已查看的不同绕口令ID集合，防止重复计数

    companion object {
        fun newInstance(twisterId: Int, level: Int, content: String): TongueTwisterPracticeDialogFragment {
            return TongueTwisterPracticeDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("twister_id", twisterId)
                    putInt("twister_level", level)
                    putString("twister_content", content)
                }
            }
        }

        // The arrays are parallel, index i of each describing one twister; ids must be non-empty,
        // and levels and contents at least as long as ids, because onCreate indexes all three by
        // the ids' indices and opens at entry 0.
        fun newInstanceWithGroup(
            ids: IntArray,
            levels: IntArray,
            contents: Array<String>
        ): TongueTwisterPracticeDialogFragment {
            return TongueTwisterPracticeDialogFragment().apply {
                arguments = Bundle().apply {
                    putIntArray("twister_group_ids", ids)
                    putIntArray("twister_group_levels", levels)
                    putStringArray("twister_group_contents", contents)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog for the style to take effect, so it is called
        // here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)

        // ===== 初始化TTS引擎 =====
        tts = TextToSpeech(requireContext()) { initStatus ->
            ttsReady = (initStatus == TextToSpeech.SUCCESS)
            // Engine setup finishes asynchronously, so this callback may run after the view is
            // shown; the language is set only once the engine reports success.
            if (ttsReady) {
                tts?.language = Locale.CHINESE
                println("TTS: 引擎初始化成功, ttsReady=true")
            } else {
                ttsReady = false
                println("TTS: 引擎初始化失败, initStatus=$initStatus")
            }
        }
        // 注册播放进度监听器
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // These callbacks do not arrive on the UI thread, so each one posts its work through
            // the activity; while the fragment has no activity the event is dropped.
            override fun onStart(utteranceId: String?) {
                // 播放开始 → 启动动画闪动
                activity?.runOnUiThread {
                    isSpeaking = true
                    println("TTS: 语音播放开始 - utteranceId=$utteranceId")
                    startSpeakAnimation()
                }
            }

            // The utterance id is passed on as an empty string when null, with 0 here and 2 from
            // onError.
            override fun onDone(utteranceId: String?) {
                // 播放结束 → 停止动画闪动（自动停止），VIP自动播放下一个
                activity?.runOnUiThread(TongueTwisterSpeechRunnable(this@TongueTwisterPracticeDialogFragment, utteranceId.orEmpty(), 0))
            }

            override fun onError(utteranceId: String?) {
                // 播放错误 → 也停止动画
                activity?.runOnUiThread(TongueTwisterSpeechRunnable(this@TongueTwisterPracticeDialogFragment, utteranceId.orEmpty(), 2))
            }
        })

        // ===== 从本地数据获取VIP状态 =====
        vipJob = CoroutineScope(Dispatchers.IO).launch {
            // The coroutine runs in its own IO scope, not bound to the fragment's lifecycle, so
            // onDestroy cancels vipJob; collect keeps it suspended while the flow stays open.
            try {
                val userPreferences = UserPreferences(requireContext())
                var userId: Long? = null
                userPreferences.userAccountInfo.collect { userAccountInfo ->
                    userId = userAccountInfo?.userId
                    isVipUser = userAccountInfo?.vip == true
                    // Only the log line is switched to the main thread; isVipUser is written from
                    // the IO thread.
                    withContext(Dispatchers.Main) {
                        println("TTS: VIP状态 - $isVipUser")
                    }
                }
            } catch (e: Exception) {
                // Any exception ends the collection and leaves isVipUser at its last value.
                println("TTS: 获取VIP状态失败 - ${e.message}")
            }
        }

        // Without arguments currentTwister stays null and no twister is shown.
        arguments?.let { args ->
            // 检查是否是随机组模式
            val groupIds = args.getIntArray("twister_group_ids")
            val groupLevels = args.getIntArray("twister_group_levels")
            val groupContents = args.getStringArray("twister_group_contents")

            // All three arrays are needed for group mode; if any is missing, the single-twister
            // keys are read instead.
            if (groupIds != null && groupLevels != null && groupContents != null) {
                // 随机组模式：初始化绕口令列表
                val twisters = groupIds.indices.map { index ->
                    TongueTwister(
                        id = groupIds[index],
                        level = groupLevels[index],
                        content = groupContents[index]
                    )
                }
                twisterList = twisters
                currentTwister = twisters[0]
                viewedIds.add(twisters[0].id)
                // The target comes from the first twister's level, e.g. a group opening on a
                // level-2 twister needs 8 distinct twisters.
                targetCount = when (currentTwister!!.level) {
                    1 -> 10
                    2 -> 8
                    3 -> 5
                    else -> 5
                }
                println("绕口令练习：随机组模式，共${twisters.size}个，需要完成${targetCount}个")
            } else {
                // 单个绕口令模式
                val twisterId = args.getInt("twister_id")
                val twisterLevel = args.getInt("twister_level")
                val twisterContent = args.getString("twister_content") ?: ""
                
                currentTwister = TongueTwister(
                    id = twisterId,
                    level = twisterLevel,
                    content = twisterContent
                )
                viewedIds.add(twisterId)
                // 设置目标完成数量
                targetCount = when (twisterLevel) {
                    1 -> 10
                    2 -> 8
                    3 -> 5
                    else -> 5
                }
                println("绕口令练习：单个模式，需要完成${targetCount}个")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            // A transparent window background lets the rounded layout applied in onStart show its
            // shape.
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.DialogAnimation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tongue_twister_practice, container, false)
    }

    /**
     * The animation is stopped before the engine is shut down; after shutdown the engine cannot
     * speak again.
     */
    override fun onDestroy() {
        super.onDestroy()
        // ===== 释放TTS资源 =====
        stopSpeakingAnimation()
        tts?.stop()
        tts?.shutdown()
        vipJob?.cancel()
        println("TTS: 资源已释放")
    }

    override fun onStart() {
        super.onStart()
        // The window spans the full width and the display height in pixels and is pinned to the
        // bottom.
        dialog?.window?.let { window ->
            val height = requireContext().resources.displayMetrics.heightPixels
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            window.setGravity(Gravity.BOTTOM)
        }

        // 应用顶部圆角样式
        view?.let { view ->
            val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())
            // The card's elevation, stroke and radius are zeroed after the top-round style is
            // applied to main_layout, so only that style's shape shows.
            DialogStyleUtils.applyTopRoundStyle(view, R.id.main_layout, requireContext(), isDarkMode, true)
            
            // 确保CardView没有阴影
            val cardView = view.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            cardView?.apply {
                cardElevation = 0f
                strokeWidth = 0
                radius = 0f
                setCardBackgroundColor(android.graphics.Color.TRANSPARENT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化控件
        tvLevelTitle = view.findViewById(R.id.tv_level_title)
        tvContent = view.findViewById(R.id.tv_content)
        btnPrevious = view.findViewById(R.id.btn_previous)
        btnNext = view.findViewById(R.id.btn_next)
        btnComplete = view.findViewById(R.id.btn_complete)
        btnTts = view.findViewById(R.id.btn_tts)

        // 关闭按钮
        this.view?.findViewById<View>(R.id.btn_close)?.setOnClickListener {
            dismiss()
        }

        // 上一个按钮 - 导航到上一个绕口令
        btnPrevious.setOnClickListener {
            // At either end of the list navigateTwister changes nothing, but any ongoing speech is
            // still stopped.
            navigateTwister(-1)
            // 停止播放动画
            if (isSpeaking) {
                tts?.stop()
                isSpeaking = false
                stopSpeakingAnimation()
            }
        }

        // 下一个按钮 - 导航到下一个绕口令
        btnNext.setOnClickListener {
            navigateTwister(1)
            // 停止播放动画
            if (isSpeaking) {
                tts?.stop()
                isSpeaking = false
                stopSpeakingAnimation()
            }
        }

        // 完成练习按钮
        btnComplete.setOnClickListener {
            completePracticeSession()
        }

        // TTS语音朗读按钮
        btnTts.setOnClickListener {
            // isSpeaking only becomes true once the engine reports the start, so a tap before that
            // starts speech again rather than stopping it.
            if (isSpeaking) {
                stopSpeaking()  // 再次点击停止
            } else {
                speakCurrentTwister()  // 开始朗读
            }
        }

        // 应用主题颜色
        context?.let { context ->
            val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(context)
            
            // 检测夜间模式
            val isDarkMode = ThemeUtils.isNightModeEnabled(context)
            
            // 根据夜间模式设置背景色
            val backgroundColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#1E1E1E")
            } else {
                android.graphics.Color.WHITE
            }

            // 根据夜间模式设置文字颜色
            val textColor = if (isDarkMode) {
                android.graphics.Color.parseColor("#E0E0E0")
            } else {
                android.graphics.Color.parseColor("#333333")
            }
            
            // 设置CardView背景色
            val cardView = this.view?.findViewById<com.google.android.material.card.MaterialCardView>(R.id.card_root)
            cardView?.let {
                // The card's first child gets the same background only if it is a LinearLayout;
                // otherwise the cast yields null and only the card is coloured.
                it.setCardBackgroundColor(backgroundColor)
                // 设置内部LinearLayout背景色
                val innerLayout = it.getChildAt(0) as? android.widget.LinearLayout
                innerLayout?.setBackgroundColor(backgroundColor)
            }

            // 决定按钮文字颜色（夜间模式使用浅色）
            val buttonTextColor = textColor
            
            // 绕口令等级标题：夜间模式用浅色，日间模式用深色
            tvLevelTitle.setTextColor(textColor)

            // 绕口令内容：夜间模式用浅色，日间模式用深色
            tvContent.setTextColor(textColor)

            // 上一个/下一个按钮：主题颜色描边和文字
            btnPrevious.setTextColor(primaryColor)
            // Previous and Next take the primary colour for text and outline, while Complete takes
            // it as background and tint.
            btnPrevious.strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)

            btnNext.setTextColor(primaryColor)
            btnNext.strokeColor = android.content.res.ColorStateList.valueOf(primaryColor)

            // 完成练习按钮：主题色背景
            btnComplete.setBackgroundColor(primaryColor)
            btnComplete.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)

            // 关闭按钮文字颜色
            this.view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_close)?.let {
                it.setTextColor(buttonTextColor)
            }
            
            // 设置TTS按钮图标颜色
            updateTtsIconTint()

            println("绕口令练习主题已应用: ${if (isDarkMode) "夜间模式" else "日间模式"}")
        }

        // 显示绕口令
        showTwister()
        
        // 更新完成按钮状态和文字
        updateCompleteButtonState()
    }

    /**
     * 显示绕口令
     */
    private fun showTwister() {
        // The header and the text are both taken from currentTwister.
        currentTwister?.let { twister ->
            // 设置等级显示
            val levelText = when (twister.level) {
                1 -> "初级"
                2 -> "中级"
                3 -> "高级"
                else -> "未知"
            }
            
            // 绕口令第几题格式：初级 - 第1题
            val topicNumber = twister.id % 100
            // The number is the id modulo 100, with 0 shown as 100: id 205 gives 第5题 and id 300
            // gives 第100题.
            val displayNumber = if (topicNumber == 0) 100 else topicNumber
            tvLevelTitle.text = "$levelText - 第${displayNumber}题"

            // 设置内容
            tvContent.text = twister.content
        }
    }

    /**
     * 按偏移量切换绕口令（-1为上一个，1为下一个）
     * 1. 切换到目标题目（超出列表范围时不切换）
     * 2. 如果是未查看过的题目，增加查看次数
     * 3. 更新完成按钮显示
     */
    fun navigateTwister(offset: Int) {
        // The current twister is found by id in the group list or the level list; if it is not
        // found, nothing changes.
        val current = currentTwister ?: return
        val list = twisterList ?: TongueTwisterData.getTwistersByLevel(current.level)
        val currentIndex = list.indexOfFirst { it.id == current.id }
        if (currentIndex == -1) return

        val targetIndex = currentIndex + offset
        // No wrapping: at index 4 of a 5-item list, offset 1 gives 5, which fails the bound check.
        if (targetIndex >= 0 && targetIndex < list.size) {
            // 切换到目标题目
            currentTwister = list[targetIndex]
            val targetTwisterId = list[targetIndex].id
            
            // 如果这个题目之前没查看过，增加计数
            if (viewedIds.add(targetTwisterId)) {
                viewedCount = viewedIds.size
                println("绕口令练习：已查看 $viewedCount/$targetCount 个不同绕口令")
            }
            
            showTwister()
            updateCompleteButtonState()
        }
    }

    /**
     * 完成练习（按钮点击后关闭弹窗）
     */
    private fun completePracticeSession() {
        // The target is checked again here, so the callback fires only once enough twisters have
        // been seen.
        if (viewedCount >= targetCount) {
            dismissCallback?.invoke()
            dismiss()
        }
    }

    /**
     * 更新完成按钮显示文字和状态
     */
    private fun updateCompleteButtonState() {
        // With a target of 8 and 3 seen, the button is disabled, half transparent and shows (3/8);
        // at 8/8 it becomes enabled and opaque.
        val canComplete = viewedCount >= targetCount
        btnComplete.isEnabled = canComplete
        btnComplete.alpha = if (canComplete) 1.0f else 0.5f  // 按钮置灰效果
        btnComplete.text = "✓ 完成练习 +2 ($viewedCount/$targetCount)"
        println("绕口令练习：按钮状态更新 - 已查看 $viewedCount/$targetCount, 可完成=$canComplete")
    }

    // ==================== TTS语音朗读功能 ====================

    /**
     * 朗读当前绕口令
     */
    fun speakCurrentTwister() {
        currentTwister?.let { twister ->
            val text = twister.content
            if (!ttsReady) {
                Toast.makeText(context, "语音功能初始化中，请稍后再试", Toast.LENGTH_SHORT).show()
                return
            }
            // The listener receives this id; QUEUE_FLUSH drops anything still queued or playing
            // before this text is spoken.
            val utteranceId = "twister_${twister.id}"
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)

            println("TTS: 开始朗读绕口令 - $text")
        }
    }

    /**
     * 停止朗读
     */
    private fun stopSpeaking() {
        tts?.stop()
        // isSpeaking is cleared directly, so the next tap starts speech again.
        isSpeaking = false
        stopSpeakingAnimation()
        println("TTS: 停止朗读")
    }

    // ==================== 播放动画 ====================

    /**
     * 启动播放动画（按钮透明度+缩放闪动，并切换喇叭图标）
     */
    private fun startSpeakAnimation() {
        // Cancelling first stops repeated start events from stacking animators or posting a second
        // icon task.
        stopSpeakingAnimation()  // 先停止之前的动画

        // Each animator pulses over 512 ms and repeats indefinitely, so only a cancel ends it.
        scaleAnimator = ObjectAnimator.ofFloat(btnTts, "scaleX", 1.0f, 1.06f, 1.0f).apply {
            duration = 512L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
        }
        val scaleY = ObjectAnimator.ofFloat(btnTts, "scaleY", 1.0f, 1.06f, 1.0f).apply {
            duration = 512L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
        }
        alphaAnimator = ObjectAnimator.ofFloat(btnTts, "alpha", 1.0f, 0.75f, 1.0f).apply {
            duration = 512L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
        }

        val set = android.animation.AnimatorSet()
        set.playTogether(scaleAnimator, scaleY, alphaAnimator)
        set.start()
        speakingAnimSet = set

        // 定时切换喇叭图标：ic_volume_up ⟷ ic_volume_up_wave1
        speakingAnimTask = SpeakingAnimTask(this)
        // The icon task first runs after 500 ms and then reposts itself.
        btnTts.postDelayed(speakingAnimTask!!, 500L)

        println("TTS: 播放动画已启动（参考等级提示闪动）")
    }

    /**
     * 停止播放动画
     */
    fun stopSpeakingAnimation() {
        println("TTS: 停止播放动画")
        // The set and both stored animators are cancelled; the scaleY animator is reachable only
        // through the set.
        speakingAnimSet?.cancel()
        speakingAnimSet = null
        scaleAnimator?.cancel()
        alphaAnimator?.cancel()
        
        // 移除图标切换任务
        speakingAnimTask?.let { task ->
            btnTts.removeCallbacks(task)
            speakingAnimTask = null
        }
        
        // 恢复初始状态
        if (isAdded && !isDetached) {
            // Scale, alpha and icon are reset only while the fragment is added and not detached.
            btnTts.scaleX = 1.0f
            btnTts.scaleY = 1.0f
            btnTts.alpha = 1.0f
            btnTts.setImageResource(R.drawable.ic_volume_up)
        }
        println("TTS: 播放动画已停止")
    }

    /**
     * 更新TTS图标颜色（朗读中为橙色，否则按夜间模式取色）
     */
    fun updateTtsIconTint() {
        // Without a context the tint is left unchanged; speaking takes precedence over night mode.
        val ctx = context ?: return
        val isDarkMode = ThemeUtils.isNightModeEnabled(ctx)
        if (isSpeaking) {
            btnTts.setColorFilter(Color.parseColor("#FF9800"))
        } else if (isDarkMode) {
            btnTts.setColorFilter(Color.WHITE)
        } else {
            btnTts.setColorFilter(Color.parseColor("#666666"))
        }
    }

    /**
     * 喇叭图标切换任务（500ms间隔）
     */
    class SpeakingAnimTask(private val fragment: TongueTwisterPracticeDialogFragment) : Runnable {
        /**
         * Starts false, so the first run shows ic_volume_up and the second shows
         * ic_volume_up_wave1, alternating every 500 ms.
         */
        private var showWave = false
        
        override fun run() {
            // 检查Fragment是否还活跃
            if (!fragment.isSpeaking || !fragment.isAdded || fragment.isDetached) {
                // Returning without reposting ends the loop, so clearing isSpeaking or removing
                // the fragment is enough to stop it.
                return
            }
            
            if (showWave) {
                fragment.btnTts.setImageResource(R.drawable.ic_volume_up_wave1)
            } else {
                fragment.btnTts.setImageResource(R.drawable.ic_volume_up)
            }
            showWave = !showWave
            
            // 继续下一次切换
            fragment.btnTts.postDelayed(this, 500L)
        }
    }
}
