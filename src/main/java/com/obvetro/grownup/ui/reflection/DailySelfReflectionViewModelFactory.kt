/*
 * Creates DailySelfReflectionViewModel for ViewModelProvider, with a repository built over the DAO
 * from AppDatabase.getDatabase(context). Any other requested class throws an
 * IllegalArgumentException.
 */
package com.obvetro.grownup.ui.reflection

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.DailySelfReflectionRepository

/**
 * DailySelfReflectionViewModel工厂
 */
class DailySelfReflectionViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of DailySelfReflectionViewModel,
        // such as ViewModel itself.
        if (modelClass.isAssignableFrom(DailySelfReflectionViewModel::class.java)) {
            val db = AppDatabase.getDatabase(context)
            val repository = DailySelfReflectionRepository(db.dailySelfReflectionDao())
            @Suppress("UNCHECKED_CAST")
            return DailySelfReflectionViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
