/*
 * Adds a single favourite item to a TextView's selection action menu. When that item is tapped,
 * the selected substring is saved as a FavoriteQuote in the background. The quote is tagged with
 * the fragment's exampleText and attribute type name. A new database repository is built on an IO
 * coroutine for each save, and the outcome is reported with a Toast on the main thread. The
 * selection mode is finished as soon as the item is handled, without waiting for the save.
 */
package com.obvetro.grownup.ui.record

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.launch

/**
 * 文本选择回调
 */
class TextSelectionCallback(
    val textView: TextView,
    val fragment: DetailExplanationDialogFragment
) : ActionMode.Callback {
    
    /**
     * Returning true is required for the action mode to be created, with the extra item added to
     * the menu.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // 添加"收藏"选项
        menu?.add(0, android.R.id.button1, 0, "收藏")
        return true
    }
    
    /**
     * Returning false reports that the menu was not changed after creation.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false
    
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.button1) {
            val start = textView.selectionStart
            val end = textView.selectionEnd
            // A selection must be non-negative and non-empty. For example, start 4 and end 10
            // saves the six characters at indices 4 through 9. A missing or empty selection saves
            // nothing, but the mode still closes below.
            if (start >= 0 && end > start) {
                val selectedText = textView.text.subSequence(start, end).toString()
                // The application context is taken on the main thread before launching, so the
                // background work never calls requireContext itself.
                val appContext = fragment.requireContext().applicationContext
                // 执行收藏操作
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                    try {
                        // 使用FavoriteQuoteRepository保存
                        val database = com.obvetro.grownup.data.database.AppDatabase.getDatabase(appContext)
                        // exampleText and attributeType are read from the fragment when this
                        // coroutine runs, not at the moment of the tap. A null attributeType is
                        // stored as "UNKNOWN".
                        val favoriteQuote = com.obvetro.grownup.data.model.FavoriteQuote(
                            quote = selectedText,
                            source = "detail_explanation",
                            activityName = fragment.exampleText,
                            attributeType = fragment.attributeType?.name ?: "UNKNOWN"
                        )
                        val repository = com.obvetro.grownup.data.repository.FavoriteQuoteRepository(
                            database.favoriteQuoteDao(),
                            com.obvetro.grownup.service.DataSyncService(
                                appContext,
                                com.obvetro.grownup.data.preferences.UserPreferences(appContext)
                            )
                        )
                        repository.insert(favoriteQuote)
                        
                        // Toasts are switched back to the main dispatcher to be shown. Both
                        // success and failure end with a Toast.
                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                            Toast.makeText(appContext, "已收藏金句", Toast.LENGTH_SHORT).show()
                            println("⭐ [金句收藏] 已保存: $selectedText")
                        }
                    } catch (e: Exception) {
                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                            Toast.makeText(appContext, "收藏失败: ${e.message}", Toast.LENGTH_SHORT).show()
                            println("❌ [金句收藏] 保存失败: ${e.message}")
                        }
                    }
                }
            }
            // This closes the selection menu right away, while the save may still be in progress.
            mode?.finish()
            return true
        }
        // Returning false for any other item leaves it unhandled by this callback.
        return false
    }
    
    override fun onDestroyActionMode(mode: ActionMode?) {}
}
