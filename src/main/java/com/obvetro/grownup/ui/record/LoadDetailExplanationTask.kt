/*
 * Requests the explanation for exampleText from the API, signed with a timestamp, and renders it.
 * On success it converts LaTeX delimiters, renders Markdown, adds the AI badge, reveals the
 * content and applies the saved font size. It then sets up the bottom actions according to the
 * detail kind, and may trigger a one-shot auto-play. A false status or a non-cancellation
 * exception switches the fragment to its error state.
 */
package com.obvetro.grownup.ui.record

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.utils.FontSizePreference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 通过API加载详情页的内容
 */
internal suspend fun runLoadDetailExplanation(
    fragment: DetailExplanationDialogFragment,
    llLoading: LinearLayout,
    mvDetailContent: TextView,
    svDetailContent: ScrollView
) {
    try {
        // The timestamp is in whole seconds, and the same value is both signed and sent, so the
        // two always match.
        val timestamp = System.currentTimeMillis() / 1000
        val token = fragment.computeSignature(timestamp)
        val prompt = fragment.exampleText

        // 签名令牌不写入日志
        println("API请求参数 - timestamp: $timestamp, prompt: $prompt")

        val response = fragment.apiService.getDetailExplanation(
            timestamp = timestamp,
            token = token,
            character = fragment.character,
            prompt = prompt
        )

        println("API响应: status=${response.status}, message=${response.message}, content=${response.content}")

        // The loading indicator is hidden here only on success, and failures are handed to
        // showErrorState.
        if (response.status) {
            llLoading.visibility = View.GONE

            val plainTextContent = fragment.convertLatexDelimiters(response.content)
            fragment.markwon.setMarkdown(mvDetailContent, plainTextContent)

            fragment.addAiBadge(mvDetailContent)
            fragment.isDetailLoaded = true

            mvDetailContent.visibility = View.VISIBLE
            svDetailContent.visibility = View.VISIBLE

            fragment.applyFontSize(FontSizePreference.getFontSize(fragment.requireContext()))

            val llBottomActions = fragment.view?.findViewById<LinearLayout>(R.id.ll_bottom_actions)
            val btnDeepStudy = fragment.view?.findViewById<MaterialButton>(R.id.btn_deep_study)

            // Skill details get no bottom actions, no deep-study button, no scroll listener and no
            // comment loading.
            if (fragment.isSkillDetail) {
                llBottomActions?.visibility = View.GONE
                btnDeepStudy?.visibility = View.GONE
                println("✅ [DetailExplanation] 技能详情页面，隐藏底部操作按钮和深度研读按钮")
            } else {
                llBottomActions?.visibility = View.VISIBLE
                btnDeepStudy?.visibility = View.VISIBLE
                println("✅ [DetailExplanation] 活动详情页面，显示底部操作按钮和深度研读按钮")

                // The ScrollEndListener is registered on the ScrollView's tree observer, so each
                // scroll change of the content reaches it.
                val scrollViewObserver = svDetailContent.viewTreeObserver
                scrollViewObserver.addOnScrollChangedListener(
                    ScrollEndListener(fragment, svDetailContent, 0)
                )
                println("👀 [DetailExplanation] 已设置ScrollView滚动监听（检测文章内容底部）")

                fragment.loadComments()
            }

            if (fragment.shouldAutoPlay) {
                // The flag is cleared before launching, so auto-play fires at most once each time
                // it is set, even if the content loads again.
                fragment.shouldAutoPlay = false
                Log.d("DetailExplanation", "🎬 [自动播放] 内容加载完成，延迟1秒后自动开始播放")
                fragment.lifecycleScope.launch {
                    runAutoPlay(fragment)
                }
            }
        } else {
            fragment.showErrorState("获取失败: ${response.message}")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        println("API调用异常: ${e.message}")
        e.printStackTrace()
        fragment.showErrorState("网络错误: ${e.message}")
    }
}
