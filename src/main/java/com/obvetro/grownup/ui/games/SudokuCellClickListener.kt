/*
 * Handles taps on the number pad for a sudoku board whose state lives in the fragment's 9x9
 * arrays. Mode 0 writes the digit into the selected editable cell and records the move in
 * moveHistory for undo. It then removes that digit from the candidates of empty cells in the same
 * row, column and box, flags any conflict, and calls checkCompletion once no zero remains. Any
 * other mode toggles the digit as a pencil-mark candidate of the selected cell. Each change ends
 * with updateCell so the view matches the arrays.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.Toast

class SudokuCellClickListener(val fragment: SudokuGameDialogFragment, val value: Int, val mode: Int) : View.OnClickListener {

override fun onClick(view: View) {
when (mode) {
0 ->
{
// 点击数字键盘：输入（与点击格子一致，输入到选中的格子）
val currentCell = fragment.selectedCellView
val candidates = fragment.candidates
if (currentCell != null && currentCell.tag == "editable") {
val cellId = currentCell.id
// Cell view ids encode position as (row+1)*100 + (col+1); for id 305 this gives row 2, col 4.
val row = cellId / 100 - 1
val col = cellId % 100 - 1
val oldValue = fragment.board[row][col]
// 保存历史記錄
fragment.moveHistory.add(SudokuGameDialogFragment.MoveHistory(row, col, oldValue, value))
currentCell.text = value.toString()
// 保存到数组
fragment.board[row][col] = value
fragment.cellTypes[row][col] = 2 // 标记为用户填入
// 保存数字颜色索引
fragment.cellColorIndices[row][col] = fragment.currentColorIndex
// 清除该格子的候选数
candidates[row][col].clear()
                                                                        // 清理同一行、同一列、同一宫格中的该候选数（以填入的数字为中心）
val candidateValue = value
println("🔧 [候选数] 开始清理: 移除行${row} 列${col} 填入数字${candidateValue} 后，相关格子的候选数$candidateValue")
var removedCount = 0
// 清理同一行
for (c in 0..8) {
// Only empty cells are pruned; cells that already hold a digit keep their candidate sets
// untouched.
if (c != col && fragment.board[row][c] == 0 && candidates[row][c].contains(candidateValue)) {
candidates[row][c].remove(candidateValue)
removedCount++
println("   - 清除行" + row + " 列" + c + " 的候选数" + candidateValue)
}
}
                                                                        // 清理同一列
for (r in 0..8) {
if (r != row && fragment.board[r][col] == 0 && candidates[r][col].contains(candidateValue)) {
candidates[r][col].remove(candidateValue)
removedCount++
println("   - 清除行" + r + " 列" + col + " 的候选数" + candidateValue)
}
}
    // 清理同一宫格（3x3）
val boxStartRow = (row / 3) * 3
val boxStartCol = (col / 3) * 3
for (r in boxStartRow until boxStartRow + 3) {
for (c in boxStartCol until boxStartCol + 3) {
if ((r != row || c != col) && fragment.board[r][c] == 0 && candidates[r][c].contains(candidateValue)) {
candidates[r][c].remove(candidateValue)
removedCount++
println("   - 清除行" + r + " 列" + c + " 的候选数" + candidateValue)
}
}
}
println("✅ [候选数] 清理完成: 共移除" + removedCount + "个候选数")
// 冲突只有人类填入时才会触发，所以在这里检测
fragment.hasUserInput = true // 标记为人类填入
val conflictMessage = fragment.checkConflict(row, col, value)
if (conflictMessage != null) {
// 有冲突：标记错误
Toast.makeText(fragment.requireContext(), "❌ $conflictMessage", Toast.LENGTH_LONG).show()
fragment.conflictCells[row][col] = true
println("数独重复检测: $conflictMessage")
} else {
// 无冲突：清除错误标记
fragment.conflictCells[row][col] = false
}
fragment.updateCell(row, col)
fragment.updateConfirmButton(row, col) // 更新确认键状态
// 检查是否填满
var allFilled = true
// The scan stops at the first zero; checkCompletion runs only when all 81 cells hold a value,
// whether or not conflicts remain.
for (r in 0..8) {
for (c in 0..8) {
if (fragment.board[r][c] == 0) {
allFilled = false
break
}
}
if (!allFilled) break
}
if (allFilled) {
fragment.checkCompletion()
}
}
}
else ->
{
// 切换选中格子的候选数
val selectedRow = fragment.selectedRow
val selectedCol = fragment.selectedCol
if (selectedRow != -1 && selectedCol != -1) {
val candidateSet = fragment.candidates[selectedRow][selectedCol]
if (candidateSet.contains(value)) {
candidateSet.remove(value)
} else {
// 如果尝试添加，检查是否达到最大值（4个）
if (candidateSet.size >= 4) {
Toast.makeText(fragment.requireContext(), "最多只能添加4个候选数", Toast.LENGTH_SHORT).show()
return
}
candidateSet.add(value)
}
fragment.updateCell(selectedRow, selectedCol)
}
}
}
}
}
