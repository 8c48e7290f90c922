/*
 * Marks a tapped Sudoku cell as the selection. It repaints the previously selected cell with the
 * normal color, highlights this cell, and stores this cell's row, column and first-child TextView
 * on the fragment.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class SudokuCellClickListener2(
    private val fragment: SudokuGameDialogFragment,
    private val normalColor: Int,
    private val cellLayout: FrameLayout,
    private val darkTheme: Boolean,
    private val selectedColor: Int,
    private val baseColor: Int,
    private val row: Int,
    private val column: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val d = fragment
        val previousRow = d.selectedRow
        val previousColumn = d.selectedCol
        if (previousRow >= 0 && previousColumn >= 0) {
            // Cell ids follow the (row+1)*100 + (col+1) scheme used when the grid is built, so row
            // 2, column 4 maps to id 305. A negative row or column means nothing was selected yet.
            val previousCellId = (previousRow + 1) * 100 + (previousColumn + 1)
            val previousCell = d.sudokuGrid.findViewById<FrameLayout?>(previousCellId)
            previousCell?.setBackgroundColor(normalColor)
        }

        // Child 0 is the cell's number TextView. The candidate grid, when present, is added after
        // it.
        d.selectedCellView = cellLayout.getChildAt(0) as? TextView

        // Dark theme paints the solid selected color. Light theme layers the base color at alpha
        // 51 (about 20%) over opaque white, so the tint stays light but is never see-through.
        if (darkTheme) {
            cellLayout.setBackgroundColor(selectedColor)
        } else {
            val layers = arrayOf(
                ColorDrawable(Color.WHITE),
                ColorDrawable(
                    Color.argb(
                        51,
                        Color.red(baseColor),
                        Color.green(baseColor),
                        Color.blue(baseColor)
                    )
                )
            )
            cellLayout.background = LayerDrawable(layers)
        }

        d.selectedRow = row
        d.selectedCol = column
    }
}
