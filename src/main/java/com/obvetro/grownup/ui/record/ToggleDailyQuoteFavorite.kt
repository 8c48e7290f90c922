/*
 * Toggles whether the current example sentence is a daily-quote favorite: a lookup decides between
 * deleting the found row and inserting a new one, then the main thread refreshes the button and
 * calls the matching UI hook. Any failure goes to dailyQuoteFavoriteError.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.FavoriteDailyQuoteRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 切换所选例句的每日金句收藏状态（已收藏则删除，否则新增），
 * 成功或失败后回到主线程刷新按钮图标与回调。
 */
internal suspend fun DeepStudyDialogFragment.runToggleDailyQuoteFavorite() {
    try {
        // requireContext throws if the fragment is detached, and that exception lands in the catch
        // below.
        val dao = AppDatabase.getDatabase(requireContext()).favoriteDailyQuoteDao()
        val repository = FavoriteDailyQuoteRepository(dao, DataSyncService(requireContext(), UserPreferences(requireContext())))
        // Only the lookup is explicitly moved to IO; delete and insert run in the caller's
        // context.
        val existing = withContext(Dispatchers.IO) {
            repository.getByQuote(exampleText)
        }

        if (existing != null) {
            repository.delete(existing)
            withContext(Dispatchers.Main) {
                // view is null once the dialog's view is gone; the icon update is then skipped,
                // but the callback still runs.
                view?.findViewById<com.google.android.material.button.MaterialButton>(com.obvetro.grownup.R.id.btn_favorite_deep_study)?.let { applyFavoriteButtonState(false, it) }
                dailyQuoteUnfavoriteUi(this@runToggleDailyQuoteFavorite)
            }
        } else {
            // Only the sentence is saved; author stays null.
            val favoriteQuote = FavoriteDailyQuote(quote = exampleText, author = null)
            repository.insert(favoriteQuote)
            withContext(Dispatchers.Main) {
                view?.findViewById<com.google.android.material.button.MaterialButton>(com.obvetro.grownup.R.id.btn_favorite_deep_study)?.let { applyFavoriteButtonState(true, it) }
                dailyQuoteFavoriteUi(this@runToggleDailyQuoteFavorite)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            dailyQuoteFavoriteError(this@runToggleDailyQuoteFavorite, e)
        }
    }
}
