/*
 * Rebuilds the 9x9 Sudoku cell views from the fragment's board state when mode is 2; any other
 * mode just calls the fragment's refreshBoard. Mode 2 measures the square container and derives a
 * cell size from it. It then widens the candidate and number selectors to the board's width and
 * picks theme colors. Next it creates one FrameLayout per cell, holding a TextView, optional
 * candidate notes and a SudokuCellClickListener2. If the container has no size yet, it reposts
 * itself with mode 3 after 100 ms, which then runs refreshBoard. It ends by re-highlighting the
 * fragment's stored selection.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils

class SudokuGridRefresher(private val fragment: SudokuGameDialogFragment, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            2 -> {
                val d = fragment
                val gridContainer = d.view?.findViewById<SquareFrameLayout>(R.id.sudoku_grid_container)
                // The method returns without changes when the fragment has no view or the
                // container is not in it.
                if (gridContainer == null) return
                val containerWidth = gridContainer.width
                val containerHeight = gridContainer.height
                // Width and height are 0 before the first layout pass. The retry is posted as mode
                // 3, so the later attempt goes through refreshBoard rather than straight back into
                // this branch.
                if (containerWidth == 0 || containerHeight == 0) {
                    println("数独: 容器尺寸为0，延迟重新计算")
                    d.sudokuGrid.postDelayed(SudokuGridRefresher(d, 3), 100)
                    return
                }
                // This is 4 dp converted to pixels; at density 2.0 it is 8 px.
                val padding = (4 * d.resources.displayMetrics.density).toInt()
                val recalculatedWidth = containerWidth - padding
                val recalculatedHeight = containerHeight - padding
                val recalculatedGridWidth = recalculatedWidth / 9
                val recalculatedGridHeight = recalculatedHeight / 9
                val gridMargin = 4
                // Each cell gets one ninth of the usable space minus a 4 px margin, taken on the
                // smaller axis so cells stay square. For example, a 728x728 container at density 2
                // leaves 720 px, and 720/9 = 80 gives a cellSize of 76.
                val cellSize =
                    minOf(recalculatedGridWidth - gridMargin, recalculatedGridHeight - gridMargin)

                println(
                    "数独: 容器=${containerWidth}x${containerHeight}, 可用=${recalculatedWidth}x${recalculatedHeight}, 格子=$cellSize"
                );

                // 同步设置候选数选择器和数字选择器的宽度，使其与棋盘保持一致并居中
                val gridWidth = gridContainer.width

                d.view?.findViewById<android.widget.LinearLayout?>(R.id.candidate_selector_container)
                    ?.let { candidateSelector ->
                        val lp = candidateSelector.layoutParams as? android.widget.LinearLayout.LayoutParams
                        if (lp != null) {
                            lp.width = gridWidth
                            lp.gravity = android.view.Gravity.CENTER_HORIZONTAL
                        }
                        candidateSelector.layoutParams = lp
                        candidateSelector.requestLayout()
                    }

                d.view?.findViewById<android.widget.LinearLayout?>(R.id.number_selector_container)
                    ?.let { numberSelector ->
                        val lp = numberSelector.layoutParams as? android.widget.LinearLayout.LayoutParams
                        if (lp != null) {
                            lp.width = gridWidth
                            lp.gravity = android.view.Gravity.CENTER_HORIZONTAL
                        }
                        numberSelector.layoutParams = lp
                        numberSelector.requestLayout()
                    }

                println("数独: 设置候选数选择器和数字选择器宽度=${gridWidth}px (与棋盘一致并居中)");

                // 检测是否为夜间模式
                val isNightMode = ThemeUtils.isNightModeEnabled(d.requireContext())
                // 根据模式选择背景色
                val defaultBgColor = if (isNightMode) {
                    "#2A2A2A".toColorInt()  // 夜间模式：深灰色
                } else {
                    Color.WHITE
                }
                val fixedTextColor = if (isNightMode) {
                    "#E0E0E0".toColorInt()  // 夜间模式：浅灰文字
                } else {
                    Color.BLACK
                }
                val editableTextColor =
                    ThemeUtils.getPrimaryColor(d.requireContext())  // 主题色
                val hintTextColor = if (isNightMode) {
                    "#FF9800".toColorInt()  // 夜间模式：橙色提示
                } else {
                    "#FF6F00".toColorInt()  // 白天模式：深橙色提示
                }
                val selectedBgColor = if (isNightMode) {
                    "#5A5A5A".toColorInt()  // 夜间模式：选中背景
                } else {
                    // In light theme this is the primary color at alpha (255*0.2).toInt() = 51.
                    // SudokuCellClickListener2 only paints this value in dark theme; in light
                    // theme it builds its own layered tint from the base color.
                    val color = editableTextColor
                    Color.argb(
                        (255 * 0.2).toInt(), Color.red(color), Color.green(
                            color
                        ), Color.blue(color)
                    )
                }

                for (row in 0..8) {
                    for (col in 0..8) {
                        val cellFrameLayout = FrameLayout(d.requireContext())
                        val params = GridLayout.LayoutParams()
                        // Every cell uses the same cellSize for width and height, and its explicit
                        // row and column specs fix its place in the GridLayout.
                        params.width = cellSize
                        params.height = cellSize
                        params.rowSpec = GridLayout.spec(row)
                        params.columnSpec = GridLayout.spec(col)

                        // 同一九宫内使用更窄间隙，跨九宫使用更宽间隙
                        val leftM = if (col % 3 == 0) 3 else 1
                        val topM = if (row % 3 == 0) 3 else 1
                        val rightM = if (col == 8 || ((col + 1) % 3 == 0)) 3 else 1
                        val bottomM = if (row == 8 || ((row + 1) % 3 == 0)) 3 else 1
                        params.setMargins(leftM, topM, rightM, bottomM)

                        cellFrameLayout.layoutParams = params
                        cellFrameLayout.setBackgroundColor(defaultBgColor)

                        // Ids run from 101 for row 0, column 0 to 909 for row 8, column 8. The
                        // child TextView shares the id, but findViewById checks a parent before
                        // its children, so lookups return the FrameLayout.
                        val cellId = (row + 1) * 100 + (col + 1)
                        cellFrameLayout.id = cellId

                        // 只显示 puzzle 中非 0 的数字
                        if (d.board[row][col] != 0) {
                            val numberTextView = TextView(d.requireContext())
                            numberTextView.text = d.board[row][col].toString()
                            numberTextView.textSize = 20f
                            numberTextView.gravity = Gravity.CENTER

                            // 设置ID和布局参数
                            numberTextView.id = cellId
                            numberTextView.layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )

                            // 1: 固定数字, 2: 可编辑, 3: 提示
                            when (d.cellTypes[row][col]) {
                                1 -> {
                                    numberTextView.setTextColor(fixedTextColor)
                                    cellFrameLayout.tag = "fixed"
                                    numberTextView.tag = "fixed"
                                }

                                2 -> {
                                    // A user-entered value shows red when conflictCells flags the
                                    // cell. Otherwise it takes the color that colorForValue
                                    // returns for the cell's stored color index.
                                    val textColor = if (d.conflictCells[row][col]) {
                                        Color.RED
                                    } else {
                                        d.colorForValue(d.cellColorIndices[row][col])
                                    }
                                    numberTextView.setTextColor(textColor)
                                    cellFrameLayout.tag = "editable"
                                    numberTextView.tag = "editable"
                                }

                                3 -> {
                                    numberTextView.setTextColor(hintTextColor)
                                    cellFrameLayout.tag = "hint"
                                    numberTextView.tag = "hint"
                                }
                            }
                            cellFrameLayout.addView(numberTextView)
                        } else {
                            // 为空白格子创建空文本的TextView
                            val numberTextView = TextView(d.requireContext())
                            numberTextView.text = ""
                            numberTextView.textSize = 20f
                            numberTextView.gravity = Gravity.CENTER
                            numberTextView.id = cellId
                            numberTextView.setTextColor(editableTextColor)
                            numberTextView.tag = "editable"
                            numberTextView.layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                            cellFrameLayout.addView(numberTextView)

                            cellFrameLayout.tag = "editable"

                            // 候选数模式下显示候选数（2x2 网格布局）
                            if (d.notesMode && d.board[row][col] == 0 && !d.candidates[row][col].isEmpty()) {
                                val candidateNumbers = d.candidates[row][col].toList()
                                val candidateGrid = GridLayout(d.requireContext())
                                candidateGrid.layoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                                candidateGrid.rowCount = 2
                                candidateGrid.columnCount = 2

                                // 确保只显示最多4个候选数（按2x2布局）
                                val displayNumbers = candidateNumbers.take(4)

                                // 创建2x2网格显示，确保每个位置都有TextView
                                for (i in 0..3) {
                                    val candidateText = TextView(d.requireContext())

                                    // 设置候选数文本：如果有对应索引的数字则显示，否则为空
                                    candidateText.text = if (i < displayNumbers.size) {
                                        displayNumbers[i].toString()
                                    } else {
                                        ""
                                    }
                                    candidateText.textSize = 10f
                                    candidateText.gravity = Gravity.CENTER
                                    candidateText.setTextColor(
                                        (if (isNightMode) "#888888" else "#AAAAAA").toColorInt()
                                    )

                                    // 设置网格位置
                                    val gridParams = GridLayout.LayoutParams()
                                    // Each note slot is half the cell size, so a 76 px cell gives
                                    // 38 px slots.
                                    gridParams.width = cellSize / 2
                                    gridParams.height = cellSize / 2
                                    gridParams.rowSpec = GridLayout.spec(i / 2)
                                    gridParams.columnSpec = GridLayout.spec(i % 2)
                                    candidateText.layoutParams = gridParams

                                    // 添加每个候选数位置的TextView
                                    candidateGrid.addView(candidateText)
                                }

                                // The candidate grid is added after the number TextView, so the
                                // number view stays at child index 0.
                                cellFrameLayout.addView(candidateGrid)
                            }
                        }

                        // 为所有格子设置点击事件
                        cellFrameLayout.setOnClickListener(
                            SudokuCellClickListener2(
                                d,
                                defaultBgColor,
                                cellFrameLayout,
                                isNightMode,
                                selectedBgColor,
                                editableTextColor,
                                row,
                                col
                            )
                        )

                        d.sudokuGrid.addView(cellFrameLayout)
                    }
                }

                // 保持选中状态
                if (d.selectedRow >= 0 && d.selectedCol >= 0) {
                    val selectedCellId = (d.selectedRow + 1) * 100 + (d.selectedCol + 1)
                    val selectedCell =
                        d.sudokuGrid.findViewById<FrameLayout?>(selectedCellId)
                    if (selectedCell != null) {
                        d.selectedCellView = selectedCell.getChildAt(0) as? TextView
                        selectedCell.setBackgroundColor(
                            if (isNightMode) "#404040".toColorInt()
                            else d.requireContext().getColor(R.color.md_theme_light_primaryContainer)
                        )
                    }
                }
            }

            else -> fragment.refreshBoard()
        }
    }
}
