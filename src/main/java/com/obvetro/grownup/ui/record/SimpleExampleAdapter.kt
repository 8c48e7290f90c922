/*
 * Shows a list of example strings as cards in a RecyclerView, each with an optional relative
 * timestamp, a selection highlight and a book icon whose look comes from usage counts read from
 * the database. The host supplies the strings through updateExamples, the per-string times through
 * timestamps and the highlighted string through setSelectedExample, and each bind reads their
 * current values. onBindViewHolder sets the text, colors and listeners at once, then starts a
 * main-dispatcher coroutine that runs the count queries on the IO dispatcher and paints the icon
 * when they return. Holders are reused, so each holder keeps its running icon job, and a rebind
 * cancels that job first.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The three callbacks receive the example string itself, not its position, so they stay valid
 * after the list changes.
 */
class SimpleExampleAdapter(
    private val context: Context,
    private val attributeType: AttributeType,
    private var examples: List<String>,
    var onItemClick: (String) -> Unit,
    val onItemLongClick: (String) -> Unit,
    val onBookIconClick: (String) -> Unit
) : RecyclerView.Adapter<SimpleExampleAdapter.SimpleExampleViewHolder>() {

    private val database = AppDatabase.getDatabase(context)
    /**
     * Icon jobs launch here, so their UI updates run on the main thread. Only the database reads
     * move to IO inside each job.
     */
    private val scope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)
    private var filteredExamples: List<String> = examples  // 搜索过滤后的项目
    /**
     * Binding and getItemCount read only this list, so it decides what the RecyclerView shows.
     */
    var visibleExamples: List<String> = examples   // 当前显示的项目
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Keyed by the example text, so equal strings share one timestamp. A missing key hides the
     * timestamp row on bind.
     */
    var timestamps: Map<String, Long> = emptyMap()
    /**
     * Compared by string equality in onBindViewHolder, so every entry equal to this value is
     * highlighted. Null highlights none.
     */
    private var selectedExample: String? = null

    /**
     * Rebinds every row because the previous highlight may be on any row.
     */
    fun setSelectedExample(example: String?) {
        selectedExample = example
        notifyDataSetChanged()
    }

    /**
     * Replaces all three lists with the same reference and redraws everything.
     */
    fun updateExamples(newExamples: List<String>) {
        filteredExamples = newExamples
        examples = newExamples
        visibleExamples = newExamples  // 重置为显示所有过滤后的项目
        notifyDataSetChanged()
    }

    inner class SimpleExampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the root of item_simple_example to be a MaterialCardView, or holder
         * creation throws ClassCastException.
         */
        val cardView: MaterialCardView = view as MaterialCardView
        val exampleText: TextView = view.findViewById(R.id.tv_example_text)
        val timestampText: TextView = view.findViewById(R.id.tv_timestamp)  // 时间戳显示
        val bookIconContainer: android.widget.FrameLayout = view.findViewById(R.id.iv_book_icon_container)
        val bookIcon: ImageView = view.findViewById(R.id.iv_book_icon)
        val checkMark: ImageView = view.findViewById(R.id.iv_check_mark)
        /**
         * The icon query started by the last bind of this holder, kept so the next bind can cancel
         * it.
         */
        var iconJob: kotlinx.coroutines.Job? = null
    }

    /**
     * Listeners and colors are set on every bind, in both branches, because a recycled holder
     * still carries the values from its last item.
     */
    override fun onBindViewHolder(holder: SimpleExampleViewHolder, position: Int) {
        val example = visibleExamples[position]
        val timestampText = holder.timestampText  // 使用timestampText控件
        val contentContainer = holder.cardView

        // 打印绑定项目的标题
        println("🔗 [SimpleExampleAdapter] 绑定项目: example='$example'")

        // 范例文本（设置label文本）
        holder.exampleText.text = example
        
        // 如果是夜间模式，立即设置字体颜色
        if (com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(context)) {
            holder.exampleText.setTextColor(android.graphics.Color.parseColor("#E0E0E0")) // 浅灰色字体
            timestampText.setTextColor(android.graphics.Color.parseColor("#B0B0B0")) // 浅灰色副标题
        } else {
            holder.exampleText.setTextColor(android.graphics.Color.parseColor("#333333")) // 深色字体
            timestampText.setTextColor(android.graphics.Color.parseColor("#999999")) // 深色副标题
        }
        
        // 显示时间戳（如果有的话）
        val timestamp = timestamps[example]
        if (timestamp != null) {
            val now = System.currentTimeMillis()
            val diff = now - timestamp
            // One day in milliseconds; the L suffix makes the product a Long.
            val dayMs = 24 * 60 * 60 * 1000L

            val timeStr = timeFormat.format(Date(timestamp))   // HH:mm

            // Each label needs both a time gap and a calendar-day match. For example, with now at
            // 10:00 and the timestamp at 23:00 the day before, diff is 11 hours, so it is under
            // dayMs, but isSameDay(timestamp, now) fails. The next branch then finds the same day
            // as now - dayMs and shows the yesterday label.
            val displayText = when {
                diff < dayMs && isSameDay(timestamp, now) -> "今天 $timeStr"
                diff < 2 * dayMs && isSameDay(timestamp, now - dayMs) -> "昨天 $timeStr"
                // Anything older, or in the future, with no day match falls through to the full
                // date and time.
                diff < 3 * dayMs && isSameDay(timestamp, now - 2 * dayMs) -> "前天 $timeStr"
                else -> dateTimeFormat.format(Date(timestamp))   // 完整日期
            }
            holder.timestampText.text = displayText
            holder.timestampText.visibility = View.VISIBLE
        } else {
            holder.timestampText.visibility = View.GONE
        }

        // 统一绑定：触摸反馈 + 长按
        // 使用动画反馈处理点击
        val clickCallback = SimpleExampleCallback(this, example, 0)
        
        // 使用触摸监听器
        com.obvetro.grownup.utils.TouchAnimationHelper.bindTouchListener(holder.itemView, clickCallback)
        
        // 长按
        holder.itemView.setOnLongClickListener {
            println("🔥 [SimpleExampleAdapter] 长按回调执行: example='$example'")
            onItemLongClick(example)
            true
        }

        // 使用触摸监听器处理习录按钮
        com.obvetro.grownup.utils.TouchAnimationHelper.bindTouchListener(holder.bookIconContainer) { onBookIconClick(example) }

        // 背景色设置（通过CardView的背景色）
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(context)
        
        // Alpha 30 of 255 gives the primary color at roughly 12% opacity, behind the selected
        // card.
        if (example == selectedExample) {
            // 选中状态：半透明主题色背景
            contentContainer.setCardBackgroundColor(
                android.graphics.Color.argb(30, 
                    android.graphics.Color.red(primaryColor),
                    android.graphics.Color.green(primaryColor),
                    android.graphics.Color.blue(primaryColor))
            )
            contentContainer.strokeColor = android.graphics.Color.TRANSPARENT
        } else {
            // 默认状态：根据夜间模式设置背景
            if (com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(context)) {
                contentContainer.setCardBackgroundColor(android.graphics.Color.parseColor("#1E1E1E"))
                contentContainer.strokeColor = android.graphics.Color.TRANSPARENT
            } else {
                contentContainer.setCardBackgroundColor(android.graphics.Color.WHITE)
                // A faint primary-colored outline at alpha 40 is used only for unselected cards in
                // day mode.
                contentContainer.strokeColor = android.graphics.Color.argb(40, 
                    android.graphics.Color.red(primaryColor),
                    android.graphics.Color.green(primaryColor),
                    android.graphics.Color.blue(primaryColor))
            }
        }

        // 查询数据库，更新书籍图标颜色
        // 使用协程来异步查询数据库
        holder.iconJob?.cancel()
        // Cancelling first stops an older query, for the item this holder showed before, from
        // painting its icon over the current one.
        holder.iconJob = scope.launch {
            try {
                println("🔍 [SimpleExampleAdapter] 开始查询图标颜色: example='$example', attributeType=$attributeType")

                // 查询详情和深度研读使用次数
                val detailUsage = withContext(Dispatchers.IO) {
                    // A null count is treated as zero, so the item shows the default icon.
                    val result = database.exampleUsageDao().getDetailUsageCount(example, attributeType) ?: 0
                    println("📊 [SimpleExampleAdapter] 详情使用次数: $result (example='$example')")
                    result
                }
                val deepStudyUsage = withContext(Dispatchers.IO) {
                    val result = database.exampleUsageDao().getDeepStudyUsageCount(example, attributeType) ?: 0
                    println("📊 [SimpleExampleAdapter] 深度研读使用次数: $result (example='$example')")
                    result
                }
                val usageRecord = withContext(Dispatchers.IO) {
                    database.exampleUsageDao().getUsageByExample(example, attributeType)
                }
                println("🗃️ [SimpleExampleAdapter] 完整记录: $usageRecord")
                
                // 根据使用次数设置图标和颜色
                when {
                    // Deep study takes priority over detail use. Each branch hides checkMark, so
                    // that view is always hidden after a successful query.
                    deepStudyUsage > 0 -> { // 深度研读显示橙色勾勾
                        holder.bookIcon.setImageResource(R.drawable.ic_check_circle)
                        holder.bookIcon.setColorFilter(context.getColor(android.R.color.holo_orange_dark)) // 橙色
                        holder.checkMark.visibility = View.GONE
                    }
                    detailUsage > 0 -> { // 详情显示绿色书本
                        holder.bookIcon.setImageResource(R.drawable.ic_book)
                        holder.bookIcon.setColorFilter(context.getColor(android.R.color.holo_green_dark)) // 绿色
                        holder.checkMark.visibility = View.GONE
                    }
                    else -> { // 默认书本
                        holder.bookIcon.setImageResource(R.drawable.ic_book)
                        holder.bookIcon.setColorFilter(context.getColor(R.color.md_theme_light_onSurfaceVariant)) // 恢复默认颜色
                        holder.checkMark.visibility = View.GONE
                    }
                }
                
                println("设置书籍图标: $example, 详情使用:$detailUsage, 深度研读:$deepStudyUsage, 图标:${if (deepStudyUsage > 0) "勾勾" else "书本"}, 颜色:${if (deepStudyUsage > 0) "橙色" else if (detailUsage > 0) "绿色" else "默认"}")
                
                        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled job never reaches the default-icon reset
            // below, which would overwrite the icon set by the newer bind.
            if (e is kotlinx.coroutines.CancellationException) throw e
            // 如果查询失败，使用默认状态
            holder.bookIcon.setImageResource(R.drawable.ic_book)
            holder.bookIcon.setColorFilter(context.getColor(R.color.md_theme_light_onSurfaceVariant))
            holder.checkMark.visibility = View.GONE
            println("设置书籍图标失败: ${e.message}")
        }
        }
    }

    /**
     * Counts visibleExamples, the same list onBindViewHolder indexes, so positions always line up.
     */
    override fun getItemCount() = visibleExamples.size

    /**
     * Both instants are read in the default time zone. Year and day-of-year together tell apart
     * the same date in different years.
     */
    private fun isSameDay(t1: Long, t2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = t1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = t2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
               c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view itself. Parent is passed so
     * the layout params of the root are kept.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleExampleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_simple_example, parent, false)
        return SimpleExampleViewHolder(view)
    }
}
