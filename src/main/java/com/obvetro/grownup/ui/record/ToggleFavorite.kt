/*
 * Flips whether exampleText is a favorite for one attribute type. It reads every stored favorite
 * and looks for one with the same text and type name. A match is deleted through the repository;
 * otherwise a new record is inserted. The database work runs on the caller's dispatcher, while the
 * button callbacks switch to the main thread, and the listener is notified after either branch.
 */
package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.FavoriteActivityRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 切换收藏状态
 */
internal suspend fun DetailExplanationDialogFragment.toggleFavorite(type: AttributeType) {
    try {
        val dao = AppDatabase.getDatabase(requireContext()).favoriteActivityDao()
        val preferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), preferences)
        val repository = FavoriteActivityRepository(dao, dataSyncService)
        
        val allFavorites = dao.getAllFavoriteActivitiesDirect()
        // The match needs both the exact text and the enum name, so one text can be a favorite
        // under several types.
        val existingFavorite = allFavorites.find { 
            it.activityText == exampleText && it.attributeType == type.name 
        }
        
        val favoriteButton = view?.findViewById<MaterialButton>(R.id.btn_favorite)
        
        if (existingFavorite != null) {
            repository.deleteById(existingFavorite.id)
            withContext(Dispatchers.Main) { onFavoriteRemoved(favoriteButton) }
        } else {
            val favoriteActivity = FavoriteActivity(
                activityText = exampleText,
                attributeType = type.name,
                expGained = 1,
                iconRes = type.iconResId,
                recordTimestamp = System.currentTimeMillis(),
                favoriteTimestamp = System.currentTimeMillis()
            )
            repository.insert(favoriteActivity)
            withContext(Dispatchers.Main) { onFavoriteAdded(favoriteButton) }
        }
        
        // Any exception above skips this, so listeners hear only of changes that completed.
        deepStudyListener?.invoke()
        println("📢 [DetailExplanation] 通知收藏状态改变")
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { onFavoriteFailed(e) }
    }
}
