/*
 * Spawns moles into random empty grid cells and reschedules itself on the fragment's main-thread
 * handler until the game stops. Each run returns at once if the game is not running. Otherwise,
 * while activeMoles holds fewer than maxActiveMoles entries, it picks a cell that has no child
 * tagged "mole", counts the spawn in totalCount, adds a tinted circle ImageView, and plays a 150
 * ms fade-and-grow. It then registers a MoleHideRunnable both in activeMoles and as a post delayed
 * by moleDuration. The next run is posted after a random delay between the difficulty's spawn
 * bounds.
 */
package com.obvetro.grownup.ui.games

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.dashboard.DashboardClickHandler
import kotlin.random.Random

class SpawnMolesRunnable(private val fragment: WhackAMoleGameDialogFragment) : Runnable {
    override fun run() {
        val h = fragment.handler
        val p = fragment.activeMoles
        // The running check comes before any rescheduling, so once the game has ended this loop
        // stops without posting itself again.
        if (!fragment.running) return
        
        // 控制同时存在的地鼠数量
        if (p.size < fragment.maxActiveMoles) {
            // 找到未被占用的洞（监测子视图）
            val available = fragment.moles.filter { it.findViewWithTag<View>("mole") == null }
            // findViewWithTag also searches descendants, so a cell counts as occupied while its
            // mole view is still attached. If every cell is occupied, the tick spawns nothing but
            // still reschedules below.
            if (available.isNotEmpty()) {
                val cell = available.random()
                // Counts every spawned mole, hit or not; this is the denominator of the hit rate.
                fragment.totalCount++

                // 创建 ImageView 并设置为圆形
                val mole = ImageView(fragment.requireContext()).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    // 使用自定义圆形drawable
                    setImageResource(R.drawable.ic_circle)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // 标记以便后续检测
                    tag = "mole"
                    // 设置初始状态（不可见）
                    alpha = 0f
                    // Starts transparent and at half size so the animator below fades and grows it
                    // to full size.
                    scaleX = 0.5f
                    scaleY = 0.5f

                    // 为不同难度设置不同颜色
                    val colors = when (fragment.difficulty) {
                        1 ->
                            listOf(Color.parseColor("#4CAF50"), Color.parseColor("#2196F3"), Color.parseColor("#00BCD4"))
                        2 ->
                            listOf(Color.parseColor("#FF9800"), Color.parseColor("#FFC107"), Color.parseColor("#FF5722"))
                        3 ->
                            listOf(Color.parseColor("#F44336"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"))
                        else -> listOf(Color.parseColor("#4CAF50"))
                    }
                    // Difficulties 1, 2 and 3 each pick one of three tints at random, while any
                    // other difficulty value always gets the single green.
                    setColorFilter(colors.random())
                }

                // 添加到网格单元
                cell.addView(mole)

                // 设置点击事件
                mole.setOnClickListener(DashboardClickHandler(fragment, mole, cell, 2))

                // 播放出现动画（透明度和缩放）
                val fadeIn = ObjectAnimator.ofFloat(mole, "alpha", 0f, 1f)
                val scaleX = ObjectAnimator.ofFloat(mole, "scaleX", 0.5f, 1f)
                val scaleY = ObjectAnimator.ofFloat(mole, "scaleY", 0.5f, 1f)
                val animatorSet = AnimatorSet().apply {
                    playTogether(fadeIn, scaleX, scaleY)
                    duration = 150
                }
                animatorSet.start()

                // 设置地鼠消失逻辑：如果玩家未点击，在停留时间后自动消失
                val hideRunnable = MoleHideRunnable(mole, fragment, cell)
                // Keying the hide runnable by its view lets the game end and onDestroyView cancel
                // it. The map's size is also the active-mole count checked at the top.
                p[mole] = hideRunnable
                h.postDelayed(hideRunnable, fragment.moleDuration)
            }
        }

        // 根据难度调整出现频率
        val nextSpawnInterval = Random.nextLong(fragment.minSpawnInterval, fragment.maxSpawnInterval)
        // Random.nextLong excludes the upper bound, so on easy (250, 500) the delay is 250 to 499
        // ms; it requires the minimum to be below the maximum.
        h.postDelayed(this, nextSpawnInterval)
    }
}
