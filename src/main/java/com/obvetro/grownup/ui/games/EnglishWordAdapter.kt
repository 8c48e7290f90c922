/*
 * Shows a list of EnglishWord rows, each with a 1-based number, the word text and an arrow,
 * colored for the day or night theme. At most one row is highlighted, chosen by matching a stored
 * word id and level. Callers assign words and call highlightWord, which stores the pair and
 * rebinds every row. onBindViewHolder recomputes all colors from the theme on each bind, and a row
 * tap is passed to callback.onWordClick with that row's word.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R

/**
 * 英语单词列表适配器
 */
class EnglishWordAdapter(
    val callback: OnWordClickListener
) : RecyclerView.Adapter<EnglishWordAdapter.ViewHolder>() {

    interface OnWordClickListener {
        fun onWordClick(word: EnglishWord)
        fun onFavoriteClick(word: EnglishWord)
        fun onFavoriteLongClick(word: EnglishWord)
    }

    // 要显示的单词列表
    var words: List<EnglishWord> = emptyList()

    // 高亮的单词ID和级别
    private var highlightedId: Int = -1
    /**
     * The pair starts at -1, so no row is highlighted until highlightWord is called.
     */
    private var highlightedLevel: Int = -1

    /**
     * 高亮显示指定单词
     */
    fun highlightWord(wordId: Int, level: Int) {
        highlightedId = wordId
        highlightedLevel = level
        // Rebinds every row because both the previously highlighted row and the new one need
        // recoloring, and their positions are not tracked here.
        notifyDataSetChanged()
        println("英语学习：设置高亮单词ID=$wordId, level=$level")
    }

    override fun getItemCount(): Int = words.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_english_word, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes words directly, so after words is replaced the adapter must be notified
        // before any bind, or the index can fall outside the new list.
        val word = words[position]
        
        // 设置序号
        holder.tvNumber.text = "${position + 1}."
        
        // 设置单词名
        holder.tvWord.text = word.word
        
        // 检查是否高亮
        val isHighlighted = word.wordId == highlightedId && word.level == highlightedLevel
        
        // 获取当前主题颜色
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(holder.itemView.context)
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(holder.itemView.context)
        
        // Both branches set the card, number, word and arrow colors, because a recycled holder
        // keeps the colors of the row it last showed; leaving one out would let a highlight carry
        // over to an unrelated row.
        if (isHighlighted) {
            // 高亮显示 - 使用主题色作为背景
            holder.cardView.setCardBackgroundColor(
                if (isNightMode) {
                    Color.argb(77, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)) // 30% 不透明度
                } else {
                    Color.argb(51, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)) // 20% 不透明度
                }
            )
            holder.tvNumber.setTextColor(primaryColor)
            holder.tvWord.setTextColor(primaryColor)
            holder.tvArrow.setTextColor(primaryColor)
        } else {
            // 正常显示 - 普通状态背景色
            if (isNightMode) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#2A2A2A")) // 深灰色背景
                holder.tvNumber.setTextColor(Color.parseColor("#B0B0B0")) // 浅灰色文字
                holder.tvWord.setTextColor(Color.parseColor("#E0E0E0")) // 较浅的文字颜色
                holder.tvArrow.setTextColor(Color.parseColor("#B0B0B0"))
            } else {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#F5F5F5")) // 浅灰色背景
                holder.tvNumber.setTextColor(Color.parseColor("#666666"))
                holder.tvWord.setTextColor(Color.parseColor("#333333"))
                holder.tvArrow.setTextColor(Color.parseColor("#666666"))
            }
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // The listener is replaced on every bind and captures this bind's word, so a recycled
            // view reports the word it currently shows.
            callback.onWordClick(word)
        }
    }

    /**
     * ViewHolder类
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumber: TextView = view.findViewById(R.id.tv_number)
        val tvWord: TextView = view.findViewById(R.id.tv_word)
        val tvArrow: TextView = view.findViewById(R.id.tv_arrow)
        /**
         * The inflated root itself is cast, so item_english_word must have a MaterialCardView as
         * its root; any other root throws ClassCastException when the holder is created.
         */
        val cardView: com.google.android.material.card.MaterialCardView = view as com.google.android.material.card.MaterialCardView
    }
}
