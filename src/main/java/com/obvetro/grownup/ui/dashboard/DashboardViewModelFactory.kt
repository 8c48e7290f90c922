/*
 * Builds a DashboardViewModel for ViewModelProvider. It gets the database from the given Context,
 * wraps its user attribute DAO in a new repository and passes that repository in. Requests for any
 * other class fail with IllegalArgumentException.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.UserAttributeRepository

/**
 * DashboardViewModel工厂类
 */
class DashboardViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DashboardViewModel::class.java)) {
            val database = AppDatabase.getDatabase(context)
            val repository = UserAttributeRepository(database.userAttributeDao())
            @Suppress("UNCHECKED_CAST")
            return DashboardViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
