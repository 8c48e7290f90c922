/*
 * Builds DailyStatisticsViewModel instances for ViewModelProvider. It wires a
 * DailyExperienceRepository from the app database's daily experience DAO and a DataSyncService
 * that gets a fresh UserPreferences. Any other requested class is rejected.
 */
package com.obvetro.grownup.ui.statistics

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.DailyExperienceRepository
import com.obvetro.grownup.service.DataSyncService

/**
 * 今日统计ViewModel工厂
 */
class DailyStatisticsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts the exact class or one of its supertypes, so the cast below
        // holds for every accepted request.
        if (modelClass.isAssignableFrom(DailyStatisticsViewModel::class.java)) {
            // Each create call builds new preferences, sync service and repository objects; only
            // the database comes from AppDatabase.getDatabase.
            val database = AppDatabase.getDatabase(context)
            val userPreferences = UserPreferences(context)
            val dataSyncService = DataSyncService(context, userPreferences)
            val repository = DailyExperienceRepository(database.dailyExperienceDao(), dataSyncService)
            
            @Suppress("UNCHECKED_CAST")
            return DailyStatisticsViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
