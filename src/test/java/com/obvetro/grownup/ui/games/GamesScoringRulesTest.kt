/*
 * Checks each game dialog's scoring by setting its state fields directly, triggering the action
 * that ends a round, and reading back the ActivityRecord rows the game wrote, filtered by
 * description prefix. Each test gets a fresh dialog from shown(), which attaches it to a new
 * MainActivity built by main() and idles so the dialog's view exists before any field is touched.
 * records(prefix) idles first so that writes finishing after the triggering click are in the
 * database. Its results come only from the first 100 rows that the base class's records() returns.
 * Some tests also seed or read a game's SharedPreferences file to set the averages and bests that
 * the scoring compares against.
 */
package com.obvetro.grownup.ui.games

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.utils.ClickSpeedRecordManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The games' scoring rules, through the dialogs that apply them. */
@RunWith(RobolectricTestRunner::class)
class GamesScoringRulesTest : ToolsTabGames() {
    /**
     * Idles 500 ms of app time after showing so the view is created; callers reach into
     * requireView() and the dialog's fields right after this returns.
     */
    private fun <T : DialogFragment> shown(dialog: T): T {
        dialog.show(main().supportFragmentManager, "game")
        idle(500)
        return dialog
    }

    private fun records(prefix: String): List<ActivityRecord> {
        // The 1.5 s idle gives EXP writes that complete after the click time to land before the
        // description filter runs.
        idle(1500)
        return records().filter { it.description.startsWith(prefix) }
    }

    @Test
    fun game2048GivesOneTwoOrThreeExpByScore() {
        val game = shown(Game2048DialogFragment())
        // 499, 500 and 1000 sit on either side of the thresholds that the expected map encodes:
        // below 500 gives 1, from 500 to below 1000 gives 2, and 1000 gives 3. Each new-game click
        // is expected to record the score that is current before the reset.
        for (score in listOf(499, 500, 1000)) {
            game.score = score
            game.requireView().findViewById<View>(R.id.btn_new_game).performClick()
        }
        // associate keys by description, so two records for one score would collapse into one
        // entry; a missing score or a different EXP still makes the maps unequal.
        assertEquals(mapOf("2048挑战，得分499" to 1, "2048挑战，得分500" to 2, "2048挑战，得分1000" to 3),
            records("2048挑战").associate { it.description to it.expGained })
    }

