/*
 * Plays full-screen celebration animations one at a time, through a single shared manager
 * instance. Callers pass an entry to enqueue, which adds it to a concurrent pending queue and
 * tries to start playback. playNextInQueue moves every pending entry into a priority queue, takes
 * the head, sets isPlaying and sends the entry to the builder for its kind. Each builder creates
 * an overlay view and mounts it with attachAnimationLayer, on the topmost showing dialog or else
 * on the activity window, then starts one AnimatorSet. Every builder passes a callback that calls
 * onPlaybackFinished, which clears isPlaying and tries the next entry 300 ms later; with no
 * activity set, each entry is skipped at once.
 */
package com.obvetro.grownup.ui.celebration

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.ArrayList
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * 庆祝动画管理器
 * 负责管理动画队列，确保同时只播放一个动画
 */
class CelebrationAnimationManager private constructor() {

    /**
     * 庆祝动画类型；priority 越大越先播放
     */
    enum class AnimationType(val priority: Int) {
        SKILL_UPGRADE(1),
        ATTRIBUTE_UPGRADE(2),
        TASK_COMPLETE(3),
        USER_LEVEL_UP(4),
        TITLE_AND_LEVEL_UP(5),
        /**
         * TRIANGLE is not a separate animation. showCelebration treats it as a request for all
         * five other kinds. The queue itself compares the priority property of the queued
         * CelebrationData entries, not these enum constants.
         */
        TRIANGLE(0)
    }

    companion object {
        @Volatile
        private var instance: CelebrationAnimationManager? = null

        fun getInstance(): CelebrationAnimationManager {
            // Double-checked locking. Once the instance is set, the fast path returns without
            // locking. The second null check inside synchronized stops two threads that both saw
            // null from each building a manager.
            return instance ?: synchronized(this) {
                instance ?: CelebrationAnimationManager().also { instance = it }
            }
        }
    }

    // 动画队列（按优先级排序）
    @JvmField
    val priorityQueue = PriorityQueue<CelebrationData>(compareByDescending { it.priority })

    // 待播放队列（线程安全）
    @JvmField
    val pendingQueue = ConcurrentLinkedQueue<CelebrationData>()

    // 是否正在播放动画
    @JvmField
    var isPlaying = false

    // Activity 引用
    private var activity: FragmentActivity? = null

    /**
     * The handler is bound to the main looper, so the delayed retry in onPlaybackFinished runs on
     * the UI thread, where the views and animators are created and started.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 设置 Activity
     */
    fun setActivity(activity: FragmentActivity?) {
        // The reference is kept until it is replaced. Builders read it when an entry starts
        // playing, not when it is enqueued. An entry queued under one activity therefore plays in
        // whichever activity is set when its turn comes, or is skipped if none is set.
        this.activity = activity
    }

    /**
     * 播放指定类型的测试庆祝动画（开发用），示例数据同 CelebrationTestClickListener；
     * TRIANGLE 依次播放全部类型
     */
    fun showCelebration(type: AnimationType, activity: FragmentActivity?) {
        // As a side effect, this overwrites the stored activity for every later entry, not just
        // the test ones.
        setActivity(activity)
        val attr = com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE
        // With TRIANGLE every if below fires, so five entries are enqueued in this order. If
        // nothing is playing and an activity is set, the skill entry is polled and started by its
        // own enqueue before the other four exist. It therefore plays first whatever its priority,
        // and the remaining four come out by priority afterwards.
        if (type == AnimationType.SKILL_UPGRADE || type == AnimationType.TRIANGLE) enqueue(CelebrationData.SkillUpgrade("编程技能", 5, 4, attr))
        if (type == AnimationType.ATTRIBUTE_UPGRADE || type == AnimationType.TRIANGLE) enqueue(CelebrationData.AttributeUpgrade(attr, 10, 9))
        if (type == AnimationType.TASK_COMPLETE || type == AnimationType.TRIANGLE) enqueue(CelebrationData.TaskComplete("每日阅读30分钟", 15, attr))
        if (type == AnimationType.USER_LEVEL_UP || type == AnimationType.TRIANGLE) enqueue(CelebrationData.UserLevelUp(25, 24))
        if (type == AnimationType.TITLE_AND_LEVEL_UP || type == AnimationType.TRIANGLE) enqueue(CelebrationData.TitleAndLevelUp("知识大师", 30, 29))
    }

    /**
     * 添加庆祝动画到队列
     */
    fun enqueue(data: CelebrationData) {
        println("🎉 [CelebrationManager] 添加庆祝动画: ${data.animationType}")
        // offer never blocks on this unbounded ConcurrentLinkedQueue. The entry always lands in
        // pendingQueue first, even when it is about to be played at once.
        pendingQueue.offer(data)
        // When idle, this starts the entry immediately. When busy, the entry waits in pendingQueue
        // until the next playNextInQueue call drains it.
        playNextInQueue()
    }

    /**
     * 动画播放完成回调
     */
    fun onPlaybackFinished() {
        println("✅ [CelebrationManager] 动画播放完成")
        // The flag is cleared before the delay. An enqueue that arrives within the 300 ms gap
        // therefore starts at once, and the delayed call below then finds isPlaying true and
        // returns without starting a second animation.
        isPlaying = false
        // 延迟300ms后播放下一个动画
        handler.postDelayed({
            // If both queues are empty when this runs, it just leaves isPlaying false. Playback
            // then resumes on the next enqueue.
            playNextInQueue()
        }, 300)
    }

