/*
 * Shows a rounded, theme-coloured dialog whose guide text appears one character at a time, and
 * reports every dismissal through onGuideDismissed. onCreateDialog clears the window background so
 * the corners of the drawable set in onViewCreated stay visible. onStart sizes the window, and
 * onViewCreated paints the background, binds the start button to dismiss and schedules one
 * RevealTextRunnable per character on the text view. Dismissal by the button or otherwise reaches
 * onDismiss and so the callback.
 */
package com.obvetro.grownup.ui.guide

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.guide.reveal.RevealTextRunnable
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 新用户首次进入首页时的欢迎引导：说明文字逐字显现，点击"开始"关闭；关闭后回调 onGuideDismissed
 */
class WelcomeGuideDialogFragment : DialogFragment() {

    var onGuideDismissed: (() -> Any?)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { window?.setBackgroundDrawableResource(android.R.color.transparent) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_welcome_guide, container, false)

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists. For example, a 1080 px wide screen gives
        // a 918 px wide dialog, and the height follows the content.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        view.findViewById<View>(R.id.root_layout_welcome_guide).background = GradientDrawable().apply {
            setColor(if (isNightMode) android.graphics.Color.parseColor("#121212") else android.graphics.Color.WHITE)
            cornerRadius = 20f * resources.displayMetrics.density
        }
        val button = view.findViewById<MaterialButton>(R.id.btn_start_guide)
        button.setBackgroundColor(primaryColor)
        // The button dismisses through TouchAnimationHelper rather than a plain click listener.
        TouchAnimationHelper.bindTouchListener(button) { dismiss() }

        // 逐字显现：每 40ms 多显示一个字，新出现的字以主题色淡入
        val content = view.findViewById<TextView>(R.id.tv_guide_content)
        val text = SpannableStringBuilder(getString(R.string.welcome_guide_content))
        // A 100-character text schedules runnables at 40, 80, … 4000 ms. Each is given the prefix
        // end it should reveal, and all of them share the same SpannableStringBuilder and text
        // view.
        for (end in 1..text.length) {
            content.postDelayed(RevealTextRunnable(text, end, this, content, primaryColor), end * 40L)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onGuideDismissed?.invoke()
    }
}
