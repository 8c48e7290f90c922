/*
 * Logs which display-mode radio button became checked, mapping the three known ids to labels and
 * any other id to a fallback label, without applying a theme itself.
 */
package com.obvetro.grownup.ui.settings

import android.util.Log
import android.widget.RadioGroup
import com.obvetro.grownup.R

class RadioCheckListener : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // 记录用户选择
        val selectedMode = when (checkedId) {
            R.id.rb_follow_system -> "跟随系统"
            R.id.rb_day_mode -> "日间模式"
            R.id.rb_night_mode -> "夜间模式"
            else -> "未知"
        }
        Log.d("ThemeSelection", "显示模式选择: $selectedMode")
    }
}
