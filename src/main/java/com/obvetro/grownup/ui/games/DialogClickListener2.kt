/*
 * Handles clicks for the click-speed game and for a plain AlertDialog, with mode choosing the
 * action. target is cast to whichever type that mode expects, so passing the wrong type throws
 * ClassCastException.
 */
package com.obvetro.grownup.ui.games

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.R

class DialogClickListener2(private val mode: Int, private val target: Any) : View.OnClickListener {

override fun onClick(v: View) {
when (mode) {
0 -> (target as ClickSpeedGameDialogFragment).dismiss()
1 -> {
val d = target as ClickSpeedGameDialogFragment
// The first tap while idle starts a 10-second round and posts a CountdownTask. Taps after that
// count as clicks until running is cleared.
if (!d.running) {
d.running = true
d.clickCount = 0
d.remainingSeconds = 10
d.updateClickCount()
d.updateTimer()
d.updateCps()
d.tvStatus.text = "疯狂点击！"

// Change click area color to primary
d.clickArea.setCardBackgroundColor(
d.requireContext().getColor(R.color.md_theme_light_primary)
)

d.countdownTask = CountdownTask(d)
d.handler.post(d.countdownTask!!)
} else {
d.clickCount++
d.updateClickCount()
d.updateCps()
}
}
else -> {
val d = target as AlertDialog
d.dismiss()
}
}
}
}
