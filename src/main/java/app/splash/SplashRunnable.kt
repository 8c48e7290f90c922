/*
 * Runs one of three splash steps, chosen by type: type 0 leaves the splash screen for the welcome
 * or main screen, type 1 fades in the app name and any other value fades in the slogan. Each step
 * reads the activity's views or preferences directly. Android therefore requires it to run on the
 * main thread while the activity is alive.
 */
package app.splash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.animation.AnimationUtils
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.splash.SplashActivity
import com.obvetro.grownup.ui.welcome.WelcomeActivity

class SplashRunnable(
    @JvmField val activity: SplashActivity,
    @JvmField val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // A missing is_first_time key counts as true, so without a stored value the user
                // goes to WelcomeActivity. Only a stored false sends them to MainActivity.
                val intent = if (activity.getSharedPreferences("welcome_prefs", Context.MODE_PRIVATE)
                        .getBoolean("is_first_time", true)
                ) {
                    Intent(activity, WelcomeActivity::class.java)
                } else {
                    Intent(activity, MainActivity::class.java)
                }
                activity.startActivity(intent)
                // From API 34 the transition goes through overrideActivityTransition. Older versions
                // use the deprecated overridePendingTransition fade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    activity.overrideActivityTransition(android.app.Activity.OVERRIDE_TRANSITION_OPEN, android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    @Suppress("DEPRECATION")
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                // finish runs after startActivity and the transition override, so the splash
                // screen leaves the back stack and pressing back does not return to it.
                activity.finish()
            }
            1 -> {
                val animation = AnimationUtils.loadAnimation(activity, R.anim.splash_text_anim)
                activity.appNameText.startAnimation(animation)
                // Setting alpha to 1 leaves the view fully opaque once the animation ends,
                // whatever alpha it had before.
                activity.appNameText.alpha = 1f
            }
            else -> {
                val animation = AnimationUtils.loadAnimation(activity, R.anim.splash_text_anim)
                activity.sloganText.startAnimation(animation)
                activity.sloganText.alpha = 1f
            }
        }
    }
}
