/*
 * Handles two whack-a-mole buttons. Action 0 closes the dialog, first asking through an alert if a
 * round is running, and any other code starts a round. Starting resets the counters, applies the
 * difficulty and hides the start controls. It then posts the timer and mole-spawning runnables to
 * the fragment's handler.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import androidx.appcompat.app.AlertDialog

class WhackAMoleClickListener(val fragment: WhackAMoleGameDialogFragment, val action: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        val m = fragment

        // 检查运行状态 (running)
        val myRunning = m.running

        if (myRunning) {
          val context = m.context
          // If there is no context while a round runs, the tap does nothing.
          if (context != null) {
            // 训练进行中，先确认再退出
            val b = AlertDialog.Builder(context)
            b.setTitle("提示")
            b.setMessage("训练正在进行中，确定要退出吗？")

            // 绑定按钮监听
            b.setPositiveButton("确定", GameDialogButtonListener(m, 4))
            b.setNegativeButton("取消", null)
            b.show()
          }
        } else {
          // 如果没有运行，直接关闭 (dismiss)
          m.dismiss()
        }
      }
      else -> {
        // 启动按钮点击
        val m = fragment

        val myHandler = m.handler

        // 状态初始化
        m.running = true
        m.totalCount = 0
        m.hitCount = 0
        m.remainingSeconds = 45
        m.applyDifficulty(m.difficulty) // 应用难度设置

        // 隐藏 UI 元素
        m.btnStart.visibility = View.GONE
        m.tvInstructions.visibility = View.GONE

        // 更新 UI 文本
        m.tvStatus.text = "快速点击地鼠！"
        m.tvScore.text = m.hitCount.toString()
        m.updateTimerText()
        m.updateHitRate()

        // 启动游戏计时任务
        val t = StartGameRunnable(m)
        // Each runnable is saved on the fragment before it is posted, so it can still be reached
        // later.
        m.startGameTask = t
        myHandler.post(t)

        // 启动地鼠出没任务
        val s = SpawnMolesRunnable(m)
        m.spawnMolesTask = s
        myHandler.post(s)
      }
    }
  }
}
