/*
 * Provides one shared click handler for many game dialogs, adapters and alerts. The action code
 * picks a branch, and that branch casts target and payload to the types it expects. It then either
 * updates that object's state and views, or forwards to its callback. A target or payload of the
 * wrong type throws ClassCastException on click, so each creator must pair the code with matching
 * objects. The branches for exercise, challenge and difficulty selection require their button
 * containers to hold buttons in enum order.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.ui.about.AboutDialogCallback
import com.obvetro.grownup.ui.humor.HumorPracticeDialogFragment
import com.obvetro.grownup.ui.profile.CalendarDialogFragment
import com.obvetro.grownup.ui.reflection.ReflectionHistoryAdapter
import com.obvetro.grownup.ui.settings.ThemeSelectionDialogFragment

class GameClickListener(val action: Int, val target: Any, val payload: Any) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        val dialog = target as ComplimentGeneratorDialogFragment
        val s = payload as ComplimentGeneratorDialogFragment.ComplimentScenario
        dialog.currentScenario = s
        // The title shows the icon, a space and the title, e.g. icon "🎉" and title "Party" give "🎉
        // Party".
        dialog.tvScenario.text = "${s.icon} ${s.title}"
        dialog.updateScenario()
      }
      1 -> {
        val adapter = target as EnglishWordAdapter
        val word = payload as EnglishWord
        adapter.callback.onWordClick(word)
      }
      2 -> {
        val dialog = target as ExerciseTimerDialogFragment
        val type = payload as ExerciseTimerDialogFragment.ExerciseType

        // Changes are ignored while the timer runs, so a session's work, rest and round values
        // stay fixed until it stops.
        if (!dialog.isRunning) {
          dialog.selectedType = type
          dialog.workSeconds = type.duration
          dialog.restSeconds = type.rest
          dialog.count = type.rounds

          // 按钮顺序与枚举顺序一致，只选中当前类型
          val count = dialog.exerciseButtons.childCount
          for (index in 0 until count) {
            val btn = dialog.exerciseButtons.getChildAt(index)
            val typedBtn = btn as? MaterialButton
            // values()[index] is read for every child, so the container must not hold more
            // children than the enum has constants.
            val currentType = ExerciseTimerDialogFragment.ExerciseType.values()[index]
            // Only the button at the chosen type's position ends up selected. A child that is not
            // a MaterialButton is skipped.
            typedBtn?.setSelected(currentType == dialog.selectedType)
          }

          // Display and controls refresh after the new durations are set, so they show the new
          // values.
          dialog.refreshTimeDisplay()
          dialog.refreshControls()
        }
      }
      3 -> {
        val dialog = target as FitnessChallengeDialogFragment
        val t = payload as FitnessChallengeDialogFragment.ChallengeType

        // Challenge selection is locked once a challenge has finished.
        if (!dialog.isFinished) {
          dialog.selectedType = t
          dialog.tvTitle.text = "体能挑战"
          // If the dialog has no view yet, or it lacks this id, the description is left unchanged.
          dialog.view?.findViewById<TextView?>(R.id.tv_description)?.text = t.description

          // 按钮顺序与枚举顺序一致，只选中当前类型
          val count = dialog.challengeButtons.childCount
          for (index in 0 until count) {
            val btn = dialog.challengeButtons.getChildAt(index)
            val typedBtn = btn as? MaterialButton
            val currentType = FitnessChallengeDialogFragment.ChallengeType.values()[index]
            typedBtn?.setSelected(currentType == dialog.selectedType)
          }

          dialog.refreshDisplay()
          dialog.refreshControls()
        }
      }
      4 -> {
        val adapter = target as IdiomAdapter
        val idiom = payload as Idiom
        adapter.callback.onItemClick(idiom)
      }
      5 -> {
        val dialog = target as MemoryMatchGameDialogFragment
        val t = payload as MemoryMatchGameDialogFragment.Card

        val myBusy = dialog.isBusy
        val myFlipped = t.isFaceUp
        val myMatched = t.isMatched
        val myCont = dialog.flippedCards

        // A card flips only when all four hold: no check is pending, the card is face down, it is
        // unmatched, and fewer than two cards are turned over.
        if (!myBusy && !myFlipped && !myMatched && myCont.size < 2) {
          t.isFaceUp = true
          dialog.flippedCards.add(t)
          dialog.flipCard(t)

          // moves counts pairs of flips, not single cards, e.g. six card taps make three moves.
          if (dialog.flippedCards.size == 2) {
            dialog.moves++
            dialog.checkMatch()
            // The follow-up step runs 500 ms later on the board's message queue.
            dialog.gameBoard.postDelayed(MemoryMatchRunnable(dialog, 0), 500)
          }
        }
      }
      6 -> {
        val dialog = target as SlidingPuzzleDialogFragment
        val d = payload as SlidingPuzzleDialogFragment.DifficultyLevel

        // Difficulty cannot change while solving. gridSize is copied from the level before the
        // display refreshes and the board resets.
        if (!dialog.isSolving) {
          dialog.difficulty = d
          dialog.gridSize = d.gridSize

          // 按钮顺序与枚举顺序一致，只选中当前难度
          val count = dialog.difficultyButtons.childCount
          for (index in 0 until count) {
            val btn = dialog.difficultyButtons.getChildAt(index)
            val typedBtn = btn as? MaterialButton
            val currentD = SlidingPuzzleDialogFragment.DifficultyLevel.values()[index]
            typedBtn?.setSelected(currentD == dialog.difficulty)
          }

          dialog.refreshDisplay()
          dialog.resetBoard()
        }
      }
      7 -> {
        val adapter = target as TongueTwisterAdapter
        val twister = payload as TongueTwister
        adapter.onItemClick(twister)
      }
      8 -> {
        val dialog = target as HumorPracticeDialogFragment
        val selectedRb = payload as RadioButton

        // 每个选项行的第一个子视图是单选按钮，取消其他选项
        val count = dialog.rgOptions.childCount
        // Every row's first-child radio button other than the tapped one is unchecked. The tapped
        // one is then checked, so exactly one is checked. Rows that do not match this shape are
        // skipped.
        for (index in 0 until count) {
          val row = dialog.rgOptions.getChildAt(index) as? LinearLayout
          val currentRb = row?.getChildAt(0) as? RadioButton
          if (currentRb != selectedRb) {
            currentRb?.setChecked(false)
          }
        }
        selectedRb.setChecked(true)
      }
      9 -> {
        val adapter = target as CalendarDialogFragment.CalendarAdapter
        val day = payload as CalendarDialogFragment.CalendarDay
        adapter.dayClickListener(day)
      }
      10 -> {
        val holder = target as ReflectionHistoryAdapter.ViewHolder
        val reflection = payload as DailySelfReflection
        holder.onItemClick(reflection)
      }
      11 -> {
        val dialog = target as AlertDialog
        val m = payload as ThemeSelectionDialogFragment

        // Both the alert and the theme fragment close, the alert first.
        dialog.dismiss()
        m.dismiss()
      }
      else -> {
        val dialog = target as AlertDialog
        val d = payload as AboutDialogCallback

        // 关闭弹窗后执行回调
        dialog.dismiss()
        d.invoke()
      }
    }
  }
}
