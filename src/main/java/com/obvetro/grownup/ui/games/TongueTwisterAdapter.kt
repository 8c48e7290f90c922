/*
 * Binds tongue twisters to rows that show a 1-based number and the text. Each row's click listener
 * is a GameClickListener built from kind 7, this adapter and that row's item.
 */
package com.obvetro.grownup.ui.games

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R

/**
 * 绕口令列表：行号从 1 开始，点按一行把该绕口令交给 onItemClick
 */
class TongueTwisterAdapter(
    val onItemClick: (TongueTwister) -> Unit
) : RecyclerView.Adapter<TongueTwisterAdapter.ViewHolder>() {

    var items = listOf<TongueTwister>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberView: TextView = view.findViewById(R.id.tv_number)
        val contentView: TextView = view.findViewById(R.id.tv_content)
    }

    fun setData(twisters: List<TongueTwister>) {
        items = twisters
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tongue_twister, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val twister = items[position]
        // Position 0 shows as "1.".
        holder.numberView.text = "${position + 1}."
        holder.contentView.text = twister.content
        // A fresh listener is set on every bind, so a recycled row always carries the item now at
        // its position rather than the one it showed before.
        holder.itemView.setOnClickListener(GameClickListener(7, this, twister))
    }
}
