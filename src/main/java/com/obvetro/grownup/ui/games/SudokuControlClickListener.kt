/*
 * Dispatches the board's control buttons by the action code given at construction. Undo, clear,
 * palette and pause change the fragment's arrays and timer fields directly. Restart, hint,
 * clear-records and new-game (the else branch) only open a confirmation dialog. Its positive
 * button passes a code (3, 2, 1 or 4) to SudokuDialogClickListener, which does the work. Actions 2
 * and 7 delegate straight to useHint and checkCompletion.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton

class SudokuControlClickListener(val fragment: SudokuGameDialogFragment, val action: Int) : View.OnClickListener {

override fun onClick(view: View) {
when (action) {
0 ->
{
// 撤销
// 撤销：恢复到上一个状态
// 检查是否有可撤销的历史記錄
if (fragment.moveHistory.isEmpty()) {
Toast.makeText(fragment.requireContext(), "没有可撤销的操作", Toast.LENGTH_SHORT).show()
return
}
// 取出最后一个历史記錄
val lastMove = fragment.moveHistory.removeAt(fragment.moveHistory.size - 1)
// 恢复到上一个状态
fragment.board[lastMove.row][lastMove.col] = lastMove.oldValue
// Restoring to 0 clears the type and the conflict flag; restoring a digit re-runs checkConflict,
// because its peers may have changed since the move.
if (lastMove.oldValue == 0) {
// 如果恢复到空值，标记为空
fragment.cellTypes[lastMove.row][lastMove.col] = 0
fragment.conflictCells[lastMove.row][lastMove.col] = false
} else {
// 检查该值在原来的位置是否有冲突
val conflictMsg = fragment.checkConflict(lastMove.row, lastMove.col, lastMove.oldValue)
fragment.conflictCells[lastMove.row][lastMove.col] = conflictMsg != null
}
// 更新单元格显示（包括确认键状态）
fragment.updateCell(lastMove.row, lastMove.col)
fragment.updateConfirmButton(lastMove.row, lastMove.col) // 更新确认键状态
println("撤销操作: (${lastMove.row},${lastMove.col}) ${lastMove.newValue} -> ${lastMove.oldValue}")
}
1 ->
{
// 清除按钮：清除已经填错的数字
// 清除选中格子中的数字和候选数
val selectedRow = fragment.selectedRow
val selectedCol = fragment.selectedCol
// A selectedRow or selectedCol of -1 means nothing is selected, so the whole branch is skipped.
if (selectedRow >= 0 && selectedCol >= 0) {
println("清除按钮点击: row=$selectedRow, col=$selectedCol, cellType=${fragment.cellTypes[selectedRow][selectedCol]}, board=${fragment.board[selectedRow][selectedCol]}, candidates=${fragment.candidates[selectedRow][selectedCol]}")
// 固定数字不能清除
if (fragment.cellTypes[selectedRow][selectedCol] == 1) {
println("格子[$selectedRow,$selectedCol]是固定数字，不能清除")
return
}
// 可编辑格子：清除数字
var hasContent = false
var oldValue = 0
// Only a non-zero digit is pushed to moveHistory, as a move to 0; clearing candidates alone is not
// recorded and cannot be undone.
if (fragment.board[selectedRow][selectedCol] != 0) {
hasContent = true
oldValue = fragment.board[selectedRow][selectedCol]
// 保存历史記錄
fragment.moveHistory.add(SudokuGameDialogFragment.MoveHistory(selectedRow, selectedCol, oldValue, 0))
// 清除数字
fragment.board[selectedRow][selectedCol] = 0
fragment.cellTypes[selectedRow][selectedCol] = 0
fragment.cellColorIndices[selectedRow][selectedCol] = 0 // 清除颜色索引
fragment.conflictCells[selectedRow][selectedCol] = false
println("清除了数字: $oldValue")
}
// 清除候选数
if (fragment.candidates[selectedRow][selectedCol].isNotEmpty()) {
hasContent = true
val candidateCount = fragment.candidates[selectedRow][selectedCol].size
fragment.candidates[selectedRow][selectedCol].clear()
println("清除了候选数: $candidateCount 个")
}
if (hasContent) {
fragment.updateCell(selectedRow, selectedCol)
println("清除了格子[$selectedRow,$selectedCol]的内容，已更新显示")
} else {
println("格子[$selectedRow,$selectedCol]没有内容可清除")
}
} else {
println("没有选中的格子: selectedCellRow=$selectedRow, selectedCellCol=$selectedCol")
}
}
2 ->
{
// 提示按钮（使用提示功能，帮助完成题目，但本局不计入成绩和经验值）
fragment.useHint()
}
3 ->
{
// 重来：将所有非固定内容清空，重新开始计时
// 显示确认对话框
val ctx = fragment.context
if (ctx != null) {
val builder = SudokuGameDialogFragment.createDialogBuilder(ctx)
builder.setTitle("确认重来")
builder.setMessage("将清空所有已填内容并重新计时，确定要重来吗？")
builder.setPositiveButton("确定", SudokuDialogClickListener(fragment, 3))
builder.setNegativeButton("取消", null)
fragment.setupDialog(builder.create())
}
}
4 ->
{
// 调色盘：切换数字颜色
// 切换数字颜色
fragment.currentColorIndex = (fragment.currentColorIndex + 1) % fragment.colorNames.size
// 更新所有已填数字的颜色显示
fragment.updateNumberColors()
// 显示当前颜色提示
val colorNames = fragment.colorNames
Toast.makeText(
    fragment.requireContext(),
    "当前填入颜色: ${colorNames[fragment.currentColorIndex]}",
    Toast.LENGTH_SHORT
).show()
println("数字颜色已切换: ${colorNames[fragment.currentColorIndex]} (索引=${fragment.currentColorIndex})")
}
5 ->
{
// 暂停按钮
// 暂停/继续按钮
val button = view as MaterialButton
if (fragment.isPaused) {
// 继续
fragment.isPaused = false
button.text = "暂停"
button.setIconResource(android.R.drawable.ic_media_pause)
// 恢复计时
fragment.startTimeMs = System.currentTimeMillis() - fragment.pausedElapsedTime
fragment.startTimer(false)
// 显示数独棋盘
val gameGrid = fragment.sudokuGrid
gameGrid.visibility = View.VISIBLE
Toast.makeText(fragment.requireContext(), "解题已恢复", Toast.LENGTH_SHORT).show()
println("解题恢复，继续计时")
} else {
// 暂停
fragment.isPaused = true
button.text = "继续"
button.setIconResource(android.R.drawable.ic_media_play)
// 暂停计时
fragment.pausedElapsedTime = System.currentTimeMillis() - fragment.startTimeMs
fragment.timerRunnable?.let { fragment.handler.removeCallbacks(it) }
// 隐藏数独棋盘（暂停时不显示空白棋盘）
val gameGrid = fragment.sudokuGrid
// INVISIBLE rather than GONE hides the digits while the grid keeps its space in the layout.
gameGrid.visibility = View.INVISIBLE
Toast.makeText(fragment.requireContext(), "游戏已暂停", Toast.LENGTH_SHORT).show()
println("游戏暂停，暂停计时，已用时间=${fragment.pausedElapsedTime}ms")
}
}
6 ->
{

// 使用提示（不计成绩和经验值）
// 检查是否还有空格
var hasEmpty = false
// The labelled break exits both loops at the first empty cell; with no empty cell the dialog is
// never shown.
loop@ for (row in 0..8) {
for (col in 0..8) {
if (fragment.board[row][col] == 0) {
hasEmpty = true
break@loop
}
}
}
if (!hasEmpty) {
Toast.makeText(fragment.requireContext(), "已经全部填完了！", Toast.LENGTH_SHORT).show()
return
}
// 显示确认对话框
val ctx = fragment.context
if (ctx != null) {
val builder = SudokuGameDialogFragment.createDialogBuilder(ctx)
builder.setTitle("使用提示")
builder.setMessage("使用提示将自动填入一个正确答案，但本次解题将不计入成绩和经验值。确定要使用吗？")
builder.setPositiveButton("确定", SudokuDialogClickListener(fragment, 2))
builder.setNegativeButton("取消", null)
fragment.setupDialog(builder.create())
}
}
7 ->
{
// 确认按钮：提交完成结果（等同于整个题目填完后点击）
// 检查是否完成
fragment.checkCompletion()
}
8 ->
{
// 清除记录
// 清空当前难度的历史最佳和当日最佳记录
// 先确认是否真的要清除
val ctx = fragment.context ?: return
// Difficulty ordinals 0 to 2 map to display names; any other ordinal throws.
val difficultyName = when (fragment.difficulty.ordinal) {
0 -> "简单"
1 -> "中等"
2 -> "困难"
else -> throw NoWhenBranchMatchedException()
}
val builder = SudokuGameDialogFragment.createDialogBuilder(ctx)
builder.setTitle("清除记录")
builder.setMessage("确定要清除${difficultyName}难度的历史最佳和今日最佳时间记录吗？此操作不可恢复。")
builder.setPositiveButton("确定", SudokuDialogClickListener(fragment, 1))
builder.setNegativeButton("取消", null)
fragment.setupDialog(builder.create())
}
else ->
{
// 新题目
// 显示确认对话框
val ctx = fragment.context
if (ctx != null) {
val builder = SudokuGameDialogFragment.createDialogBuilder(ctx)
builder.setTitle("新题目")
builder.setMessage("确定要开始新题目吗？当前进度将会丢失。")
builder.setPositiveButton("确定", SudokuDialogClickListener(fragment, 4))
builder.setNegativeButton("取消", null)
fragment.setupDialog(builder.create())
}
}
}
}
}
