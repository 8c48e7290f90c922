/*
 * Routes a callback from the examples dialog to one of five actions chosen by a fixed type: toggle
 * a favorite, pick an example, show its details, mark and scroll to a switched activity, or pick a
 * category example. Types 0 to 3 cast the argument to String and all other types cast it to
 * ActivityExample, so a mismatched argument throws. Picking resolves an icon, hands the text and
 * icon to categoryHelper, then dismisses the dialog.
 */
package com.obvetro.grownup.ui.record

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityExample

/**
 * ExamplesDialogFragment 的回调，按 callbackType 分派：
 * 0 切换收藏，1 选择活动，2 显示详情，3 活动切换，其他为选择分类示例。
 */
  class ExamplesDialogCallback(val fragment: ExamplesDialogFragment, private val callbackType: Int) : Function1<Any, Unit> {

    override fun invoke(param: Any) {
        when (callbackType) {
            0 -> {
                val exampleText = param as String
                // 检查该活动是否已收藏
                val isFavorite = fragment.isExampleFavorite(com.obvetro.grownup.data.database.AppDatabase.getDatabase(fragment.requireContext()).favoriteActivityDao(), exampleText)

                if (isFavorite) {
                    // 已收藏，执行取消收藏
                    fragment.removeFavoriteFromDatabase(exampleText)
                    Toast.makeText(fragment.requireContext(), "已取消收藏", Toast.LENGTH_SHORT).show()
                } else {
                    // 未收藏，执行收藏
                    fragment.addFavoriteToDatabase(exampleText)
                    Toast.makeText(fragment.requireContext(), "已添加到收藏", Toast.LENGTH_SHORT).show()
                }
                // 刷新列表
                fragment.simpleExampleAdapter?.notifyDataSetChanged()
            }
            1 -> {
                val exampleText = param as String
                // With a subcategory set, the icon comes from it; otherwise it is looked up from
                // the example text and attributeType. Without a categoryHelper, the tap opens the
                // detail dialog instead and the dialog stays open.
                if (fragment.categoryHelper != null && fragment.currentSubcategory != null) {
                    val icon = fragment.activityIconRepository.getIconBySubcategory(fragment.currentSubcategory!!)
                    fragment.categoryHelper!!.invoke(exampleText, icon)
                    fragment.dismiss()
                } else if (fragment.categoryHelper != null) {
                    val icon = fragment.activityIconRepository.findIconByExample(exampleText, fragment.attributeType)
                    fragment.categoryHelper!!.invoke(exampleText, icon)
                    fragment.dismiss()
                } else {
                    fragment.showDetailDialog(exampleText)
                }
            }
            2 -> {
                val exampleText = param as String
                fragment.showDetailDialog(exampleText)
            }
            3 -> {
                val switchedActivityTitle = param as String
                System.out.println("🔄 [ExamplesDialog] 收到活动切换回调: " + switchedActivityTitle)

                // 更新 Adapter 中的选中状态
                if (fragment.simpleExampleAdapter != null) {
                    fragment.simpleExampleAdapter!!.setSelectedExample(switchedActivityTitle)

                    // 滚动到选中的项目
                    if (fragment.view != null) {
                        val rvExamples = fragment.view!!.findViewById<RecyclerView>(R.id.rv_category_examples)
                        // The scroll waits 100 ms on the RecyclerView's message queue instead of
                        // running at once; if the view is not found, no scroll happens.
                        rvExamples?.postDelayed({
                            fragment.scrollToLastReadExample(switchedActivityTitle)
                        }, 100)
                    }
                }
            }
            else -> {
                val category = param as ActivityExample

                val categoryIconRes: Int
                // Same icon choice as type 1: subcategory first, else a lookup by description.
                // Unlike type 1, the dialog is dismissed even when categoryHelper is null.
                if (category.subcategory != null) {
                    categoryIconRes = fragment.activityIconRepository.getIconBySubcategory(category.subcategory!!)
                } else {
                    categoryIconRes = fragment.activityIconRepository.findIconByExample(category.description, fragment.attributeType)
                }

                fragment.categoryHelper?.invoke(category.description, categoryIconRes)
                fragment.dismiss()
            }
        }
    }
}
