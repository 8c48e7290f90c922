/*
 * Repository-based lookup of the current example sentence among saved daily-quote favorites,
 * matched on the full sentence text.
 */
package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.repository.FavoriteDailyQuoteRepository

/**
 * 通过仓库查询当前例句在每日金句表中的记录（未收藏则返回 null）。
 */ // 检查当前句子是否已收藏
internal suspend fun DeepStudyDialogFragment.findDailyQuote(repository: FavoriteDailyQuoteRepository): FavoriteDailyQuote? {
    return repository.getByQuote(exampleText)
}
