/*
 * Full-screen dialog that loads every mirror practice record through the app database's history
 * DAO and lists the records in a RecyclerView, or shows an empty view when there are none.
 * onViewCreated binds the views and the adapter first, then starts a coroutine on lifecycleScope
 * that fetches the records and either submits them or swaps in the empty view. The header and list
 * backgrounds are painted from the theme's primary colors and night-mode state, and each row sets
 * its own colors when it is bound. Row clicks all go to one onItemClick callback.
 */
package com.obvetro.grownup.ui.mirror

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.MirrorPracticeRecord
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class MirrorPracticeHistoryDialogFragment : DialogFragment() {

    companion object {
        // ✅ 辅助方法 - 混合颜色
        private fun blendColor(color1: Int, color2: Int, ratio: Float): Int {
            val inverseRatio = 1f - ratio
            val r = (android.graphics.Color.red(color1) * inverseRatio + android.graphics.Color.red(color2) * ratio).toInt()
            val g = (android.graphics.Color.green(color1) * inverseRatio + android.graphics.Color.green(color2) * ratio).toInt()
            val b = (android.graphics.Color.blue(color1) * inverseRatio + android.graphics.Color.blue(color2) * ratio).toInt()
            return android.graphics.Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }

    /**
     * These three fields are lateinit and are assigned in onViewCreated, so reading them any
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rvHistory: RecyclerView
    private lateinit var emptyView: View
    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With a dim of 0.7, what lies behind the transparent window is darkened to 70 percent.
        dialog.window?.setDimAmount(0.7f)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_mirror_practice_history, container, false)
    }

    override fun onStart() {
        // The layout call comes after super.onStart, which shows the dialog, so the match-parent
        // size applies to the attached window.
        super.onStart()
        // ✅ 设置窗口为全屏
        dialog?.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvHistory = view.findViewById(R.id.rv_history)
        emptyView = view.findViewById(R.id.empty_view)

        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }

        // Tapping a card or its play button plays the recording.
        adapter = HistoryAdapter(MirrorHistoryRecordClickHandler(this))
        rvHistory.layoutManager = LinearLayoutManager(requireContext())
        rvHistory.adapter = adapter

        // lifecycleScope dispatches on the main thread by default, so the visibility changes and
        // submitList below touch views on that thread. The adapter and rvHistory are already
        // assigned above, so the coroutine can use them.
        lifecycleScope.launch {
            try {
                val dao = AppDatabase.getDatabase(requireContext()).mirrorPracticeHistoryDao()
                val records = dao.getAllHistory()

                println("📹 加载历史记录：共${records.size}条")

                // An empty result hides the list and shows emptyView. A non-empty result does the
                // reverse and replaces the adapter's whole list.
                if (records.isEmpty()) {
                    rvHistory.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                } else {
                    rvHistory.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                    adapter.submitList(records)
                }
            } catch (e: Exception) {
                println("📹 加载历史记录失败: ${e.message}")
                e.printStackTrace()
            }
        }

        // ✅ 应用渐变色 Header 和主题适配
        val context = requireContext()
        // The theme is read here synchronously, while the records may still be loading.
        val isNight = ThemeUtils.isNightModeEnabled(context)
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(context)

        val dialogHeader = view.findViewById<View>(R.id.dialog_header)
        if (dialogHeader != null) {
            // The night stops blend 15 percent primary into a dark base twice, then 10 percent
            // primary dark. The day stops are the primary color brightened by 10 percent and
            // clamped at 255, then the primary, then the primary dark.
            val gradientBg = if (isNight) {
                val nightBg = android.graphics.Color.parseColor("#1A1A1A")
                GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColor(nightBg, primaryColor, 0.15f),
                        blendColor(nightBg, primaryColor, 0.15f),
                        blendColor(nightBg, primaryDarkColor, 0.1f)
                    ))
            } else {
                GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        android.graphics.Color.rgb(
                            (android.graphics.Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (android.graphics.Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255),
                            (android.graphics.Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
                        ),
                        primaryColor,
                        primaryDarkColor
                    ))
            }
            // Only the color array of gradientBg is used, and a null array falls back to the
            // primary color alone.
            dialogHeader.background = DialogStyleUtils.createGradientDrawable(
                context,
                gradientBg.colors ?: intArrayOf(primaryColor),
                24f
            )
        }

        // The list and the empty view share one background, so switching their visibility does not
        // change the panel color.
        val backgroundColor = if (isNight) android.graphics.Color.parseColor("#1E1E1E") else android.graphics.Color.WHITE
        rvHistory.setBackgroundColor(backgroundColor)
        emptyView.setBackgroundColor(backgroundColor)

        println("📹 历史记录对话框：${if (isNight) "夜间模式" else "日间模式"}已应用")
    }

    /**
     * Holds a plain list of records. Every row, and its play button, calls onItemClick with the
     * record bound to it.
     */
    class HistoryAdapter(
        val onItemClick: (MirrorPracticeRecord) -> Unit
    ) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        private var records: List<MirrorPracticeRecord> = emptyList()

        /**
         * notifyDataSetChanged rebinds every visible row, because there is no diffing and each
         * call replaces the whole list.
         */
        fun submitList(items: List<MirrorPracticeRecord>) {
            records = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mirror_practice_history, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // RecyclerView keeps position below getItemCount, which reads this same list.
            val record = records[position]

            // ✅ 更新文本内容
            holder.titleView.text = record.scriptTitle
            // Date reads timestamp as epoch milliseconds. A new formatter is built on each bind,
            // using the device's default locale.
            holder.dateView.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(Date(record.timestamp))
            // The stored duration is shown as it is, followed by the seconds label, with no unit
            // conversion.
            holder.durationView.text = "时长：${record.duration}秒"

            // ✅ 根据夜间模式设置颜色
            val context = holder.itemView.context
            // Night mode is checked on every bind, and every color is set in both branches. This
            // overwrites colors left on a recycled holder from the row it showed before.
            val isNight = ThemeUtils.isNightModeEnabled(context)

            if (isNight) {
                // 夜间模式颜色
                holder.cardView.setCardBackgroundColor(android.graphics.Color.parseColor("#2A2A2A"))
                holder.titleView.setTextColor(android.graphics.Color.WHITE)
                holder.dateView.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                holder.durationView.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
                holder.playButton.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
                holder.videoIcon.setBackgroundColor(android.graphics.Color.parseColor("#404040"))
                holder.videoIcon.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
            } else {
                // 白天模式颜色
                holder.cardView.setCardBackgroundColor(android.graphics.Color.WHITE)
                holder.titleView.setTextColor(android.graphics.Color.parseColor("#212121"))
                holder.dateView.setTextColor(android.graphics.Color.parseColor("#757575"))
                holder.durationView.setTextColor(android.graphics.Color.parseColor("#757575"))
                holder.playButton.setColorFilter(android.graphics.Color.parseColor("#424242"), android.graphics.PorterDuff.Mode.SRC_IN)
                holder.videoIcon.setBackgroundColor(ThemeUtils.getPrimaryColor(context))
                holder.videoIcon.setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
            }

            // ✅ 点击整个卡片时触发回调
            holder.itemView.setOnClickListener {
                onItemClick(record)
            }

            // ✅ 点击播放按钮时触发回调
            holder.playButton.setOnClickListener {
                onItemClick(record)
            }
        }

        override fun getItemCount(): Int = records.size

        /**
         * Looks up the row's child views once per holder, so binding doesn't need to search for
         * them again.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tv_script_title)
            val dateView: TextView = view.findViewById(R.id.tv_date_time)
            val durationView: TextView = view.findViewById(R.id.tv_duration)
            val playButton: ImageView = view.findViewById(R.id.iv_play)
            val videoIcon: ImageView = view.findViewById(R.id.iv_video_icon)
            /**
             * The item layout's root must be a MaterialCardView, otherwise this cast throws when
             * the holder is created.
             */
            val cardView: com.google.android.material.card.MaterialCardView = view as com.google.android.material.card.MaterialCardView
        }
    }
}
