/*
 * Shows a dialog that lists the past descriptions recorded for one attribute type, each with its
 * count, and narrows the list by a text query. onViewCreated reads the attribute type from the
 * arguments, builds the repository, wires the buttons and an initially empty adapter, then loads
 * the descriptions in a coroutine into allItems. Every change to what is shown goes through
 * filterHistory, which SearchTextWatcher also calls as the user types. The header gets a gradient
 * whose colors depend on night mode and the theme's primary colors.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

import kotlinx.coroutines.launch

class HistoryDialogFragment : DialogFragment() {

    /**
     * Set from the "attribute_type" argument in onViewCreated, so the dialog must be created with
     * that argument: the title reads it right afterwards, and an unset lateinit throws.
     */
    lateinit var attributeType: AttributeType
    lateinit var activityRecordRepository: ActivityRecordRepository
    lateinit var historyAdapter: HistoryAdapter
    var dataSource: RecordFragmentValueHandler? = null
    /**
     * The full unfiltered list; filterHistory always filters from this, so clearing the query
     * brings every item back.
     */
    var allItems: List<HistoryAdapter.HistoryItem> = emptyList()
    var searchMode = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the title bar and clears the window background so only the inflated layout's own
        // backgrounds are visible.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { args ->
            attributeType = args.getSerializable("attribute_type") as AttributeType
        }

        val database = AppDatabase.getDatabase(requireContext())
        activityRecordRepository = ActivityRecordRepository(
            database.activityRecordDao()
        )

        val titleView = view.findViewById<TextView>(R.id.tv_dialog_title)
        val closeButton = view.findViewById<ImageButton>(R.id.btn_close)
        val searchButton = view.findViewById<ImageButton>(R.id.btn_search)
        val historyRecyclerView = view.findViewById<RecyclerView>(R.id.rv_history)

        titleView.text = attributeType.displayName + "历史"

        // One listener class serves both buttons, told apart by the integer passed with the
        // fragment.
        closeButton.setOnClickListener(HistoryDialogClickListener(this, 0))

        searchButton.setOnClickListener(HistoryDialogClickListener(this, 1))

        historyRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; the real items arrive through filterHistory once the load below finishes.
        historyAdapter = HistoryAdapter(emptyList(), DialogResultCallback(this, 1))
        historyRecyclerView.adapter = historyAdapter

        // The load is asynchronous and tied to the fragment's lifecycle, so the list stays empty
        // until it returns. filterHistory finds the empty-state view through the nullable view, so
        // a result that arrives after the view is gone only updates the adapter.
        lifecycleScope.launch {
            try {
                val descriptions =
                    activityRecordRepository.getHistoryDescriptionsByAttribute(attributeType)
                // Keeps only the description and count of each repository row.
                allItems = descriptions.map { historyItem ->
                    HistoryAdapter.HistoryItem(
                        historyItem.description,
                        historyItem.count
                    )
                }
                filterHistory("")
            } catch (e: Exception) {
                println("加载历史记录失败: ${e.message}")
                e.printStackTrace()
                allItems = emptyList()
                filterHistory("")
            }
        }

        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        val headerBackground = view.findViewById<View>(R.id.header_background)
        // The header view may be missing from the layout; in that case the styling is skipped.
        if (headerBackground != null) {
            val headerGradient = if (isNightMode) {
                // Night mode mixes a dark base with the primary colors. For example, with a
                // primary of (255,0,0) the highlight is blendColors(0.15, (26,26,26), (255,0,0)) =
                // (60,22,22). Repeating the highlight makes the first two of the three stops the
                // same color.
                val baseColor = Color.parseColor("#1A1A1A")
                val primaryHighlight = blendColors(0.15f, baseColor, primaryColor)
                val primaryDarkBottom = blendColors(0.10f, baseColor, primaryDarkColor)
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        primaryHighlight,
                        primaryHighlight,
                        primaryDarkBottom
                    )
                )
            } else {
                // Light mode brightens each channel by 10%, capped at 255. A channel of 200
                // becomes 220, and a channel of 240 becomes 255 instead of 264.
                val lightHighlight = Color.rgb(
                    (Color.red(primaryColor) * 1.1f).coerceAtMost(255f).toInt(),
                    (Color.green(primaryColor) * 1.1f).coerceAtMost(255f).toInt(),
                    (Color.blue(primaryColor) * 1.1f).coerceAtMost(255f).toInt()
                )
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        lightHighlight,
                        primaryColor,
                        primaryDarkColor
                    )
                )
            }
            // Only the stop colors of the GradientDrawable built above are reused. Its colors
            // getter can return null, in which case the header falls back to the single primary
            // color.
            headerBackground.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                headerGradient.colors ?: intArrayOf(primaryColor),
                24f
            )
        }
    }

    /**
     * An empty query returns allItems unchanged. Any other query keeps the items whose description
     * contains it, ignoring case, so "run" matches "Morning Run".
     */
    fun filterHistory(query: String) {
        val filteredItems = if (query.isEmpty()) {
            allItems
        } else {
            allItems.filter { it.description.contains(query, ignoreCase = true) }
        }

        historyAdapter.historyItems = filteredItems
        // Rebinds the whole list, because the filtered result can differ from the previous one
        // anywhere.
        historyAdapter.notifyDataSetChanged()
        val noHistoryView = view?.findViewById<TextView>(R.id.tv_no_history)
        // The empty-state text tells two cases apart: "no history records yet" when there is no
        // query, and "no matching history found" when a query filtered everything out.
        if (filteredItems.isEmpty()) {
            noHistoryView?.apply {
                visibility = View.VISIBLE
                text = if (query.isEmpty()) "暂无历史记录" else "未找到匹配的历史记录"
            }
        } else {
            noHistoryView?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Mixes two colors channel by channel as base*(1-ratio) + overlay*ratio, truncating each
         * result toward zero. A ratio of 0 gives the base color and 1 gives the overlay. Color.rgb
         * makes the result fully opaque, so any alpha in the inputs is dropped.
         */
        fun blendColors(ratio: Float, baseColor: Int, overlayColor: Int): Int {
            val inverseRatio = 1.0f - ratio
            val r = (Color.red(baseColor) * inverseRatio + Color.red(overlayColor) * ratio)
                .toInt()
            val g =
                (Color.green(baseColor) * inverseRatio + Color.green(overlayColor) * ratio)
                    .toInt()
            val b =
                (Color.blue(baseColor) * inverseRatio + Color.blue(overlayColor) * ratio)
                    .toInt()
            return Color.rgb(r, g, b)
        }
    }
}
