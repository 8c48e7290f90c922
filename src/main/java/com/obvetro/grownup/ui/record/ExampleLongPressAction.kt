/*
 * Toggles whether a long-pressed example is a favourite activity. It first reads all favourite
 * activities to decide which toast to show. It then launches a separate coroutine on the dialog's
 * lifecycle scope, which reads the list again and either deletes the match by id or inserts a new
 * entry for the dialog's attribute type. The function returns, and the toast appears, without
 * waiting for that coroutine.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.FavoriteActivityRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.launch

internal suspend fun FavoritesDialogFragment.handleExampleLongPress(example: String) {
    try {
        val database = AppDatabase.getDatabase(requireContext())
        val allFavoriteActivities = database.favoriteActivityDao().getAllFavoriteActivitiesDirect()
        // Matching is by exact activity text; if several rows share the text, the first one
        // decides the toast.
        val existingActivity = allFavoriteActivities.firstOrNull { it.activityText == example }
        
        // Failures inside this coroutine are caught and logged here only, so they never reach the
        // outer catch or show a toast; the outer toast appears only when the first read fails.
        lifecycleScope.launch {
            try {
                val dao = AppDatabase.getDatabase(requireContext()).favoriteActivityDao()
                val userPreferences = UserPreferences(requireContext())
                val dataSyncService = DataSyncService(requireContext(), userPreferences)
                val repository = FavoriteActivityRepository(dao, dataSyncService)
                
                val allActivities = dao.getAllFavoriteActivitiesDirect()
                val favoriteActivity = allActivities.find { it.activityText == example }
                if (favoriteActivity != null) {
                    repository.deleteById(favoriteActivity.id)
                    System.out.println("⭐ [FavoritesDialog] 取消收藏活动: $example")
                } else {
                    // The attribute type supplies both the stored type name and the icon, so the
                    // new favourite is filed under the dialog's current type.
                    val favorite = FavoriteActivity(
                        0L,
                        example,
                        attributeType.name,
                        1,
                        attributeType.iconResId,
                        System.currentTimeMillis(),
                        System.currentTimeMillis()
                    )
                    repository.insert(favorite)
                    System.out.println("⭐ [FavoritesDialog] 添加收藏活动: $example")
                }
            } catch (e: Exception) {
                System.out.println("❌ [FavoritesDialog] 收藏操作失败: ${e.message}")
                e.printStackTrace()
            }
        }
        
        if (existingActivity != null) {
            Toast.makeText(requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(requireContext(), "已添加到收藏", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        System.out.println("❌ 长按收藏操作失败: ${e.message}")
        Toast.makeText(requireContext(), "操作失败", Toast.LENGTH_SHORT).show()
    }
}
