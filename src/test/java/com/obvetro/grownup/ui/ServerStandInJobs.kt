package com.obvetro.grownup.ui

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.obvetro.grownup.stubs.server.GrownupServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the UI job tests share: the server stand-in on a free port, the main looper moved on as time
 * passes (each 100 ms step with a real pause of [realPauseMillis] for the app's own threads), and a
 * tap by touch events, followed by [touchIdleMillis] of idling.
 */
abstract class ServerStandInJobs(private val realPauseMillis: Long = 10, private val touchIdleMillis: Long = 300) {
    private val server = GrownupServer()
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    protected fun idle(millis: Long) = repeat((millis / 100).toInt()) {
        Thread.sleep(realPauseMillis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    protected fun touch(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle(touchIdleMillis)
    }
}
