/*
 * Routes a long press to one of five behaviours chosen by kind, casting target and payload to the
 * types that kind expects. A mismatched pair throws ClassCastException when the press happens.
 * Kind 0 opens a two-item menu for a comment, and kind 1 hands the quote back to its adapter.
 * Kinds 2 and 3 confirm deleting a quick activity, from a dialog fragment or from RecordFragment.
 * Any other value forwards an example string. Every branch returns true, so the press is always
 * consumed and no click follows.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.model.QuickActivity

// kind selects which list item was long-pressed; target and payload depend on it.
class LongPressActionListener(
    val kind: Int,
    val target: Any,
    val payload: Any,
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return when (kind) {
            0 -> {
                val holder = target as CommentAdapter.CommentViewHolder
                val comment = payload as ActivityComment
                // The view is asserted non-null here, while kinds 2 and 3 take their context from
                // the fragment instead.
                val context = v!!.context

                val options = arrayOf("复制批注内容", "删除批注")
                AlertDialog.Builder(context)
                    .setItems(options, CommentOptionsClickListener(holder, context, comment))
                    .show()
                true
            }
            1 -> {
                val adapter = target as FavoriteQuotesAdapter
                val quote = payload as FavoriteQuote
                adapter.onItemLongClick(quote)
                true
            }
            2 -> {
                val dialog = target as QuickActivitiesManagerDialogFragment
                val activity = payload as QuickActivity
                val context = dialog.requireContext()

                // This is the platform AlertDialog, not the imported AppCompat one. The trailing 1
                // is the action code handed to QuickActivityDialogClickListener.
                val alertDialog = android.app.AlertDialog.Builder(context)
                    .setTitle("删除快捷活动")
                    .setMessage("确定要删除「${activity.description}」吗？")
                    .setPositiveButton("删除", QuickActivityDialogClickListener(dialog, activity, 1))
                    .setNegativeButton("取消", null)
                    .create()
                alertDialog.show()
                // getButton returns null until the dialog has been shown, so the tint must come
                // after show(). The ?. skips tinting if no button is returned.
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    ?.setTextColor(Color.parseColor("#D32F2F"))
                true
            }
            3 -> {
                val dialog = target as RecordFragment
                val activity = payload as QuickActivity
                val context = dialog.requireContext()

                // Same confirmation as kind 2, but the positive action goes to
                // RecordFragmentDialogClickListener on RecordFragment.
                val alertDialog = android.app.AlertDialog.Builder(context)
                    .setTitle("删除快捷活动")
                    .setMessage("确定要删除「${activity.description}」吗？")
                    .setPositiveButton("删除", RecordFragmentDialogClickListener(dialog, activity, 1))
                    .setNegativeButton("取消", null)
                    .create()
                alertDialog.show()
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    ?.setTextColor(Color.parseColor("#D32F2F"))
                true
            }
            else -> {
                val adapter = target as SimpleExampleAdapter
                val example = payload as String
                // onBookIconClick is nullable. When it is unset the press does nothing but is
                // still consumed.
                adapter.onBookIconClick?.invoke(example)
                true
            }
        }
    }
}
