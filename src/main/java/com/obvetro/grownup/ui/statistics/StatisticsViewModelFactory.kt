/*
 * Creates StatisticsViewModel for ViewModelProvider with an ActivityRecordRepository built over
 * the app database's activity record DAO, and throws IllegalArgumentException for any other class.
 */
package com.obvetro.grownup.ui.statistics

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.ActivityRecordRepository

class StatisticsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts StatisticsViewModel or a supertype of it, which keeps the unchecked cast below
        // valid.
        if (modelClass.isAssignableFrom(StatisticsViewModel::class.java)) {
            val database = AppDatabase.getDatabase(context)
            val repository = ActivityRecordRepository(database.activityRecordDao())

            @Suppress("UNCHECKED_CAST")
            return StatisticsViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
