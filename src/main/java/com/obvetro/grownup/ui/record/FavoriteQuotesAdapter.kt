/*
 * Binds favorite quotes into rows built from item_favorite_quote. Each row takes its colours from
 * the current night-mode setting, its chip label from the quote's source and activity name, and a
 * relative timestamp label. Row, chip and delete-button touches go through TouchAnimationHelper to
 * the matching constructor callback, while a long press calls onItemLongClick. The three date
 * formatters and isSameDay are shared by every bind and follow the device locale and default time
 * zone. updateQuotes swaps the whole list and redraws every row.
 */
package com.obvetro.grownup.ui.record

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FavoriteQuotesAdapter(
    var quotes: List<FavoriteQuote>,
    var onItemClick: (FavoriteQuote) -> Unit,
    var onChipClick: (FavoriteQuote) -> Unit,
    val onDeleteClick: (FavoriteQuote) -> Unit,
    private val onEditClick: (FavoriteQuote) -> Unit? = { null },
    var onItemLongClick: (FavoriteQuote) -> Unit = { null }
) : RecyclerView.Adapter<FavoriteQuotesAdapter.QuoteViewHolder>() {

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    // 判断两个时间戳是否是同一天
    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        val calendar1 = Calendar.getInstance().apply { timeInMillis = timestamp1 }
        val calendar2 = Calendar.getInstance().apply { timeInMillis = timestamp2 }

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
    }

    inner class QuoteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val quoteText: TextView = view.findViewById(R.id.tv_quote_content)
        val activityChip: Chip = view.findViewById(R.id.chip_activity_name)
        val timestampText: TextView = view.findViewById(R.id.tv_timestamp)
        val deleteButton: ImageButton = view.findViewById(R.id.btn_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuoteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_favorite_quote, parent, false)
        return QuoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuoteViewHolder, position: Int) {
        val quote = quotes[position]

        // 夜间模式适配
        val isNightMode = ThemeUtils.isNightModeEnabled(holder.itemView.context)
        // Colours are set on every bind, because a recycled view keeps whatever colours its last
        // quote left on it.
        if (isNightMode) {
            holder.quoteText.setTextColor(Color.parseColor("#E0E0E0"))
            holder.timestampText.setTextColor(Color.parseColor("#B0B0B0"))
        } else {
            holder.quoteText.setTextColor(Color.parseColor("#333333"))
            holder.timestampText.setTextColor(Color.parseColor("#999999"))
        }

        // 活动标签颜色
        val chipBgColor = if (isNightMode) Color.parseColor("#2A2A2A") else Color.parseColor("#F0F0F0")
        val chipStrokeColor = if (isNightMode) Color.parseColor("#404040") else Color.parseColor("#D0D0D0")
        val chipTextColor = if (isNightMode) Color.parseColor("#B0B0B0") else Color.parseColor("#666666")

        holder.activityChip.chipBackgroundColor = ColorStateList.valueOf(chipBgColor)
        holder.activityChip.chipStrokeColor = ColorStateList.valueOf(chipStrokeColor)
        holder.activityChip.setTextColor(chipTextColor)

        TouchAnimationHelper.bindTouchListener(holder.itemView, {
            onItemClick(quote)
        })

        // Returning true marks the long press as handled by this view.
        holder.itemView.setOnLongClickListener {
            onItemLongClick(quote)
            true
        }

        TouchAnimationHelper.bindTouchListener(holder.activityChip, {
            onChipClick(quote)
        })

        TouchAnimationHelper.bindTouchListener(holder.deleteButton, {
            onDeleteClick(quote)
        })
        holder.quoteText.text = quote.quote

        // 判断来源，设置Chip显示
        if (quote.source == "daily_quote") {
            // 每日语录来源不显示标签
            holder.activityChip.visibility = View.GONE
        } else {
            holder.activityChip.visibility = View.VISIBLE
            // The daily-quote marker check runs first, so it wins even when the source is
            // deep_study; for example [每日语录]坚持 becomes 每日语录：坚持. removePrefix strips the marker
            // only at the start, so a marker found elsewhere stays in the shown text.
            val displayName = when {
                quote.activityName.contains("[每日语录]") -> {
                    val content = quote.activityName.removePrefix("[每日语录]")
                    "每日语录：$content"
                }
                quote.source == "deep_study" -> {
                    "深度：${quote.activityName}"
                }
                else -> quote.activityName
            }
            holder.activityChip.text = displayName
        }

        val timestamp = quote.timestamp
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        // Each branch pairs a window in milliseconds (one, two and three days) with a calendar-day
        // check, because neither test is enough alone. Take a quote at 23:50 viewed at 00:10: diff
        // is 20 minutes but the days differ, so the first branch fails. Now minus one day is 00:10
        // of the previous day, which matches, giving 昨天 23:50. Anything older, or matching no day,
        // falls back to the full date and time.
        val timeStr = when {
            // 当天
            diff < 86400000 && isSameDay(timestamp, now) -> {
                val time = timeFormat.format(Date(timestamp))
                "今天 $time"
            }
            // 昨天
            diff < 172800000 && isSameDay(timestamp, now - 86400000) -> {
                val time = timeFormat.format(Date(timestamp))
                "昨天 $time"
            }
            // 前天
            diff < 259200000 && isSameDay(timestamp, now - 172800000) -> {
                val time = timeFormat.format(Date(timestamp))
                "前天 $time"
            }
            // 更久，显示具体日期时间
            else -> {
                dateTimeFormat.format(Date(timestamp))
            }
        }

        holder.timestampText.text = timeStr
    }

    override fun getItemCount(): Int = quotes.size

    // Keeps the given list reference rather than copying it, and notifyDataSetChanged rebinds
    // every row.
    fun updateQuotes(newQuotes: List<FavoriteQuote>) {
        quotes = newQuotes
        notifyDataSetChanged()
    }
}
