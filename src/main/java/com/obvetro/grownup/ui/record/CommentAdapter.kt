/*
 * Shows ActivityComment items as cards, each with a formatted creation time and its text, using
 * ListAdapter so submitted lists are diffed by CommentDiffCallback. A long press on a card passes
 * that comment to onDeleteClick. The adapter itself removes nothing; the row goes away only when a
 * new list without it is submitted.
 */
package com.obvetro.grownup.ui.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityComment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentAdapter(
    private val onDeleteClick: (ActivityComment) -> Unit
) : ListAdapter<ActivityComment, CommentAdapter.CommentViewHolder>(CommentDiffCallback()) {

    class CommentViewHolder(
        view: View,
        val onDeleteClick: (ActivityComment) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val cardView: MaterialCardView = view.findViewById(R.id.comment_card)
        val timeView: TextView = view.findViewById(R.id.tv_comment_time)
        val textView: TextView = view.findViewById(R.id.tv_comment_text)
        val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view, onDeleteClick)
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = getItem(position)
        // Date(Long) reads createdAt as epoch milliseconds.
        holder.timeView.text = holder.dateFormat.format(Date(comment.createdAt))
        holder.textView.text = comment.commentText

        // 长按删除
        holder.cardView.setOnLongClickListener {
            holder.onDeleteClick(comment)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
    }

    class CommentDiffCallback : DiffUtil.ItemCallback<ActivityComment>() {
        /**
         * Identity is the id alone; areContentsTheSame then decides whether a matched row needs
         * rebinding, using the comment's equals.
         */
        override fun areItemsTheSame(oldItem: ActivityComment, newItem: ActivityComment): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ActivityComment, newItem: ActivityComment): Boolean {
            return oldItem == newItem
        }
    }
}
