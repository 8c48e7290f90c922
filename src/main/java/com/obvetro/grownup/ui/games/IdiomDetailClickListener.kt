/*
 * Handles the buttons of an IdiomDetailDialogFragment, with kind choosing close, favourite toggle,
 * speak or stop, previous, next or confirm. Favourite changes update the parent
 * IdiomDialogFragment's favoriteIds and then its SharedPreferences, its mode chips and its list.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.chip.Chip

class IdiomDetailClickListener(
    private val fragment: IdiomDetailDialogFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.dismiss()
            1 -> {
                // Nothing happens when no idiom is shown. Without an IdiomDialogFragment parent,
                // the favourites are left alone but the icon is still refreshed.
                fragment.idiom?.let { idiom ->
                    val parent = fragment.parentFragment as? IdiomDialogFragment
                    if (parent != null) {
                        val fav = parent.favoriteIds
                        if (idiom.idiomId in fav) {
                            fav.remove(idiom.idiomId)
                            Toast.makeText(parent.requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()
                        } else {
                            fav.add(idiom.idiomId)
                            Toast.makeText(parent.requireContext(), "已添加收藏", Toast.LENGTH_SHORT).show()
                        }
                        // Ids are stored as strings because putStringSet accepts only string sets,
                        // and apply writes in the background.
                        parent.requireContext().getSharedPreferences(parent.prefsName, Context.MODE_PRIVATE).edit()
                            .putStringSet(parent.keyFavorites, fav.map { it.toString() }.toSet()).apply()
                        println("成语学习：保存收藏，共${fav.size}个")
                        // Chip labels are rewritten only when at least two chips exist: chip 0
                        // shows the total idiom count and chip 1 the favourite count.
                        if (parent.chipGroupMode.childCount >= 2) {
                            parent.chipGroupMode.getChildAt(0).let { (it as? Chip)?.text = "📚 全部 (${IdiomData.items.size})" }
                            parent.chipGroupMode.getChildAt(1).let { (it as? Chip)?.text = "♥ 收藏 (${fav.size})" }
                        }
                        // When selectedMode is 1, the parent list is reloaded so that it reflects
                        // the new favourite set.
                        if (parent.selectedMode == 1) parent.loadIdiomsByMode(1)
                    }
                    fragment.updateFavoriteIcon()
                }
            }
            2 -> when {
                // A false autoSpeak is reported as speech still initialising, and otherwise the
                // button toggles between stopping and speaking.
                !fragment.autoSpeak -> Toast.makeText(fragment.requireContext(), "语音功能初始化中，请稍候...", Toast.LENGTH_SHORT).show()
                fragment.isSpeaking -> fragment.stopSpeaking()
                else -> fragment.speakIdiom()
            }
            3 -> {
                // Speech is stopped before moving so that the old idiom is not read over the new
                // one.
                fragment.stopSpeaking()
                fragment.moveBy(-1)
            }
            4 -> {
                fragment.stopSpeaking()
                fragment.moveBy(1)
            }
            else -> if (fragment.viewedIds.size >= fragment.targetCount) {
                fragment.onSelectedCallback?.invoke(fragment.viewedIdioms.toList())
                fragment.dismiss()
            }
        }
    }
}
