/*
 * A Runnable that carries one of two unrelated jobs, chosen by which constructor built it; the
 * four untyped fields are slots that run() casts back to the types that constructor stored. Mode 0
 * rebuilds the fragment's calendar grid as rowCount week rows sized to the scroll container's
 * current height. Mode 1 removes a floating emoji, adds gained experience to a dimension's level
 * state, levels up every 10 points up to 99, and then resizes that dimension's progress bar.
 */
package com.obvetro.grownup.ui.profile

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.welcome.WelcomePageFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

// Mode 0 lays out the profile calendar grid, mode 1 applies gained experience on the welcome page
class ProfileCalendarTask : Runnable {
    private val mode: Int
    /**
     * Holds the week rows to draw in mode 0 and the experience gained in mode 1.
     */
    private val rowCount: Int
    private val owner: Any?
    private val value: Any?
    private val formatterOrState: Any?
    private val extra: Any?

    constructor(
        fragment: ProfileFragment,
        rows: Int,
        monthStart: Date,
        sdf: SimpleDateFormat,
        monthData: LinkedHashMap<String, Pair<Int, Int>>
    ) {
        mode = 0
        owner = fragment
        rowCount = rows
        value = monthStart
        formatterOrState = sdf
        extra = monthData
    }

    constructor(
        container: FrameLayout,
        dogEmoji: TextView,
        progressState: WelcomePageFragment.维度数据,
        gainedExp: Int,
        fragment: WelcomePageFragment
    ) {
        mode = 1
        owner = container
        value = dogEmoji
        formatterOrState = progressState
        rowCount = gainedExp
        extra = fragment
    }

    override fun run() {
        if (mode == 0) {
            val fragment = owner as ProfileFragment
            val monthStart = value as Date
            val sdf = formatterOrState as SimpleDateFormat
            val monthData = extra as LinkedHashMap<String, Pair<Int, Int>>
            val scrollView = fragment.view?.findViewById<ScrollView>(R.id.calendar_view_container)
            val containerHeight = scrollView?.height ?: 0
            // A container height of 0 means no layout has happened yet; nothing is drawn and the
            // grid keeps its old cells.
            if (containerHeight > 0) {
                // Turns 110dp of header space into pixels; e.g. at density 3 that is 330px, so a
                // 1200px container with 6 rows leaves 870px and rows of 870 / 6 - 3 = 142px.
                val headerHeight = (60 + 50) * fragment.resources.displayMetrics.density
                val availableHeight = containerHeight - headerHeight.toInt()
                val rowHeight = (availableHeight / rowCount) - 3
                println("📏 日历容器高度: ${containerHeight}px, 可用高度: ${availableHeight}px, 需要行数: $rowCount, 每格高度: ${rowHeight}px")
                // Old cells are cleared first so each run replaces the grid instead of adding rows
                // below it.
                fragment.calendarGrid.removeAllViews()
                // Starts at monthStart and moves one day per cell, so the grid covers rowCount * 7
                // consecutive days.
                val calendar = Calendar.getInstance().apply { time = monthStart }
                repeat(rowCount) {
                    val row = LinearLayout(fragment.requireContext()).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            rowHeight
                        )
                    }
                    repeat(7) {
                        val day = calendar.time
                        // Keys use sdf's format; days not in monthData count as zero for both
                        // values.
                        val data = monthData[sdf.format(day)] ?: Pair(0, 0)
                        val displayedMonth = fragment.currentCalendar.time
                        val dayCal = Calendar.getInstance().apply { time = day }
                        val displayedCal = Calendar.getInstance().apply { time = displayedMonth }
                        // Cells from a neighbouring month, such as leading days before the 1st,
                        // get false here.
                        val isSameMonth = dayCal.get(Calendar.YEAR) == displayedCal.get(Calendar.YEAR) &&
                            dayCal.get(Calendar.MONTH) == displayedCal.get(Calendar.MONTH)
                        val isToday = sdf.format(day) == sdf.format(Date())
                        row.addView(
                            fragment.createDayCell(
                                calendar.get(Calendar.DAY_OF_MONTH).toString(),
                                if (data.second > 0) data.second.toString() else "",
                                data.first > 0,
                                isToday,
                                isSameMonth
                            )
                        )
                        calendar.add(Calendar.DAY_OF_YEAR, 1)
                    }
                    fragment.calendarGrid.addView(row)
                }
            }
        } else {
            val container = owner as FrameLayout
            val dogEmoji = value as TextView
            val progressState = formatterOrState as WelcomePageFragment.维度数据
            val fragment = extra as WelcomePageFragment
            container.removeView(dogEmoji)
            val levelTextView = progressState.等级文本
            // E.g. 7 stored plus 15 gained is 22: two level-ups leave 2, so the bar fills to 0.2.
            var remainingExp = progressState.当前经验 + rowCount
            progressState.当前经验 = remainingExp
            // At level 99 the loop stops, and any leftover, even 10 or more, stays stored as
            // current experience.
            while (remainingExp >= 10 && progressState.当前等级 < 99) {
                remainingExp -= 10
                progressState.当前经验 = remainingExp
                progressState.当前等级++
                levelTextView.text = "Lv.${progressState.当前等级}"
                levelTextView.scaleX = 1.5f
                levelTextView.scaleY = 1.5f
                levelTextView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
            }
            val pct = if (progressState.当前等级 >= 99) 1f else remainingExp.toFloat() / 10f
            (progressState.进度条.parent as? FrameLayout)?.let { parent ->
                // The bar takes pct of its track, the parent's width less the dp(2) margins.
                parent.post {
                    // Runs via post, so the parent's width is read on a later pass of the main
                    // thread queue rather than right away.
                    val params = progressState.进度条.layoutParams
                    params.width = ((parent.width - fragment.dp(4)) * pct).toInt()
                    progressState.进度条.layoutParams = params
                }
            }
        }
    }
}
