/*
 * A one-second tick that shows the elapsed game time and reposts itself on the fragment's handler
 * until isFinished becomes true.
 */
package com.obvetro.grownup.ui.games

class MemoryMatchTimerRunnable(private val fragment: MemoryMatchGameDialogFragment) : Runnable {
    override fun run() {
        if (!fragment.isFinished) {
            // The time is measured from startTime, so late ticks do not drift. For example, 125000
            // ms shows 02:05.
            fragment.elapsedMillis = System.currentTimeMillis() - fragment.startTime
            val seconds = (fragment.elapsedMillis / 1000).toInt()
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            fragment.tvTimer.text = String.format("用时: %02d:%02d", minutes, remainingSeconds)
            fragment.handler.postDelayed(this, 1000)
        }
    }
}
