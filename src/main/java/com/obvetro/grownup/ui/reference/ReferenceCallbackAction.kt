/*
 * A callback with no arguments whose action depends on mode. Mode 0 sets a shown flag and
 * dismisses the motivation dialog; any other value reloads the page's example list. Each branch
 * casts the fragment, so a mode that doesn't match the fragment's type throws a
 * ClassCastException.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * 参考页详情弹窗回调动作
 * 
 * 处理参考页相关的回调逻辑
 */
class ReferenceCallbackAction(
    private val fragment: Fragment,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // 参考页激励弹窗回调
                val dialog = fragment as ReferenceMotivationDialogFragment
                // The flag is written with apply, which saves to disk in the background, and this
                // happens before dismiss.
                dialog.requireContext()
                    .getSharedPreferences("reference_motivation", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("motivation_shown", true)
                    .apply()
                System.out.println("✅ [ReferenceMotivationDialog] 已标记激励弹窗已显示")
                dialog.dismiss()
            }
            else -> {
                // 参考页图标刷新回调
                val page = fragment as ReferencePageFragment
                // notifyDataSetChanged rebinds every row, so changed icons show without tracking
                // which item changed.
                page.simpleExampleAdapter.notifyDataSetChanged()
                System.out.println("✅ [ReferencePageFragment] 收到图标刷新通知，已刷新列表")
            }
        }
    }
}
