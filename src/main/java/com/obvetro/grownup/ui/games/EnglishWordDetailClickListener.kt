/*
 * Handles taps in the English word detail dialog, choosing behavior from an action code fixed at
 * construction. Code 0 toggles the current word as a favorite, 1 starts or stops speech, 2 and 3
 * move to the previous or next word, 4 reports the viewed words, and any other code closes the
 * dialog. Favorite changes go to the parent word dialog's set, preferences and last chip. The
 * parent must be that word dialog for those updates to happen.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.Toast
import com.google.android.material.chip.Chip

class EnglishWordDetailClickListener(val fragment: EnglishWordDetailDialogFragment, val action: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        // With no current word nothing happens, not even the icon update.
        val word = fragment.currentWord ?: return
        val parentFragment = fragment.parentFragment
        val dialog = if (parentFragment is EnglishWordDialogFragment) parentFragment else null

        dialog?.let { d ->
          val key = "${word.level}_${word.wordId}"

          // 修改集合：添加或删除
          val currentFavorites = d.favoriteIds
          if (currentFavorites.contains(key)) {
            currentFavorites.remove(key)
            System.out.println("英语学习：取消收藏 - " + key)
          } else {
            currentFavorites.add(key)
            System.out.println("英语学习：添加收藏 - " + key)
          }

          // 保存到SharedPreferences
          val prefs = d.requireContext().getSharedPreferences(d.PREF_NAME, android.content.Context.MODE_PRIVATE)
          val favoritesSet = currentFavorites.joinToString(",")

          prefs.edit().apply {
            putString(d.KEY_FAVORITES, favoritesSet)
            apply()
          }
          System.out.println("英语学习：保存收藏，共" + currentFavorites.size + "个")

          // 更新Chip文本（收藏Chip是最后一个）
          val chipGroup = d.chipGroupLevel
          if (chipGroup.childCount > 0) {
            // Assumes the favorites chip is the group's last child; if that child is not a Chip,
            // the as? cast gives null and no text changes.
            val favoritesChip = (chipGroup.getChildAt(chipGroup.childCount - 1) as? Chip)
            favoritesChip?.text = "♥ 收藏 (${currentFavorites.size})"
            System.out.println("英语学习：更新收藏Chip文本，当前收藏数=${currentFavorites.size}")
          }

          // 如果当前在收藏模式，需要刷新列表并更新UI
          if (d.selectedLevel == 15) {
            d.loadLevel(15)
          }
        }

        // 更新收藏图标
        fragment.updateFavoriteIcon()
      }
      1 -> {
        // 检查TTS是否初始化完成
        if (!fragment.ttsEnabled) {
          Toast.makeText(fragment.requireContext(), "语音功能初始化中，请稍候...", Toast.LENGTH_SHORT).show()
          return
        }

        // 如果正在播放，停止播放
        if (fragment.isSpeaking) {
          // Returning here makes one button both start and stop speech.
          fragment.stopSpeaking()
          return
        }

        // 朗读当前单词
        fragment.speakWord()
      }
      2 -> {
        // 先停止播放
        fragment.stopSpeaking()
        // 切换到上一个单词
        fragment.navigate(-1)
      }
      3 -> {
        // 先停止播放
        fragment.stopSpeaking()
        // 切换到下一个单词
        fragment.navigate(1)
      }
      4 -> {
        // 完成当前关卡 - 通知父窗口（已记录足够的单词）
        if (fragment.viewedIds.size >= fragment.completeTarget) {
          // toList passes a copy, so later changes to viewedWords do not reach the callback.
          fragment.onWordSelected?.invoke(fragment.viewedWords.toList())
          fragment.dismiss()
        }
      }
      else -> {
        // 关闭弹窗
        fragment.dismiss()
      }
    }
  }
}
