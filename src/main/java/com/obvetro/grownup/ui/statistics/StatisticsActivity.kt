package com.obvetro.grownup.ui.statistics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.profile.ActivityHistoryDialogFragment

/**
 * 统计页 as a screen of its own (StatisticsFragment). With "view_more_activities" it also opens the
 * full activity list of the attribute named by "attribute_type" (as AttributeDetailFragment's
 * "view more" asks).
 */
class StatisticsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, StatisticsFragment())
            .commitNow()
        if (intent.getBooleanExtra("view_more_activities", false)) {
            val attributeType = AttributeType.values().find { it.name == intent.getStringExtra("attribute_type") }
            ActivityHistoryDialogFragment.newInstance(attributeType).show(supportFragmentManager, "ActivityHistoryDialog")
        }
    }
}
