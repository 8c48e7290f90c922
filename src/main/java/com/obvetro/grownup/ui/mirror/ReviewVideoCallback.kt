/*
 * Saves a reviewed take when the player's complete button calls it, launching saveRecord in the
 * fragment's lifecycle scope with 15 as the third argument; the title is ignored.
 */
package com.obvetro.grownup.ui.mirror

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 视频播放对话框的完成回调
 * 实现 Function3<String, Int, String, Unit> 接口，用户点击完成时调用
 */
class ReviewVideoCallback(
    private val fragment: MirrorPracticeRecordDialogFragment
) : Function3<String, Int, String, Unit> {

    override fun invoke(uri: String, duration: Int, title: String) {
        fragment.lifecycleScope.launch {
            fragment.saveRecord(uri, duration, 15)
        }
    }
}
