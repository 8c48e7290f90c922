/*
 * A single click listener reused across the profile screen, where the mode given at construction
 * picks one action. Modes 0 and 1 both open the edit-profile dialog in the fragment's
 * lifecycleScope. Modes 4 and 5 step the fragment's shared currentCalendar by one month and
 * redraw. Any mode outside 0 to 6 opens settings.
 */
package com.obvetro.grownup.ui.profile

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.ui.settings.SettingsDialogFragment
import com.obvetro.grownup.utils.VipNavigationHelper
import kotlinx.coroutines.launch
import java.util.Calendar

// Shared click listener for ProfileFragment; the mode selects the action
class ProfileClickListener(
    val fragment: ProfileFragment,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> onEditProfileClick(view)
            1 -> onEditProfileSecondaryClick(view)
            2 -> showActivityHistory(view)
            3 -> showCalendarDialog(view)
            4 -> showPreviousMonth(view)
            5 -> showNextMonth(view)
            6 -> openVipCenter(view)
            else -> showSettings(view)
        }
    }

    /**
     * lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
     */
    private fun onEditProfileClick(view: View) {
        fragment.lifecycleScope.launch {
            fragment.showEditProfileDialog()
        }
    }

    private fun onEditProfileSecondaryClick(view: View) {
        fragment.lifecycleScope.launch {
            fragment.showEditProfileDialog()
        }
    }

    private fun showActivityHistory(view: View) {
        ActivityHistoryDialogFragment.newInstance(null)
            .show(fragment.parentFragmentManager, "ActivityHistoryDialog")
        println("显示所有活动记录弹窗")
    }

    /**
     * This dialog is shown through childFragmentManager, while the other dialogs here go through
     * parentFragmentManager.
     */
    private fun showCalendarDialog(view: View) {
        val dialog = CalendarDialogFragment()
        dialog.show(fragment.childFragmentManager, "calendar_dialog")
    }

    /**
     * currentCalendar must change before refreshCalendar so the redraw reads the new month;
     * Calendar.add rolls the year, so January minus one is the prior December.
     */
    private fun showPreviousMonth(view: View) {
        fragment.currentCalendar.add(Calendar.MONTH, -1)
        fragment.refreshCalendar()
    }

    private fun showNextMonth(view: View) {
        fragment.currentCalendar.add(Calendar.MONTH, 1)
        fragment.refreshCalendar()
    }

    /**
     * requireContext() throws if the fragment is detached, so the dialog is not shown then; the
     * log message is fixed text.
     */
    private fun openVipCenter(view: View) {
        // 使用 VipNavigationHelper 处理渠道弹窗逻辑
        fragment.requireContext()
        val fragmentManager = fragment.parentFragmentManager
        fragment.lifecycleScope
        Log.d(
            "ProfileFragment",
            "[VipNavigationHelper] 非 vivo 渠道或 debug 版本 (channel=huawei, debug=false)，直接显示会员页面"
        )
        VipNavigationHelper.showVipDialog(fragmentManager, "ProfileFragment")
        println("👑 触发VIP会员中心导航")
    }

    private fun showSettings(view: View) {
        val dialog = SettingsDialogFragment()
        dialog.show(fragment.parentFragmentManager, "SettingsDialog")
        println("⚙️ 显示设置弹窗")
    }

}
