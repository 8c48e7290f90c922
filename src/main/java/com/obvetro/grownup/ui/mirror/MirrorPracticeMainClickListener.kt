/*
 * One click listener class serves every button on the mirror-practice main dialog, and the integer
 * action picks the behaviour. The actions are: dismiss, open the input page, open history, return
 * to the intro page, validate the typed script and launch recording, load a random script, paste
 * clipboard text, or clear the fields. Each branch works directly on the fragment's views and
 * methods, so those views must already be bound when a click arrives. Any action outside 0 to 6
 * clears the inputs.
 */
package com.obvetro.grownup.ui.mirror

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.obvetro.grownup.data.model.MirrorPracticeScript

/**
 * 对镜练习内部类 - 点击回调处理器
 * <p>
 * 处理主页面和输入页面的各种按钮点击事件：
 * <ul>
 *   <li>首页按钮：返回、进入输入页面、查看历史</li>
 *   <li>输入页按钮：返回首页、开始练习、随机提示词、粘贴、清空</li>
 * </ul>
 * </p>
 *
 * @param fragment 对镜练习主页面 Fragment 实例
 * @param action 按钮标识索引
 * @see MirrorPracticeMainDialogFragment
 */
internal class MirrorPracticeMainClickListener(
    private val fragment: MirrorPracticeMainDialogFragment,
    private val action: Int
) : View.OnClickListener {
    
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.dismiss()
            1 -> fragment.showInputPage()
            2 -> {
                // The history dialog is shown on the parent fragment manager before this dialog
                // dismisses itself, so it stays up after this one closes.
                val history = MirrorPracticeHistoryDialogFragment()
                history.show(fragment.parentFragmentManager, "MirrorPracticeHistory")
                fragment.dismiss()
            }
            3 -> {
                // 返回介绍页面
                fragment.pageIntro.visibility = View.VISIBLE
                // Both the page and its button row are swapped back together, so the two pairs
                // stay in step.
                fragment.pageScriptInput.visibility = View.GONE
                fragment.buttonsPage1.visibility = View.VISIBLE
                fragment.buttonsPage2.visibility = View.GONE
                println("对镜练习：返回介绍页面")
            }
            4 -> {
                // 开始练习 -> 进入录制页面
                val title = fragment.etScriptTitle.text.toString().trim()
                val content = fragment.etScriptContent.text.toString().trim()
                val tips = fragment.etScriptTips.text.toString().trim()
                
                // The title is checked before the content, so when both are blank only the title
                // prompt appears and nothing is launched. Tips that are blank after trimming are
                // replaced by the default text; for example, "  " trims to "" and becomes the
                // default.
                if (title.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "请输入演讲标题", Toast.LENGTH_SHORT).show()
                } else if (content.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "请输入演讲内容", Toast.LENGTH_SHORT).show()
                } else {
                    // 如果用户没有输入建议，使用默认建议
                    val finalTips = tips.ifEmpty { "自信表达，自然流畅" }
                    
                    // 创建自定义脚本
                    val customScript = MirrorPracticeScript(
                        title = title,
                        content = content,
                        tips = finalTips
                    )
                    val message = "对镜练习：开始练习自定义脚本 - $title"
                    println(message)
                    
                    // 打开录制页面
                    val recordingDialog = MirrorPracticeRecordDialogFragment()
                    val args = Bundle()
                    // The script travels as a Parcelable argument under arg_script, so
                    // MirrorPracticeScript has to be Parcelable for this call to compile.
                    args.putParcelable("arg_script", customScript)
                    recordingDialog.arguments = args
                    recordingDialog.show(fragment.parentFragmentManager, "MirrorPracticeRecord")
                    fragment.dismiss()
                }
            }
            5 -> fragment.loadRandomScript()
            6 -> {
                // 从剪贴板粘贴
                try {
                    // Any exception from the clipboard lookup or read lands in the catch below and
                    // is shown as a toast with its message.
                    val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = clipboard.primaryClip
                    if (clip != null && clip.itemCount > 0) {
                        val item = clip.getItemAt(0)
                        // Only the first clip item is read. A null text becomes empty and takes
                        // the empty-clipboard path.
                        val text = item.text?.toString() ?: ""
                        if (text.isNotEmpty()) {
                            fragment.etScriptContent.setText(text)
                            // Moves the cursor to the end of the pasted text; for example, 120
                            // characters puts it at index 120.
                            fragment.etScriptContent.setSelection(text.length)
                            Toast.makeText(fragment.requireContext(), "已粘贴内容", Toast.LENGTH_SHORT).show()
                            println("对镜练习：粘贴内容成功，长度=${text.length}")
                        } else {
                            Toast.makeText(fragment.requireContext(), "剪贴板内容为空", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(fragment.requireContext(), "剪贴板中没有内容", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(fragment.requireContext(), "粘贴失败：${e.message}", Toast.LENGTH_SHORT).show()
                    println("对镜练习：粘贴失败 - ${e.message}")
                }
            }
            else -> {
                // Clears all three inputs, not only the content field.
                fragment.etScriptTitle.setText("")
                fragment.etScriptContent.setText("")
                fragment.etScriptTips.setText("")
                Toast.makeText(fragment.requireContext(), "已清空内容", Toast.LENGTH_SHORT).show()
                println("对镜练习：清空所有内容")
            }
        }
    }
}
