/*
 * Lists previously used descriptions from item_history, each with its usage count shown as 使用过 N
 * 次. Touching a row passes code 1, this adapter and the bound HistoryItem to a
 * DialogActionCallback through TouchAnimationHelper.
 */
package com.obvetro.grownup.ui.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.TouchAnimationHelper

class HistoryAdapter(
    var historyItems: List<HistoryItem>,
    val listener: DialogResultCallback
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * One row's data: the description text and how many times it was used.
     */
    data class HistoryItem(
        val description: String,
        val count: Int
    )

    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val descriptionText: TextView = view.findViewById(R.id.tv_history_text)
        val countText: TextView = view.findViewById(R.id.tv_history_count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = historyItems[position]
        holder.descriptionText.text = item.description
        holder.countText.text = "使用过 ${item.count} 次"

        TouchAnimationHelper.bindTouchListener(holder.itemView, DialogActionCallback(1, this, item))
    }

    override fun getItemCount() = historyItems.size

}
