/*
 * Dispatches a click to one of three behaviours chosen by the type code, casting the three untyped
 * constructor values to the objects that behaviour needs. Type 0 builds a prompt from the quote
 * texts, opens a deep-study dialog with it and dismisses the quote dialog. Type 1 flips a shared
 * index between 0 and 1, saves it to preferences and reloads the cover GIF. Any other type scores
 * a hit in the whack-a-mole game. If the values do not match the type code, the casts throw
 * ClassCastException.
 */
package com.obvetro.grownup.ui.dashboard

import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.games.ViewRemovalRunnable
import com.obvetro.grownup.ui.games.WhackAMoleGameDialogFragment
import com.obvetro.grownup.ui.theme.ThemeManager
import kotlin.jvm.internal.Ref

class DashboardClickHandler(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val type: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (type) {
            0 -> {
                // 点击每日语录文本，打开深度解读
                val text = first as String
                val loadingText = second as String
                val fragment = third as DailyQuoteDialogFragment
                // For example, text "A" and loadingText "B" give "B —— A"; an empty text leaves
                // only loadingText.
                val currentText = if (text.isNotEmpty()) "$loadingText —— $text" else loadingText

                val dialogFragment = com.obvetro.grownup.ui.record.DeepStudyDialogFragment.newInstance(
                    exampleText = currentText,
                    attributeType = com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE,
                    category = "每日语录",
                    subcategory = ""
                )
                // Uses the parent's fragment manager, so the deep-study dialog is not hosted by
                // the quote dialog that is dismissed right after.
                dialogFragment.show(fragment.parentFragmentManager, "DeepStudyDialog")
                println("📜 [DailyQuote] 打开深度解读: prompt=$currentText, character=我是NPC-跨学科解释名人名言")
                fragment.dismiss()
            }
            1 -> {
                // 封面GIF - 点击切换人物动画
                val characterAnimationIndex = first as Ref.IntRef
                // The IntRef is shared with whoever built this listener, so the flipped value is
                // what the next click and the caller read.
                val themeManager = second as ThemeManager
                val fragment = third as DashboardFragment
                // 循环切换索引 0 和 1
                characterAnimationIndex.element = if (characterAnimationIndex.element == 0) 1 else 0

                // 保存到 SharedPreferences
                themeManager.preferences.edit().putInt("character_animation_index", characterAnimationIndex.element).apply()
                println("📝 [ThemeManager] 保存人物动画索引: ${characterAnimationIndex.element}")

                // 切换动画
                val gifResourceId = if (characterAnimationIndex.element == 0) {
                    // The flip always leaves 0 or 1, so the else branch only ever sees 1; for
                    // example, 1 flips to 0 and loads the first animation.
                    R.raw.character_animation
                } else {
                    R.raw.character_animation_2
                }

                // Glide is bound to the fragment, so the load follows the fragment's lifecycle.
                Glide.with(fragment)
                    .asGif()
                    .load(gifResourceId)
                    .into(fragment.characterAnimation)
                println("🔄 切换人物GIF动画，新索引: ${characterAnimationIndex.element}")
            }
            else -> {
                // 靶子 - 打中效果
                val fragment = first as WhackAMoleGameDialogFragment
                val moleImage = second as ImageView
                // The remove with an elvis return means a second tap on the same mole, or a tap
                // after it was already taken out of activeMoles, scores nothing.
                val moleContainer = third as FrameLayout

                // 获取任务，使成功点按时不可能再自动退出
                val task = fragment.activeMoles.remove(moleImage) ?: return

                // 只在移除任务时移除回调
                task?.let {
                    // Cancels the pending auto-removal task so it does not run after this hit.
                    fragment.handler.removeCallbacks(it)
                }

                // 增加打击次数并更新UI
                fragment.hitCount++
                fragment.tvScore.text = fragment.hitCount.toString()
                fragment.updateHitRate()

                // 添加打中动画效果 - 确保动画完成后移除视图
                val scaleX = android.animation.ObjectAnimator.ofFloat(moleImage, "scaleX", 1f, 1.3f, 0f)
                val scaleY = android.animation.ObjectAnimator.ofFloat(moleImage, "scaleY", 1f, 1.3f, 0f)
                val alpha = android.animation.ObjectAnimator.ofFloat(moleImage, "alpha", 1f, 0f)

                val animatorSet = android.animation.AnimatorSet()
                animatorSet.playTogether(scaleX, scaleY, alpha)
                animatorSet.duration = 200

                animatorSet.start()

                // 使用Handler延迟移除视图，确保动画完成后移除
                fragment.handler.postDelayed(ViewRemovalRunnable(moleContainer, moleImage), 200)
            }
        }
    }
}
