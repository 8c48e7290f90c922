/*
 * Drives a 30-second fitness challenge by writing straight into the given
 * FitnessChallengeDialogFragment. Each 100 ms tick recomputes the fragment's remainingSeconds and
 * redraws its timer text. On finish it clears the running flag, restores the challenge buttons and
 * opens a numeric-input dialog. A positive whole number is passed to fragment.saveChallenge, while
 * cancel only redraws the timer text.
 */
package com.obvetro.grownup.ui.games

import android.view.View

class ChallengeCountDownTimer(
    private val fragment: FitnessChallengeDialogFragment
) :  android.os.CountDownTimer(30000, 100) {
    override fun onFinish() {
        fragment.countDownTimer?.cancel()
        fragment.isRunning = false
        fragment.btnStart.text = "开始挑战"
        fragment.challengeButtons.visibility = View.VISIBLE
        fragment.btnCountUp.visibility = View.GONE

        // 弹出输入框让用户输入完成次数
        val inputEdit = android.widget.EditText(fragment.requireContext())
        inputEdit.inputType = android.text.InputType.TYPE_CLASS_NUMBER
        inputEdit.hint = "请输入完成次数"
        inputEdit.textSize = 18f
        inputEdit.setPadding(40, 20, 40, 20)
        inputEdit.requestFocus()

        androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
            .setTitle("${fragment.selectedType.displayName}完成次数")
            .setMessage("请输入您在30秒内完成的${fragment.selectedType.displayName}次数：")
            .setView(inputEdit)
            .setPositiveButton("确定") { _, _ ->
                val countText = inputEdit.text.toString().trim()
                if (countText.isEmpty()) {
                    android.widget.Toast.makeText(fragment.requireContext(), "请输入数字", android.widget.Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                val count = countText.toIntOrNull()
                // Non-numeric text and values too large for Int both give null from toIntOrNull,
                // so these cases, zero and negatives get this message and nothing is saved.
                if (count == null || count <= 0) {
                    android.widget.Toast.makeText(fragment.requireContext(), "请输入有效的正整数", android.widget.Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                fragment.saveChallenge(count)
            }
            .setNegativeButton("取消") { _, _ ->
                fragment.updateTimerText()
            }
            .show()

        // 自动弹出键盘
        inputEdit.postDelayed({
            val imm = fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            imm.showSoftInput(inputEdit, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        }, 100)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, so adding 1 shows a ceiling: 29,950 ms left gives 29 + 1 =
        // 30, and 50 ms left still shows 1 rather than 0.
        fragment.remainingSeconds = ((millisUntilFinished / 1000).toInt() + 1)
        fragment.updateTimerText()
    }
}
