/*
 * Binds a list of daily self-reflections into RecyclerView rows. Each row shows a relative or
 * month-day date plus creation time, the perspective's display name, and counts of negative and
 * positive traits parsed from JSON array strings. Colors are chosen per bind from the current
 * night-mode state. A tap goes through the holder's stored callback, and a long press calls the
 * adapter's listener directly.
 */
package com.obvetro.grownup.ui.reflection

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.DailySelfReflection
import com.obvetro.grownup.data.model.ReflectionPerspective
import com.obvetro.grownup.ui.theme.ThemeUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class ReflectionHistoryAdapter(
    private val itemClickListener: (DailySelfReflection) -> Unit,
    private val itemLongClickListener: (DailySelfReflection) -> Unit
) : RecyclerView.Adapter<ReflectionHistoryAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView, so the caller must trigger a refresh
     * after setting it.
     */
    var items: List<DailySelfReflection> = emptyList()

    override fun getItemCount(): Int = items.size

    class ViewHolder(
        view: View,
        val onItemClick: (DailySelfReflection) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * The views are looked up once per holder and reused across every bind.
         */
        val dateView: TextView = view.findViewById(R.id.tv_date)
        val perspectiveView: TextView = view.findViewById(R.id.tv_perspective)
        val negativeCountView: TextView = view.findViewById(R.id.tv_negative_count)
        val positiveCountView: TextView = view.findViewById(R.id.tv_positive_count)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reflection_history, parent, false)

        return ViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reflection = items[position]

        // The listeners are reset on every bind so a recycled holder acts on its current item, not
        // on the one it showed before.
        holder.itemView.setOnClickListener { holder.onItemClick(reflection) }
        // Returning true consumes the long press, so no click fires after it.
        holder.itemView.setOnLongClickListener { itemLongClickListener(reflection); true }

        // 最近三天显示相对日期，其余显示月-日
        val calendar = Calendar.getInstance()
        // Today, yesterday and the day before are rebuilt as yyyy-MM-dd strings on each bind and
        // compared to reflection.date by string equality. A date stored in any other format
        // therefore falls through to the else branch.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        // Subtracting from DAY_OF_YEAR rolls across month and year boundaries, so the first of a
        // month still finds the previous month's last day.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val dayBeforeYesterday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        // The time comes from createdAt, independent of the date string, so the two could disagree
        // if they were stored inconsistently.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(reflection.createdAt))
        holder.dateView.text = when (reflection.date) {
            today -> "今天 $time"
            yesterday -> "昨天 $time"
            dayBeforeYesterday -> "前天 $time"
            else -> {
                val shortFormat: DateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
                // When parsing fails or returns null, the raw date string is shown as-is.
                val shortDate = try {
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(reflection.date)
                        ?.let { shortFormat.format(it) } ?: reflection.date
                } catch (e: Exception) {
                    reflection.date
                }
                "$shortDate $time"
            }
        }

        val perspective = try {
            // An unknown or renamed perspective string falls back to GENERAL instead of crashing
            // the bind.
            ReflectionPerspective.valueOf(reflection.perspective)
        } catch (e: Exception) {
            ReflectionPerspective.GENERAL
        }
        holder.perspectiveView.text = "视角：${perspective.displayName}"

        // 显示负面特质数量
        val negativeTraits = try {
            // Text that does not parse as a JSON array counts as zero traits, which hides that
            // line.
            JSONArray(reflection.negativeTraits)
        } catch (e: Exception) {
            JSONArray()
        }
        // Visibility is set in both branches because a recycled holder may still show a count from
        // its previous item.
        if (negativeTraits.length() > 0) {
            holder.negativeCountView.text = "发现缺点：${negativeTraits.length()}项"
            holder.negativeCountView.visibility = View.VISIBLE
        } else {
            holder.negativeCountView.visibility = View.GONE
        }

        // 显示正面特质数量
        val positiveTraits = try {
            JSONArray(reflection.positiveTraits)
        } catch (e: Exception) {
            JSONArray()
        }
        if (positiveTraits.length() > 0) {
            holder.positiveCountView.text = "践行美德：${positiveTraits.length()}项"
            holder.positiveCountView.visibility = View.VISIBLE
        } else {
            holder.positiveCountView.visibility = View.GONE
        }
        
        // 根据当前主题应用样式
        val isNightMode = ThemeUtils.isNightModeEnabled(holder.itemView.context)
        
        // Every themed color is set in both branches, again so recycled rows do not keep colors
        // from an earlier bind.
        if (isNightMode) {
            // 夜间模式：使用深色卡片背景
            (holder.itemView as? MaterialCardView)?.setCardBackgroundColor("#2A2A2A".toColorInt()) // 深灰色背景
            holder.dateView.setTextColor("#66BB6A".toColorInt()) // 绿色文字
            holder.perspectiveView.setTextColor("#66BB6A".toColorInt())
            holder.negativeCountView.setTextColor("#FF6B6B".toColorInt()) // 红色文字
            holder.positiveCountView.setTextColor("#66BB6A".toColorInt()) // 绿色文字
        } else {
            val primaryColor = holder.itemView.context.resources.getColor(com.obvetro.grownup.R.color.md_theme_light_primary, null)
            val onSurfaceColor = holder.itemView.context.resources.getColor(com.obvetro.grownup.R.color.md_theme_light_onSurface, null)
            val errorColor = holder.itemView.context.resources.getColor(com.obvetro.grownup.R.color.md_theme_light_error, null)

            // 日间模式：使用白色卡片背景
            // 使用MaterialCardView设置背景色
            val materialCard = if (holder.itemView is MaterialCardView) {
                holder.itemView as MaterialCardView
            } else {
                null
            }
            
            materialCard?.setCardBackgroundColor(Color.WHITE)
            holder.dateView.setTextColor(primaryColor)
            holder.perspectiveView.setTextColor(primaryColor)
            holder.negativeCountView.setTextColor(errorColor)
            holder.positiveCountView.setTextColor(primaryColor)
        }
    }

}
