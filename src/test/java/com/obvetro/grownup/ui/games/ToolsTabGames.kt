package com.obvetro.grownup.ui.games

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.tools.ToolsFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the games' tests share: the server stand-in, the main looper moved on as time passes, and the tools tab a user taps. */
// A plain Application: MyGrownApplication's WeChat SDK setup fails bytecode verification under Robolectric.
abstract class ToolsTabGames {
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
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    protected fun touch(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle(300)
    }

    protected fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    protected fun tools(main: MainActivity): ToolsFragment {
        // The tab is tapped unless it is already shown (the last tab comes back after a restart).
        if (main.currentFragment !is ToolsFragment) touch(main.findViewById(R.id.nav_tools))
        return main.currentFragment as ToolsFragment
    }

    protected fun list(tools: ToolsFragment) = tools.requireView().findViewById<RecyclerView>(R.id.tools_recycler_view)

    protected fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls the tools list to the tool's tile, taps it and returns the dialog it opened. */
    protected fun <T : DialogFragment> open(main: MainActivity, name: String, tag: String): T {
        val rv = list(tools(main))
        val position = (rv.adapter as GridToolsAdapter).tools.indexOfFirst { it.name == name }
        rv.scrollToPosition(position)
        idle(300)
        val tile = rv.findViewHolderForAdapterPosition(position)!!.itemView
        assertTrue(name in texts(tile))
        touch(tile)
        idle(500)
        @Suppress("UNCHECKED_CAST")
        return main.supportFragmentManager.findFragmentByTag(tag) as T
    }

    protected fun records(): List<ActivityRecord> = runBlocking {
        AppDatabase.getDatabase(app).activityRecordDao().getRecordsPage(0, 100)
    }

    /** A paid (VIP) account, or none; tests alone set paid. The account store outlives a test, so each test sets what it needs. */
    protected fun paid(vip: Boolean) = runBlocking {
        val prefs = UserPreferences(app)
        if (vip) prefs.saveUserAccountInfo(UserAccountInfo(userId = 1, vip = true, vipExpireDate = "2099-12-31")) else prefs.clearUserAccountInfo()
    }

    /** The activity record the game wrote, waited for up to ten seconds (the EXP is saved off the main thread). */
    protected fun award(prefix: String): ActivityRecord? {
        repeat(20) {
            idle(500)
            records().firstOrNull { it.description.startsWith(prefix) }?.let { return it }
        }
        return null
    }
}
