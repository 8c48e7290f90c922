/*
 * Shows Idiom rows in a RecyclerView and tints the row whose idiomId equals selectedId with the
 * theme's primary colour. highlightIdiom changes that id and rebinds every row, and
 * updateFavoriteState rebinds the row holding one id. Colours come from ThemeUtils on each bind,
 * so a rebind picks up the current night mode and primary colour.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * Rows are numbered from 1. A tap on a row hands the bound idiom to callback.onItemClick, a tap on
 * its arrow to callback.onLearnClick. Assigning items does not notify the adapter.
 */
class IdiomAdapter(
    val callback: OnItemClickListener
) : RecyclerView.Adapter<IdiomAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(idiom: Idiom)
        fun onLearnClick(idiom: Idiom)
        fun onFavoriteClick(idiom: Idiom)
    }

    var items = listOf<Idiom>()
    /**
     * -1 means no row is highlighted, as long as no idiom uses that id.
     */
    var selectedId: Int = -1

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires item_idiom's root view to be a MaterialCardView; otherwise creating a
         * holder throws ClassCastException.
         */
        val cardView: MaterialCardView = view as MaterialCardView
        val numberView: TextView = view.findViewById(R.id.tv_number)
        val idiomView: TextView = view.findViewById(R.id.tv_idiom)
        val arrowView: TextView = view.findViewById(R.id.tv_arrow)
    }

    fun highlightIdiom(id: Int) {
        selectedId = id
        // Rebinds every row, because the previously highlighted row also needs restyling and its
        // position is not tracked.
        notifyDataSetChanged()
        println("成语学习：设置高亮成语ID=$id")
    }

    /** 收藏状态变化时刷新该成语所在的行 */
    fun updateFavoriteState(idiomId: Int, isFavorite: Boolean) {
        // The row is looked up by idiomId; if no row matches, nothing is refreshed, and if ids
        // repeat only the first match is.
        val index = items.indexOfFirst { it.idiomId == idiomId }
        if (index >= 0) notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_idiom, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val idiom = items[position]
        holder.numberView.text = "${position + 1}."
        holder.idiomView.text = idiom.idiomText
        
        // 设置高亮状态
        val isSelected = idiom.idiomId == selectedId
        val context = holder.itemView.context
        val isNightMode = ThemeUtils.isNightModeEnabled(context)
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        
        if (isSelected) {
            // 选中时的样式
            holder.cardView.setCardBackgroundColor(
                if (isNightMode) {
                    // The selected background is the primary colour at alpha 77 of 255 (about 30%)
                    // at night and 51 (20%) by day, so the card is tinted, not solid.
                    Color.argb(77, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                } else {
                    Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))
                }
            )
            holder.numberView.setTextColor(primaryColor)
            holder.idiomView.setTextColor(primaryColor)
            holder.arrowView.setTextColor(primaryColor)
        } else {
            // 未选中时的样式
            if (isNightMode) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#2A2A2A"))
                holder.numberView.setTextColor(Color.parseColor("#B0B0B0"))
                holder.idiomView.setTextColor(Color.parseColor("#E0E0E0"))
                holder.arrowView.setTextColor(Color.parseColor("#B0B0B0"))
            } else {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#F5F5F5"))
                holder.numberView.setTextColor(Color.parseColor("#666666"))
                holder.idiomView.setTextColor(Color.parseColor("#333333"))
                holder.arrowView.setTextColor(Color.parseColor("#666666"))
            }
        }
        
        // Listeners are set again on every bind so a recycled holder reports the idiom it shows
        // now, not one from an earlier position.
        holder.itemView.setOnClickListener {
            callback.onItemClick(idiom)
        }
        holder.arrowView.setOnClickListener {
            callback.onLearnClick(idiom)
        }
    }

}
