package com.obvetro.grownup.ui.games

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.stubs.server.GrownupServer
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.games.ReactionTestGameDialogFragment.GameState
import com.obvetro.grownup.ui.tools.ToolsFragment
import com.obvetro.grownup.utils.FitnessChallengeManager
import com.obvetro.grownup.utils.ReactionTestRecordManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 48, 51-53: the timed games opened from the tools tab and played as a user taps. */
// A plain Application: MyGrownApplication's WeChat SDK setup fails bytecode verification under Robolectric.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class TimedGamesJobsTest {
    private val server = GrownupServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        System.setProperty("grownup.server.url", "http://127.0.0.1:${server.start(0)}/")
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("grownup.server.url")
    }

    private fun idle(millis: Long) = repeat((millis / 100).toInt()) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun touch(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle(300)
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(1000) }

    private fun tools(main: MainActivity): ToolsFragment {
        if (main.currentFragment !is ToolsFragment) touch(main.findViewById(R.id.nav_tools))
        return main.currentFragment as ToolsFragment
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Scrolls the tools list to the tool's tile, taps it and returns the dialog it opened. */
    private fun <T : DialogFragment> open(name: String, tag: String): T {
        val main = main()
        val rv = tools(main).requireView().findViewById<RecyclerView>(R.id.tools_recycler_view)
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

    private fun records(): List<ActivityRecord> = runBlocking {
        AppDatabase.getDatabase(app).activityRecordDao().getRecordsPage(0, 100)
    }

    /** The activity record the game wrote, waited for up to ten seconds (the EXP is saved off the main thread). */
    private fun award(prefix: String): ActivityRecord? {
        repeat(20) {
            idle(500)
            records().firstOrNull { it.description.startsWith(prefix) }?.let { return it }
        }
        return null
    }

    private fun edit(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** Types the answer into the latest dialog's field and confirms it. */
    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        edit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
    }

    /** Runs the game's timers until the area turns green, then taps it the given milliseconds later (wall clock). */
    private fun tapGreen(game: ReactionTestGameDialogFragment, millis: Long) {
        while (game.state != GameState.READY) shadowOf(Looper.getMainLooper()).runOneTask()
        Thread.sleep(millis)
        game.gameArea.performClick()
    }

    private fun physique(prefix: String): Int = award(prefix)!!.let {
        assertEquals(AttributeType.PHYSIQUE, it.attributeType)
        idle(2000)
        it.expGained
    }

    @Test
    fun job48ReactionTestKeepsTheAverageOfFiveTapsAndGivesOneAgility() {
        val game = open<ReactionTestGameDialogFragment>("反应测试", "ReactionTest")
        game.requireView().findViewById<View>(R.id.btn_start).performClick()
        repeat(5) { tapGreen(game, 250) }
        assertTrue(game.results.toString(), game.results.size == 5 && game.results.all { it >= 250 })
        val average = game.results.average().toLong()
        val award = award("反应测试，平均反应时间${average}ms，完成5次测试")!!
        assertEquals(listOf<Any>(AttributeType.AGILITY, 1), listOf(award.attributeType, award.expGained))
        idle(1000)
        assertEquals(listOf(average), ReactionTestRecordManager.getHistory(app))
        val result = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(result, result.startsWith("平均反应时间: ${average}ms\n第一次完成"))
    }

    @Test
    fun reactionTestRefusesAnEarlyTapAndGradesTheMeasuredTime() {
        val game = open<ReactionTestGameDialogFragment>("反应测试", "ReactionTest")
        game.requireView().findViewById<View>(R.id.btn_start).performClick()
        game.gameArea.performClick()
        assertEquals(listOf("太早了！", "请等待绿色出现再点击"), listOf(game.tvGameStatus.text.toString(), game.tvResult.text.toString()))
        assertTrue(game.results.isEmpty())

        tapGreen(game, 0)
        val fast = game.results.single()
        assertEquals(listOf("${fast}ms", "⚡ 极快！ - 测试 2/5"), listOf(game.tvGameStatus.text.toString(), game.tvResult.text.toString()))
        tapGreen(game, 400)
        assertEquals(listOf("💪 继续加油 - 测试 3/5", "最佳: ${fast}ms"), listOf(game.tvResult.text.toString(), game.tvBestScore.text.toString()))
    }

    @Test
    fun job51BreathingFourRelaxCyclesGiveOnePhysiquePerStartedMinute() {
        val game = open<BreathingExerciseDialogFragment>("呼吸训练", "BreathingExercise")
        game.startButton.performClick()
        idle(77_000)
        assertEquals("4 / 4", game.requireView().findViewById<TextView>(R.id.tv_cycles).text.toString())
        assertEquals(2, physique("呼吸训练（放松）完成4个周期"))
        assertEquals("完成推荐练习！获得 2 点体魄经验", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job52ExerciseTimerRunsTwoSetsWithARestAndGivesSetsPlusOnePhysique() {
        val game = open<ExerciseTimerDialogFragment>("运动计时器", "ExerciseTimer")
        val view = game.requireView()
        repeat(4) { view.findViewById<View>(R.id.btn_duration_minus).performClick() }
        repeat(2) { view.findViewById<View>(R.id.btn_rest_minus).performClick() }
        view.findViewById<View>(R.id.btn_sets_minus).performClick()
        game.btnStart.performClick()
        idle(26_000)
        assertEquals("完成全部2组！", game.tvStatus.text.toString())
        assertEquals(3, physique("平板支撑训练2组"))
        assertEquals("太棒了！完成2组平板支撑，获得 3 点体魄经验！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job53FitnessChallengeKeepsTheCountAndRewardsTargetAndBest() {
        val game = open<FitnessChallengeDialogFragment>("体能挑战", "FitnessChallenge")
        game.btnStart.performClick()
        answer("10")
        repeat(12) { game.btnCountUp.performClick() }
        assertEquals("12 / 10", game.requireView().findViewById<TextView>(R.id.tv_count).text.toString())
        idle(31_000)
        answer("12")
        assertEquals(3, physique("俯卧撑挑战：30秒完成12次"))
        assertEquals("新纪录！ 获得 3 点体魄经验", ShadowToast.getTextOfLatestToast())
        assertEquals(12.0, FitnessChallengeManager.getTotalScore(app, "PUSH_UP"), 0.0)
        assertEquals("最佳：12 次", game.requireView().findViewById<TextView>(R.id.tv_best_record).text.toString())
    }
}
