package com.obvetro.grownup.ui.record

import android.widget.ImageButton
import com.obvetro.grownup.R

/** 播报期间每 500ms 在 wave1 图标与当前播报图标之间交替切换 */
internal class SpeakIconSwitchRunnable(
    private val fragment: DeepStudyDialogFragment,
    private val iconView: ImageButton
) : Runnable {
    /**
     * Starts false, so the first run shows speakIconRes and the wave1 icon follows 500ms later.
     */
    private var showingWave = false

    override fun run() {
        // The loop stops itself by not reposting once speaking ends or speakButton is null; the
        // icon is left as last set.
        if (!fragment.isSpeaking || fragment.speakButton == null) return
        if (showingWave) {
            iconView.setImageResource(R.drawable.ic_volume_up_wave1)
        } else {
            iconView.setImageResource(fragment.speakIconRes)
        }
        showingWave = !showingWave
        iconView.postDelayed(this, 500)
    }
}
