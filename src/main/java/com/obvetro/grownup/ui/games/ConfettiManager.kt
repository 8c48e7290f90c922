/*
 * Drops 40 small coloured squares from just above the top edge of the window's decor view down to
 * its bottom. Each square gets its own random position, spin, delay and speed, and is removed when
 * its animation ends.
 */
package com.obvetro.grownup.ui.games

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random

/**
 * 彩带庆祝：在界面最上层撒下一阵给定颜色的小方块，落下后自动移除
 */
object ConfettiManager {

    fun showCelebration(activity: AppCompatActivity, colors: List<Int>) {
        val container = activity.window.decorView as? FrameLayout ?: return
        // Kept at 1 or more because Random.nextInt needs a positive bound, for example when the
        // view has not been laid out yet.
        val width = container.width.coerceAtLeast(1)
        val height = container.height.toFloat()
        val size = (8 * activity.resources.displayMetrics.density).toInt()
        repeat(40) {
            val piece = ImageView(activity).apply {
                setBackgroundColor(colors.random())
                layoutParams = FrameLayout.LayoutParams(size, size)
                translationX = Random.nextInt(width).toFloat()
                translationY = -size.toFloat()
            }
            container.addView(piece)
            piece.animate()
                .translationY(height)
                .rotation(Random.nextFloat() * 720f)
                .setStartDelay(Random.nextLong(300))
                .setDuration(1500L + Random.nextLong(1000))
                .withEndAction(ViewRemovalRunnable(container, piece))
                .start()
        }
    }
}
