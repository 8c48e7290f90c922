/*
 * The screen is built in code, then records load in lifecycleScope. The list's rows and the click
 * handler share the same records list, so a tapped position maps straight to its record. Each tap
 * starts its own coroutine that adds the experience and only then shows the toast.
 */
package com.obvetro.grownup.ui.dashboard

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.utils.ExperienceManager
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 直接记录最近一星期的活动：lists the attribute's activities of the last 7 days (one row per
 * description, with the EXP it gave); a tap records that activity again for today through
 * ExperienceManager, with its EXP and celebrations.
 */
class AddActivityRecentWeekActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ATTRIBUTE_TYPE = "attribute_type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unknown extra falls back to INTELLIGENCE.
        val attributeType = AttributeType.values().find { it.name == intent.getStringExtra(EXTRA_ATTRIBUTE_TYPE) }
            ?: AttributeType.INTELLIGENCE
        val padding = (16 * resources.displayMetrics.density).toInt()
        val title = TextView(this).apply {
            text = "最近一星期的${attributeType.displayName}活动"
            setPadding(padding, padding, padding, padding)
        }
        val empty = TextView(this).apply {
            text = "最近一星期没有${attributeType.displayName}活动记录"
            setPadding(padding, 0, padding, padding)
            visibility = View.GONE
        }
        val list = ListView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(empty)
            addView(list)
        })

        lifecycleScope.launch {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val today = Date()
            // Today and the six dates before it: on the 10th the range is the 4th to the 10th.
            // Days are counted as fixed 24-hour spans.
            val firstDay = Date(today.time - 6 * 24 * 60 * 60 * 1000L)
            val repository = ActivityRecordRepository(AppDatabase.getDatabase(this@AddActivityRecentWeekActivity).activityRecordDao())
            // Dates are passed as yyyy-MM-dd strings; the attribute is filtered after the query,
            // and distinctBy keeps the first record per description in the order the repository
            // returns, so a row shows that record's EXP.
            val records = repository.getRecordsByDateRangeSuspend(format.format(firstDay), format.format(today))
                .filter { it.attributeType == attributeType }
                .distinctBy { it.description }
            empty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            list.adapter = ArrayAdapter(
                this@AddActivityRecentWeekActivity,
                android.R.layout.simple_list_item_1,
                records.map { "${it.description}  +${it.expGained} EXP" }
            )
            list.setOnItemClickListener { _, _, position, _ ->
                val record = records[position]
                // A separate coroutine per tap, so tapping the same row twice records it twice.
                lifecycleScope.launch {
                    ExperienceManager.create(this@AddActivityRecentWeekActivity).addExperience(
                        this@AddActivityRecentWeekActivity, record.attributeType, record.description, record.expGained, null
                    )
                    Toast.makeText(this@AddActivityRecentWeekActivity, "已记录：${record.description} +${record.expGained} EXP", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
