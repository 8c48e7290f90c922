/*
 * Handles a click on the record screen in one of two ways chosen by mode. Mode 0 focuses the
 * fragment's description field and asks for the soft keyboard. Any other value opens the
 * quick-activities manager dialog.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class RecordClickListener(private val fragment: RecordFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(mode) {
            0 -> { // 聚焦描述编辑框并打开键盘
                fragment.etDescription.requestFocus()
                val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(fragment.etDescription, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> { // 打开快捷活动管理弹窗
                val dialogFragment = QuickActivitiesManagerDialogFragment()
                // 设置dismiss回调
                dialogFragment.onDismissCallback = { RecordFragmentActionHandler(fragment, 4)() }
                dialogFragment.show(fragment.parentFragmentManager, "QuickActivitiesManager")
            }
        }
    }
}
