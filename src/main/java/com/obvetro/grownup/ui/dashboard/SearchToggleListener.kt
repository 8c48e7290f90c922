/*
 * Handles clicks for a SkillSelectionDialogFragment by reading and changing its etSearchInline and
 * tvDialogTitle views directly, so those fields must be set before any click arrives. With mode 0
 * each click swaps between the title and the inline search box, and any other mode closes the
 * dialog.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class SearchToggleListener(private val fragment: SkillSelectionDialogFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Only GONE counts as hidden, so a VISIBLE or INVISIBLE box takes the hide branch.
                if (fragment.etSearchInline.visibility == View.GONE) {
                    // 显示搜索框，隐藏标题
                    fragment.tvDialogTitle.visibility = View.GONE
                    fragment.etSearchInline.visibility = View.VISIBLE
                    fragment.etSearchInline.requestFocus()
                    // 显示软键盘
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The box is focused first because the keyboard attaches to the focused view.
                    // SHOW_IMPLICIT makes this a request that the system may decline.
                    imm.showSoftInput(fragment.etSearchInline, InputMethodManager.SHOW_IMPLICIT)
                } else {
                    // 隐藏搜索框，显示标题
                    fragment.etSearchInline.visibility = View.GONE
                    fragment.tvDialogTitle.visibility = View.VISIBLE
                    // Clearing the text on hide means the next open starts with an empty query.
                    fragment.etSearchInline.setText("")
                    fragment.etSearchInline.clearFocus()
                    // 隐藏软键盘
                    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.etSearchInline.windowToken, 0)
                }
            }
            else -> {
                // 关闭对话框
                fragment.dismiss()
            }
        }
    }
}
