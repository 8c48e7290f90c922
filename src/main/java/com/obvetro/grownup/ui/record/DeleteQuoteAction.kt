/*
 * Deletes one favourite quote, choosing the store by its source: quotes tagged "daily_quote" are
 * removed by id from the daily-quote table, and all others go through the general quote
 * repository. Each call builds its own database, preferences and sync service, then reports the
 * outcome by toast and log.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.FavoriteQuote
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.FavoriteDailyQuoteRepository
import com.obvetro.grownup.data.repository.FavoriteQuoteRepository
import com.obvetro.grownup.service.DataSyncService

internal suspend fun FavoritesDialogFragment.deleteQuote(quote: FavoriteQuote) {
    try {
        val database = AppDatabase.getDatabase(requireContext())
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        
        // That tag and the id are both set when showFavoriteDailyQuotes wraps daily quotes for
        // display, so the id here is the daily table's own row id.
        if (quote.source == "daily_quote") {
            val repository = FavoriteDailyQuoteRepository(
                database.favoriteDailyQuoteDao(),
                dataSyncService
            )
            repository.deleteById(quote.id)
            Toast.makeText(requireContext(), "已删除语录", Toast.LENGTH_SHORT).show()
            System.out.println("🗑️ [语录删除] 已删除: ${quote.quote}")
        } else {
            val repository = FavoriteQuoteRepository(database.favoriteQuoteDao(), dataSyncService)
            repository.delete(quote)
            Toast.makeText(requireContext(), "已删除金句", Toast.LENGTH_SHORT).show()
            System.out.println("🗑️ [金句删除] 已删除: ${quote.quote}")
        }
    } catch (e: Exception) {
        Toast.makeText(requireContext(), "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        System.out.println("❌ [删除失败] ${e.message}")
        e.printStackTrace()
    }
}
