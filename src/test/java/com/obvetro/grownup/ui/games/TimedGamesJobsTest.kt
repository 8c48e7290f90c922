/*
 * Plays the timed games as a user would: each test opens a game's tile from the tools tab with
 * open(), taps its buttons and moves app time with idle() so the game's posted timers run. Awards
 * are read back with award(), which polls over both app time and wall time because EXP is saved
 * off the main thread. physique() also checks the attribute and idles further so the toast shown
 * after the save is in place. answer() and tapGreen() handle the two points where a game waits on
 * the user: a dialog with a text field, and the reaction test's green signal. Reaction times are
 * measured on the wall clock, so those tests sleep the thread as well as advancing the looper.
 */
package com.obvetro.grownup.ui.games

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.games.ReactionTestGameDialogFragment.GameState
import com.obvetro.grownup.utils.FitnessChallengeManager
import com.obvetro.grownup.utils.ReactionTestRecordManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 48, 51-53: the timed games opened from the tools tab and played as a user taps. */
@RunWith(RobolectricTestRunner::class)
class TimedGamesJobsTest : ToolsTabGames() {
    /**
     * Searches the view tree depth first and returns the first EditText found, or null when there
     * is none.
     */
    private fun edit(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    /** Types the answer into the latest dialog's field and confirms it. */
    private fun answer(text: String) {
        // Expects the game to have just shown an AlertDialog that holds a text field.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The field is found by type under the decor view, not by id.
        edit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(300)
    }

    /** Runs the game's timers until the area turns green, then taps it the given milliseconds later (wall clock). */
    private fun tapGreen(game: ReactionTestGameDialogFragment, millis: Long) {
        // Runs one main-looper task at a time and stops as soon as the state is READY, so no later
        // timer runs before the tap.
        while (game.state != GameState.READY) shadowOf(Looper.getMainLooper()).runOneTask()
        // The game times the tap on the wall clock, so only a real sleep adds to the measured
        // time.
        Thread.sleep(millis)
        game.gameArea.performClick()
    }

    /**
     * Fails with a NullPointerException when no record with the prefix shows up. The extra 2 s
     * idle lets the toast that follows the save appear before the caller reads it.
     */
    private fun physique(prefix: String): Int = award(prefix)!!.let {
        assertEquals(AttributeType.PHYSIQUE, it.attributeType)
        idle(2000)
        it.expGained
    }

    @Test
    fun job48ReactionTestKeepsTheAverageOfFiveTapsAndGivesOneAgility() {
        // The tile's visible name and the dialog's fragment tag.
        val game = open<ReactionTestGameDialogFragment>(main(), "反应测试", "ReactionTest")
        game.requireView().findViewById<View>(R.id.btn_start).performClick()
        // Every round waits 250 ms of wall time before tapping, so every measured time is at least
        // 250 ms.
        repeat(5) { tapGreen(game, 250) }
        assertTrue(game.results.toString(), game.results.size == 5 && game.results.all { it >= 250 })
        // Truncated to whole milliseconds, the same form the record description and the history
        // are expected to use.
        val average = game.results.average().toLong()
        val award = award("反应测试，平均反应时间${average}ms，完成5次测试")!!
        assertEquals(listOf<Any>(AttributeType.AGILITY, 1), listOf(award.attributeType, award.expGained))
        // The result dialog is posted once the award call returns, after its database round trips on the app's threads.
        val deadline = System.currentTimeMillis() + 20_000
        var message: TextView? = null
        while (message == null && System.currentTimeMillis() < deadline) {
            idle(100)
            message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message)
        }
        // Nothing was seeded, so the history should hold only this run's average.
        assertEquals(listOf(average), ReactionTestRecordManager.getHistory(app))
        val result = message!!.text.toString()
        assertTrue(result, result.startsWith("平均反应时间: ${average}ms\n第一次完成"))
    }

    @Test
    fun reactionTestRefusesAnEarlyTapAndGradesTheMeasuredTime() {
        val game = open<ReactionTestGameDialogFragment>(main(), "反应测试", "ReactionTest")
        game.requireView().findViewById<View>(R.id.btn_start).performClick()
        // A tap before green is refused and records no result, and the round goes on: the next
        // tapGreen still gets a measurement.
        game.gameArea.performClick()
        assertEquals(listOf("太早了！", "请等待绿色出现再点击"), listOf(game.tvGameStatus.text.toString(), game.tvResult.text.toString()))
        assertTrue(game.results.isEmpty())

        // With no added wait the time is as short as the test can make it and is expected to earn
        // the top grade. The status moves on to round 2/5.
        tapGreen(game, 0)
        val fast = game.results.single()
        assertEquals(listOf("${fast}ms", "⚡ 极快！ - 测试 2/5"), listOf(game.tvGameStatus.text.toString(), game.tvResult.text.toString()))
        // A 400 ms wait gets the lower grade, and the best stays the first, faster time.
        tapGreen(game, 400)
        assertEquals(listOf("💪 继续加油 - 测试 3/5", "最佳: ${fast}ms"), listOf(game.tvResult.text.toString(), game.tvBestScore.text.toString()))
    }

