/*
 * Acts on a value returned from a dialog, with the action chosen by kind. Kinds 0 to 4 require an
 * EnglishWordDialogFragment owner, and any other kind requires a TongueTwisterDialogFragment. Kind
 * 0 opens the word detail dialog on the tapped word and passes new instances with kinds 3 and 4 as
 * its two callbacks. Kinds 1 and 3 add to the learning count, and 2 and 4 save, highlight and
 * scroll to the last viewed word. The remaining kind opens a practice dialog that shows the same
 * twister in the owner again when it closes.
 */
package com.obvetro.grownup.ui.games

import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment

class DialogCallback(
    val owner: DialogFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                owner as EnglishWordDialogFragment
                val word = p1 as EnglishWord
                val words = owner.currentWords
                // A word matches only if both wordId and level are equal; if nothing matches, the
                // detail dialog opens at index 0.
                val idx = words.indexOfFirst { it.wordId == word.wordId && it.level == word.level }
                EnglishWordDetailDialogFragment.newInstance(
                    words,
                    if (idx >= 0) idx else 0,
                    DialogCallback(owner, 3),
                    DialogCallback(owner, 4),
                ).show(owner.childFragmentManager, "word_detail")
            }
            1 -> {
                owner as EnglishWordDialogFragment
                // The cast checks only that p1 is a List; the element type is not checked at
                // runtime.
                owner.incrementLearningCount(p1 as List<EnglishWord>)
            }
            2 -> {
                owner as EnglishWordDialogFragment
                val selected = p1 as EnglishWord
                val level = selected.level
                val wordId = selected.wordId
                // Only wordId is saved; level is used just to highlight and scroll to the matching
                // row.
                val prefs = owner.requireContext().getSharedPreferences(owner.PREF_NAME, 0)
                prefs.edit {
                    putInt(owner.KEY_LAST_VIEWED_WORD, wordId)
                }
                owner.adapter.highlightWord(wordId, level)
                owner.scrollToWord(wordId, level)
            }
            3 -> {
                owner as EnglishWordDialogFragment
                // Same as kind 1; this is the instance handed to the detail dialog as its first
                // callback.
                owner.incrementLearningCount(p1 as List<EnglishWord>)
            }
            4 -> {
                owner as EnglishWordDialogFragment
                // Same as kind 2; this is the instance the detail dialog receives as its second
                // callback.
                val selected = p1 as EnglishWord
                val level = selected.level
                val wordId = selected.wordId
                val prefs = owner.requireContext().getSharedPreferences(owner.PREF_NAME, 0)
                prefs.edit {
                    putInt(owner.KEY_LAST_VIEWED_WORD, wordId)
                }
                owner.adapter.highlightWord(wordId, level)
                owner.scrollToWord(wordId, level)
            }
            else -> {
                owner as TongueTwisterDialogFragment
                val twister = p1 as TongueTwister
                val practiceDialog = TongueTwisterPracticeDialogFragment().apply {
                    // The twister is looked up again in owner.twisters when the dialog closes,
                    // matched by id and level; if it is not found, nothing is displayed.
                    dismissCallback = {
                        val twisters = owner.twisters
                        val idx = twisters.indexOfFirst { it.id == twister.id && it.level == twister.level }
                        if (idx >= 0) {
                            owner.displayTwister(idx)
                        }
                    }
                }
                // The practice dialog gets the twister only through these argument keys, not as an
                // object.
                val args = Bundle().apply {
                    putInt("twister_id", twister.id)
                    putInt("twister_level", twister.level)
                    putString("twister_content", twister.content)
                }
                practiceDialog.arguments = args
                practiceDialog.show(owner.childFragmentManager, "practice")
            }
        }
    }
}
