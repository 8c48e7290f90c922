/*
 * Fetches the explanation for the current text from the API, sending a signature built from the
 * current Unix time in seconds, and renders it. On success the LaTeX is converted, the text is
 * rendered as Markdown with an AI badge, and the scroll area and bottom actions are shown. A
 * scroll listener then enables the EXP button once the reader nears the end, the comments are
 * loaded, and a pending auto-switch starts playback one second later. A false status shows the
 * returned message, and cancellation is rethrown so the coroutine ends normally.
 */
package com.obvetro.grownup.ui.record

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.FontSizePreference
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

/**
 * 🔥 加载深度研读内容的实际逻辑
 */
internal suspend fun DeepStudyDialogFragment.loadDeepStudyBody(llLoading: LinearLayout, mvDeepStudyContent: TextView, scrollView: ScrollView) {
    
        try {
            // 生成API所需参数
            val timestamp = System.currentTimeMillis() / 1000
            // The signature comes from the same seconds value that is sent as timestamp, so both
            // must use this one reading.
            val token = generateSign(timestamp)
            
            // ✅ 使用当前儿童的character参数
            val childCharacter = customCharacter ?: "我是NPC-跨学科解释活动内容"

            // 🐛 打印请求参数
            println("深度研读API请求参数 - timestamp: $timestamp, token: ***, prompt: $exampleText, character: $childCharacter")

            // 调用深度研读API
            val response = apiService.getDetailExplanation(
                timestamp = timestamp,
                token = token,
                character = childCharacter,
                prompt = exampleText
            )

            // 🐛 打印响应状态
            println("深度研读API响应: status=${response.status}, message=${response.message}, content=${response.content}")

            if (response.status) {
                // 成功获取内容
                llLoading.visibility = View.GONE
                // 🔥 处理LaTeX公式格式并应用Markdown渲染
                val processedContent = convertLatexFormat(response.content)
                // Rendering comes first, so the badge is appended after the finished Markdown
                // text.
                markwon.setMarkdown(mvDeepStudyContent, processedContent)
                // 🔥 添加AI标识到Markdown内容末尾
                appendAiBadge(mvDeepStudyContent)
                mvDeepStudyContent.visibility = View.VISIBLE
                // 🔥 使用ScrollView
                scrollView.visibility = View.VISIBLE
                
                // 🔥 应用字体大小设置到所有相关TextView
                applyFontSize(FontSizePreference.getFontSize(requireContext()))
                
                // 💡 显示底部操作按钮（EXP按钮和关闭按钮）
                view?.findViewById<LinearLayout>(R.id.ll_bottom_actions_deep_study)?.visibility = View.VISIBLE
                println("✅ [DeepStudy] 内容加载成功，显示底部操作按钮")
                
                // 💡 添加ScrollView滚动监听（检测文章内容底部）
                val onScrollListener = ViewTreeObserver.OnScrollChangedListener {
                    val scrollY = scrollView.scrollY
                    val scrollHeight = scrollView.getChildAt(0).measuredHeight - scrollView.measuredHeight
                    // The maximum offset is content height minus viewport height; with 3000 and
                    // 1200 it is 1800, so any scrollY from 1790 counts as the bottom.
                    if (scrollY >= scrollHeight - 10) {
                        // The flag makes the enable happen once, and later scroll events at the
                        // bottom do nothing.
                        if (!scrollReachedBottom) {
                            scrollReachedBottom = true
                            setAddExpButtonState(true) // 启用按钮
                            println("✅ [DeepStudy] ScrollView已滑动到文章内容底部，+2 EXP按钮已启用")
                        }
                    }
                }
                // The listener sits on the view tree observer, so it fires on scroll changes
                // anywhere in the tree, not only in this ScrollView.
                scrollView.viewTreeObserver.addOnScrollChangedListener(onScrollListener)
                println("👀 [DeepStudy] 已设置ScrollView滚动监听（检测文章内容底部）")
                
                // 🔥 加载批注（在内容加载完成后）
                loadComments()
                
                // 🎬 自动播放：如果是从自动播放切换过来的，加载完成后自动开始播放
                if (justAutoSwitched) {
                    // The flag is cleared before launching, so a later reload does not start
                    // playback again.
                    justAutoSwitched = false
                    Log.d("DeepStudy", "🎬 [自动播放] 内容加载完成，延迟1秒后自动开始播放")
                    
                    // 延迟1秒后自动开始播放
                    lifecycleScope.launch {
                        autoStartSpeakingAfterDelay()
                    }
                }
                
            } else {
                // 获取内容失败
                showError("获取失败: ${response.message}")
            }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            println("深度研读API调用异常: ${e.message}")
            e.printStackTrace()
            // Any other exception here, from the token, the request or the rendering, is reported as a
            // network error.
            showError("网络错误: ${e.message}")
        }
    
}
