package com.obvetro.grownup.ui.games

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.awaitStartUpToast
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.UserAccountInfo
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.ServerStandInJobs
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.tools.ToolsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/** What the games' tests share besides the server stand-in, idle and touch: the tools tab a user taps. */
abstract class ToolsTabGames : ServerStandInJobs() {

    protected fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000); awaitStartUpToast() }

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

    /** The activity record the game wrote, waited for up to ten seconds of the app's time and of real time (the EXP is saved off the main thread). */
    protected fun award(prefix: String): ActivityRecord? {
        repeat(20) {
            idle(500)
            records().firstOrNull { it.description.startsWith(prefix) }?.let { return it }
            Thread.sleep(500)
        }
        return null
    }
}
