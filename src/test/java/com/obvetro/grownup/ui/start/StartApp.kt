package com.obvetro.grownup.ui.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.obvetro.grownup.R
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): `mvn -B -o test -Dtest=StartApp`. Robolectric is the host: it starts
 * the server stand-in, points grownup.server.url at it, launches SplashActivity and does what a
 * user does on a first run (Skip on the welcome pages, Agree to the privacy terms), printing
 * each screen's texts and writing its picture to target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var shot = 0

    @Test
    fun start() {
        val server = GrownupServer()
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(activity)
            while (true) {
                settle(3)
                val next = shadowOf(activity).nextStartedActivity ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                settle(1)
                show(activity)
                // What a user taps on the screen they are led to: Skip on the welcome page, Agree
                activity.findViewById<View>(R.id.btnSkip)?.let { touch(it) }
                (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("PrivacyAgreementDialog")?.let {
                    (it as DialogFragment).requireDialog().findViewById<View>(R.id.btn_agree).performClick()
                    settle(3)
                    show(activity)
                }
            }
        } finally {
            server.stop()
        }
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
        settle(1)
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