    @Test
    fun job51BreathingFourRelaxCyclesGiveOnePhysiquePerStartedMinute() {
        val game = open<BreathingExerciseDialogFragment>(main(), "呼吸训练", "BreathingExercise")
        // 77 s of app time is enough for the relax pattern to finish four cycles.
        game.startButton.performClick()
        idle(77_000)
        assertEquals("4 / 4", game.requireView().findViewById<TextView>(R.id.tv_cycles).text.toString())
        // Under the one-per-started-minute rule in the test's name, a session longer than one
        // minute and no longer than two gives 2.
        assertEquals(2, physique("呼吸训练（放松）完成4个周期"))
        assertEquals("完成推荐练习！获得 2 点体魄经验", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job52ExerciseTimerRunsTwoSetsWithARestAndGivesSetsPlusOnePhysique() {
        val game = open<ExerciseTimerDialogFragment>(main(), "运动计时器", "ExerciseTimer")
        val view = game.requireView()
        // These presses shorten the work and rest times and drop one set, so two sets and a rest
        // end within the 26 s idled below.
        repeat(4) { view.findViewById<View>(R.id.btn_duration_minus).performClick() }
        repeat(2) { view.findViewById<View>(R.id.btn_rest_minus).performClick() }
        view.findViewById<View>(R.id.btn_sets_minus).performClick()
        game.btnStart.performClick()
        idle(26_000)
        assertEquals("完成全部2组！", game.tvStatus.text.toString())
        // Two sets plus one gives 3.
        assertEquals(3, physique("平板支撑训练2组"))
        assertEquals("太棒了！完成2组平板支撑，获得 3 点体魄经验！", ShadowToast.getTextOfLatestToast())

        // Squats (4 sets planned) stopped during set 2: the record is of the one set done
        game.btnReset.performClick()
        // The second exercise button picks the exercise that the squat record expects.
        game.exerciseButtons.getChildAt(1).performClick()
        repeat(6) { view.findViewById<View>(R.id.btn_duration_minus).performClick() }
        repeat(3) { view.findViewById<View>(R.id.btn_rest_minus).performClick() }
        game.btnStart.performClick()
        var waited = 0
        // Waits up to 300 rounds of 100 ms for set 2 to begin.
        while (game.tvStatus.text.toString() != "第 2 组" && waited++ < 300) idle(100)
        assertEquals("第 2 组", game.tvStatus.text.toString())
        // Pressed while running, start stops the session; only the one finished set is recorded,
        // and the test expects 1 EXP for it.
        game.btnStart.performClick()
        assertEquals("深蹲训练1组", award("深蹲训练")!!.description)
        assertEquals(1, physique("深蹲训练"))
    }

    @Test
    fun job53FitnessChallengeKeepsTheCountAndRewardsTargetAndBest() {
        val game = open<FitnessChallengeDialogFragment>(main(), "体能挑战", "FitnessChallenge")
        game.btnStart.performClick()
        // Sets the target count to 10 in the dialog that start opens.
        answer("10")
        // 12 presses pass the target of 10.
        repeat(12) { game.btnCountUp.performClick() }
        assertEquals("12 / 10", game.requireView().findViewById<TextView>(R.id.tv_count).text.toString())
        // 31 s outlasts the 30 s challenge, which then asks for the final count.
        idle(31_000)
        // 12 meets the target and, with nothing seeded, is a new best; the test expects 3 EXP.
        answer("12")
        assertEquals(3, physique("俯卧撑挑战：30秒完成12次"))
        assertEquals("新纪录！ 获得 3 点体魄经验", ShadowToast.getTextOfLatestToast())
        // The push-up total now holds this single run's 12.
        assertEquals(12.0, FitnessChallengeManager.getTotalScore(app, "PUSH_UP"), 0.0)
        assertEquals("最佳：12 次", game.requireView().findViewById<TextView>(R.id.tv_best_record).text.toString())
    }
}