    /**
     * 播放队列中的下一个动画
     */
    private fun playNextInQueue() {
        // At most one entry plays at a time. Entries enqueued meanwhile stay in pendingQueue and
        // are not reordered until this guard lets a call through.
        if (isPlaying) {
            println("🎬 [CelebrationManager] 动画正在播放中，加入等待队列")
            return
        }

        // 从 pending 队列转移到优先级队列
        while (pendingQueue.isNotEmpty()) {
            // Entries that piled up during playback are moved over together so they compete by
            // priority. For example, if entries with priority 2 and 4 were waiting, the one with 4
            // is polled first. A PriorityQueue gives no guaranteed order between entries of equal
            // priority.
            priorityQueue.offer(pendingQueue.poll())
        }

        // With nothing queued, the flag stays false and nothing is scheduled. Only a later enqueue
        // starts playback again.
        if (priorityQueue.isEmpty()) {
            isPlaying = false
            return
        }

        // 播放优先级最高的动画
        val celebrationData = priorityQueue.poll()
        // The flag is set before dispatch. If a builder finds no activity, it calls
        // onPlaybackFinished synchronously, which resets the flag within this same call and
        // schedules the next attempt 300 ms later.
        isPlaying = true

        println("🎬 [CelebrationManager] 开始播放动画: ${celebrationData.animationType}")

        // 根据类型调用对应的动画播放方法
        when (celebrationData) {
            is CelebrationData.TaskComplete -> playTaskCompleteAnimation(celebrationData)
            is CelebrationData.AttributeUpgrade -> playAttributeUpgradeAnimation(celebrationData)
            is CelebrationData.UserLevelUp -> playUserLevelUpAnimation(celebrationData)
            is CelebrationData.TitleAndLevelUp -> playTitleAndLevelUpAnimation(celebrationData)
            is CelebrationData.SkillUpgrade -> {
                // The skill kind is built inline here rather than in its own method. Its
                // components are read by position as name, new level and old level. The sample in
                // showCelebration passes 5 then 4, so its subtitle would read Lv.4 → Lv.5.
                val (skillName, newLevel, oldLevel) = celebrationData
                // The skip path and the normal path both lead to this one callback, which lets the
                // queue move on.
                val onComplete = { onPlaybackFinished() }

                val context = activity
                if (context == null) {
                    println("⚠️ [SkillUpgrade] Activity为空，跳过动画")
                    onComplete()
                    // This return leaves playNextInQueue itself, because the code runs inside its
                    // when branch.
                    return
                }

                // 创建技能升级视图
                val rootLayout = SkillUpgradeAnimationView(context = context)

                // 设置销毁回调
                val cleanup = attachAnimationLayer(context, rootLayout, onComplete)
                // The end listener receives the cleanup function from attachAnimationLayer,
                // wrapped together with an integer tag, not onComplete directly. Each kind uses a
                // different tag: 1 here, 2 for task, 4 for attribute, 3 for user level and 0 for
                // title.
                val finalOnComplete = CelebrationCallbackWrapper(cleanup, 1)

                // ============ 播放动画 ============

                rootLayout.skillNameView.text = "$skillName"
                rootLayout.subtitleView.text = "Lv.$oldLevel → Lv.$newLevel"

                rootLayout.visibility = View.VISIBLE
                // The layer is already attached at this point, but it is made transparent before
                // the first frame is drawn. containerAnimator then fades it in.
                rootLayout.alpha = 0f

                val animatorSet = AnimatorSet()

                // 主容器出现动画
                val containerAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f)
                containerAnimator.duration = 200

                // 标题弹跳动画
                val titleAnimatorSet = android.animation.AnimatorSet()
                titleAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(rootLayout.titleView, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(rootLayout.titleView, "scaleX", 0.5f, 1.1f, 1f),
                    ObjectAnimator.ofFloat(rootLayout.titleView, "scaleY", 0.5f, 1.1f, 1f)
                )
                // The duration set on the AnimatorSet overrides the durations of all three
                // children. The overshoot interpolator makes the title swell past 1.1 and settle
                // at 1.
                titleAnimatorSet.duration = 500
                titleAnimatorSet.interpolator = OvershootInterpolator()

                // 等级文字跳动动画
                val subtitleAnimator = ObjectAnimator.ofFloat(rootLayout.subtitleView, "translationY", 0f, -15f, 0f)
                // The subtitle rises 15 px and returns. The values are raw pixels, not dp.
                subtitleAnimator.duration = 600
                subtitleAnimator.interpolator = OvershootInterpolator()

                // 箭头闪烁动画
                val arrowAnimatorSet = android.animation.AnimatorSet()
                arrowAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(rootLayout.arrowView, "alpha", 0f, 1f, 0f),
                    ObjectAnimator.ofFloat(rootLayout.arrowView, "scaleX", 0.5f, 1.2f, 1f),
                    ObjectAnimator.ofFloat(rootLayout.arrowView, "scaleY", 0.5f, 1.2f, 1f)
                )
                arrowAnimatorSet.duration = 600
                arrowAnimatorSet.interpolator = AccelerateDecelerateInterpolator()

                // ✨ 装饰星星爆发动画
                val particleAnimators = mutableListOf<Animator>()
                // Four small stars burst just below the centre, together with the subtitle hop.
                for (i in 0 until 4) {
                    val particle = View(rootLayout.context)
                    val particleSize = rootLayout.dpToPx(6)
                    val params = FrameLayout.LayoutParams(particleSize, particleSize)
                    params.gravity = Gravity.CENTER
                    // With i = 0..3, the top margin is 200 dp plus -16, -8, 0 and 8 dp, and the
                    // left margin is -24, -12, 0 and 12 dp. Each term is converted by dpToPx
                    // before being applied under CENTER gravity, which shifts each star from the
                    // centre by these margins.
                    params.topMargin = rootLayout.dpToPx(200) + rootLayout.dpToPx(-16 + i * 8)
                    params.leftMargin = rootLayout.dpToPx(-24 + i * 12)
                    particle.layoutParams = params
                    particle.setBackgroundResource(android.R.drawable.btn_star_big_on)
                    particle.alpha = 0f
                    particle.scaleX = 0.3f
                    particle.scaleY = 0.3f
                    rootLayout.addView(particle)

                    val particleSet = android.animation.AnimatorSet()
                    // The stars start 0, 50, 100 and 150 ms apart. The last one ends 450 ms after
                    // the group starts.
                    val delay = (i * 50).toLong()

                    particleSet.playTogether(
                        ObjectAnimator.ofFloat(particle, "alpha", 0f, 1f, 0f).apply {
                            duration = 300
                            startDelay = delay
                        },
                        ObjectAnimator.ofFloat(particle, "translationY", 0f, -20f).apply {
                            duration = 300
                            startDelay = delay
                        },
                        ObjectAnimator.ofFloat(particle, "scaleX", 0.3f, 1f, 0.3f).apply {
                            duration = 300
                            startDelay = delay
                        }
                    )
                    particleSet.addListener(CelebrationOverlayView.RemoveListener(rootLayout, particle))
                    particleAnimators.add(particleSet)
                }

                val particlesSet = android.animation.AnimatorSet()
                // Grouping the stars lets the main timeline place them as one node next to the
                // subtitle and arrow.
                particlesSet.playTogether(particleAnimators)

                // 主容器消失动画
                val hideAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f)
                hideAnimator.duration = 300
                // The 600 ms delay is counted from the end of subtitleAnimator, because of the
                // after() link below, not from the start of the whole set.
                hideAnimator.startDelay = 600

                // 组合所有动画
                animatorSet.play(containerAnimator).before(titleAnimatorSet)
                animatorSet.play(titleAnimatorSet).before(subtitleAnimator)
                animatorSet.play(subtitleAnimator).with(arrowAnimatorSet).with(particlesSet)
                animatorSet.play(hideAnimator).after(subtitleAnimator)

                // The set's end callback fires only when every child has finished. Here that is
                // the hide animator, at about 2200 ms.
                animatorSet.addListener(CelebrationOverlayView.EndListener(rootLayout, finalOnComplete))
                animatorSet.start()

