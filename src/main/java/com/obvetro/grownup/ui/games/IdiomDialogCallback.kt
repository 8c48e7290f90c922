/*
 * Routes results back to an IdiomDialogFragment, with the action chosen by the type fixed at
 * construction. Type 0 opens IdiomDetailDialogFragment on the dialog's currentList at the tapped
 * idiom, handing it a type 1 callback that completes learning and a type 2 callback that records
 * and scrolls to the last viewed idiom. Type 3 also completes learning, and any other type acts
 * like 2. Data must be an Idiom or a List<Idiom> as each branch casts it, or the cast throws.
 */
package com.obvetro.grownup.ui.games

class IdiomDialogCallback(
    private val dialog: IdiomDialogFragment,
    private val type: Int
) : Function1<Any?, Unit> {
    override fun invoke(data: Any?) {
        when (type) {
            0 -> {
                // 打开成语详情弹窗并定位到所点成语
                val idiom = data as Idiom
                val allIdioms = dialog.currentList
                
                var position = -1
                for (index in allIdioms.indices) {
                    if (allIdioms[index].idiomId == idiom.idiomId) {
                        position = index
                        break
                    }
                }
                // An idiom missing from currentList opens the detail view at its first entry.
                if (position < 0) position = 0
                
                val idiomDetailDialog = IdiomDetailDialogFragment.newInstance(allIdioms, position, IdiomDialogCallback(dialog, 1), IdiomDialogCallback(dialog, 2))
                idiomDetailDialog.show(dialog.childFragmentManager, "idiom_detail")
            }
            1 -> {
                // 从详情弹窗回调：完成学习
                @Suppress("UNCHECKED_CAST")
                val single = data as List<Idiom>
                dialog.completeLearning(single)
            }
            2 -> {
                // 从详情弹窗同步“最后查看”：记录并定位
                val idiom = data as Idiom
                dialog.saveLastViewedId(idiom.idiomId)
                dialog.adapter.highlightIdiom(idiom.idiomId)
                dialog.scrollToIdiom(idiom.idiomId)
            }
            3 -> {
                // 完成所给成语的学习
                @Suppress("UNCHECKED_CAST")
                val list = data as List<Idiom>
                dialog.completeLearning(list)
            }
            else -> {
                // 同步“最后查看”：记录并定位
                val idiom = data as Idiom
                dialog.saveLastViewedId(idiom.idiomId)
                dialog.adapter.highlightIdiom(idiom.idiomId)
                dialog.scrollToIdiom(idiom.idiomId)
            }
        }
    }
}
