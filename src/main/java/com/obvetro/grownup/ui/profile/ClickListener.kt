/*
 * Handles clicks for two dialog fragments, choosing behaviour by the type code and casting the
 * fragment to the class that code expects. Type 0 dismisses the activity history dialog, type 1
 * toggles its inline search mode, and any other value opens an avatar source chooser for the
 * profile edit dialog. Pairing a type with the wrong fragment class throws ClassCastException at
 * click time.
 */
package com.obvetro.grownup.ui.profile

import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.DialogFragment

class ClickListener(private val fragment: DialogFragment, private val type: Int) :
    android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (type) {
            0 -> (fragment as ActivityHistoryDialogFragment).dismiss()
            1 -> {
                val activityHistoryFragment = fragment as ActivityHistoryDialogFragment
                // Search mode is tracked only through the search field's visibility. Leaving it
                // brings the title back, hides the chips, clears the text and dismisses the soft
                // keyboard using the field's window token.
                if (activityHistoryFragment.etSearchInline.visibility == android.view.View.VISIBLE) {
                    activityHistoryFragment.etSearchInline.visibility = android.view.View.GONE
                    activityHistoryFragment.tvDialogTitle.visibility = android.view.View.VISIBLE
                    activityHistoryFragment.filterChipsContainer.visibility =
                        android.view.View.GONE
                    activityHistoryFragment.etSearchInline.text?.clear()

                    // 隐藏输入法
                    val imm = activityHistoryFragment.requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.hideSoftInputFromWindow(activityHistoryFragment.etSearchInline.windowToken, 0)
                    println("隐藏搜索模式")
                } else {
                    // Entering search mode hides the title, shows the field and the chip row, and
                    // gives the field focus.
                    activityHistoryFragment.tvDialogTitle.visibility = android.view.View.GONE
                    activityHistoryFragment.etSearchInline.visibility = android.view.View.VISIBLE
                    activityHistoryFragment.filterChipsContainer.visibility =
                        android.view.View.VISIBLE
                    activityHistoryFragment.etSearchInline.requestFocus()
                    activityHistoryFragment.etSearchInline.postDelayed({
                        // 只显示搜索输入框，不显示键盘
                    }, 100)
                    println("显示搜索模式 - 显示筛选标签")
                }
            }

            else -> {
                val editProfileFragment = fragment as EditProfileDialogFragment
                // setItems reports the tapped index to AvatarOptionsListener, so the order of
                // these options defines which index means which choice.
                val options: Array<String?> = arrayOf("选择图片", "拍照", "使用默认头像")

                AlertDialog.Builder(editProfileFragment.requireContext())
                    .setTitle("选择头像")
                    .setItems(
                        options,
                        AvatarOptionsListener(editProfileFragment, 0)
                    )
                    .show()
            }
        }
    }
}