                println("🔧 [SkillUpgradeAnimation] 播放技能升级动画: $skillName Lv.$oldLevel → Lv.$newLevel")
                println("🔧 [SkillUpgrade] $skillName 从 Lv.$oldLevel 升级到 Lv.$newLevel")
            }
        }
    }

    /**
     * 播放任务完成庆祝动画
     */
    private fun playTaskCompleteAnimation(celebrationData: CelebrationData.TaskComplete) {
        // Only the task name and the experience gained are used. The third component is ignored by
        // this animation.
        val (taskName, expGained, _) = celebrationData
        val onComplete = { onPlaybackFinished() }

        val context = activity
        if (context == null) {
            println("⚠️ [TaskComplete] Activity为空，跳过动画")
            onComplete()
            return
        }

        // 创建任务完成视图
        val rootLayout = TaskCompleteAnimationView(context = context)

        // 设置销毁回调
        val cleanup = attachAnimationLayer(context, rootLayout, onComplete)
        // The wrapped cleanup with tag 2 is what the end listener below receives.
        val finalOnComplete = CelebrationCallbackWrapper(cleanup, 2)

        // ============ 播放动画 ============

        rootLayout.subtitleView.text = taskName
        rootLayout.footerView.text = "+$expGained EXP"

        rootLayout.visibility = View.VISIBLE
        rootLayout.alpha = 0f

        val animatorSet = AnimatorSet()

        // 主容器出现动画
        val containerAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f)
        // This fade-in is short because the glow animator runs before it in the chain.
        containerAnimator.duration = 100

        // 光晕渐显动画
        val glowPulseAnimator = ObjectAnimator.ofFloat(rootLayout.glowView, "alpha", 0f, 0.3f)
        glowPulseAnimator.duration = 100

        // 对勾动画 - 描边动画
        val checkPathAnimator = ValueAnimator.ofFloat(0f, rootLayout.checkMark.pathLength)
        // The check mark is stroked from 0 to its full path length over 700 ms. Each frame's value
        // goes to an update listener built with the check mark and tag 3.
        checkPathAnimator.duration = 700
        checkPathAnimator.interpolator = AccelerateDecelerateInterpolator()
        checkPathAnimator.addUpdateListener(CelebrationUpdateListener(rootLayout.checkMark, 3))

        // 对勾弹跳动画
        val checkBounceSet = AnimatorSet()
        checkBounceSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.checkMark, "scaleX", 1f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.checkMark, "scaleY", 1f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.checkMark, "alpha", 1f, 0.8f, 1f)
        )
        checkBounceSet.duration = 250
        // The 400 ms delay is counted after the stroke ends. The bounce therefore runs from 1200
        // to 1450 ms in the overall timeline.
        checkBounceSet.startDelay = 400
        checkBounceSet.interpolator = OvershootInterpolator()

        // 标题弹出动画
        val titleAnimatorSet = android.animation.AnimatorSet()
        titleAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.titleView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleView, "scaleX", 0.5f, 1.1f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleView, "scaleY", 0.5f, 1.1f, 1f)
        )
        titleAnimatorSet.duration = 300
        // The title follows the container fade-in, which ends at 200 ms. With the 50 ms delay it
        // plays from 250 to 550 ms.
        titleAnimatorSet.startDelay = 50
        titleAnimatorSet.interpolator = OvershootInterpolator()

        // ✨ 扩散波动画
        val waveAnimators = mutableListOf<Animator>()
        // Three outline rings ripple out from a point above the centre.
        for (i in 0 until 3) {
            val wave = View(rootLayout.context)
            val waveParams = FrameLayout.LayoutParams(
                rootLayout.dpToPx(80),
                rootLayout.dpToPx(80)
            )
            waveParams.gravity = Gravity.CENTER
            // With CENTER gravity, a negative top margin shifts each ring up by 50 dp from the
            // exact centre.
            waveParams.topMargin = -rootLayout.dpToPx(50)
            wave.layoutParams = waveParams

            val waveDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setStroke(rootLayout.dpToPx(3), Color.parseColor("#4CAF50"))
                setColor(Color.TRANSPARENT)
            }
            wave.background = waveDrawable
            wave.alpha = 0f
            wave.scaleX = 0.5f
            wave.scaleY = 0.5f
            rootLayout.addView(wave)

            val waveSet = android.animation.AnimatorSet()
            // The rings start 0, 200 and 400 ms apart. Each grows from half to double size while
            // fading up to 0.7 alpha and back out, so the last ring ends 1200 ms after the group
            // starts.
            val delay = (i * 200).toLong()

            waveSet.playTogether(
                ObjectAnimator.ofFloat(wave, "alpha", 0f, 0.7f, 0f).apply {
                    duration = 800
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(wave, "scaleX", 0.5f, 2f).apply {
                    duration = 800
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(wave, "scaleY", 0.5f, 2f).apply {
                    duration = 800
                    startDelay = delay
                }
            )
            // An interpolator set on an AnimatorSet is applied to every child animator in that
            // set.
            waveSet.interpolator = DecelerateInterpolator()
            waveSet.addListener(CelebrationOverlayView.RemoveListener(rootLayout, wave))
            waveAnimators.add(waveSet)
        }

        val waveAllAnimatorSet = android.animation.AnimatorSet()
        waveAllAnimatorSet.playTogether(waveAnimators)

        // 任务名称动画
        val expAnimatorSet = android.animation.AnimatorSet()
        expAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.subtitleView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.subtitleView, "scaleX", 0.3f, 1.1f, 1f),
            ObjectAnimator.ofFloat(rootLayout.subtitleView, "scaleY", 0.3f, 1.1f, 1f)
        )
        expAnimatorSet.duration = 400
        // The task name waits 800 ms after the ripple group ends, which is at 2000 ms. It
        // therefore runs from 2800 to 3200 ms.
        expAnimatorSet.startDelay = 800
        expAnimatorSet.interpolator = OvershootInterpolator()

        // EXP 数值动画
        val footerAnimatorSet = android.animation.AnimatorSet()
        footerAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.footerView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.footerView, "translationY", 30f, -10f, 0f),
            ObjectAnimator.ofFloat(rootLayout.footerView, "scaleX", 0.5f, 1.2f, 1f)
        )
        footerAnimatorSet.duration = 500
        // The EXP line starts 100 ms after the task name, from 2900 to 3400 ms. Its translationY
        // path of 30, -10, 0 px makes it rise, overshoot and settle.
        footerAnimatorSet.startDelay = 900
        footerAnimatorSet.interpolator = OvershootInterpolator()

        // ✨ 彩带效果
        val confettiAnimators = mutableListOf<Animator>()
        // The six colours are cycled by i % 6 below. For example, piece 7 uses index 1 and piece
        // 12 uses index 0.
        val confettiColors = listOf("#FF5722", "#2196F3", "#FFEB3B", "#4CAF50", "#FF9C27", "#9C27B0")

        // Twenty confetti pieces are created, all starting hidden just above the top edge.
        for (i in 0 until 20) {
            val confettiPiece = View(rootLayout.context)
            val size = rootLayout.dpToPx(8)
            val params = FrameLayout.LayoutParams(size, size)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            params.topMargin = -rootLayout.dpToPx(20)
            // The pieces are spread 20 dp apart. The left margin runs from -200 dp at i = 0 to 180
            // dp at i = 19, under TOP|CENTER_HORIZONTAL gravity, and the top margin starts them 20
            // dp above the top.
            params.leftMargin = rootLayout.dpToPx((i * 20) - 200)
            confettiPiece.layoutParams = params

            val confettiDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                val colorHex = confettiColors[i % confettiColors.size]
                setColor(Color.parseColor(colorHex))
                cornerRadius = rootLayout.dpToPx(2).toFloat()
            }
            confettiPiece.background = confettiDrawable
            confettiPiece.alpha = 0f
            rootLayout.addView(confettiPiece)

            val confettiSet = android.animation.AnimatorSet()
            // Each piece draws its own random drop of 400 to 599 px. Its horizontal distance runs
            // from -50 to 49 px. These are raw pixels, unlike the dp margins.
            val dropDistance = 400 + Random.nextInt(200)
            val horizontalDistance = Random.nextInt(100) - 50
            // The random delay of 0 to 499 ms means each piece starts at a different moment. The
            // confetti group, and so the hide that follows it, ends at a different time on each
            // run.
            val randomDelay = Random.nextInt(0, 500).toLong()

            confettiSet.playTogether(
                ObjectAnimator.ofFloat(confettiPiece, "alpha", 0f, 1f, 1f, 0f).apply {
                    duration = 2000
                    startDelay = randomDelay
                },
                ObjectAnimator.ofFloat(confettiPiece, "translationY", 0f, dropDistance.toFloat()).apply {
                    duration = 2000
                    startDelay = randomDelay
                },
                ObjectAnimator.ofFloat(confettiPiece, "translationX", 0f, horizontalDistance.toFloat()).apply {
                    duration = 2000
                    startDelay = randomDelay
                },
                ObjectAnimator.ofFloat(confettiPiece, "rotation", 0f, 1080f).apply {
                    // A rotation of 1080 degrees is three full turns over the 2000 ms fall.
                    duration = 2000
                    startDelay = randomDelay
                }
            )
            // This interpolator applies to all four animators of the piece, so the fall, drift and
            // spin speed up and slow down together.
            confettiSet.interpolator = AccelerateDecelerateInterpolator()
            confettiSet.addListener(CelebrationOverlayView.RemoveListener(rootLayout, confettiPiece))
            confettiAnimators.add(confettiSet)
        }

        val confettiAllAnimatorSet = android.animation.AnimatorSet()
        confettiAllAnimatorSet.playTogether(confettiAnimators)

        // 主容器消失动画
        val hideAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f)
        hideAnimator.duration = 300
        hideAnimator.startDelay = 600

        // 组合所有动画
        animatorSet.play(glowPulseAnimator).before(containerAnimator)
        animatorSet.play(containerAnimator).with(checkPathAnimator)
        animatorSet.play(titleAnimatorSet).after(containerAnimator)
        animatorSet.play(checkBounceSet).after(checkPathAnimator)
        animatorSet.play(waveAllAnimatorSet).with(checkBounceSet)
        animatorSet.play(expAnimatorSet).after(waveAllAnimatorSet)
        animatorSet.play(footerAnimatorSet).with(expAnimatorSet)
        animatorSet.play(confettiAllAnimatorSet).with(expAnimatorSet)
        // The hide is tied to the end of the confetti group, which falls between about 4000 and
        // 4499 ms depending on the random delays. The layer therefore fades out somewhere between
        // about 4.9 and 5.4 s.
        animatorSet.play(hideAnimator).after(confettiAllAnimatorSet)

        // The listener gets the wrapped cleanup, so the layer is handled and the queue moves on
        // only after the hide finishes.
        animatorSet.addListener(CelebrationOverlayView.EndListener(rootLayout, finalOnComplete))
        animatorSet.start()

        println("✅ [TaskCompleteAnimation] 播放任务完成动画: $taskName (+$expGained EXP)")
        println("✅ [TaskComplete] $taskName 完成！获得 $expGained 经验值")
    }

    /**
     * 播放属性升级动画
     */
    private fun playAttributeUpgradeAnimation(celebrationData: CelebrationData.AttributeUpgrade) {
        // This first destructuring takes only the attribute type, which is needed for the colour.
        // The levels are read again further down.
        val (attributeType, _, _) = celebrationData
        val onComplete = { onPlaybackFinished() }

        val context = activity
        if (context == null) {
            println("⚠️ [AttributeUpgrade] Activity为空，跳过动画")
            onComplete()
            return
        }

        // 创建属性升级视图
        val rootLayout = AttributeUpgradeAnimationView(context = context)

        // 设置销毁回调
        val cleanup = attachAnimationLayer(context, rootLayout, onComplete)
        // Tag 4 distinguishes this wrapper from those built by the other kinds.
        val finalOnComplete = CelebrationCallbackWrapper(cleanup, 4)

        // 获取属性颜色
        val color = try {
            // Color.parseColor throws IllegalArgumentException on an unknown colour string. This
            // catch turns that into the fixed blue fallback.
            Color.parseColor(attributeType.color)
        } catch (e: Exception) {
            Color.parseColor("#2196F3") // 默认蓝色
        }

        // ============ 播放动画 ============

        val (attrType, newLevel, oldLevel) = celebrationData
        // The level view shows the circle drawable set below and no text. The old and new level go
        // into bonusView instead.
        rootLayout.levelView.text = ""
        rootLayout.attributeNameView.text = attrType.displayName
        rootLayout.bonusView.text = "Lv.$oldLevel → Lv.$newLevel"

        // 设置圆形背景颜色和图标
        val circleDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setColor(color)
        }
        // 获取属性类型对应的图标
        val iconResId = attrType.iconResId
        // When no drawable comes back, the else branch uses only the coloured circle.
        val iconDrawable = rootLayout.context.getDrawable(iconResId)
        if (iconDrawable != null) {
            // 将背景和图标叠加
            val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(circleDrawable, iconDrawable))
            val padding = (16 * rootLayout.context.resources.displayMetrics.density).toInt()
            // Layer 1 is the icon. Insetting it by 16 dp on every side keeps it inside the circle;
            // at density 3.0 the inset is 48 px per side.
            layerDrawable.setLayerInset(1, padding, padding, padding, padding)
            rootLayout.levelView.background = layerDrawable
        } else {
            rootLayout.levelView.background = circleDrawable
        }

        // 设置光晕颜色
        val glowDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setStroke(rootLayout.dpToPx(4), color)
            setColor(Color.TRANSPARENT)
        }
        rootLayout.glowView.background = glowDrawable

        // 设置背景渐变色
        val gradientDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
            // The middle stop keeps the attribute's RGB and forces its alpha byte to exactly 0x30,
            // which is 48 of 255 or about 19 %. The AND keeps at most those alpha bits and the OR
            // sets them. For example, 0xFF2196F3 becomes 0x302196F3.
            colors = intArrayOf(
                Color.TRANSPARENT,
                (color and 0x30FFFFFF) or 0x30000000, // 透明度降低到20%
                Color.TRANSPARENT
            )
            gradientType = android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT
            // The radial gradient runs from transparent at the centre, through the tinted stop, to
            // transparent at a 400 px radius.
            gradientRadius = 400f
        }
        // The backdrop's alpha is then animated only up to 0.3, which dims the tint further.
        rootLayout.backdrop.background = gradientDrawable

        rootLayout.visibility = View.VISIBLE
        rootLayout.alpha = 0f

        val animatorSet = AnimatorSet()

        // 主容器出现动画
        val containerAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f)
        containerAnimator.duration = 200

        // 背景渐变闪现动画
        val backdropAnimator = ObjectAnimator.ofFloat(rootLayout.backdrop, "alpha", 0f, 0.3f)
        backdropAnimator.duration = 300

        // 属性标题弹跳动画
        val titleAnimatorSet = android.animation.AnimatorSet()
        titleAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.titleView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleView, "scaleX", 0.5f, 1.1f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleView, "scaleY", 0.5f, 1.1f, 1f)
        )
        titleAnimatorSet.duration = 300
        titleAnimatorSet.interpolator = OvershootInterpolator()

        // 等级图标弹跳动画
        val levelScaleSet = AnimatorSet()
        levelScaleSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.levelView, "scaleX", 0.5f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelView, "scaleY", 0.5f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelView, "alpha", 0.8f, 1f, 0.9f, 1f) // 添加透明度脉动
        )
        levelScaleSet.duration = 600
        levelScaleSet.interpolator = OvershootInterpolator()

        // 光晕脉冲动画
        val glowRotationAnimator = AnimatorSet()
        // This animator drives the glow's alpha through 0, 0.8, 0.3, 0.8 and back to 0 over 800
        // ms, while the two scale animators grow the glow to 1.2 and settle it at 1.
        val rotation = ObjectAnimator.ofFloat(rootLayout.glowView, "alpha", 0f, 0.8f, 0.3f, 0.8f, 0f)
        rotation.duration = 800
        val scaleX = ObjectAnimator.ofFloat(rootLayout.glowView, "scaleX", 0.8f, 1.2f, 1f)
        scaleX.duration = 800
        val scaleY = ObjectAnimator.ofFloat(rootLayout.glowView, "scaleY", 0.8f, 1.2f, 1f)
        scaleY.duration = 800
        glowRotationAnimator.playTogether(rotation, scaleX, scaleY)
        glowRotationAnimator.interpolator = AccelerateDecelerateInterpolator()

        // 数字变化动画
        val numberChangeAnimator = ValueAnimator.ofInt(oldLevel, newLevel)
        // The counter runs from the old to the new level over 400 ms, starting 300 ms after the
        // level bounce ends. For example, 9 → 10 produces only those two integer values.
        numberChangeAnimator.duration = 400
        numberChangeAnimator.startDelay = 300
        // Each counted value goes to a listener built with the layout, the final level and tag 0.
        // The title kind builds the same listener with tag 1.
        numberChangeAnimator.addUpdateListener(LevelTextUpdateListener(rootLayout, newLevel, 0))

        // 属性信息动画
        val infoAnimatorSet = android.animation.AnimatorSet()
        infoAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.attributeNameView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.bonusView, "alpha", 0f, 1f)
        )
        infoAnimatorSet.duration = 300
        // The name and bonus text fade in 200 ms after the level bounce ends, from 1600 to 1900
        // ms.
        infoAnimatorSet.startDelay = 200

        // ✨ 粒子效果动画
        val particleAnimators = mutableListOf<Animator>()

        // Eight dots fly outward from the centre, one every 45 degrees.
        for (i in 0 until 8) {
            val particle = View(rootLayout.context)
            val size = rootLayout.dpToPx(8)
            val params = FrameLayout.LayoutParams(size, size)
            params.gravity = Gravity.CENTER
            particle.layoutParams = params
            particle.setBackgroundResource(android.R.drawable.presence_online)
            particle.alpha = 0f
            particle.scaleX = 0.5f
            particle.scaleY = 0.5f
            rootLayout.addView(particle)

            val particleSet = android.animation.AnimatorSet()

            // The angle steps by 360 / 8 = 45 degrees. For i = 2 it is 90 degrees, so endX is
            // about 0 and endY is 60 dp. Positive Y points down on screen, so that dot moves
            // straight down.
            val angle = Math.toRadians((i * (360f / 8)).toDouble())
            val particleDistance = rootLayout.dpToPx(60).toDouble()
            val endX = (cos(angle) * particleDistance).toFloat()
            val endY = (sin(angle) * particleDistance).toFloat()

            // The dots start 0 to 350 ms apart. The last one ends 950 ms after the group starts.
            val particleDelay = (i * 50).toLong()
            val duration = 600L

            particleSet.playTogether(
                ObjectAnimator.ofFloat(particle, "alpha", 0f, 1f, 0f).apply {
                    this.duration = duration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationX", 0f, endX).apply {
                    this.duration = duration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationY", 0f, endY).apply {
                    this.duration = duration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "scaleX", 0.5f, 1f, 0.2f).apply {
                    this.duration = duration
                    startDelay = particleDelay
                }
            )
            particleSet.addListener(CelebrationOverlayView.RemoveListener(rootLayout, particle))
            particleAnimators.add(particleSet)
        }

        val particlesSet = android.animation.AnimatorSet()
        particlesSet.playTogether(particleAnimators)

        // 主容器消失动画
        val hideAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f)
        hideAnimator.duration = 300
        // The hide waits 400 ms after the last dot ends.
        hideAnimator.startDelay = 400

        // 组合所有动画
        animatorSet.play(backdropAnimator).before(containerAnimator)
        animatorSet.play(containerAnimator).before(titleAnimatorSet)
        animatorSet.play(titleAnimatorSet).before(levelScaleSet)
        animatorSet.play(levelScaleSet).with(glowRotationAnimator)
        animatorSet.play(infoAnimatorSet).after(levelScaleSet)
        animatorSet.play(numberChangeAnimator).with(infoAnimatorSet)
        animatorSet.play(particlesSet).after(levelScaleSet)
        // The hide therefore runs from 2750 to 3050 ms, and the set's end listener fires after
        // that.
        animatorSet.play(hideAnimator).after(particlesSet)

        animatorSet.addListener(CelebrationOverlayView.EndListener(rootLayout, finalOnComplete))
        animatorSet.start()

        println("📊 [AttributeUpgradeAnimation] 播放维度升级动画: ${attrType.displayName} Lv.$oldLevel → Lv.$newLevel")
        println("📊 [AttributeUpgrade] ${attrType.displayName} 从 Lv.$oldLevel 升级到 Lv.$newLevel")
    }

    /**
     * 播放用户等级升级动画
     */
    private fun playUserLevelUpAnimation(celebrationData: CelebrationData.UserLevelUp) {
        // UserLevelUp's first component is taken as newLevel and the second as oldLevel.
        val (newLevel, oldLevel) = celebrationData
        // This callback is the one that both the skip path and the wrapped cleanup lead back to.
        val onComplete = { onPlaybackFinished() }

        val context = activity
        if (context == null) {
            println("⚠️ [UserLevelUp] Activity为空，跳过动画")
            onComplete()
            return
        }

        // 创建用户升级视图
        val rootLayout = UserLevelUpAnimationView(context = context)

        // 设置销毁回调
        val cleanup = attachAnimationLayer(context, rootLayout, onComplete)
        // Tag 3 marks this wrapper.
        val finalOnComplete = CelebrationCallbackWrapper(cleanup, 3)

        // ============ 播放动画 ============

        rootLayout.previousLevelText.text = "$oldLevel"
        rootLayout.levelNumberText.text = "$newLevel"

        rootLayout.visibility = View.VISIBLE
        rootLayout.alpha = 0f

        val animatorSet = AnimatorSet()

        // 主容器出现动画
        val containerAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f)
        containerAnimator.duration = 200

        // 背景光晕渐变动画
        val backgroundGlowAnimator = ObjectAnimator.ofFloat(rootLayout.backgroundGlow, "alpha", 0f, 0.5f)
        // The background glow plays before the container fade-in, so it ramps up while the layer
        // itself is still transparent.
        backgroundGlowAnimator.duration = 300

        // 能量环展开动画
        val ringExpandSet = android.animation.AnimatorSet()
        ringExpandSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.energyRing, "alpha", 0f, 1f, 0.8f, 1f),
            ObjectAnimator.ofFloat(rootLayout.energyRing, "scaleX", 0.3f, 1.5f, 1f),
            ObjectAnimator.ofFloat(rootLayout.energyRing, "scaleY", 0.3f, 1.5f, 1f)
        )
        ringExpandSet.duration = 600
        // The energy ring overshoots to 1.5 times its size before settling at 1.
        ringExpandSet.interpolator = OvershootInterpolator()

        // ✨ 四角星光动画
        val cornerAnimators = mutableListOf<Animator>()

        // The points are fractions of the screen width and height, 10 % and 90 % on each axis,
        // which puts one star near each corner.
        val corners = listOf(
            Pair(0.1f, 0.1f),
            Pair(0.9f, 0.1f),
            Pair(0.1f, 0.9f),
            Pair(0.9f, 0.9f)
        )

        // Destructuring each Pair gives the horizontal and vertical fractions for one corner.
        for ((fx, fy) in corners) {
            val corner = View(rootLayout.context)
            val cornerSize = rootLayout.dpToPx(60)
            val cornerParams = FrameLayout.LayoutParams(cornerSize, cornerSize)
            cornerParams.gravity = Gravity.TOP or Gravity.START

            // The fractions scale the display width and height, since the layer is not laid out
            // yet; half the star size is subtracted so each star is centred on its point.
            val containerWidth = (rootLayout.resources.displayMetrics.widthPixels * fx).toInt() - cornerSize / 2
            val containerHeight = (rootLayout.resources.displayMetrics.heightPixels * fy).toInt() - cornerSize / 2
            // Worked example: on a 1080 × 2340 px screen, if dpToPx gives 180 px for the 60 dp
            // star, the top-left star's margins are 108 − 90 = 18 px and 234 − 90 = 144 px.
            cornerParams.topMargin = containerHeight
            cornerParams.leftMargin = containerWidth
            corner.layoutParams = cornerParams
            corner.setBackgroundResource(android.R.drawable.btn_star_big_on)
            corner.alpha = 0f
            corner.scaleX = 0.3f
            corner.scaleY = 0.3f
            rootLayout.addView(corner)

            val cornerSet = android.animation.AnimatorSet()
            // Pairs compare by value and the four pairs are distinct, so indexOf returns the loop
            // position. This gives delays of 0, 100, 200 and 300 ms.
            val delay = (corners.indexOf(Pair(fx, fy)) * 100).toLong()

            cornerSet.playTogether(
                ObjectAnimator.ofFloat(corner, "alpha", 0f, 1f, 0f).apply {
                    duration = 800
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(corner, "scaleX", 0.3f, 1f, 0.3f).apply {
                    duration = 800
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(corner, "scaleY", 0.3f, 1f, 0.3f).apply {
                    duration = 800
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(corner, "rotation", 0f, 180f).apply {
                    duration = 800
                    startDelay = delay
                }
            )
            cornerSet.addListener(CornerLightRemoveListener(rootLayout, corner))
            cornerAnimators.add(cornerSet)
        }

        val cornersSet = android.animation.AnimatorSet()
        // The corner group is tied to the ring expansion below, so it starts at 300 ms. Its last
        // star ends at 300 + 300 + 800 = 1400 ms.
        cornersSet.playTogether(cornerAnimators)

        // 升级标题动画
        val levelUpScaleSet = android.animation.AnimatorSet()
        levelUpScaleSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.levelUpText, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelUpText, "scaleX", 0.3f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelUpText, "scaleY", 0.3f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelUpText, "translationY", 0f, -20f, 0f)
        )
        // The level-up title plays after the ring expansion, from 900 to 1400 ms.
        levelUpScaleSet.duration = 500
        levelUpScaleSet.interpolator = OvershootInterpolator()

        // 等级数字动画
        val levelChangeSet = android.animation.AnimatorSet()
        val prevLevelAnimator = ObjectAnimator.ofFloat(rootLayout.previousLevelText, "alpha", 0f, 1f)
        prevLevelAnimator.duration = 200
        val arrowAnimator = ObjectAnimator.ofFloat(rootLayout.arrowText, "alpha", 0f, 1f)
        arrowAnimator.duration = 200
        arrowAnimator.startDelay = 100
        val newLevelAnimatorSet = android.animation.AnimatorSet()
        newLevelAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.levelNumberText, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelNumberText, "scaleX", 0.5f, 1.5f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelNumberText, "scaleY", 0.5f, 1.5f, 1f),
            ObjectAnimator.ofFloat(rootLayout.levelNumberText, "translationY", 0f, -15f, 0f)
        )
        newLevelAnimatorSet.duration = 400
        newLevelAnimatorSet.startDelay = 200
        newLevelAnimatorSet.interpolator = OvershootInterpolator()

        // The nested timeline, measured from 900 ms, runs the previous level from 0 to 200 ms and
        // the arrow from 300 to 500 ms. The new level follows from 700 to 1100 ms, after its own
        // 200 ms delay once the arrow ends.
        levelChangeSet.play(prevLevelAnimator).before(arrowAnimator)
        levelChangeSet.play(arrowAnimator).before(newLevelAnimatorSet)

        // 黄金粒子爆发动画
        val goldenParticleAnimators = mutableListOf<Animator>()

        // Sixteen gold dots burst outward.
        for (i in 0 until 16) {
            val particle = View(rootLayout.context)
            val particleSize = rootLayout.dpToPx(6)
            val pParams = FrameLayout.LayoutParams(particleSize, particleSize)
            pParams.gravity = Gravity.CENTER
            particle.layoutParams = pParams
            val pDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(Color.parseColor("#FFD700"))
            }
            particle.background = pDrawable
            particle.alpha = 0f
            particle.scaleX = 0.5f
            particle.scaleY = 0.5f
            rootLayout.addView(particle)

            val particleSet = android.animation.AnimatorSet()

            // The angle steps by 22.5 degrees around a 100 dp circle. For i = 4 the angle is 90
            // degrees, so that dot moves 100 dp straight down.
            val angle = Math.toRadians((i * (360f / 16)).toDouble())
            val particleDistance = rootLayout.dpToPx(100).toDouble()
            val endX = (cos(angle) * particleDistance).toFloat()
            val endY = (sin(angle) * particleDistance).toFloat()

            // The dots start 0 to 450 ms apart, so the last one ends 1250 ms after the burst
            // starts.
            val particleDelay = (i * 30).toLong()
            val particleDuration = 800L

            particleSet.playTogether(
                ObjectAnimator.ofFloat(particle, "alpha", 0f, 1f, 0f).apply {
                    this.duration = particleDuration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationX", 0f, endX).apply {
                    this.duration = particleDuration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationY", 0f, endY).apply {
                    this.duration = particleDuration
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "scaleX", 0.5f, 1.2f, 0.3f).apply {
                    this.duration = particleDuration
                    startDelay = particleDelay
                }
            )
            // Decelerate makes each dot fly out fast and slow down as it fades.
            particleSet.interpolator = DecelerateInterpolator()
            particleSet.addListener(GoldenParticleRemoveListener(rootLayout, particle))
            goldenParticleAnimators.add(particleSet)
        }

        val goldenParticlesSet = android.animation.AnimatorSet()
        goldenParticlesSet.playTogether(goldenParticleAnimators)

        // 环形扩散动画
        val ringAnimators = mutableListOf<Animator>()

        for (i in 0 until 2) {
            val ring = View(rootLayout.context)
            // The two rings are 150 dp and 200 dp across, and the second starts 200 ms after the
            // first.
            val ringSize = rootLayout.dpToPx(150 + (i * 50))
            val rParams = FrameLayout.LayoutParams(ringSize, ringSize)
            rParams.gravity = Gravity.CENTER
            ring.layoutParams = rParams
            val rDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setStroke(rootLayout.dpToPx(2), Color.parseColor("#FFD700"))
                setColor(Color.TRANSPARENT)
            }
            ring.background = rDrawable
            ring.alpha = 0f
            rootLayout.addView(ring)

            val ringSet = android.animation.AnimatorSet()
            val delay = (i * 200).toLong()

            ringSet.playTogether(
                ObjectAnimator.ofFloat(ring, "alpha", 0f, 0.6f, 0f).apply {
                    duration = 1000
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f).apply {
                    duration = 1000
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(ring, "scaleX", 0.8f, 1.2f, 1f).apply {
                    duration = 1000
                    startDelay = delay
                },
                ObjectAnimator.ofFloat(ring, "scaleY", 0.8f, 1.2f, 1f).apply {
                    duration = 1000
                    startDelay = delay
                }
            )
            ringSet.addListener(EnergyRingRemoveListener(rootLayout, ring))
            ringAnimators.add(ringSet)
        }

        val ringsSet = android.animation.AnimatorSet()
        ringsSet.playTogether(ringAnimators)

        // 主容器消失动画
        val hideAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f)
        hideAnimator.duration = 400
        // The hide starts 800 ms after the rings end.
        hideAnimator.startDelay = 800

        // 组合所有动画
        animatorSet.play(backgroundGlowAnimator).before(containerAnimator)
        animatorSet.play(containerAnimator).with(ringExpandSet)
        animatorSet.play(cornersSet).with(ringExpandSet)
        animatorSet.play(levelUpScaleSet).after(ringExpandSet)
        animatorSet.play(levelChangeSet).with(levelUpScaleSet)
        animatorSet.play(goldenParticlesSet).after(levelUpScaleSet)
        animatorSet.play(ringsSet).with(goldenParticlesSet)
        // The hide depends only on the ring group. The gold dot group ends at 2650 ms, before the
        // hide starts anyway.
        animatorSet.play(hideAnimator).after(ringsSet)

        // This kind uses its own end listener class, still with the wrapped cleanup.
        animatorSet.addListener(UserLevelAnimationEndListener(rootLayout, finalOnComplete))
        animatorSet.start()

        println("⬆️ [UserLevelUpAnimation] 播放用户等级升级动画: Lv.$oldLevel → Lv.$newLevel")
        println("⬆️ [UserLevelUp] 用户等级从 $oldLevel 升级到 $newLevel")
    }

    /**
     * 播放称号和等级升级动画（合并动画）
     */
    private fun playTitleAndLevelUpAnimation(celebrationData: CelebrationData.TitleAndLevelUp) {
        // The title kind reads the new title, the new level and the old level, in that order.
        val (newTitle, newLevel, oldLevel) = celebrationData
        val onComplete = { onPlaybackFinished() }

        val context = activity
        if (context == null) {
            println("⚠️ [TitleAndLevelUp] Activity为空，跳过动画")
            onComplete()
            return
        }

        // 创建称号和等级升级视图
        val rootLayout = TitleAndLevelUpAnimationView(context = context)

        // 设置销毁回调
        val cleanup = attachAnimationLayer(context, rootLayout, onComplete)
        // Tag 0 marks this wrapper.
        val finalOnComplete = CelebrationCallbackWrapper(cleanup, 0)

        // ============ 播放动画 ============

        rootLayout.titleBanner.text = "$newTitle"
        rootLayout.levelText.text = "等级 $newLevel"

        rootLayout.visibility = View.VISIBLE
        rootLayout.alpha = 0f

        // 点击屏幕关闭的变量（点击监听与动画监听共享）
        val isVisible = Ref.BooleanRef()
        // The two flags start false. They are the only state shared between the click listener and
        // the animation listener added below.
        val isClicked = Ref.BooleanRef()
        // 设置点击监听：提示出现后第一次点击淡出，之后的点击直接隐藏并回调
        rootLayout.continueText.setOnClickListener(CelebrationClickListener(isClicked, isVisible, rootLayout, finalOnComplete, 0))

        // In this method finalOnComplete goes only to the click listener. The AnimatorSet's own
        // listener gets the shared flags instead, because several children repeat forever and the
        // set never reaches a normal end.
        val animatorSet = AnimatorSet()

        // 主容器出现动画
        val containerAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f)
        containerAnimator.duration = 300

        // 星光闪烁动画
        val sparkleAnimator = ValueAnimator.ofFloat(0f, 1f)
        // The sparkle loops every 5 s with no end and starts together with the fade-in.
        sparkleAnimator.duration = 5000
        sparkleAnimator.repeatCount = ValueAnimator.INFINITE
        // Each frame value from 0 to 1 goes to an update listener built with the star field and
        // tag 4.
        sparkleAnimator.addUpdateListener(CelebrationUpdateListener(rootLayout.starField, 4))

        // 中央能量环动画
        val energyRingSet = android.animation.AnimatorSet()
        energyRingSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.glowRing, "alpha", 0f, 1f, 0.5f),
            ObjectAnimator.ofFloat(rootLayout.glowRing, "scaleX", 0.1f, 3f, 2f),
            ObjectAnimator.ofFloat(rootLayout.glowRing, "scaleY", 0.1f, 3f, 2f)
        )
        // The glow ring grows from 0.1 to three times its size and settles at twice its size while
        // fading to half alpha.
        energyRingSet.duration = 800
        energyRingSet.interpolator = AccelerateDecelerateInterpolator()

        // 粒子汇聚动画
        val gatheringParticleAnimators = mutableListOf<Animator>()

        // Fifty particles gather towards the centre, appearing 20 ms apart.
        for (i in 0 until 50) {
            val particle = View(rootLayout.context)
            val particleSize = rootLayout.dpToPx(4)
            val pParams = FrameLayout.LayoutParams(particleSize, particleSize)
            pParams.gravity = Gravity.CENTER
            particle.layoutParams = pParams

            // The colours are picked by i % 6. For example, particle 13 takes index 1.
            val colors = listOf("#FFD700", "#FF6B6B", "#4ECDC4", "#45B7D1", "#96CEB4", "#FFEAA7")
            val pDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(Color.parseColor(colors[i % colors.size]))
            }
            particle.background = pDrawable
            particle.alpha = 0f
            particle.scaleX = 0.3f
            particle.scaleY = 0.3f

            // Each particle is placed 600 dp from the centre in a random direction between 0 and
            // 360 degrees before it is added.
            val angle = Random.nextFloat() * 360f
            val distance = rootLayout.dpToPx(600).toFloat()
            particle.translationX = distance * cos(Math.toRadians(angle.toDouble())).toFloat()
            // The animators below read these translations as their start values and end at 0, so
            // every particle travels inward to the centre.
            particle.translationY = distance * sin(Math.toRadians(angle.toDouble())).toFloat()

            rootLayout.addView(particle)

            val particleSet = android.animation.AnimatorSet()
            // The delays run from 0 to 980 ms. Starting with the energy ring at 300 ms, the last
            // particle ends at 2780 ms.
            val particleDelay = (i * 20).toLong()

            particleSet.playTogether(
                ObjectAnimator.ofFloat(particle, "alpha", 0f, 1f, 0f).apply {
                    duration = 1500
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationX", particle.translationX, 0f).apply {
                    duration = 1500
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "translationY", particle.translationY, 0f).apply {
                    duration = 1500
                    startDelay = particleDelay
                },
                ObjectAnimator.ofFloat(particle, "scaleX", 0.3f, 1f, 0.3f).apply {
                    duration = 1500
                    startDelay = particleDelay
                }
            )
            // Accelerate-decelerate applies to every child of the particle set, so the inward
            // motion eases in and out.
            particleSet.interpolator = AccelerateDecelerateInterpolator()
            particleSet.addListener(ParticleGatheringRemoveListener(rootLayout, particle))
            gatheringParticleAnimators.add(particleSet)
        }

        val gatheringParticlesSet = android.animation.AnimatorSet()
        gatheringParticlesSet.playTogether(gatheringParticleAnimators)

        // 流星雨动画
        val meteorAnimators = mutableListOf<Animator>()

        for (i in 0 until 8) {
            val meteor = View(rootLayout.context)
            val meteorParams = FrameLayout.LayoutParams(
                rootLayout.dpToPx(40),
                rootLayout.dpToPx(4)
            )
            meteorParams.gravity = Gravity.START or Gravity.TOP
            // Each meteor starts at a random height of 0 to 199 dp from the top.
            meteorParams.topMargin = rootLayout.dpToPx((Random.nextInt(200))).toInt()
            // A left margin of -50 dp starts each 40 dp streak fully off the left edge.
            meteorParams.leftMargin = -rootLayout.dpToPx(50).toInt()
            meteor.layoutParams = meteorParams

            val meteorDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                colors = intArrayOf(Color.TRANSPARENT, Color.parseColor("#FFFFFF"))
                orientation = android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT
            }
            meteor.background = meteorDrawable
            meteor.alpha = 0f
            // The 15 degree tilt is set once and not animated. Each streak keeps this angle as it
            // crosses the screen.
            meteor.rotation = 15f

            rootLayout.addView(meteor)

            val meteorSet = android.animation.AnimatorSet()
            val meteorDelay = (i * 200).toLong()

            meteorSet.playTogether(
                ObjectAnimator.ofFloat(meteor, "alpha", 0f, 1f, 0f).apply {
                    duration = 800
                    startDelay = meteorDelay
                },
                ObjectAnimator.ofFloat(meteor, "translationX", 0f, (rootLayout.resources.displayMetrics.widthPixels + 100).toFloat()).apply {
                    // Each streak travels the screen width plus 100 px, so it leaves past the
                    // right edge, and drops 200 px over 800 ms.
                    duration = 800
                    startDelay = meteorDelay
                },
                ObjectAnimator.ofFloat(meteor, "translationY", 0f, 200f).apply {
                    duration = 800
                    startDelay = meteorDelay
                }
            )
            // The meteors start 200 ms apart, from 1100 ms, so the last one ends at 3300 ms. The
            // banner then starts.
            meteorSet.interpolator = AccelerateInterpolator()
            meteorSet.addListener(MeteorShowerRemoveListener(rootLayout, meteor))
            meteorAnimators.add(meteorSet)
        }

        val meteorsSet = android.animation.AnimatorSet()
        meteorsSet.playTogether(meteorAnimators)

        // 称号横幅动画
        val titleBannerSet = android.animation.AnimatorSet()
        titleBannerSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.titleBanner, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleBanner, "scaleX", 0.3f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleBanner, "scaleY", 0.3f, 1.2f, 1f),
            ObjectAnimator.ofFloat(rootLayout.titleBanner, "translationY", -200f, 20f, 0f),
            ObjectAnimator.ofFloat(rootLayout.titleBanner, "rotation", 0f, 360f, 0f)
        )
        // The banner drops from 200 px above its place, spins one full turn forward and back, and
        // overshoots in scale, all within 1000 ms.
        titleBannerSet.duration = 1000
        titleBannerSet.interpolator = OvershootInterpolator()

        // 等级变化动画
        val levelChangeAnimator = ValueAnimator.ofInt(oldLevel, newLevel)
        // The level count runs from the old to the new level from 3500 to 4300 ms, ending together
        // with the banner.
        levelChangeAnimator.duration = 800
        levelChangeAnimator.startDelay = 200
        // Values go to the level-text listener built with the layout, the final level and tag 1.
        levelChangeAnimator.addUpdateListener(LevelTextUpdateListener(rootLayout, newLevel, 1))

        // ✨ 旋转庆祝光圈
        val celebrationRingAnimators = mutableListOf<Animator>()
        val celebrationRings = mutableListOf<View>()

        // Three gold rings, 200, 240 and 280 dp across, are created hidden, then animated in the
        // second loop.
        for (i in 0 until 3) {
            val ring = View(rootLayout.context)
            val size = rootLayout.dpToPx(200 + i * 40)
            val ringParams = FrameLayout.LayoutParams(size, size)
            ringParams.gravity = Gravity.CENTER
            ring.layoutParams = ringParams

            val ringDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setStroke(rootLayout.dpToPx(2), Color.parseColor("#FFD700"))
                setColor(Color.TRANSPARENT)
            }
            ring.background = ringDrawable
            ring.alpha = 0f

            rootLayout.addView(ring)
            celebrationRings.add(ring)
        }

        // The rings are animated in a separate pass, with withIndex giving each ring its position
        // for the timing below.
        for ((i, ring) in celebrationRings.withIndex()) {
            val ringSet = android.animation.AnimatorSet()

            ringSet.playTogether(
                ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f).apply {
                    // The rotation periods are 3000, 3500 and 4000 ms, repeating forever, so the
                    // rings drift out of step with each other.
                    duration = (3000 + i * 500).toLong()
                    repeatCount = ValueAnimator.INFINITE
                },
                ObjectAnimator.ofFloat(ring, "alpha", 0f, 0.5f, 0f).apply {
                    duration = 2000
                    repeatCount = ValueAnimator.INFINITE
                    // The first alpha cycle of each ring starts 0, 300 or 600 ms later than the
                    // previous ring's.
                    startDelay = (i * 300).toLong()
                }
            )
            // These rings get no listener of their own. They stay in the layout as long as the
            // layout itself.
            celebrationRingAnimators.add(ringSet)
        }

        val celebrationRingsSet = android.animation.AnimatorSet()
        celebrationRingsSet.playTogether(celebrationRingAnimators)

        // 金色边框庆祝效果
        val glowBorder = View(rootLayout.context)
        val glowParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        glowBorder.layoutParams = glowParams

        val glowBorderDrawable = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.RECTANGLE
            setStroke(rootLayout.dpToPx(4), Color.parseColor("#FFD700"))
            setColor(Color.TRANSPARENT)
        }
        glowBorder.background = glowBorderDrawable
        glowBorder.alpha = 0f

        // Inserting the border at index 0 puts it behind every child already added, so it draws
        // under the text and particles.
        rootLayout.addView(glowBorder, 0)

        val glowBorderAnimator = ObjectAnimator.ofFloat(glowBorder, "alpha", 0f, 0.5f, 0f)
        glowBorderAnimator.duration = 1500
        // The border pulses every 1.5 s with no end, until the set is cancelled.
        glowBorderAnimator.repeatCount = ValueAnimator.INFINITE

        // 庆祝文字动画
        val celebrationSet = android.animation.AnimatorSet()
        celebrationSet.playTogether(
            ObjectAnimator.ofFloat(rootLayout.congratsText, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(rootLayout.congratsText, "scaleX", 0.5f, 1.1f, 1f),
            ObjectAnimator.ofFloat(rootLayout.congratsText, "scaleY", 0.5f, 1.1f, 1f),
            ObjectAnimator.ofFloat(rootLayout.congratsText, "translationY", 0f, -20f, 0f)
        )
        celebrationSet.duration = 600
        celebrationSet.interpolator = OvershootInterpolator()

        // 继续提示文字动画
        val continueTextAnimator = ObjectAnimator.ofFloat(rootLayout.continueText, "alpha", 0f, 0.8f)
        continueTextAnimator.duration = 300
        // The continue hint waits 2000 ms after the looping rings start at 4900 ms, so it fades in
        // from 6900 to 7200 ms.
        continueTextAnimator.startDelay = 2000

        // 组合所有动画
        animatorSet.play(containerAnimator).with(sparkleAnimator)
        animatorSet.play(energyRingSet).after(containerAnimator)
        animatorSet.play(gatheringParticlesSet).with(energyRingSet)
        animatorSet.play(meteorsSet).after(energyRingSet)
        animatorSet.play(titleBannerSet).after(meteorsSet)
        animatorSet.play(levelChangeAnimator).with(titleBannerSet)
        animatorSet.play(celebrationSet).after(titleBannerSet)
        animatorSet.play(celebrationRingsSet).after(celebrationSet)
        animatorSet.play(glowBorderAnimator).with(celebrationRingsSet)
        animatorSet.play(continueTextAnimator).with(celebrationRingsSet)

        // This listener receives the two shared flags and the layout, not the completion callback.
        animatorSet.addListener(TitleHintDelayListener(rootLayout, isClicked, isVisible))

        // 视图移除后停止所有（包括无限循环的）动画
        rootLayout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                // cancel also stops the endless sparkle, ring and border animators, which would
                // otherwise keep running after the layer is gone.
                animatorSet.cancel()
            }
        })

        // The set starts only after the detach listener is in place, so removing the layer at any
        // point cancels the animation.
        animatorSet.start()

        println("🏆 [TitleAndLevelUpAnimation] 播放称号获取+等级升级动画: $newTitle (Lv.$newLevel)")
        println("🏆 [TitleAndLevelUp] 获得新称号: $newTitle，等级升级到 $newLevel")
    }

    /**
     * 将 View 添加到 Activity 的 DecorView
     * 如果顶层存在 Dialog，则添加到 Dialog 的 DecorView
     */
    fun attachAnimationLayer(context: Context, layout: FrameLayout, onComplete: () -> Unit): () -> Unit {
        // The builders in this class always pass the stored FragmentActivity, so the failed-cast
        // branch can only be reached by other callers.
        val activity = context as? FragmentActivity
        // On the failure paths, onComplete runs at once and a no-op is returned. The caller still
        // goes on to build and run its animation on a layer that was never attached.
        if (activity == null) {
            println("⚠️ [CelebrationAnimation] Context 不是 FragmentActivity")
            onComplete()
            return {}
        }

        var targetDecorView: ViewGroup? = null

        // 检查顶层 Dialog
        val fragmentManager = activity.supportFragmentManager
        // Only the activity's top-level fragments are searched directly. Nested dialogs are
        // reached through collectShowingDialogs.
        val fragments = fragmentManager.fragments

        // 查找所有打开的 DialogFragment
        val allOpenDialogs = collectShowingDialogs(fragments)

        // A showing dialog has its own window above the activity window. Attaching there keeps the
        // celebration visible over that dialog.
        if (allOpenDialogs.isNotEmpty()) {
            // 取最顶层的 Dialog（列表中最后一个）
            val topDialog = allOpenDialogs.lastOrNull()
            // If the top dialog has no dialog, no window or no decor view, this chain yields null
            // and the activity window below is used instead.
            val dialogDecorView = topDialog?.dialog?.window?.decorView as? ViewGroup

            // The fallback below also runs when the dialog's decor view is not a ViewGroup.
            if (dialogDecorView != null) {
                println("✅ [CelebrationAnimation] 检测到 ${allOpenDialogs.size} 个打开的 Dialog，将动画添加到最顶层 Dialog 的 DecorView")
                targetDecorView = dialogDecorView
            }
        }

        // 如果没有找到 Dialog，使用 Activity 的 DecorView
        if (targetDecorView == null) {
            // The activity window is the fallback when no usable dialog decor view was found.
            targetDecorView = activity.window.decorView as? ViewGroup
        }

        if (targetDecorView == null) {
            println("⚠️ [CelebrationAnimation] 无法获取 DecorView")
            onComplete()
            return {}
        }

        // 设置布局参数和 Z-Index（确保显示在 Dialog 之上）
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Raising both elevation and translationZ gives the layer a high Z. Children with higher Z
        // are drawn after their siblings, so the layer sits over other content in the same decor
        // view.
        layout.elevation = 10000f  // 提高到 10000，确保在 Dialog 之上
        layout.translationZ = 10000f

        try {
            // A failure here is only printed. Execution continues, and the cleanup function is
            // still returned to the caller.
            targetDecorView.addView(layout)
            println("✅ [CelebrationAnimation] 动画视图已添加到 DecorView")
        } catch (e: Exception) {
            println("⚠️ [CelebrationAnimation] 添加动画视图失败: ${e.message}")
        }

        // 返回清理函数：移除动画视图后回调
        return CelebrationAction(targetDecorView, layout, onComplete, 0)
    }

    /**
     * 递归检查所有可见的 Dialog（包括子 Fragment）
     * @return 所有打开的 Dialog 列表
     */
    private fun collectShowingDialogs(fragments: List<Fragment>): ArrayList<DialogFragment> {
        // The result lists showing dialogs depth-first, each parent before its children, in the
        // order the fragment managers report them.
        val openDialogs = ArrayList<DialogFragment>()

        for (fragment in fragments) {
            // Only DialogFragments are searched further. Children of ordinary fragments are not
            // examined.
            if (fragment is DialogFragment) {
                val dialog = fragment.dialog
                // The dialog must exist and be showing. A dismissed or not yet created dialog is
                // skipped together with all its children.
                if (dialog != null && dialog.isShowing) {
                    openDialogs.add(fragment)

                    // 检查 DialogFragment 的子 Fragment
                    val childFragments = fragment.childFragmentManager.fragments
                    if (childFragments.isNotEmpty()) {
                        // The recursion appends each dialog's nested showing dialogs right after
                        // the dialog itself. The last element of the result is therefore the
                        // deepest dialog of the last showing top-level dialog.
                        openDialogs.addAll(collectShowingDialogs(childFragments))
                    }
                }
            }
        }

        // The list is empty when no dialog is showing, which makes attachAnimationLayer use the
        // activity window.
        return openDialogs
    }
}
