package com.obvetro.grownup.ui.record

import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.FavoriteDailyQuote

/**
 * 直接通过 DAO 按当前例句查询每日金句收藏记录，
 * 已收藏时返回对应的 [FavoriteDailyQuote]，否则返回 null。
 */ // 检查句子是否已收藏（按完整例句匹配）
internal suspend fun DeepStudyDialogFragment.fetchDailyQuote(database: AppDatabase): FavoriteDailyQuote? =
    database.favoriteDailyQuoteDao().getByQuote(exampleText)
