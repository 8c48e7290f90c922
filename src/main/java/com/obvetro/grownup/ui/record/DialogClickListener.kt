/*
 * Routes one click handler by kind: kinds 0 and 1 step a quote fullscreen dialog back or forward
 * through its quote list, and any other kind saves a pending font size and closes its dialog. The
 * four untyped slots are cast differently per kind, so the caller must pass objects matching that
 * kind's casts or onClick throws a ClassCastException. For navigation, the fragment's currentIndex
 * is the shared state: each step moves it, then shows that quote and refreshes the source label
 * and both buttons.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.utils.FontSizePreference
import kotlin.jvm.internal.Ref

// kind 0: previous quote, 1: next quote, otherwise: confirm the font size dialog
class DialogClickListener(
    val owner: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: KeyEvent.Callback?,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = owner as QuoteFullscreenDialogFragment
                val tvQuoteContent = first as TextView
                val tvSource = second as TextView
                val btnPrevious = third as ImageButton
                val btnNext = fourth as ImageButton
                // Stepping back stops at index 0, so clicking on the first quote changes nothing;
                // quoteList must be non-null or the !! throws.
                if (fragment.currentIndex > 0) {
                    fragment.currentIndex--
                    tvQuoteContent.text = fragment.quoteList!![fragment.currentIndex]
                    // The label and buttons are refreshed only after the index moves, so they
                    // reflect the new position.
                    fragment.updateSourceLabel(tvSource)
                    fragment.updateNavigationButtons(btnPrevious, btnNext)
                    println("📖 [金句导航] 切换到上一个金句: ${fragment.currentIndex}")
                }
            }
            1 -> {
                val fragment = owner as QuoteFullscreenDialogFragment
                val tvQuoteContent = first as TextView
                val tvSource = second as TextView
                val btnPrevious = third as ImageButton
                val btnNext = fourth as ImageButton
                // Forward steps stop at the last index: with 5 quotes, index 4 is the end and
                // further clicks do nothing.
                if (fragment.currentIndex < fragment.quoteList!!.size - 1) {
                    fragment.currentIndex++
                    tvQuoteContent.text = fragment.quoteList!![fragment.currentIndex]
                    fragment.updateSourceLabel(tvSource)
                    fragment.updateNavigationButtons(btnPrevious, btnNext)
                    println("📖 [金句导航] 切换到下一个金句: ${fragment.currentIndex}")
                }
            }
            else -> {
                val tempSelectedSize = owner as Ref.ObjectRef<FontSizePreference.FontSize>
                val currentSize = first as FontSizePreference.FontSize
                val context = second as Context
                val onFontSizeChanged = third as (FontSizePreference.FontSize) -> Unit
                val dialog = fourth as AlertDialog
                // Only a changed selection is written and reported; picking the current size again
                // just closes the dialog.
                if (tempSelectedSize.element != currentSize) {
                    context.getSharedPreferences("font_size_settings", Context.MODE_PRIVATE)
                        .edit()
                        .putString("content_font_size", tempSelectedSize.element.name)
                        .apply()
                    // apply() updates the in-memory preferences at once, so a listener reading
                    // them here already sees the new size.
                    onFontSizeChanged(tempSelectedSize.element)
                }
                dialog.dismiss()
            }
        }
    }
}
