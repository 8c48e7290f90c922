/*
 * Handles clicks on the idiom dialog, with behavior picked by mode: 0 dismisses it, 1 opens a
 * study session of up to ten random idioms in a detail dialog, and any other value toggles between
 * the title and a search field. The fragment's selectedMode decides whether the session draws from
 * all idioms or only from those in favoriteIds. dataReady serves as the flag for whether search is
 * open.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import android.widget.Toast
import com.obvetro.grownup.R

// 成语对话框按钮点击处理
internal class IdiomDialogClickListener(private val fragment: IdiomDialogFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> fragment.dismiss()
            1 -> {
                // 学习模式：根据选择的模式获取成语列表
                val idiomsToLearn = when (fragment.selectedMode) {
                    // Favorites are matched by idiomId; any selectedMode other than 1 uses the
                    // whole list.
                    1 -> IdiomData.items.filter { fragment.favoriteIds.contains(it.idiomId) }
                    else -> IdiomData.items
                }

                if (idiomsToLearn.isEmpty()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        "暂无成语可供学习",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Returning here opens no dialog, for example in favorites mode with nothing
                    // favorited.
                    return
                }

                // 随机取10条成语进行学习
                val randomIdioms = idiomsToLearn.shuffled().take(10)

                // 当前模式名称
                val modeName = when (fragment.selectedMode) {
                    0 -> "全部"
                    1 -> "收藏"
                    else -> "未知"
                }

                // 传递成语切换回调
                val callback = IdiomDialogCallback(fragment, 3)
                val onFavoriteChanged = IdiomDialogCallback(fragment, 4)

                // modeName feeds only this log line.
                println("成语学习：随机一组（${modeName}），共${randomIdioms.size}个：${randomIdioms.map { it.idiomText }}")
                // The detail dialog starts at index 0 of the shuffled pick and is hosted in
                // childFragmentManager under the tag idiom_detail; take(10) keeps all 4 idioms
                // when only 4 match, and 10 of them when 25 match.
                IdiomDetailDialogFragment.newInstance(randomIdioms, 0, callback, onFavoriteChanged).show(
                    fragment.childFragmentManager,
                    "idiom_detail"
                )
            }
            else -> {
                // 切换搜索模式
                fragment.dataReady = !fragment.dataReady

                // The flag was flipped just above, so true here means the search field is being
                // opened.
                if (fragment.dataReady) {
                    // 切换到搜索模式
                    fragment.tvTitle.visibility = View.GONE
                    fragment.etSearch.visibility = View.VISIBLE
                    fragment.btnSearch.setImageResource(R.drawable.ic_close_solid)
                    // Focus is requested first because showSoftInput targets the focused field.
                    fragment.etSearch.requestFocus()

                    // 显示输入法
                    val imm = fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.showSoftInput(fragment.etSearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                } else {
                    // 切换回列表模式
                    fragment.tvTitle.visibility = View.VISIBLE
                    fragment.etSearch.visibility = View.GONE
                    fragment.btnSearch.setImageResource(R.drawable.ic_search)
                    // Closing search discards the typed query before the list is reloaded for the
                    // current selectedMode.
                    fragment.etSearch.text?.clear()

                    // 隐藏输入法
                    val imm = fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.hideSoftInputFromWindow(fragment.etSearch.windowToken, 0)

                    // 重新加载成语列表
                    fragment.loadIdiomsByMode(fragment.selectedMode)
                }
            }
        }
    }
}
