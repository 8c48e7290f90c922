/*
 * Acts as a one-argument callback that routes a dialog result by kind. Kind 0 deletes a
 * QuickActivity in the manager dialog's lifecycleScope. Kind 1 passes a String, and any other kind
 * passes an Int, to the dialog's optional handler before dismissing the dialog.
 */
package com.obvetro.grownup.ui.record

import androidx.lifecycle.lifecycleScope

import com.obvetro.grownup.data.model.QuickActivity

import kotlinx.coroutines.launch

/**
 * DialogResultCallback - 对话框结果回调
 * kind: 0=QuickActivitiesManager 删除, 1=History 选择, 其他=IconSelection 选择
 */
class DialogResultCallback(
    val dialog: androidx.fragment.app.DialogFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Both dialog and p1 are cast unchecked, so a kind paired with the wrong dialog or
                // payload throws ClassCastException.
                val manager = dialog as QuickActivitiesManagerDialogFragment
                val activity = p1 as QuickActivity
                // 删除快捷活动
                manager.lifecycleScope.launch {
                    manager.deleteQuickActivity(activity)
                }
            }
            1 -> {
                val history = dialog as HistoryDialogFragment
                val text = p1 as String
                // The handler is nullable, so the dialog is still dismissed when none is set.
                history.dataSource?.invoke(text)
                history.dismiss()
            }
            else -> {
                val iconDialog = dialog as IconSelectionDialogFragment
                val iconIndex = p1 as Int
                iconDialog.helper?.invoke(iconIndex)
                iconDialog.dismiss()
            }
        }
    }
}
