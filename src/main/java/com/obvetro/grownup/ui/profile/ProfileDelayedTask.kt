/*
 * Runs delayed UI work for profile screens, with mode choosing the job and the fragment type it
 * casts to. Mode 0 forces the transparent status bar through StatusBarUtil, and 1 reapplies the
 * status bar style and schedules mode 2 to run 150 ms later. Mode 2 reapplies the style only when
 * the scroll position and the fixed header's visibility disagree, and 3 turns off long-press and
 * tooltips on the main tab strip. Any other mode opens the soft keyboard for an
 * ActivityHistoryDialogFragment's search field. Modes 0 to 3 need a ProfileFragment, and a
 * fragment of another type throws ClassCastException when the task runs.
 */
package com.obvetro.grownup.ui.profile

import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obvetro.grownup.utils.StatusBarUtil

/**
 * 处理延迟任务 (状态栏、标签长按、虚拟键盘显示等)
 */
class ProfileDelayedTask(private val fragment: Fragment, private val mode: Int) :
    Runnable {

    constructor(fragment: ProfileFragment, window: Window) : this(fragment, 0)

    override fun run() {
        val headerVisible: Boolean
        val isScrolled: Boolean
        when (mode) {
            0 -> {
                val f0 = fragment as ProfileFragment
                // A failure here, such as requireActivity throwing because the fragment is no
                // longer attached, is only printed, so a late run does not crash.
                try {
                    val activity = f0.requireActivity()
                    StatusBarUtil.setStatusBarStyle(activity, 0, false)
                    System.out.println("📱 [ProfileFragment] 延迟50ms强制设置透明状态栏+白色文字")
                } catch (e: Exception) {
                    System.out.println("❌ [ProfileFragment] 延迟设置透明状态栏失败: " + e.message)
                }
            }
            1 -> {
                val f = fragment as ProfileFragment
                f.applyStatusBarStyle()
                // getView returns null once the fragment's view is gone, and then the follow-up
                // check is not scheduled.
                f.getView()
                    ?.postDelayed(ProfileDelayedTask(f, 2), 150)
            }
            2 -> {
                val f6 = fragment as ProfileFragment
                if (f6.scrollContent != null) {
                    // Example: scrollY 200 gives isScrolled true; with the header GONE,
                    // headerVisible is false, the two differ and the style is reapplied.
                    // Visibility 0 is View.VISIBLE.
                    isScrolled = if (f6.scrollContent!!.getScrollY() > 150) true else false
                    headerVisible = if (f6.fixedHeader.getVisibility() == 0) true else false
                    // The check is skipped when there is no activity or window, just as it is when
                    // scrollContent is null.
                    if (f6.getActivity() != null && f6.getActivity()!!.getWindow() != null) {
                        if (isScrolled != headerVisible) {
                            f6.applyStatusBarStyle()
                            System.out.println("📱 [ProfileFragment] 延迟校正状态栏")
                        }
                    }
                }
            }
            3 -> {
                val f2 = fragment as ProfileFragment
                val tabCount = f2.tabLayoutMain.getTabCount()
                for (index in 0 until tabCount) {
                    val tab = f2.tabLayoutMain.getTabAt(index)
                    if (tab != null) {
                        val tabRef = tab.view
                        if (tabRef != null) {
                            // Long clicks are switched off, and the listener returns true so that
                            // any long press that still arrives is consumed; tooltipText exists
                            // only from API 26.
                            tabRef.setLongClickable(false)
                            tabRef.setOnLongClickListener({ v -> true })
                            if (Build.VERSION.SDK_INT >= 26) {
                                tabRef.tooltipText = null
                            }
                            val tabView: Int = tabRef.getChildCount()
                            for (i11 in 0 until tabView) {
                                val childView: View = tabRef.getChildAt(i11)
                                // Only direct TextView children of each tab view are changed;
                                // deeper descendants are left as they are.
                                if (childView is TextView) {
                                    val textView = childView as TextView
                                    textView.setLongClickable(false)
                                    textView.setTextIsSelectable(false)
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        textView.tooltipText = null
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                val f5 = fragment as ActivityHistoryDialogFragment
                val imm =
                    f5.requireContext()
                        .getSystemService("input_method") as InputMethodManager
                val searchInputView = f5.etSearchInline
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(searchInputView, 1)
            }
        }
    }
}
