/*
 * Runs posted UI work for the reference screen and the motivation dialogs, chosen by kind. Kind 0
 * shows the motivation dialog unless a stored flag says it was already shown, and kind 1 widens
 * the spacing between tabs. Any other kind fixes a dialog window's size and then reveals its text
 * sentence by sentence through LineRevealRunnable. Values such as the window height and tab
 * children are read at the moment run() executes.
 */
package com.obvetro.grownup.ui.reference

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvetro.grownup.R

/**
 * 延迟任务
 */
class DelayedTaskRunnable(
    private val fragment: Fragment,
    private val kind: Int
) : Runnable {
    /**
     * kind 0 shows the motivation dialog, 1 spaces the tabs, anything else sizes the reference or
     * tools motivation dialog and reveals its text; the fragment cast must match kind.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = this.fragment as ReferenceFragment
                // 检查用户是否选择了不再显示
                val prefs = fragment.requireContext().getSharedPreferences("reference_motivation", Context.MODE_PRIVATE)
                // The flag defaults to false, so when no value is stored the dialog is shown.
                val motivationShown = prefs.getBoolean("motivation_shown", false)

                if (!motivationShown) {
                    val dialog = ReferenceMotivationDialogFragment()
                    // The dialog is shown through the manager that hosts the fragment.
                    dialog.show(fragment.parentFragmentManager, "ReferenceMotivation")
                    println("🎉 [ReferenceFragment] 显示激励弹窗")
                } else {
                    println("ℹ️ [ReferenceFragment] 用户已选择不再显示激励弹窗")
                }
            }
            1 -> {
                val fragment = this.fragment as ReferenceFragment
                // 设置 Tab 间距：通过给每个 Tab View 的 LayoutParams 增加 margin
                val slidingTabStrip = fragment.tabLayout.getChildAt(0) as? ViewGroup
                slidingTabStrip?.let {
                    // At density 2.0 this is 8px, so neighbouring tabs end up 16px apart.
                    val marginPx = (4 * fragment.resources.displayMetrics.density).toInt() // 4dp 的边距
                    for (i in 0 until it.childCount) {
                        val tabView = it.getChildAt(i)
                        val params = tabView.layoutParams as? ViewGroup.MarginLayoutParams
                        params?.let { layoutParams ->
                            layoutParams.setMargins(marginPx, 0, marginPx, 0)
                            // Reassigning layoutParams and calling requestLayout afterwards make
                            // the new margins take effect.
                            tabView.layoutParams = layoutParams
                        }
                    }
                    it.requestLayout()
                }
            }
            else -> {
                // The reference and the tools motivation dialogs differ only in their text and reveal variant.
                val fragment = this.fragment as androidx.fragment.app.DialogFragment
                val tools = fragment is com.obvetro.grownup.ui.tools.ToolsMotivationDialogFragment
                val windowHeight = fragment.dialog?.window?.decorView?.height ?: 0
                // A height of 0 means the window has not been laid out or there is no dialog, and
                // in that case nothing is done.
                if (windowHeight > 0) {
                    // 设置宽度为屏幕宽度的 85%，高度固定
                    fragment.dialog?.window?.setLayout(
                        (fragment.resources.displayMetrics.widthPixels * 0.85).toInt(),
                        windowHeight
                    )
                    println("✅ [ReferenceMotivationDialog] 窗口高度已固定: $windowHeight px")

                    val tvContent = fragment.view?.findViewById<TextView>(R.id.tv_motivation_content)
                    tvContent?.let { textView ->
                        val content = fragment.getString(if (tools) R.string.tools_motivation_content else R.string.reference_motivation_content)
                        // 解析 HTML 标签
                        val spanned = android.text.Html.fromHtml(content, android.text.Html.FROM_HTML_MODE_COMPACT)

                        // 按 <br/> 分割句子（已经被 Html.fromHtml 转换为换行符）
                        val sentences = content.split("<br/>")
                        // For content "Ab<br/>Cde" the rendered sentence lengths are 2 and 3,
                        // giving ranges (0, 2) and (3, 6), because one extra offset is added for
                        // the line break between sentences.
                        val sentenceRanges = mutableListOf<Pair<Int, Int>>()
                        var currentOffset = 0

                        // 计算每个句子在 Spanned 中的起始和结束位置
                        sentences.forEachIndexed { index, sentence ->
                            val sentenceLength = android.text.Html.fromHtml(sentence, android.text.Html.FROM_HTML_MODE_COMPACT).length
                            sentenceRanges.add(Pair(currentOffset, currentOffset + sentenceLength))
                            currentOffset += sentenceLength
                            // 在句子之间增加一个换行符的长度
                            if (index < sentences.size - 1) {
                                currentOffset += 1
                            }
                        }

                        // The full styled text stays in this builder while the view starts empty,
                        // so each range can be revealed from it.
                        val spannableBuilder = SpannableStringBuilder(spanned)

                        // 先清空文本
                        textView.text = ""

                        // 逐句渐显
                        sentenceRanges.forEachIndexed { sentenceIndex, (start, end) ->
                            val charRevealDelay = 200L // 每个句子之间的延迟间隔（毫秒）
                            // Sentence n starts at n × 200 ms, so three sentences begin at 0, 200
                            // and 400 ms.
                            textView.postDelayed({
                                // Any range that runs past the end of the built text is skipped.
                                if (end <= spannableBuilder.length) {
                                    LineRevealRunnable(spannableBuilder, end, fragment, textView, start, sentenceIndex, if (tools) 1 else 0).run()
                                }
                            }, sentenceIndex * charRevealDelay)
                        }
                    }
                }
            }
        }
    }
}
