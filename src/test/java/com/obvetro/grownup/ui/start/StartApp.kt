package com.obvetro.grownup.ui.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obvetro.grownup.R
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.splash.SplashActivity
import com.obvetro.grownup.ui.welcome.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/**
 * The start command (README): `mvn -B -o test -Dtest=StartApp`. Robolectric is the host: it starts
 * the server stand-in, points grownup.server.url at it, launches SplashActivity and does what a
 * user does on a first run (Next through the welcome pages, Agree to the privacy terms, Start on the
 * welcome guide, then each step of the interactive guide), printing each screen's texts and writing
 * its picture to target/start-N-Screen.png. A finished activity is destroyed, as the system does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var shot = 0

    @Test
    fun start() {
        // Frames run as settle() moves the clock: the welcome pages and the guide animate without end, and a
        // Choreographer that moved the clock on its own for each frame would never let the looper go idle
        ShadowChoreographer.setPaused(true)
        val server = GrownupServer()
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
        try {
            var controller: ActivityController<out Activity> = Robolectric.buildActivity(SplashActivity::class.java).setup()
            var activity: Activity = controller.get()
            settle(1)
            show(activity)
            while (true) {
                settle(3)
                val next = shadowOf(activity).nextStartedActivity ?: break
                if (activity.isFinishing) controller.pause().stop().destroy()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                controller = Robolectric.buildActivity(type, next).setup()
                activity = controller.get()
                settle(2)
                show(activity)
                // What a user does on the screen they are led to: Next through the welcome pages, Agree to the terms,
                // then Start on the new user's welcome guide and the guide's steps over the dashboard
                activity.findViewById<View>(R.id.btnNext)?.let { nextPage ->
                    repeat(WelcomeActivity.PAGE_COUNT) {
                        touch(nextPage)
                        if (!activity.isFinishing) show(activity)
                    }
                }
                (activity as? FragmentActivity)?.supportFragmentManager?.let { fm ->
                    (fm.findFragmentByTag("PrivacyAgreementDialog") as DialogFragment?)?.let {
                        it.requireDialog().findViewById<View>(R.id.btn_agree).performClick()
                        settle(3)
                        show(activity)
                    }
                    (fm.findFragmentByTag("WelcomeGuideDialog") as DialogFragment?)?.let {
                        touch(it.requireDialog().findViewById(R.id.btn_start_guide))
                        settle(1)
                        show(activity)
                    }
                    repeat(10) {
                        guideButton(activity.window.decorView)?.run {
                            performClick()
                            settle(1)
                            show(activity)
                        }
                    }
                }
            }
        } finally {
            server.stop()
        }
    }

    /** The interactive guide's button (下一步, on the last step 完成), while a guide step shows. */
    private fun guideButton(view: View): Button? = when (view) {
        is Button -> view.takeIf { it.text == "下一步" || it.text == "完成" }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { guideButton(view.getChildAt(it)) }
        else -> null
    }

    private fun settle(seconds: Long) {
        repeat(seconds.toInt() * 10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** A finger press and release on a view (the app's buttons react to touch, not to clicks). */
    private fun touch(view: View) {
        val time = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle(2)
    }

    /** Prints the texts of the activity and of its dialogs, and draws them (dialogs centred) to a PNG. */
    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        val roots = listOf(activity.window.decorView) +
            ((activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
                .mapNotNull { (it as? DialogFragment)?.dialog?.window?.decorView })
        println("=== $name: " + roots.flatMap { texts(it) }.joinToString(" | "))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach {
            canvas.save()
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        File("target/start-${++shot}-$name.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
