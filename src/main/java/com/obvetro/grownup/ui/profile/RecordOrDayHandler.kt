/*
 * Acts as a one-argument click handler for two dialogs, where type selects both the fragment cast
 * and the expected argument class. Type 0 takes an ActivityRecord and opens a detail dialog whose
 * deletion callback refreshes the history through HistoryFactoryCallback type 1. Other types take
 * a calendar day and show or hide the day info card.
 */
package com.obvetro.grownup.ui.profile

import android.view.View
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.ui.statistics.ActivityDetailDialogFragment
import java.text.SimpleDateFormat
import java.util.Locale

class RecordOrDayHandler(private val fragment: DialogFragment, private val type: Int) :
    ((Any) -> Unit) {
    override fun invoke(it: Any) {
        when (type) {
            0 -> {
                val activityHistoryFragment = fragment as ActivityHistoryDialogFragment
                val record = it as ActivityRecord
                // 显示活动详情弹窗
                val detailDialog =
                    ActivityDetailDialogFragment.newInstance(record)
                // 设置删除回调
                detailDialog.onDeleted = { HistoryFactoryCallback(activityHistoryFragment, 1)() }
                // The detail dialog uses the history dialog's parent fragment manager, so it is
                // shown alongside that dialog rather than as its child.
                detailDialog.show(activityHistoryFragment.parentFragmentManager, "ActivityDetailDialog")
                println("显示活动详情弹窗: ${record.description}")
            }

            else -> {
                val calendarFragment = fragment as CalendarDialogFragment
                val day = it as CalendarDialogFragment.CalendarDay
                // A day value of 0 is ignored entirely, and the card keeps its current state.
                if (day.day != 0) {
                    // 显示有活动记录日期的详细信息
                    if (day.hasActivity) {
                        // Only days that have activity show the card. day.date must be in
                        // yyyy-MM-dd form, or parse throws before the date and counts are written;
                        // the parsed date is then reformatted with the fragment's dayFormat.
                        calendarFragment.cardDayInfo.visibility = View.VISIBLE

                        // 显示日期信息
                        calendarFragment.tvSelectedDate.text =
                            calendarFragment.dayFormat.format(
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault()
                                ).parse(day.date)!!
                            )
                        calendarFragment.tvDayActivities.text = "活动数量：${day.activityCount}"
                        calendarFragment.tvDayExp.text = "获得经验：${day.expAmount}"
                    } else {
                        // 没有活动记录则隐藏信息卡片
                        calendarFragment.cardDayInfo.visibility = View.GONE
                    }
                }
            }
        }
    }
}
