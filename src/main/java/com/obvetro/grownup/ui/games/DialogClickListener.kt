/*
 * Handles clicks for two game dialogs, where mode picks both the behavior and the fragment type to
 * cast to. In mode 0, value is the index of a tapped sliding-puzzle tile. In any other mode, value
 * is a meditation duration in minutes. Puzzle taps edit the fragment's board state in place, then
 * check for a solved board, store a best score per difficulty and award intelligence experience.
 * Meditation clicks change the chosen duration only while the timer is stopped.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.ToolIconMapper
import kotlinx.coroutines.launch

class DialogClickListener(private val fragment: DialogFragment, private val value: Int, private val mode: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val frag = fragment as SlidingPuzzleDialogFragment
                // Clicks count only while isPlaying is true; a win clears it below, so the solved
                // board cannot be moved again.
                if (!frag.isPlaying) return

                val mover = value // 这里的 value 就是被点击方块的 index

                val neighbors = frag.getAdjacentIndices(frag.emptyIndex)
                // Only a tile next to the blank may move. After the swap the blank sits at the
                // tapped index, so emptyIndex must take mover before the next click.
                if (mover in neighbors) {
                    frag.swapTiles(frag.emptyIndex, mover)
                    frag.emptyIndex = mover
                    frag.moves++
                    frag.tvMoves.text = "${frag.moves}"
                    frag.updateBoard()

                    // Solved means 1, 2, ... in order with the blank (0) last; for example, nine
                    // tiles must read 1,2,3,4,5,6,7,8,0.
                    if ((0..frag.tiles.size - 2).all { frag.tiles[it] == it + 1 } && frag.tiles.last() == 0) {
                        frag.isPlaying = false
                        val prefs = frag.requireContext().getSharedPreferences("sliding_puzzle", Context.MODE_PRIVATE)
                        val bestKey = "best_moves_${frag.difficulty.name}"
                        // Using Int.MAX_VALUE as the default makes the first win at a difficulty
                        // always a new best.
                        val best = prefs.getInt(bestKey, Int.MAX_VALUE)

                        if (frag.moves < best) {
                            prefs.edit().putInt(bestKey, frag.moves).apply()
                            frag.updateBestMoves()
                        }

                        // 调用 ExperienceManager 加经验值
                        val baseExp = when (frag.difficulty) {
                            SlidingPuzzleDialogFragment.DifficultyLevel.EASY -> 1
                            SlidingPuzzleDialogFragment.DifficultyLevel.MEDIUM -> 2
                            SlidingPuzzleDialogFragment.DifficultyLevel.HARD -> 3
                        }

                        // moves is at least 1 here because it was incremented above. The bonus
                        // needs threshold/moves > 0.8: on EASY 20/24 ≈ 0.83 earns it but 20/25 =
                        // 0.8 does not, so the limits are 24, 49 and 74 moves.
                        val bonusExp = if ((when (frag.difficulty) {
                                SlidingPuzzleDialogFragment.DifficultyLevel.EASY -> 20
                                SlidingPuzzleDialogFragment.DifficultyLevel.MEDIUM -> 40
                                SlidingPuzzleDialogFragment.DifficultyLevel.HARD -> 60
                            }).toFloat() / frag.moves > 0.8f) 1 else 0

                        val totalExp = baseExp + bonusExp

                        val actionName = "滑块拼图${frag.difficulty.displayName},用${frag.moves}步完成"
                        frag.lifecycleScope.launch {
                            ExperienceManager.addExperience(
                                frag.requireContext(),
                                AttributeType.INTELLIGENCE,
                                actionName,
                                experienceValue = totalExp,
                                iconResId = ToolIconMapper.getToolIcon(actionName)
                            )
                        }

                        val message = if (bonusExp > 0) {
                            "🎉 恭喜完成！用了${frag.moves}步\n效率很高,获得额外奖励！"
                        } else {
                            "✅ 完成！用了${frag.moves}步\n获得${totalExp}点智力经验"
                        }
                        Toast.makeText(frag.requireContext(), message, Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
                val frag = fragment as MeditationGuideDialogFragment
                if (!frag.isRunning) {
                    frag.selectedMinutes = value // 这里的 value 就是 duration
                    // Children of durationButtons and entries of durationOptions are matched by
                    // position; non-MaterialButton children are skipped.
                    for (j in 0 until frag.durationButtons.childCount) {
                        val button = frag.durationButtons.getChildAt(j) as? MaterialButton
                        val minutes = frag.durationOptions[j]
                        button?.isSelected = minutes == frag.selectedMinutes
                    }
                    frag.applyThemeColors()
                    frag.updateTimerText()
                }
            }
        }
    }
}
