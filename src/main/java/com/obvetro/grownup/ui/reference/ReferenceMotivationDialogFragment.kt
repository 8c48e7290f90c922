package com.obvetro.grownup.ui.reference

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * Motivation dialog of the reference tab, opened by DelayedTaskRunnable kind 0 until
 * "reference_motivation".motivation_shown is set. Only its button sets it and closes the dialog
 * (ReferenceCallbackAction kind 0); once laid out, DelayedTaskRunnable kind 2 pins the window and
 * reveals the text sentence by sentence.
 */
class ReferenceMotivationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The rounded background of the root layout shows through a transparent window.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reference_motivation, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        view?.post(DelayedTaskRunnable(this, 2))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val isNightMode = ThemeManager(requireContext()).isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())

        val content = view.findViewById<TextView>(R.id.tv_motivation_content)
        content.setTextColor(if (isNightMode) Color.parseColor("#E0E0E0") else Color.parseColor("#333333"))
        content.text = Html.fromHtml(getString(R.string.reference_motivation_content), Html.FROM_HTML_MODE_COMPACT)

        view.findViewById<View>(R.id.root_layout_reference_motivation).background = GradientDrawable().apply {
            setColor(if (isNightMode) Color.parseColor("#121212") else Color.WHITE)
            cornerRadius = 20f * resources.displayMetrics.density
        }

        val button = view.findViewById<MaterialButton>(R.id.btn_start_learning)
        button.setBackgroundColor(primaryColor)
        TouchAnimationHelper.bindTouchListener(button, ReferenceCallbackAction(this, 0))
    }
}
