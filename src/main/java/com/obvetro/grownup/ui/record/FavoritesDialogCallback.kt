/*
 * Dispatches FavoritesDialogFragment callbacks by an integer kind fixed at construction. Kinds 0
 * to 12 act on one item: a String example text or a FavoriteQuote. They delete it, preview it
 * fullscreen, open detail or deep-study dialogs, copy it to the clipboard, or return it to a
 * selection callback. Kinds 13, 14 and the default receive loaded lists, push them into the
 * fragment's adapters, and update the title and empty-state views. The payload p1 is cast
 * unchecked to whatever each kind expects, so whoever creates the callback must pair each kind
 * with the matching payload type.
 */
package com.obvetro.grownup.ui.record

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.FavoriteActivity
import com.obvetro.grownup.data.model.FavoriteDailyQuote
import com.obvetro.grownup.data.model.FavoriteQuote

import kotlinx.coroutines.launch

/**
 * FavoritesDialogFragment 回调类，按 kind 分派到对应的处理逻辑
 */
class FavoritesDialogCallback(
    val fragment: FavoritesDialogFragment,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val text = p1 as String
                // The coroutine belongs to the fragment's lifecycleScope, so it is cancelled when
                // the fragment's lifecycle is destroyed.
                fragment.lifecycleScope.launch {
                    fragment.handleExampleLongPress(text)
                }
            }
            1 -> {
                val quote = p1 as FavoriteQuote
                fragment.showDeleteQuoteDialog(quote)
            }
            2 -> {
                val quote = p1 as FavoriteQuote
                val quoteText = quote.quote

                // 构建所有金句列表（用于左右滑动）
                val allQuotes = fragment.favoriteQuotesAdapter.quotes
                // quoteTexts and sourceTexts are parallel lists built from the same adapter list,
                // so index i in one matches index i in the other.
                val quoteTexts = allQuotes.map { it.quote }
                val sourceTexts = allQuotes.map { it.activityName }
                // indexOf returns the first match, so duplicate quote texts open at the earliest
                // copy, and a missing text (-1) falls back to 0. For example, quotes [A, B, C]
                // with B tapped give currentIndex 1.
                val currentIndex = quoteTexts.indexOf(quoteText).takeIf { it >= 0 } ?: 0

                // With two or more quotes, the fullscreen dialog gets both lists and the start
                // index so it can swipe. With one or zero quotes, it gets only the single text
                // under the "quote" key.
                if (quoteTexts.size > 1) {
                    // Bundle.putStringArrayList takes an ArrayList, so the read-only lists are
                    // copied into ArrayLists first.
                    val quotesArray = ArrayList<String>(quoteTexts)
                    val sourcesArray = ArrayList<String>(sourceTexts)
                    QuoteFullscreenDialogFragment().apply {
                        arguments = Bundle().apply {
                            putStringArrayList("quote_list", quotesArray)
                            putStringArrayList("source_list", sourcesArray)
                            putInt("current_index", currentIndex)
                        }
                    }.show(fragment.parentFragmentManager, "QuoteFullscreenDialog")
                } else {
                    QuoteFullscreenDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("quote", quoteText)
                        }
                    }.show(fragment.parentFragmentManager, "QuoteFullscreenDialog")
                }

                // With B tapped among three quotes, this logs index 1 / 3.
                println("📖 [金句预览] 打开全屏预览，当前索引: $currentIndex / ${quoteTexts.size}")
            }
            3 -> {
                val quote = p1 as FavoriteQuote
                // 打开活动详情
                val activityName = quote.activityName
                // 检查是否是每日语录
                val isDailyQuote = activityName.startsWith("[每日语录]")

                println("🔍 [调试] openActivityDetail 被调用")
                println("🔍 [调试] quote.source = ${quote.source}")
                println("🔍 [调试] quote.activityName = $activityName")
                println("🔍 [调试] quote.attributeType = ${quote.attributeType}")
                println("🔍 [调试] isFromDailyQuote = $isDailyQuote")

                // The prefix is stripped before the name is passed on. Daily quotes always open
                // with INTELLIGENCE and the "每日语录" label, not the stored attributeType.
                if (isDailyQuote) {
                    // 每日语录金句 - 使用 DeepStudyDialog 显示每日语录深度解读
                    val cleanName = activityName.removePrefix("[每日语录]")
                    println("🔍 [调试] 打开每日语录深度解读，cleanName = $cleanName")
                    DeepStudyDialogFragment.newInstance(cleanName, AttributeType.INTELLIGENCE, "每日语录", "")
                        .show(fragment.parentFragmentManager, "DeepStudyDialog")
                    println("📜 [金句] 打开每日语录深度解读: $cleanName")
                } else if (quote.source == "deep_study") {
                    // 深度研读金句 - 使用 DeepStudyDialog
                    val attrType = AttributeType.valueOf(quote.attributeType)
                    DeepStudyDialogFragment.newInstance(activityName, attrType, "", "")
                        .show(fragment.parentFragmentManager, "DeepStudyDialog")
                    println("📖 [金句] 打开深度研读: $activityName")
                } else {
                    // 普通金句 - 打开活动详情
                    val attrType = AttributeType.valueOf(quote.attributeType)
                    // Any quote without the prefix whose source is not "deep_study" ends up here,
                    // passing a null final argument.
                    DetailExplanationDialogFragment.newInstance(activityName, attrType, "", "", null)
                        .show(fragment.parentFragmentManager, "DetailExplanationDialog")
                    println("📖 [金句] 打开活动详情: $activityName")
                }
            }
            4 -> {
                val quote = p1 as FavoriteQuote
                // 复制金句
                val clipboard = fragment.requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("金句", quote.quote)
                clipboard.setPrimaryClip(clip)
                android.widget.Toast.makeText(fragment.requireContext(), "已复制金句", android.widget.Toast.LENGTH_SHORT).show()
            }
            5 -> {
                val quote = p1 as FavoriteQuote
                // 复制金句
                val clipboard = fragment.requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("金句", quote.quote)
                clipboard.setPrimaryClip(clip)
                android.widget.Toast.makeText(fragment.requireContext(), "已复制金句", android.widget.Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val quote = p1 as FavoriteQuote
                // Kind 6 does the same as kind 1.
                fragment.showDeleteQuoteDialog(quote)
            }
            7 -> {
                val quote = p1 as FavoriteQuote
                // 深度研读金句
                fragment.openDeepStudyDialog(quote)
            }
            // Kind 8 does the same as kind 7.
            8 -> {
                val quote = p1 as FavoriteQuote
                // 深度研读金句
                fragment.openDeepStudyDialog(quote)
            }
            9 -> {
                val quote = p1 as FavoriteQuote
                // 复制每日语录
                val clipboard = fragment.requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                // Same as kind 4 apart from the clip label and toast text. Kind 10 repeats it
                // exactly.
                val clip = android.content.ClipData.newPlainText("每日语录", quote.quote)
                clipboard.setPrimaryClip(clip)
                android.widget.Toast.makeText(fragment.requireContext(), "已复制语录", android.widget.Toast.LENGTH_SHORT).show()
            }
            10 -> {
                val quote = p1 as FavoriteQuote
                // 复制每日语录
                val clipboard = fragment.requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("每日语录", quote.quote)
                clipboard.setPrimaryClip(clip)
                android.widget.Toast.makeText(fragment.requireContext(), "已复制语录", android.widget.Toast.LENGTH_SHORT).show()
            }
            11 -> {
                val text = p1 as String
                // 检查是否设置了选择回调
                val callback = fragment.profileQuotes
                if (callback != null) {
                    // 找到对应的图标索引并返回结果
                    val iconIndex = fragment.activityIconRepository!!.findIconByExample(text, fragment.attributeType)
                    fragment.profileQuotes?.invoke(text, iconIndex)  // ✅ 传递两个参数
                    // Dismissed only after the result is delivered.
                    fragment.dismiss()
                } else {
                    // 未设置回调时显示详细说明
                    fragment.showDetailExplanation(text)
                }
            }
            12 -> {
                val text = p1 as String
                // 展开说明
                fragment.showDetailExplanation(text)
            }
            13 -> {
                // The generic list cast is unchecked, so a wrong element type only fails when an
                // element is read in the map below.
                val dailyQuotes = p1 as List<FavoriteDailyQuote>
                // 将每日语录转换为 FavoriteQuote
                val dailyQuotesList = dailyQuotes.map { fav ->
                    FavoriteQuote(
                        id = fav.id,
                        quote = fav.quote,
                        source = "daily_quote",
                        activityName = fav.quote,  // ✅ 语录同时放在 activityName 中
                        attributeType = "INTELLIGENCE",
                        timestamp = fav.timestamp
                    )
                }
                fragment.favoriteDailyQuotesAdapter.updateQuotes(dailyQuotesList)

                // 显示结果
                dailyQuotes.forEachIndexed { i, quote ->
                    println("📜 [每日语录] [$i] quote=${quote.quote.take(30)}..., timestamp=${quote.timestamp}")
                }
                // All view lookups go through fragment.view with safe calls. If the view is gone,
                // the UI updates are skipped, but the adapter above was already updated. Three
                // quotes give the title "收藏每日语录 (3)".
                fragment.view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = "收藏每日语录 (${dailyQuotes.size})"

                val emptyState = fragment.view?.findViewById<LinearLayout>(R.id.empty_state_daily_quotes)
                val rvDailyQuotes = fragment.view?.findViewById<RecyclerView>(R.id.rv_favorite_daily_quotes)

                // An empty list shows the empty-state layout and hides the list, and a non-empty
                // one does the reverse, so exactly one of the two is visible.
                if (dailyQuotes.isEmpty()) {
                    emptyState?.visibility = View.VISIBLE
                    rvDailyQuotes?.visibility = View.GONE
                    println("📜 [每日语录] 没有收藏的每日语录")
                } else {
                    emptyState?.visibility = View.GONE
                    rvDailyQuotes?.visibility = View.VISIBLE
                    println("📜 [每日语录] 显示 ${dailyQuotes.size} 条收藏语录")
                }
            }
            14 -> {
                val quotes = p1 as List<FavoriteQuote>
                // Follows the same pattern as kind 13, using FavoriteQuote items directly and the
                // quote-specific view ids.
                fragment.favoriteQuotesAdapter.updateQuotes(quotes)

                // 调试：查看每条金句的来源
                quotes.forEachIndexed { i, quote ->
                    println("⭐ [金句加载] [$i] source=${quote.source}, quote=${quote.quote.take(30)}..., activityName=${quote.activityName}, attributeType=${quote.attributeType}")
                }

                // Five quotes give the title "收藏金句 (5)".
                fragment.view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = "收藏金句 (${quotes.size})"

                val emptyState = fragment.view?.findViewById<LinearLayout>(R.id.empty_state_quotes)
                val rvFavoriteQuotes = fragment.view?.findViewById<RecyclerView>(R.id.rv_favorite_quotes)

                if (quotes.isEmpty()) {
                    emptyState?.visibility = View.VISIBLE
                    rvFavoriteQuotes?.visibility = View.GONE
                    println("⭐ [金句加载] 没有收藏的金句")
                } else {
                    emptyState?.visibility = View.GONE
                    rvFavoriteQuotes?.visibility = View.VISIBLE
                    println("⭐ [金句加载] 显示 ${quotes.size} 条收藏金句")
                }
            }
            else -> {
                // The default kind loads favorite activities, which end up as plain texts in the
                // fragment's favorites list.
                val favoritesList = p1 as List<FavoriteActivity>
                val favorites = favoritesList.map { it.activityText }
                // associate keeps the last entry for a repeated activityText, while favorites
                // keeps every duplicate. For example, [(a,5), (b,9), (a,7)] gives timestamps {a=7,
                // b=9} and favorites [a, b, a].
                val timestamps = favoritesList.associate { it.activityText to it.favoriteTimestamp }
                // 根据 favoriteTimestamp 倒序排序（最近收藏的在前面）
                val favoritesListSorted = favorites.sortedByDescending { timestamps[it] }
                // Stored before the UI updates, because the title and the empty check below read
                // fragment.favorites.
                fragment.favorites = favoritesListSorted

                // 更新 UI
                fragment.view?.findViewById<TextView>(R.id.tv_dialog_title)?.text = "我的收藏 (${fragment.favorites.size})"

                val emptyState = fragment.view?.findViewById<LinearLayout>(R.id.empty_state)
                val rvFavorites = fragment.view?.findViewById<RecyclerView>(R.id.rv_favorites)

                if (fragment.favorites.isEmpty()) {
                    emptyState?.visibility = View.VISIBLE
                    rvFavorites?.visibility = View.GONE
                    // fastScroller is read directly rather than through fragment.view, so it is
                    // hidden or shown even when the view lookups return null.
                    fragment.fastScroller.visibility = View.GONE
                } else {
                    emptyState?.visibility = View.GONE
                    rvFavorites?.visibility = View.VISIBLE
                    fragment.fastScroller.visibility = View.VISIBLE
                    // 传递时间戳到 Adapter
                    fragment.simpleExampleAdapter.timestamps = timestamps
                    fragment.simpleExampleAdapter.updateExamples(fragment.favorites)
                }

                // The log reports the final count together with the fragment's attributeType name.
                println("⭐ 加载收藏列表: ${fragment.favorites.size} 个活动 (维度: ${fragment.attributeType.name}, 带时间戳)")
            }
        }
    }

}
