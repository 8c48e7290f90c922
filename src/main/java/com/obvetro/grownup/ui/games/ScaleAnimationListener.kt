/*
 * Copies a running scaleX animation's value onto scaleY of a dialog's btnTts, so the button grows
 * evenly. Action 0, 1 or any other code selects the English word, idiom or tongue-twister detail
 * dialog as the cast target.
 */
package com.obvetro.grownup.ui.games

import android.animation.ValueAnimator
import androidx.fragment.app.DialogFragment

class ScaleAnimationListener(val fragment: DialogFragment, val action: Int) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    when (action) {
      0 -> {
        // 音频播放缩放：让纵向缩放跟随横向动画
        val fragment = fragment as EnglishWordDetailDialogFragment

        val newScale = animation.animatedValue as Float

        fragment.btnTts.scaleY = newScale
      }
      1 -> {
        // 音频播放缩放：让纵向缩放跟随横向动画
        val fragment = fragment as IdiomDetailDialogFragment

        val newScale = animation.animatedValue as Float

        fragment.btnTts.scaleY = newScale
      }
      else -> {
        // 音频播放缩放：让纵向缩放跟随横向动画
        val fragment = fragment as TongueTwisterPracticeDialogFragment

        val newScale = animation.animatedValue as Float

        fragment.btnTts.scaleY = newScale
      }
    }
  }
}
