/*
 * Routes one callback type to one of three actions on the detail explanation dialog fragment,
 * chosen by the `kind` given at construction. Kind 0 switches the dialog to a new example, kind 1
 * applies a font size, and every other kind asks the user to confirm deleting an annotation. Each
 * branch casts the untyped argument to the type it needs, so the caller must pass a value that
 * matches the kind or the cast throws `ClassCastException`. The switch in kind 0 stops any speech
 * first and clears the speech state that `DetailExplanationTask` reads.
 */
package com.obvetro.grownup.ui.record

import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityComment
import com.obvetro.grownup.utils.FontSizePreference

class DetailExplanationCallback(val fragment: com.obvetro.grownup.ui.record.DetailExplanationDialogFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
        0 -> {
        // For kind 0 the argument must be the example text as a `String`.
        val exampleText = p1 as String
                        
                        println("🔄 [DetailExplanation] 收到深度研读翻页通知: $exampleText")
                        
                        fragment.apply {
                            println("🔄 [DetailExplanation] 同步到新活动: $exampleText")
                            // 保存最后停留的活动
                            saveLastReadExample(exampleText)
                            // `onExampleChanged` is nullable, so the list page is only told about
                            // the change when a listener is set.
                            onExampleChanged?.invoke(exampleText)
                            
                            println("📢 [DetailExplanation] 通知列表页更新选中: $exampleText")
                            
                            // 🔥 停止当前朗读
                            if (isSpeaking || isPaused) {
                                // Speech is torn down only while playing or paused. Zeroing both
                                // offsets and clearing the texts leaves the fragment idle, so the
                                // next speak press takes the `startSpeaking` branch instead of
                                // resuming into the previous example's text.
                                tts?.stop()
                                stopPositionTracking()
                                stopSpeakAnimation()
                                // 🆕 停止呼吸动画
                                isSpeaking = false
                                isPaused = false
                                spokenOffset = 0
                                speakBaseOffset = 0
                                textToSpeak = ""
                                speakContent = ""
                                updateSpeakButton()
                            }
                            
                            // 更新数据和界面
                            val newExample = exampleText
                            
                            this@apply.exampleText = newExample
                            
                            // `indexOf` gives -1 when the example is not in `examplesList`, and
                            // `currentIndex` then holds -1.
                            this@apply.currentIndex = examplesList.indexOf(newExample)
                            
                            // The EXP claim is tracked per example, so moving to another example
                            // allows one more claim through `DetailExplanationTask` kind 0.
                            isExpClaimed = false  // 🔥 重新允许点击+1 EXP
                            updateExpButton(true)
                            println("🔄 [DetailExplanation] 同步到新活动，重置+1 EXP按钮状态")
                            
                            // 更新标题
                            view?.findViewById<android.widget.TextView>(R.id.tv_detail_title)?.text = exampleText
                            
                            // 更新页码显示
                            view?.let { updateNavigation(it) }
                            
                            // 刷新收藏按钮状态
                            view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_favorite)?.let { btn ->
                                updateFavoriteButton(btn)
                            }
                            
                            // Scrolling back to the top makes the newly loaded content start at
                            // its beginning rather than at the old scroll position.
                            view?.findViewById<android.widget.ScrollView>(R.id.scroll_view)?.smoothScrollTo(0, 0)
                            
                            // 加载新内容
                            loadDetailExplanation()
                            
                            println("✅ [DetailExplanation] 同步完成: $newExample")
                        }
        }
        1 -> {
        val newSize = p1 as FontSizePreference.FontSize
                        // For kind 1 the argument must be a `FontSizePreference.FontSize`.
                        fragment.applyFontSize(newSize)
        }
        else -> {
        // This branch handles every kind other than 0 and 1. The deletion runs only from the
        // positive button, and the negative button closes the dialog without changing anything.
        val comment = p1 as ActivityComment
                        
                        // 确认删除
                        AlertDialog.Builder(fragment.requireContext())
                            .setTitle("删除批注")
                            .setMessage("确定要删除这条批注吗？")
                            .setPositiveButton("删除") { _, _ ->
                                fragment.deleteAnnotation(comment)
                            }
                            .setNegativeButton("取消", null)
                            .show()
        }
        }
    }

}
