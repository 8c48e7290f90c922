package com.obvetro.grownup.data.repository

import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Repository rules the record page, the examples and the statistics rest on. */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {

    private fun day(offset: Int): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    }

    // The streak counts back from today over days that have records; without today it is 0.
    @Test
    fun streakCountsBackFromToday() {
        val repository = ActivityRecordRepository(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).activityRecordDao())
        assertEquals(2, repository.calculateStreakDays(listOf(day(0), day(-1), day(-3))))
        assertEquals(0, repository.calculateStreakDays(listOf(day(-1), day(-2))))
    }

    // Jobs 19, 21, 35: every attribute has examples, and an example gets its sub-category's icon.
    @Test
    fun examplesOfEveryAttributeFindTheirIcon() {
        val examples = ActivityExampleRepository()
        for (type in AttributeType.values()) assertTrue(type.name, examples.getCategoriesByAttribute(type).isNotEmpty())
        assertEquals(R.drawable.ic_philosophy, ActivityIconRepository().findIconByExample("柏拉图", AttributeType.INTELLIGENCE))
        assertEquals(mapOf("知识储备" to listOf("西方哲学")), examples.searchExamples(AttributeType.INTELLIGENCE, "柏拉图"))
    }
}
