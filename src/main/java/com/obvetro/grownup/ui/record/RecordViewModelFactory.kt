/*
 * Builds RecordViewModel for ViewModelProvider, wiring both of its repositories to DAOs from the
 * shared AppDatabase. Any other requested class is rejected with an exception.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.repository.ActivityRecordRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository

class RecordViewModelFactory(
    private val context: Context
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when modelClass is RecordViewModel itself or a supertype of it.
        if (modelClass.isAssignableFrom(RecordViewModel::class.java)) {
            val database = AppDatabase.getDatabase(context)
            val activityRecordRepository = ActivityRecordRepository(database.activityRecordDao())
            // The attribute repository needs two DAOs, for attributes and for user level, both
            // from the same database.
            val userAttributeRepository = UserAttributeRepository(database.userAttributeDao(), database.userLevelDao())
            // The cast holds because the check above limits T to RecordViewModel or a supertype.
            @Suppress("UNCHECKED_CAST")
            return RecordViewModel(activityRecordRepository, userAttributeRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
