/*
 * Handles clicks for the English word dialog's buttons, with kind choosing the action. 0 closes
 * the dialog, and 2 checks the last chip in the level group and scrolls it into view. 1 toggles
 * between the title and a search field, and leaving search reloads the selected level. Any other
 * kind starts a random study session. It shows up to 20 shuffled words from the current level, or
 * from favorites, in the word detail dialog, then counts them and jumps to the last word viewed.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import com.google.android.material.chip.Chip

class WordDialogClickListener(
    val fragment: EnglishWordDialogFragment,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                fragment.dismiss()
            }
            2 -> {
                val lastIndex = fragment.chipGroupLevel.childCount - 1
                // An empty level group is skipped.
                if (lastIndex >= 0) {
                    val lastChip = fragment.chipGroupLevel.getChildAt(lastIndex) as? Chip
                    lastChip?.isChecked = true
                    fragment.scrollChipIntoView(lastChip!!)
                }
            }
            1 -> {
                // isLoading acts as the search-mode flag here: true means the search field
                // replaces the title.
                fragment.isLoading = !fragment.isLoading
                if (fragment.isLoading) {
                    fragment.tvTitle.visibility = View.GONE
                    fragment.etSearch.visibility = View.VISIBLE
                    fragment.etSearch.requestFocus()
                    println("英语学习：进入搜索模式")
                } else {
                    fragment.tvTitle.visibility = View.VISIBLE
                    fragment.etSearch.visibility = View.GONE
                    // Clearing the query and reloading selectedLevel restores the list shown
                    // before the search.
                    fragment.etSearch.text?.clear()
                    fragment.loadLevel(fragment.selectedLevel)
                    println("英语学习：退出搜索模式")
                }
            }
            else -> {
                fun quickStart() {
                    // 等级 15 为收藏夹
                    val levelWords = if (fragment.selectedLevel == 15) {
                        // Level 15 reads the favorites list from the fragment; other levels come
                        // from EnglishWordData.
                        fragment.getFavoriteWords()
                    } else {
                        EnglishWordData.getWordsForLevel(fragment.selectedLevel)
                    }
                    // The return exits only quickStart, after showing a short toast, so no dialog
                    // opens.
                    if (levelWords.isEmpty()) {
                        Toast.makeText(fragment.requireContext(), "暂无单词可供学习", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // take(20) returns all words when there are fewer; for example, 8 favorites
                    // give a session of 8 in random order.
                    val randomWords = levelWords.shuffled().take(20)
                    val levelName = if (fragment.selectedLevel == 15) "收藏" else EnglishWordData.getLevelName(fragment.selectedLevel)
                    println("英语学习：随机一组（${levelName}），共${randomWords.size}个：${randomWords.map { it.word }}")

                    // Receives the studied words from the detail dialog and adds them to the
                    // fragment's learning count.
                    val selectedCallback: (List<EnglishWord>) -> Unit = { words: List<EnglishWord> ->
                        fragment.incrementLearningCount(words)
                    }

                    // When the dialog closes, this does what DialogCallback kinds 2 and 4 do: it
                    // saves the word id, highlights the word and scrolls to it.
                    val dismissCallback: (EnglishWord) -> Unit = { lastWord: EnglishWord ->
                        val wordLevel = lastWord.level
                        val wordId = lastWord.wordId
                        val prefs = fragment.requireContext().getSharedPreferences(fragment.PREF_NAME, 0)
                        prefs.edit {
                            putInt(fragment.KEY_LAST_VIEWED_WORD, wordId)
                        }
                        fragment.adapter.highlightWord(wordId, wordLevel)
                        fragment.scrollToWord(wordId, wordLevel)
                    }

                    fun doRandomStudy() {
                        // The session opens on the first of the shuffled words.
                        val randomFragment = EnglishWordDetailDialogFragment.newInstance(
                            randomWords,
                            0,
                            selectedCallback,
                            dismissCallback,
                        )
                        // Using the child fragment manager shows the dialog inside this dialog's
                        // fragment lifecycle.
                        val fm = fragment.childFragmentManager
                        randomFragment.show(fm, "word_detail")
                    }

                    doRandomStudy()
                }
                quickStart()
            }
        }
    }
}
