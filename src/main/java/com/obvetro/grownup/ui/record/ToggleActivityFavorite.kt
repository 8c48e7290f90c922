package com.obvetro.grownup.ui.record

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 切换收藏状态
 */
internal suspend fun toggleActivityFavorite(fragment: DeepStudyDialogFragment) {
        // Each call builds its own database, preferences, sync service and repository from the
        // fragment's context. Any failure in the lookup, the write or the UI update lands in the
        // catch below.
        try {
            val database = com.obvetro.grownup.data.database.AppDatabase.getDatabase(fragment.requireContext())
            val favoriteActivityDao = database.favoriteActivityDao()
            val userPreferences = com.obvetro.grownup.data.preferences.UserPreferences(fragment.requireContext())
            val dataSyncService = com.obvetro.grownup.service.DataSyncService(fragment.requireContext(), userPreferences)
            val favoriteRepository = com.obvetro.grownup.data.repository.FavoriteActivityRepository(
                favoriteActivityDao,
                dataSyncService
            )
            
            // 检查是否已收藏
            val allFavorites = favoriteActivityDao.getAllFavoriteActivitiesDirect()
            // Loads every favorite and scans in memory. A match needs the same activityText and
            // the attributeType enum name, and the first match wins if there are duplicates.
            val existingFavorite = allFavorites.firstOrNull {
                it.activityText == fragment.exampleText && it.attributeType == fragment.attributeType.name
            }
            
            // 获取按钮引用，用于更新状态
            val favoriteButton = fragment.view?.findViewById<MaterialButton>(R.id.btn_favorite_deep_study)
            
            // A match is removed by id, and no toast is shown. Otherwise a new favorite is
            // inserted. After either branch, autoExpJob is invoked if set; a failure skips it.
            if (existingFavorite != null) {
                // 取消收藏 - 使用预获取的收藏对象
                favoriteRepository.deleteById(existingFavorite.id)
                withContext(Dispatchers.Main) {
                    // 更新按钮状态：未收藏
                    favoriteButton?.let { button ->
                        fragment.onActivityFavoriteRemoved(button)
                    }
                }
            } else {
                // 添加收藏
                val newFavorite = com.obvetro.grownup.data.model.FavoriteActivity(
                    activityText = fragment.exampleText,
                    attributeType = fragment.attributeType.name,
                    iconRes = fragment.attributeType.iconResId,
                    expGained = 1,
                    recordTimestamp = System.currentTimeMillis(),
                    favoriteTimestamp = System.currentTimeMillis()
                )
                // New favorites always record expGained 1. The two timestamps come from separate
                // clock reads, so they can differ slightly.
                favoriteRepository.insert(newFavorite)
                // The Toast and the button update run on the main thread because this suspend
                // function may be running elsewhere.
                withContext(Dispatchers.Main) {
                    android.widget.Toast.makeText(
                        fragment.requireContext(),
                        "已添加到收藏",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    
                    // 更新按钮状态：已收藏
                    favoriteButton?.let { button ->
                        fragment.updateFavoriteButton(button)
                    }
                    
                    println("⭐ [DeepStudy] 添加收藏活动: ${fragment.exampleText}")
                }
            }
            
            // 通知数据变化
            fragment.autoExpJob?.invoke()
            
            println("📢 [DeepStudy] 通知收藏状态改变")
        } catch (e: Exception) {
            // The error toast also goes through Main, since the failure may have happened off the
            // main thread.
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(
                    fragment.requireContext(),
                    "收藏操作失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                println("❌ [DeepStudy] 收藏操作失败: ${e.message}")
                e.printStackTrace()
            }
        }
    
}
