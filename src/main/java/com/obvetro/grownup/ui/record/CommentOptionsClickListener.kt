/*
 * Answers one click in a dialog's option list for a single comment, using the context for the
 * clipboard and toasts and the view holder for deletion.
 */
package com.obvetro.grownup.ui.record

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.obvetro.grownup.data.model.ActivityComment

/**
 * 批注长按选项：0 复制批注内容，1 删除批注（交给列表的删除回调）
 */
class CommentOptionsClickListener(
    private val holder: CommentAdapter.CommentViewHolder,
    private val context: Context,
    private val comment: ActivityComment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // These indexes must follow the order of the dialog's items; any other index does nothing.
        when (which) {
            0 -> {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The label only describes the clip; a paste yields the comment text alone.
                clipboard.setPrimaryClip(ClipData.newPlainText("批注内容", comment.commentText))
                Toast.makeText(context, "批注已复制", Toast.LENGTH_SHORT).show()
            }
            1 -> holder.onDeleteClick(comment)
        }
    }
}
