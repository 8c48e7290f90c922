/*
 * Routes clicks from the breathing exercise dialog's buttons to that fragment. The int mode given
 * at construction decides which button this listener serves: 0 is close, 1 is start/stop, 2 and 3
 * pick RELAX and DEEP, and any other value picks QUICK. Closing and every mode change are ignored
 * while the fragment's running flag is set. Starting a session resets the fragment's counters,
 * hides the mode and close controls, shows the rhythm text, and calls startSession last.
 */
package com.obvetro.grownup.ui.games

import android.view.View

class BreathingClickListener(private val fragment: BreathingExerciseDialogFragment, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Close button - only allow when not running
                if (!fragment.running) {
                    fragment.dismiss()
                }
            }

            1 -> {
                // Start/Stop button
                if (fragment.running) {
                    fragment.stopSession()
                } else {
                    // Start a new session
                    fragment.running = true
                    // Cycle count, phase and elapsed seconds are reset before startSession, so a
                    // new session never continues from the previous one's state.
                    fragment.completedCycles = 0
                    fragment.phase = 0
                    fragment.secondsElapsed = 0
                    fragment.startButton.text = "停止"

                    // Hide mode buttons and info layout
                    fragment.modeButtons.visibility = View.GONE
                    fragment.modeInfoLayout.visibility = View.GONE

                    // Hide close button
                    fragment.closeButton.visibility = View.GONE

                    // Show rhythm pattern text
                    val rhythmPattern = StringBuilder()
                    // The pattern is the mode's second counts joined by dashes, and zero-length
                    // holds are left out. For example, inhale 4, hold 0, exhale 6 and hold-after 0
                    // gives "4-6", while 4, 7, 8, 0 gives "4-7-8".
                    rhythmPattern.append(fragment.currentMode.inhaleSeconds())

                    if (fragment.currentMode.holdSeconds() > 0) {
                        rhythmPattern.append("-" + fragment.currentMode.holdSeconds())
                    }

                    rhythmPattern.append("-" + fragment.currentMode.exhaleSeconds())

                    if (fragment.currentMode.holdAfterExhaleSeconds() > 0) {
                        rhythmPattern.append("-" + fragment.currentMode.holdAfterExhaleSeconds())
                    }

                    fragment.rhythmPatternText.text = rhythmPattern.toString()
                    fragment.rhythmPatternText.visibility = View.VISIBLE

                    // startSession runs only after running is true and the UI has switched, so it
                    // sees the session as already active.
                    fragment.startSession()
                }
            }

            2 -> {
                // Relax mode button
                if (!fragment.running) {
                    fragment.currentMode = BreathingExerciseDialogFragment.BreathingMode.RELAX
                    // currentMode is assigned before applyMode so that applyMode reads the newly
                    // chosen mode.
                    fragment.applyMode()
                }
            }

            3 -> {
                // Deep mode button
                if (!fragment.running) {
                    fragment.currentMode = BreathingExerciseDialogFragment.BreathingMode.DEEP
                    fragment.applyMode()
                }
            }

            else -> {
                // Quick mode button
                if (!fragment.running) {
                    fragment.currentMode = BreathingExerciseDialogFragment.BreathingMode.QUICK
                    fragment.applyMode()
                }
            }
        }
    }
}
