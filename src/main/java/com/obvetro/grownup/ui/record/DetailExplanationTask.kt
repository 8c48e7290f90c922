/*
 * Runs the click and notification handlers of the detail explanation dialog fragment as
 * no-argument functions, picking one by the `kind` given at construction. The body runs inside
 * `with(fragment)`, so unqualified names read and write the fragment's own state. This includes
 * the speech fields (`isSpeaking`, `isPaused`, `spokenOffset`, `speakBaseOffset`, `speakContent`,
 * `textToSpeak`) that `DetailExplanationCallback` also resets. The speech handler moves between
 * three states: speaking goes to paused, paused goes back to speaking, and idle starts fresh.
 * Suspend work is launched in the fragment's `lifecycleScope`, so it is cancelled with the
 * fragment's lifecycle.
 */
package com.obvetro.grownup.ui.record

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.CustomDialogHelper
import kotlinx.coroutines.launch

class DetailExplanationTask(val fragment: com.obvetro.grownup.ui.record.DetailExplanationDialogFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        with(fragment) {
        when (kind) {
        0 -> {
        // +1 EXP按钮点击
                ThemeManager(fragment.requireContext()).preferences.edit().putBoolean("detail_exp_button_clicked", true).apply()
                println("📝 [ThemeManager] 标记+1 EXP按钮已点击")
                println("✅ [DetailExplanation] +1 EXP按钮已点击")
                
                // When `attributeType` is null the whole claim is skipped with no message.
                attributeType?.let { attrType ->
                    // 检查本次会话是否已点击过
                    if (isExpClaimed) {
                        Toast.makeText(fragment.requireContext(), "本次打开页面已获得经验值", Toast.LENGTH_SHORT).show()
                        println("⚠️ [DetailExplanation] 当前页面会话中已点击过+1 EXP按钮，忽略重复点击")
                    } else {
                        fragment.lifecycleScope.launch {
                            runExpButtonClick(fragment, attrType, 1)
                        }
                    }
                }
        }
        1 -> {
        // 深度研读按钮点击
                stopDeepStudyReminder()
                ThemeManager(fragment.requireContext()).preferences.edit().putBoolean("detail_deep_study_button_clicked", true).apply()
                println("📝 [ThemeManager] 标记深度研读按钮已点击")
                println("✅ [DetailExplanation] 深度研读按钮已点击，停止闪烁动画")
                
                fragment.lifecycleScope.launch {
                    DeepStudyPermissionTask(fragment).run()
                }
        }
        2 -> {
        // 收藏按钮点击
                attributeType?.let { attrType ->
                    fragment.lifecycleScope.launch {
                        // A null `attributeType` makes the favorite press do nothing.
                        toggleFavorite(attrType)
                    }
                }
        }
        3 -> {
        // 通知父级刷新深度研读图标
                referenceListener?.invoke()
                println("🔄 [DetailExplanation] 收到深度研读图标刷新通知，已传递给父级")
        }
        4 -> {
        // 朗读按钮点击
                Log.d("DetailExplanation", "🎯 [按钮] 朗读按钮被点击了")
                println("🎯 [TTS] 点击朗读按钮，当前朗读状态: isSpeaking=$isSpeaking, isPaused=$isPaused")
                
                // A speaking press pauses, a paused press resumes, and a press in any other state
                // calls `startSpeaking`.
                if (isSpeaking) {
                    // 计算当前句子的起始位置
                    val currentCallbackPos = speakBaseOffset + callbackOffset  // 回调位置
                    val elapsed = (System.currentTimeMillis() - speakStartTime) / 1000
                    // `elapsed` is whole seconds from integer division, so under one second adds
                    // nothing. Example: base 100 and 10 s elapsed gives 100 + 60 = 160. If the
                    // callback position is 140, 160 is used.
                    val estimatedPos = speakBaseOffset + (6 * elapsed).toInt()  // 基于6字符/秒的估算
                    val currentPos = maxOf(currentCallbackPos, estimatedPos)  // 取较大值
                    
                    Log.d("DetailExplanation", "⏸️ [TTS] 暂停计算: 回调=$currentCallbackPos, 估算=$estimatedPos, 使用=$currentPos")
                    Log.d("DetailExplanation", "⏸️ [TTS] 时间: ${elapsed}秒, 偏移=$speakBaseOffset")
                    
                    // 🔥 找到当前位置所在句子的起始位置
                    val sentenceStart: Int
                    // `lastOrNull` takes the last break at or before `currentPos` in list order,
                    // which is the nearest one when the list is ascending. Example: breaks [0, 25,
                    // 60] and position 42 give 25, so resuming repeats that sentence from its
                    // start. With no break at or before the position, it falls back to 0.
                    if (currentPos > 0 && sentenceBreakIndexes.isNotEmpty()) {
                        // 找到最后一个 <= currentPos 的句子分隔位置
                        val sentenceIndex = sentenceBreakIndexes.lastOrNull { it <= currentPos } ?: 0
                        sentenceStart = sentenceIndex
                        Log.d("DetailExplanation", "🔍 [句子定位] 位置${currentPos} 所在句子起始=$sentenceStart")
                    } else {
                        sentenceStart = 0
                    }
                    
                    // 从句子起始位置暂停
                    spokenOffset = sentenceStart
                    
                    Log.d("DetailExplanation", "⏸️ [TTS] 句子定位: 当前位置=$currentPos, 句子起始=$sentenceStart")
                    
                    // 日志：显示暂停所在句子的内容
                    if (spokenOffset in 0 until speakContent.length) {
                        val sentenceEnd = sentenceBreakIndexes.firstOrNull { it > spokenOffset } ?: speakContent.length
                        val sentenceStartPos = spokenOffset
                        val sentenceContent = speakContent.substring(sentenceStartPos, minOf(sentenceEnd, speakContent.length))
                        Log.d("DetailExplanation", "📝 [TTS] 暂停所在句子: '$sentenceContent'")
                        Log.d("DetailExplanation", "📝 [TTS] 将从句子开头恢复: '${sentenceContent.take(20)}...'")
                    }
                    
                    // Only tracking and playback are stopped. `speakContent` and `spokenOffset`
                    // are kept, and the resume branch depends on both.
                    stopPositionTracking()
                    tts?.stop()
                    isSpeaking = false
                    isPaused = true
                    // 🆕 停止呼吸动画
                    stopSpeakAnimation()
                    updateSpeakButton()
                    Log.d("DetailExplanation", "✅ [TTS] 暂停完成，状态: isPaused=$isPaused, position=$spokenOffset")
                } else if (isPaused) {
                    // 恢复播放
                    Log.d("DetailExplanation", "▶️ [TTS] 恢复朗读，从绝对位置: $spokenOffset")
                    Log.d("DetailExplanation", "📏 [TTS] 原始文本长度: ${speakContent.length}")
                    
                    // 检查原始文本是否可用
                    if (speakContent.isEmpty()) {
                        Log.e("DetailExplanation", "❌ [TTS] 没有可恢复的朗读内容")
                        Toast.makeText(requireContext(), "没有可恢复的朗读内容", Toast.LENGTH_SHORT).show()
                    } else {
                    
                    // 截取剩余文本（使用原始文本）
                    tts?.let { engine ->
                        // 从暂停位置获取剩余文本
                        val remainingText = if (spokenOffset > 0 && spokenOffset < speakContent.length) {
                            // 从绝对位置截取
                            val resumeContent = speakContent.substring(spokenOffset)
                            Log.d("DetailExplanation", "✂️ [TTS] 从原始文本的绝对位置 $spokenOffset 截取剩余文本")
                            Log.d("DetailExplanation", "📝 [TTS] 跳过的内容末尾20字: '${speakContent.take(spokenOffset).takeLast(20)}'")
                            Log.d("DetailExplanation", "📝 [TTS] 恢复播放开头20字: '${resumeContent.take(20)}'")
                            resumeContent
                        } else if (spokenOffset == 0) {
                            Log.d("DetailExplanation", "🔄 [TTS] 从头开始朗读")
                            speakContent
                        } else {
                            Log.e("DetailExplanation", "❌ [TTS] 位置无效(position=$spokenOffset, textLength=${speakContent.length})，从头开始")
                            speakContent
                        }
                        
                        Log.d("DetailExplanation", "📝 [TTS] 恢复朗读内容长度: ${remainingText.length}")
                        Log.d("DetailExplanation", "📝 [TTS] 恢复朗读内容前50字符: ${remainingText.take(50)}")
                        // 若仍在朗读则先停止
                        if (engine.isSpeaking) {
                            Log.w("DetailExplanation", "⚠️ [TTS] TTS正在朗读中，先停止")
                            engine.stop()
                        }
                        
                        // `QUEUE_FLUSH` replaces anything queued on the engine. `speak` returns
                        // `TextToSpeech.SUCCESS` or an error code.
                        val speakResult = engine.speak(remainingText, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
                        Log.d("DetailExplanation", "🎤 [TTS] 恢复朗读speak调用结果: $speakResult")
                        
                        if (speakResult == TextToSpeech.SUCCESS) {
                            // 设置朗读状态为播放中
                            speakBaseOffset = spokenOffset  // 设置基础偏移量
                            textToSpeak = remainingText  // 保存剩余文本
                            speakStartTime = System.currentTimeMillis()  // 记录开始时间
                            
                            Log.d("DetailExplanation", "🚀 [TTS] 启动位置跟踪")
                            // A fresh main-thread `Handler` runs `positionUpdateRunnable`. The
                            // pause branch calls `stopPositionTracking` before stopping the
                            // engine.
                            positionHandler = Handler(Looper.getMainLooper())
                            positionHandler?.post(positionUpdateRunnable)
                            
                            isSpeaking = true
                            isPaused = false
                            updateSpeakButton()
                            Log.d("DetailExplanation", "✅ [TTS] 恢复朗读成功，从绝对位置 $spokenOffset 开始，偏移量=$speakBaseOffset")
                        } else {
                            // After a failed resume the state stays paused, so another press
                            // retries.
                            Log.e("DetailExplanation", "❌ [TTS] 恢复朗读失败，错误码：$speakResult")
                            Toast.makeText(requireContext(), "恢复朗读失败", Toast.LENGTH_SHORT).show()
                        }
                    } ?: run {
                        Log.e("DetailExplanation", "❌ [TTS] TTS引擎未初始化")
                        Toast.makeText(requireContext(), "朗读引擎未就绪", Toast.LENGTH_SHORT).show()
                    }
                    }
                } else {
                    startSpeaking()
                }
        }
        5 -> {
        // 字体大小调节按钮点击
                CustomDialogHelper.showFontSizeDialog(requireContext()) { newSize ->
                    applyFontSize(newSize)
                }
        }
        6 -> {
        // 复制按钮点击
                view?.findViewById<android.widget.TextView>(R.id.mv_detail_content)?.let { tvContent ->
                    val contentText = tvContent.text.toString()
                    // Empty text and the fixed failure message are not copied. When the content
                    // view is missing, nothing happens and no toast appears.
                    if (contentText.isNotEmpty() && contentText != "获取详细解释失败") {
                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        val clip = android.content.ClipData.newPlainText("详细解释内容", contentText)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(requireContext(), "内容已复制到剪切板", Toast.LENGTH_SHORT).show()
                        println("📋 [DetailExplanation] 复制内容到剪切板: ${contentText.take(50)}...")
                    } else {
                        Toast.makeText(requireContext(), "暂无内容可复制", Toast.LENGTH_SHORT).show()
                        println("⚠️ [DetailExplanation] 复制失败: 无有效内容")
                    }
                }
        }
        7 -> {
        // 添加批注按钮点击
                val context = fragment.requireContext()
                val editText = EditText(context).apply {
                    hint = "请输入您的批注..."
                    minLines = 3
                    maxLines = 5
                    // These padding values are raw pixels, not dp.
                    setPadding(32, 32, 32, 32)
                }
                
                AlertDialog.Builder(context)
                    .setTitle("添加批注")
                    .setView(editText)
                    .setPositiveButton("确定") { _, _ ->
                        val content = editText.text.toString().trim()
                        // Input is trimmed, so whitespace-only input is rejected. The dialog
                        // closes in either case.
                        if (content.isNotEmpty()) {
                            addAnnotation(content)
                        } else {
                            Toast.makeText(context, "批注内容不能为空", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
        8 -> {
        // 分享按钮点击 (不截图,直接传递View)
                val tvContent = view?.findViewById<android.widget.TextView>(R.id.mv_detail_content)
                
                // This uses the same content guard as copying. `attributeType!!` requires a
                // non-null attribute type whenever there is content to share.
                if (tvContent != null && tvContent.text.toString().isNotEmpty() && tvContent.text.toString() != "获取详细解释失败") {
                    // 直接传递详细解释View给预览对话框,不截图
                    ActivitySharePreviewDialogFragment.newInstance(
                        exampleText,
                        attributeType!!,
                        tvContent,
                        false
                    ).show(childFragmentManager, "share_preview")
                    
                    println("📱 [DetailExplanation] 打开分享预览对话框 (View截图方式)")
                } else {
                    Toast.makeText(requireContext(), "暂无内容可分享", Toast.LENGTH_SHORT).show()
                }
        }
        9 -> {
        // 深度研读界面退出时的回调
                onDeepStudyDismissed?.invoke()
        }
        else -> {
        // 刷新收藏按钮状态
                val btnFavorite = view?.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_favorite)
                // This branch covers every kind outside 0–9. It does nothing when the view or
                // button is missing, but the log line below still prints.
                if (btnFavorite != null) {
                    updateFavoriteButton(btnFavorite)
                }
                println("🔄 [DetailExplanation] 收到深度研读收藏状态改变通知，已刷新按钮")
        }
        }
        }
    }

}