    @Test
    fun game2048RecordsReaching2048OncePerGame() {
        val game = shown(Game2048DialogFragment())
        // Feeds down, move and up events 20 ms apart through the dialog's gesture detector,
        // starting at x = 400. A negative dx is a left swipe and a positive dx is a right swipe.
        fun swipe(dx: Float) {
            val events = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx / 2, MotionEvent.ACTION_UP to dx)
            events.forEachIndexed { i, (action, x) -> game.gestureDetector.onTouchEvent(MotionEvent.obtain(0, i * 20L, action, 400f + x, 400f, 0)) }
            idle(100)
        }
        // Two 1024 tiles side by side in the top row merge into 2048 on a left swipe.
        game.board = Array(4) { IntArray(4) }.also { it[0][0] = 1024; it[0][1] = 1024 }
        // The merge is expected to raise an AlertDialog; its positive button is pressed so the
        // same game goes on.
        swipe(-300f)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Swiping right and then left again moves the 2048 tile within the same game, so exactly
        // one record means a second sighting of 2048 is not recorded again.
        swipe(300f)
        swipe(-300f)
        assertEquals(1, records("完成2048").size)
    }

    @Test
    fun mathChallengeBelowTheAverageGivesNoExp() {
        // A history of "5,5" gives an average of 5 to beat.
        app.getSharedPreferences("math_challenge_records", 0).edit().putString("history", "5,5").commit()
        val game = shown(MathChallengeGameDialogFragment())
        game.requireView().findViewById<View>(R.id.btn_start).performClick()
        // 62 s of app time lets the timed round run out with no answers given. The expected
        // history "5,5,0" shows the score 0 was appended, and because 0 is below the average no
        // EXP record may appear.
        idle(62_000)
        assertEquals("5,5,0", app.getSharedPreferences("math_challenge_records", 0).getString("history", ""))
        assertEquals(emptyList<ActivityRecord>(), records("速算挑战"))
    }

    @Test
    fun twentyFourRefusesAnAnswerThatLeavesANumberOutOrIsMalformed() {
        val game = shown(TwentyFourGameDialogFragment())
        // Fixed numbers, so each answer below can be built to fail in one particular way.
        game.numbers = intArrayOf(4, 6, 1, 1)
        // Uses only 4 and 6 of the four numbers.
        game.etAnswer.setText("4*6")
        game.requireView().findViewById<View>(R.id.btn_check).performClick()
        assertEquals("❌ 请使用所有四个数字，且每个数字只能用一次", game.tvResult.text.toString())
        // Uses all four numbers but has an unmatched closing parenthesis, so the format message is
        // expected instead of the one about the numbers.
        game.etAnswer.setText("4*6)+1+1")
        game.requireView().findViewById<View>(R.id.btn_check).performClick()
        assertEquals("❌ 算式格式错误，请检查", game.tvResult.text.toString())
        // Neither refused answer may write a record.
        assertEquals(emptyList<ActivityRecord>(), records("24点题目"))
    }

    @Test
    fun whackAMoleHardAtSeventyPercentOnARecordGivesThreeAndEasyBelowBestGivesNone() = runBlocking {
        val game = shown(WhackAMoleGameDialogFragment())
        // 15 hits out of 20 is the 75 % passed below, and difficulty 3 is expected to be labelled
        // "(高级)". With no kept history for that level, 75 % is a new record, and the test expects
        // 3 EXP for it.
        game.difficulty = 3
        game.hitCount = 15
        game.totalCount = 20
        game.saveAgilityActivity(app, 75.0)
        assertEquals(3, records("眼手配练习挑战(高级)").single().expGained)

        // The easy history 60 and 80 has a best of 80 and an average of 70. 75 beats the average
        // but not the best, and no record is expected.
        app.getSharedPreferences("whack_a_mole_records", 0).edit().putString("difficulty_1_history", "60.0,80.0").commit()
        game.difficulty = 1
        game.saveAgilityActivity(app, 75.0)
        assertEquals(emptyList<ActivityRecord>(), records("眼手配练习挑战(初级)"))
        // The average label is over the kept rates.
        game.refreshRecordViews()
        // 70.0 % is (60 + 80) / 2, the mean of the two seeded rates.
        assertEquals("70.0%", game.requireView().findViewById<TextView>(R.id.tv_average_hit_rate).text.toString())
    }

    @Test
    fun tetrisRewardsFromTwoThousandTodaysBestThenTheHistoryBest() {
        val game = shown(TetrisDialogFragment())
        // 2500 is the first score at or above 2000 and sets today's best; 3000 also beats the
        // history best; 1999 is under 2000 and earns nothing. Each award is expected as a pair,
        // INTELLIGENCE and AGILITY, with equal EXP.
        for (score in listOf(2500, 3000, 1999)) {
            game.score = score
            game.stopGame()
        }
        // Pairing description with attribute keeps the two awards for one score apart in the map.
        val awards = records("俄罗斯方块").associate { (it.description to it.attributeType) to it.expGained }
        assertEquals(mapOf(
            ("俄罗斯方块，得分2500分，刷新今日最佳" to AttributeType.INTELLIGENCE) to 1, ("俄罗斯方块，得分2500分，刷新今日最佳" to AttributeType.AGILITY) to 1,
            ("俄罗斯方块，得分3000分，刷新历史最佳" to AttributeType.INTELLIGENCE) to 2, ("俄罗斯方块，得分3000分，刷新历史最佳" to AttributeType.AGILITY) to 2,
        ), awards)
    }

    @Test
    fun clickSpeedAverageIsOverTheKeptHistoryAndTodaysBestOnlyCountsToday() {
        // today_date is set to a long-past day, so the stored today best of 5 should not count as
        // today's.
        app.getSharedPreferences("click_speed_records", 0).edit()
            .putString("history", "3.0,5.0").putFloat("today_best_cps", 5f).putString("today_date", "2000-01-01").commit()
        // 4.0 is the mean of the kept history, 3.0 and 5.0.
        assertEquals(4.0, ClickSpeedRecordManager.getBestCps(app), 1e-9)
        assertEquals(0.0, ClickSpeedRecordManager.getTodayBestCps(app), 0.0)
    }

    @Test
    fun sudokuRepeatsInARowColumnOrBoxConflictAndAHintedSolveEarnsNothing() {
        val game = shown(SudokuGameDialogFragment())
        // Clearing the board leaves the single 5 at row 0, column 0 as the only possible conflict.
        game.board.forEach { it.fill(0) }
        game.board[0][0] = 5
        // (0,8) shares row 0, (8,0) shares column 0, (1,1) shares the top-left 3×3 box, and (4,4)
        // shares none of them, so it gets null. The messages number rows and columns from 1.
        assertEquals(listOf("第1行已有数字5", "第1列已有数字5", "所在九宫格已有数字5", null),
            listOf(game.checkConflict(0, 8, 5), game.checkConflict(8, 0, 5), game.checkConflict(1, 1, 5), game.checkConflict(4, 4, 5)))

        // A new puzzle replaces the cleared board; the idle lets the grid rebuild before it is
        // read.
        game.startNewGame()
        idle(500)
        val view = game.requireView()
        // The hint asks for confirmation first; pressing its positive button marks this game as
        // hinted.
        view.findViewById<View>(R.id.btn_hint).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        val numbers = listOf(R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_4, R.id.btn_number_5,
            R.id.btn_number_6, R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9)
        // Each empty cell is selected through its view id (r+1)*100+c+1; for example row 0, column
        // 0 is 101 and row 8, column 8 is 909. The solution digit d is then entered with
        // numbers[d-1].
        for (r in 0..8) for (c in 0..8) if (game.board[r][c] == 0) {
            game.sudokuGrid.findViewById<View>((r + 1) * 100 + c + 1).performClick()
            view.findViewById<View>(numbers[game.solution[r][c] - 1]).performClick()
        }
        // A hinted solve is expected to end with this toast, leave best_time_easy at its -1
        // default and write no record.
        assertEquals("完成！本局使用了提示，不计成绩", ShadowToast.getTextOfLatestToast())
        assertEquals(-1, app.getSharedPreferences("sudoku_records", 0).getInt("best_time_easy", -1))
        assertEquals(emptyList<ActivityRecord>(), records("完成数独题"))
    }

    @Test
    fun slidingPuzzleMovesOnlyATileBesideTheGapAndTwentyFiveMovesOnEasyGetNoBonus() {
        val game = shown(SlidingPuzzleDialogFragment())
        // The gap is at index 7 (bottom middle) and 8 is at index 8, so one move solves the
        // puzzle.
        game.tiles = intArrayOf(1, 2, 3, 4, 5, 6, 7, 0, 8)
        game.emptyIndex = 7
        // Starting from 24 moves, the single counted move makes 25.
        game.moves = 24
        game.updateBoard()
        // Index 0 is not beside the gap at 7, so the click is ignored and the move count stays at
        // 24.
        game.gameBoard.getChildAt(0).performClick()
        assertEquals(24, game.moves)
        game.gameBoard.getChildAt(8).performClick()
        assertFalse(game.isPlaying)
        game.gameBoard.getChildAt(7).performClick()
        // The click on child 7 is expected to be the one that counts and finishes the puzzle, at
        // 25 moves.
        assertEquals(25, game.moves)
        // The description carries the level and the move count; exactly one such record with 1 EXP
        // is expected.
        assertEquals(1, records("滑块拼图简单,用25步完成").single().expGained)
    }
}
