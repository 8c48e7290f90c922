/*
 * Brings the favorite button in line with storage without changing anything. It checks whether
 * exampleText is already saved for the given type, using the same text-and-type-name match as
 * toggleFavorite. It then switches to the main thread to draw the filled or bordered icon.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.FavoriteActivityRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 更新收藏按钮状态
 */
internal suspend fun DetailExplanationDialogFragment.updateFavoriteButton(
    type: AttributeType,
    favoriteButton: MaterialButton
) {
    try {
        val database = AppDatabase.getDatabase(requireContext())
        val preferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), preferences)
        val repository = FavoriteActivityRepository(database.favoriteActivityDao(), dataSyncService)
        
        val allFavorites = database.favoriteActivityDao().getAllFavoriteActivitiesDirect()
        val existingFavorite = allFavorites.find { 
            it.activityText == exampleText && it.attributeType == type.name 
        }
        
        withContext(Dispatchers.Main) { applyFavoriteIcon(existingFavorite != null, favoriteButton) }
    } catch (e: Exception) {
        // Any failure here, including requireContext on a detached fragment, shows the
        // not-favorited icon.
        withContext(Dispatchers.Main) { showFavoriteError(e, favoriteButton) }
    }
}
