/*
 * Carries out the confirmed action when the user presses a dialog button, chosen by the code the
 * dialog's creator passed in. Codes 1 to 3 change the stored records, the board or the timer on
 * the fragment, then refresh the views. Code 0 dismisses the fragment, and every other code starts
 * a new game. The which argument is not read, so the chosen action depends only on the code given
 * at construction.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R

class SudokuDialogClickListener(val fragment: SudokuGameDialogFragment, val action: Int) : DialogInterface.OnClickListener {

override fun onClick(dialog: DialogInterface?, which: Int) {
    when (action) {
        0 ->
        {
            // 关闭对话框
            fragment.dismiss()
        }
        1 ->
        {
            // 清空数独记录（历史最佳 + 当日最佳）
            val ctx1 = fragment.context ?: return
            val difficultyName = fragment.difficulty.key
            // Records are kept in the "sudoku_records" preferences and keyed by difficulty key, so
            // removing these three keys resets the all-time and daily best for the current
            // difficulty only.
            val prefs1 = ctx1.getSharedPreferences("sudoku_records", Context.MODE_PRIVATE)
            prefs1.edit {
                remove("best_time_$difficultyName")
                remove("today_best_time_$difficultyName")
                remove("today_date_$difficultyName")
            }
            println("数独记录：已清除${difficultyName}难度的所有记录")
            // 更新显示
            fragment.updateRecordDisplay()
            Toast.makeText(ctx1, "已清除记录", Toast.LENGTH_SHORT).show()
            println("已清除数独记录: 难度=${fragment.difficulty.key}")
        }
        2 ->
        {
            // 使用提示（不计成绩和经验值）
            // 由于点击提示按钮时已经检查过有空格，这里点击"确定"时也检查一下
            // 找到一个空格，填入正确答案
            loop@ for (row in 0..8) {
                for (col in 0..8) {
                    if (fragment.board[row][col] == 0) {
                        // 找到空格，填入正确答案
                        fragment.board[row][col] = fragment.solution[row][col]
                        // Type 3 marks a hint cell, and the hint is not added to moveHistory, so
                        // undo does not remove it.
                        fragment.cellTypes[row][col] = 3 // 标记为提示填入
                        
                        // 更新UI
                        fragment.hintUsed = true
                        fragment.refreshBoard()
                        
                        Toast.makeText(
                            fragment.requireContext(),
                            "已填入一个提示数字，本局不计成绩",
                            Toast.LENGTH_SHORT
                        ).show()
                        println("提示填入: (${row},${col}) = ${fragment.solution[row][col]}，本局不计成绩")
                        break@loop
                    }
                }
            }
        }
        3 ->
        {
            // 解题重来：清空所有已填内容，重新计时
            // 清空所有非固定格子
            fragment.moveHistory.clear()
            fragment.hasUserInput = false
            fragment.isCompleted = false
            fragment.isPaused = false
            fragment.pausedElapsedTime = 0L
            
            // 清除所有已填数字和候选数（保留固定数字）
            for (row in 0..8) {
                for (col in 0..8) {
                    // Every cell whose type is not 1 is emptied, which covers user digits (type 2)
                    // and hint digits (type 3) alike.
                    if (fragment.cellTypes[row][col] != 1) {
                        fragment.board[row][col] = 0
                        fragment.cellTypes[row][col] = 0
                        fragment.candidates[row][col].clear()
                        fragment.cellColorIndices[row][col] = 0
                        fragment.conflictCells[row][col] = false
                    }
                }
            }
            
            // 更新显示
            fragment.refreshBoard()
            
            // 显示棋盘
            val gameGrid = fragment.sudokuGrid
            gameGrid.visibility = View.VISIBLE
            
            // 重置暂停按钮状态
            val pauseButtonNew = fragment.view?.findViewById<MaterialButton>(R.id.btn_pause)
            pauseButtonNew?.apply {
                text = "暂停"
                setIconResource(android.R.drawable.ic_media_pause)
            }
            
            // 重新开始计时
            fragment.timerRunnable?.let { fragment.handler.removeCallbacks(it) }
            fragment.startTimeMs = System.currentTimeMillis()
            fragment.elapsedMs = 0L
            fragment.startTimer(true)
            
            Toast.makeText(
                fragment.requireContext(),
                "已重来，重新开始计时",
                Toast.LENGTH_SHORT
            ).show()
            println("解题重来，清空所有已填内容并重新计时")
        }
        4 ->
        {
            // 新题目
            fragment.startNewGame()
        }
        // Codes 4, 5 and any unknown code all start a new game.
        5 ->
        {
            fragment.startNewGame()
        }
        else ->
        {
            fragment.startNewGame()
        }
    }
}
}
