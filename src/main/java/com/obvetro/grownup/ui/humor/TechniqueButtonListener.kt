/*
 * A click listener whose behavior depends on an integer action code, and the target must match
 * that code. With 0 the listener dismisses an intro dialog, with 1 it opens practice for the
 * intro's technique, and with any other code it clicks a RadioButton. A target of the wrong type
 * makes the cast throw ClassCastException.
 */
package com.obvetro.grownup.ui.humor

import android.os.Bundle
import android.view.View
import android.widget.RadioButton

class TechniqueButtonListener(val action: Int, val target: Any) : View.OnClickListener {
        override fun onClick(v: View) {
            when (action) {
                0 -> (target as HumorTechniqueIntroDialogFragment).dismiss()
                1 -> {
                    // 打开所选技巧的练习弹窗，并关闭介绍弹窗
                    val introFragment = target as HumorTechniqueIntroDialogFragment
                    val technique = introFragment.technique
                    val practiceFragment = HumorPracticeDialogFragment()
                    val args = Bundle()
                    args.putString("technique", technique.key)
                    practiceFragment.arguments = args
                    // The practice dialog is shown on the intro's own manager before the intro is
                    // dismissed, and it reuses the "technique" argument key.
                    practiceFragment.show(introFragment.parentFragmentManager, "HumorPractice")
                    introFragment.dismiss()
                }
                else -> (target as RadioButton).performClick()
            }
        }
}
