/*
 * Drives the app's tool games through Robolectric as a user would. Each test builds the main
 * activity with main(), opens a game dialog from the tools tab or shows it directly, and clicks or
 * finger-taps its views. It then advances the main looper with idle() or idleFor() and checks game
 * fields, toasts and alerts, records in shared preferences, and the exp award looked up by its
 * description. The private helpers cover several needs: waiting in real time for the app's own
 * threads, closing the latest alert by its negative button, and stepping the looper until a
 * text-to-speech reading starts. Tests that switch on the VIP state with paid(true) switch it off
 * again with paid(false).
 */
package com.obvetro.grownup.ui.games

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.tools.GridItemTouchHelperCallback
import com.obvetro.grownup.ui.tools.ToolsMotivationDialogFragment
import com.obvetro.grownup.ui.dashboard.GridToolsAdapter
import com.obvetro.grownup.ui.assertSolidPanel
import com.obvetro.grownup.ui.assertStandsOut
import com.obvetro.grownup.ui.tapAtCentre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 40, 42, 43, 45-47, 50, 54-56: each tool opened from the tools tab and played as a user taps. */
@RunWith(RobolectricTestRunner::class)
class GamesJobsTest : ToolsTabGames() {
    /** Waits in real time, at most 20 s, until [done] holds (the app's own threads finish their work). */
    private fun awaitInRealTime(done: () -> Boolean) {
        // The deadline is wall-clock time rather than the looper's clock, because the awaited work
        // runs on other threads. Each pass calls idle(200), so that work posted back to the main
        // thread can run between checks.
        val deadline = System.currentTimeMillis() + 20_000
        // If done never holds, the loop just stops after 20 s without failing. The caller's next
        // assertion or index access then reports it.
        while (!done() && System.currentTimeMillis() < deadline) idle(200)
    }

    /** Waits until the engine has been given a second text (a VIP's auto-play). */
    private fun awaitSecondSpoken(tts: android.speech.tts.TextToSpeech?) = awaitInRealTime { shadowOf(tts).spokenTextList.size >= 2 }

    /** The latest alert's title and message; it is then closed by its 取消 (a hidden one closes it too). */
    private fun cancelAlert(): String {
        // The cast expects the AndroidX AlertDialog. A framework dialog, or no dialog at all,
        // fails here rather than later.
        val alert = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The title and message are joined by one space, so callers compare against strings such
        // as "确认关闭 训练正在进行中，确定要关闭吗？". Either view missing throws at the !!.
        val text = listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
            .joinToString(" ") { alert.findViewById<TextView>(it)!!.text.toString() }
        // The text is read before the click, because the click closes the dialog.
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        return text
    }

    /** Runs the main looper's tasks one by one until the engine has started reading (its done is still to come). */
    private fun untilReading(reading: () -> Boolean) = repeat(200) { if (!reading()) shadowOf(Looper.getMainLooper()).runOneTask() }

    /** A finger's tap on the view of that id in the dialog, then the app's work after it. */
    private fun tap(dialog: androidx.fragment.app.Fragment, id: Int) {
        // The tap lands at the view's centre, so a view covered by another or drawn too small
        // takes no click, unlike performClick.
        tapAtCentre(dialog.requireView().findViewById(id))
        // 300 ms of looper time lets the work the click posted finish before the caller asserts.
        idle(300)
    }

    /** The dialog as drawn: its main_layout is a solid panel under all its controls, and the words of these views read on it. */
    private fun panelAndWords(dialog: androidx.fragment.app.Fragment, vararg words: Int) {
        // Every dialog passed here needs a main_layout, or the lookup fails.
        assertSolidPanel(dialog.requireView().findViewById(R.id.main_layout))
        // Each listed id is found in the dialog's own view and must contrast with what is drawn
        // behind it.
        words.forEach { assertStandsOut(dialog.requireView().findViewById(it)) }
    }

    /**
     * The user's theme colour 靛青蓝 (#3F51B5), which the games give the words of their outlined and text buttons: the
     * default 薄荷绿 (#4CAF50) reads at 2.78:1 even on the white panel, under the 3:1 that [assertStandsOut] asks.
     */
    private fun indigoTheme() = com.obvetro.grownup.ui.theme.ThemeManager(app).preferences.edit().putInt("theme_color", 3).commit()

    /** Only the checked chips of a chip group, by their words. */
    private fun checked(group: android.view.ViewGroup) =
        (0 until group.childCount).map { group.getChildAt(it) as com.google.android.material.chip.Chip }.filter { it.isChecked }.map { it.text.toString() }

    @Test
    fun job40ToolsHubListsTheToolsWithout2048AndKeepsOrderAndViewModeAcrossARestart() {
        // A new main activity starts each test. The restart below is a second main().
        val first = main()
        val tools = tools(first)
        val rv = list(tools)
        val adapter = rv.adapter as GridToolsAdapter
        val names = adapter.tools.map { it.name }
        // The hub lists exactly 17 tools.
        assertEquals(17, names.size)
        assertTrue(names.containsAll(listOf("24点", "速算挑战", "成语学习", "英语学习", "眼手配练习", "冥想引导", "绕口令")))
        // No name contains 2048. The 2048 game is still reachable through a Tool built by hand in
        // job43.
        assertFalse(names.any { it.contains("2048") })

        // Drag the first tile onto the second, as the grid's touch helper does, then drop it.
        val firstId = adapter.tools[0].id
        // onMove then clearView is the order the touch helper uses for a drag then a drop.
        // Position 0 moves to position 1, and the drop is made on the holder now at position 1.
        val callback = GridItemTouchHelperCallback(adapter, tools)
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(rv, rv.findViewHolderForAdapterPosition(1)!!)
        // Switching the view mode turns the grid into a list. That is why the restored adapter
        // must not be a GridToolsAdapter.
        touch(tools.requireView().findViewById(R.id.iv_switch_view))

        // Only what was stored can carry over to this second activity, both the tile order and the
        // view mode.
        val again = tools(main())
        val restored = list(again).adapter!!
        assertTrue(restored !is GridToolsAdapter)
        // The first tile's id now sits at index 1, so the dragged order survived the restart.
        assertEquals(firstId, (restored as com.obvetro.grownup.ui.dashboard.ToolsAdapter).tools[1].id)
    }

    @Test
    fun job40TheToolsTabShowsItsMotivationLineByLineUntilStartTrainingIsTapped() {
        val main = main()
        tools(main)
        // Opening the tools tab shows the motivation dialog under the tag ToolsMotivation.
        val dialog = main.supportFragmentManager.findFragmentByTag("ToolsMotivation") as ToolsMotivationDialogFragment
        val text = dialog.requireView().findViewById<TextView>(R.id.tv_motivation_content)
        // The expected text is the string resource parsed as compact HTML, the same form the view
        // ends with. Its line breaks split the lines that appear one by one.
        val lines = android.text.Html.fromHtml(app.getString(R.string.tools_motivation_content), android.text.Html.FROM_HTML_MODE_COMPACT).toString()
        // The lines come one after another: the first alone, then all of them
        val shown = mutableListOf(text.text.toString())
        // Eleven samples 100 ms apart. The first line alone must be among them and the last must
        // be the whole text, so the reveal has to finish within about a second.
        repeat(10) { idle(100); shown += text.text.toString() }
        assertTrue(lines.substringBefore('\n') in shown)
        assertEquals(lines, shown.last())
        touch(dialog.requireView().findViewById(R.id.btn_start_training))
        // 开始训练 removes the dialog from the fragment manager.
        assertNull(main.supportFragmentManager.findFragmentByTag("ToolsMotivation"))

        val again = main()
        tools(again)
        idle(1000)
        // Even after 1000 ms, a new activity opening the tab shows no motivation dialog, so the
        // dismissal is remembered across activities.
        assertNull(again.supportFragmentManager.findFragmentByTag("ToolsMotivation"))
    }

    @Test
    fun job41SudokuRefusesARepeatedNumberAndASolvedPuzzleGivesIntelligence() {
        val game = open<SudokuGameDialogFragment>(main(), "数独", "SudokuGame")
        val numbers = listOf(R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_4, R.id.btn_number_5,
            R.id.btn_number_6, R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9)
        fun fill(row: Int, col: Int, value: Int) {
            // Cell views carry ids of the form (row+1)*100+col+1, so row 0 column 0 is 101 and row
            // 8 column 8 is 909. A click selects the cell, then the number button enters the
            // digit.
            game.sudokuGrid.findViewById<View>((row + 1) * 100 + col + 1).performClick()
            game.requireView().findViewById<View>(numbers[value - 1]).performClick()
        }
        // Index i maps to row i/9 and column i%9; for example, 40 is row 4, column 4. A 0 on the
        // board marks a blank cell.
        val empty = (0 until 81).map { it / 9 to it % 9 }.filter { (r, c) -> game.board[r][c] == 0 }
        // The first blank cell in a row that already holds a digit, so the digit taken below is
        // sure to repeat in that row.
        val (row, col) = empty.first { (r, _) -> game.board[r].any { it != 0 } }
        val repeated = game.board[row].first { it != 0 }
        fill(row, col, repeated)
        assertTrue(game.conflictCells[row][col])
        // The toast names the row counted from 1.
        assertEquals("❌ 第${row + 1}行已有数字$repeated", ShadowToast.getTextOfLatestToast())

        // Every blank cell, including the conflicting one, gets its value from solution, which
        // completes the puzzle.
        empty.forEach { (r, c) -> fill(r, c, game.solution[r][c]) }
        assertTrue(game.isCompleted)
        // The default -1 means nothing was saved. Any value of 0 or more shows the easy best time
        // was stored.
        assertTrue(app.getSharedPreferences("sudoku_records", 0).getInt("best_time_easy", -1) >= 0)
        val award = award("完成数独题（简单难度）")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 1), listOf(award.attributeType, award.expGained))
    }

    @Test
    fun job42TwentyFourAcceptsASolutionOnceWithOneIntelligenceAndRefusesAWrongOne() {
        val game = open<TwentyFourGameDialogFragment>(main(), "24点", "TwentyFourGame")
        // Fixed numbers replace the random draw so the results are known: 1+2+3+4 is 10 and
        // 1*2*3*4 is 24.
        game.numbers = intArrayOf(1, 2, 3, 4)
        val check = game.requireView().findViewById<View>(R.id.btn_check)

        game.etAnswer.setText("1+2+3+4")
        check.performClick()
        // The result is shown with two decimals, and 10 is refused.
        assertEquals("❌ 计算结果是 10.00，不等于24", game.tvResult.text.toString())

        // 检查 pressed three times on one solved answer
        game.etAnswer.setText("1*2*3*4")
        repeat(3) { check.performClick() }
        // Only the first press of the three counts; the later ones only raise this toast.
        assertEquals("这道题已经答对了，请点击「新题目」按钮", ShadowToast.getTextOfLatestToast())
        val award = award("24点题目")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 1), listOf(award.attributeType, award.expGained))
        // After 2 s exactly one record begins with 24点题目, so the repeated presses logged nothing
        // more.
        idle(2000)
        assertEquals(1, records().count { it.description.startsWith("24点题目") })
        // Two seconds on, the next problem
        assertEquals("", game.etAnswer.text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job42TwentyFoursNumberCardsKeysAndButtonsTakeAFingersTap() {
        // Set before main(), so the outlined and text buttons use the indigo colour that reaches
        // 3:1.
        indigoTheme()
        val main = main()
        val game = open<TwentyFourGameDialogFragment>(main, "24点", "TwentyFourGame")
        panelAndWords(game, R.id.btn_hint)
        game.numbers = intArrayOf(1, 2, 3, 4)
        // Cards add their number and the multiply key adds '*', which builds "1*2*3*4" from seven
        // taps.
        listOf(R.id.card_number_1, R.id.btn_symbol_multiply, R.id.card_number_2, R.id.btn_symbol_multiply,
            R.id.card_number_3, R.id.btn_symbol_multiply, R.id.card_number_4).forEach { tap(game, it) }
        assertEquals("1*2*3*4", game.etAnswer.text.toString())
        // A correct answer checked by a tap gives the intelligence award.
        tap(game, R.id.btn_check)
        assertEquals(AttributeType.INTELLIGENCE, award("24点题目")!!.attributeType)
        // Two seconds on, the next problem clears the field for the keys below.
        idle(2000)
        listOf(R.id.btn_symbol_left_paren, R.id.btn_symbol_plus, R.id.btn_symbol_minus, R.id.btn_symbol_divide,
            R.id.btn_symbol_right_paren, R.id.btn_symbol_power, R.id.btn_symbol_backspace).forEach { tap(game, it) }
        // Seven keys leave five characters. Backspace removes the one the power key added.
        assertEquals("(+-/)", game.etAnswer.text.toString())
        tap(game, R.id.btn_hint)
        assertTrue(game.tvResult.text.startsWith("提示："))
        // 新题目 clears the answer field.
        tap(game, R.id.btn_new_game)
        assertEquals("", game.etAnswer.text.toString())
        tap(game, R.id.btn_close)
        assertNull(main.supportFragmentManager.findFragmentByTag("TwentyFourGame"))
    }

    @Test
    fun job43The2048RoundIsRecordedWithItsExp() {
        val main = main()
        // Since 2048 is left out of the hub, onToolClicked is handed a Tool built here with the id
        // game_2048.
        tools(main).onToolClicked(com.obvetro.grownup.data.model.Tool("game_2048", "2048", "", AttributeType.INTELLIGENCE, R.drawable.ic_tool_img_sudoku, ""))
        idle(500)
        val game = main.supportFragmentManager.findFragmentByTag("Game2048") as Game2048DialogFragment
        // The award is expected right after 新游戏, so starting a new round records the open one.
        game.requireView().findViewById<View>(R.id.btn_new_game).performClick()
        val award = award("2048挑战")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 1), listOf(award.attributeType, award.expGained))
    }

    @Test
    fun job44MemoryMatchOnMediumTurnsBackAWrongPairAndMatchingAllGivesIntelligence() {
        val game = open<MemoryMatchGameDialogFragment>(main(), "记忆配对", "MemoryMatchGame")
        // Choosing 中等 asks for confirmation. The alert's positive button accepts it, and 500 ms
        // lets the board rebuild.
        game.requireView().findViewById<View>(R.id.chip_medium).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
        // The medium board holds 16 cards, which is 8 pairs.
        assertEquals(16, game.cards.size)
        val first = game.cards[0]
        first.view!!.performClick()
        // A card with different text from the first makes a wrong pair. After 1000 ms the first
        // card is face down again.
        game.cards.first { it.text != first.text }.view!!.performClick()
        idle(1000)
        assertFalse(first.isFaceUp)

        // Grouping by text gives the 8 pairs. Each pair is clicked together, with 1 s between
        // pairs so the board settles.
        game.cards.groupBy { it.text }.values.forEach { pair -> pair.forEach { it.view!!.performClick() }; idle(1000) }
        assertTrue(game.isFinished)
        // 9 moves is the one wrong pair plus the 8 right ones, so a move counts one pair of flips.
        assertEquals(9, game.moves)
        assertTrue(app.getSharedPreferences("memory_match_records", 0).getString("history_medium", "")!!.isNotEmpty())
        val award = award("完成记忆翻牌训练（中等难度）")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 1), listOf(award.attributeType, award.expGained))
    }

    @Test
    fun job45MathChallengeCountsOnlyRightAnswersAndEndsAfterSixtySeconds() {
        val game = open<MathChallengeGameDialogFragment>(main(), "速算挑战", "MathChallenge")
        val view = game.requireView()
        // 开始 deals the first question into tvQuestion as "a op b" with spaces.
        view.findViewById<View>(R.id.btn_start).performClick()
        val answers = listOf(R.id.btn_answer_1, R.id.btn_answer_2, R.id.btn_answer_3, R.id.btn_answer_4)
            .map { view.findViewById<TextView>(it) }
        val (a, op, b) = game.tvQuestion.text.split(" ")
        // Any operator other than +, - and × falls to the else branch, which uses integer
        // division.
        val right = when (op) { "+" -> a.toInt() + b.toInt(); "-" -> a.toInt() - b.toInt(); "×" -> a.toInt() * b.toInt(); else -> a.toInt() / b.toInt() }
        // A wrong answer leaves the score at 0. The question is read again below because answering
        // can bring a new one.
        answers.first { it.text.toString().toInt() != right }.performClick()
        assertEquals(0, game.score)
        val (c, op2, d) = game.tvQuestion.text.split(" ")
        val right2 = when (op2) { "+" -> c.toInt() + d.toInt(); "-" -> c.toInt() - d.toInt(); "×" -> c.toInt() * d.toInt(); else -> c.toInt() / d.toInt() }
        answers.first { it.text.toString().toInt() == right2 }.performClick()
        assertEquals(1, game.score)
        // Closing during a round asks first, and cancelling keeps the dialog added.
        view.findViewById<View>(R.id.btn_close).performClick()
        assertEquals("确认关闭 训练正在进行中，确定要关闭吗？", cancelAlert())
        assertTrue(game.isAdded)

        // 62 s covers the 60 s round with a margin. The history then holds the one score as "1".
        idle(62_000)
        assertEquals("1", app.getSharedPreferences("math_challenge_records", 0).getString("history", ""))
        assertEquals(1, award("速算挑战，60秒内答对1题")!!.expGained)
        // With the average at 1, a score of 1 counts as meeting it.
        assertEquals("💪 继续加油 挑战结束 得分: 1\n表现优秀！达到或超过平均水平(1分)\n已自动记录智力活动", cancelAlert())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job45MathChallengesFourAnswersAndCloseTakeAFingersTap() {
        val game = open<MathChallengeGameDialogFragment>(main(), "速算挑战", "MathChallenge")
        // Checks the panel and the words of 开始 and the first answer button, before the round
        // changes them.
        panelAndWords(game, R.id.btn_start, R.id.btn_answer_1)
        tap(game, R.id.btn_start)
        // Each answer button in turn, once it holds the right answer, is tapped
        listOf(R.id.btn_answer_1, R.id.btn_answer_2, R.id.btn_answer_3, R.id.btn_answer_4).forEach { id ->
            val button = game.requireView().findViewById<TextView>(id)
            fun right(): Int {
                val (a, op, b) = game.tvQuestion.text.split(" ")
                return when (op) { "+" -> a.toInt() + b.toInt(); "-" -> a.toInt() - b.toInt(); "×" -> a.toInt() * b.toInt(); else -> a.toInt() / b.toInt() }
            }
            // Questions are regenerated until this button shows the right answer, so each tap
            // below scores and every one of the four positions is proven tappable.
            while (button.text.toString().toInt() != right()) game.generateQuestion()
            tap(game, id)
        }
        // Four right taps give a score of 4.
        assertEquals(4, game.score)
        tap(game, R.id.btn_close)
        assertEquals("确认关闭 训练正在进行中，确定要关闭吗？", cancelAlert())
    }

    @Test
    fun job46IdiomLearnedFromTheListGivesTwoIntelligence() {
        // Starts as a non-VIP, so a reading stays on its idiom.
        paid(false)
        val game = open<IdiomDialogFragment>(main(), "成语学习", "IdiomLearning")
        val rv = game.requireView().findViewById<RecyclerView>(R.id.recycler_idiom_list)
        idle(500)
        fun detail() = game.childFragmentManager.findFragmentByTag("idiom_detail") as IdiomDetailDialogFragment
        // One mode chip at a time: 收藏 then 全部 shows all the idioms again
        val chips = game.chipGroupMode
        fun label(i: Int) = (chips.getChildAt(i) as TextView).text.toString()
        // Clicking 收藏 leaves only it checked, so the group is single-select.
        chips.getChildAt(1).performClick()
        assertEquals(listOf(label(1)), checked(chips))
        chips.getChildAt(0).performClick()
        assertEquals(listOf(label(0)), checked(chips))
        // Back on 全部, the list equals all of IdiomData.items again.
        assertEquals(IdiomData.items, game.currentList)
        // A tapped row opens its idiom's explanation, which a tap reads aloud once the engine is up
        rv.getChildAt(1).performClick()
        idle(500)
        val tapped = detail()
        assertEquals(game.currentList[1], tapped.idiom)
        // onInit with SUCCESS is fired through the shadow, so the engine counts as ready before
        // btn_tts is pressed.
        shadowOf(tapped.tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        assertEquals("成语详解", tapped.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        tapped.requireView().findViewById<View>(R.id.btn_tts).performClick()
        assertTrue(shadowOf(tapped.tts).lastSpokenText.startsWith(game.currentList[1].idiomText))
        // While it reads, the button pulses; 下一个 stops the reading first; an engine error says so
        untilReading { tapped.isSpeaking }
        assertTrue(tapped.pulseAnimator!!.isStarted)
        // 下一个 stops the engine and moves from index 1 to index 2.
        tapped.requireView().findViewById<View>(R.id.btn_next).performClick()
        assertTrue(shadowOf(tapped.tts).isStopped)
        assertEquals(game.currentList[2], tapped.idiom)
        // An error reported for the utterance id "idiom" raises the error toast.
        shadowOf(tapped.tts).utteranceProgressListener.onError("idiom")
        assertEquals("语音播放出错", ShadowToast.getTextOfLatestToast())
        tapped.dismiss()
        // A VIP's reading goes on to the next idiom and reads it
        paid(true)
        rv.getChildAt(1).performClick()
        idle(500)
        val vip = detail()
        // The VIP state arrives asynchronously. Up to 50 waits of 200 ms let isVip turn true
        // before reading.
        repeat(50) { if (!vip.isVip) idle(200) }
        shadowOf(vip.tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        vip.requireView().findViewById<View>(R.id.btn_tts).performClick()
        // indexOf(...)+1 needs the shown idiom not to be the last in the list.
        val next = game.currentList[game.currentList.indexOf(vip.idiom) + 1]
        // The second text read is the next idiom's (the reading goes on from there)
        awaitSecondSpoken(vip.tts)
        assertTrue(shadowOf(vip.tts).spokenTextList[1].startsWith(next.idiomText))
        vip.dismiss()
        paid(false)
        // 随机 opens ten idioms to learn: all ten viewed, 完成学习 gives +2
        game.requireView().findViewById<View>(R.id.btn_random).performClick()
        idle(500)
        val learning = detail().requireView()
        // Nine 下一个 clicks reach the tenth idiom, so all ten have been viewed before 完成学习.
        repeat(9) { learning.findViewById<View>(R.id.btn_next).performClick() }
        learning.findViewById<View>(R.id.btn_complete).performClick()
        val award = award("成语学习 - ")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 2), listOf(award.attributeType, award.expGained))
        // Finishing one group counts 1 in total_count, under the prefs name the game reports.
        assertEquals(1, app.getSharedPreferences(game.prefsName, 0).getInt("total_count", 0))
    }

    @Test
    fun job47EnglishRandomStudyOpensTheWordDetailAndGivesOneIntelligence() {
        paid(false)
        val main = main()
        fun study(): EnglishWordDetailDialogFragment {
            // The random study detail is added to the activity's fragment manager, not the list's
            // child manager, which is why it is looked up in main.
            open<EnglishWordDialogFragment>(main, "英语学习", "EnglishLearning").requireView().findViewById<View>(R.id.btn_random).performClick()
            idle(500)
            return main.supportFragmentManager.findFragmentByTag("english_word_random_study") as EnglishWordDetailDialogFragment
        }
        /** Reads the shown word aloud (the engine up first) and returns the word it was on. */
        fun readAloud(detail: EnglishWordDetailDialogFragment): EnglishWord = detail.currentWord!!.also {
            shadowOf(detail.tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            detail.requireView().findViewById<View>(R.id.btn_tts).performClick()
            // 1600 ms lets the first reading be handed to the engine.
            idle(1600)
            assertTrue(shadowOf(detail.tts).spokenTextList[0].startsWith(it.word))
        }
        val detail = study()
        // The award is already logged when random study opens, before any reading.
        val award = award("英语单词学习 - ")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 1), listOf(award.attributeType, award.expGained))
        // Before the engine is up, the read-aloud button says so
        detail.requireView().findViewById<View>(R.id.btn_tts).performClick()
        // Pressing read aloud before onInit only shows the waiting toast.
        assertEquals("语音功能初始化中，请稍候...", ShadowToast.getTextOfLatestToast())
        // After a word is read, a non-VIP stays on it; a VIP's auto-play shows the next word and reads it
        assertEquals(readAloud(detail), detail.currentWord)
        // A tap during a reading stops it; so does 下一个, before it moves on
        val tts = detail.requireView().findViewById<View>(R.id.btn_tts)
        tts.performClick()
        untilReading { detail.isSpeaking }
        tts.performClick()
        // A second tap while reading stops the engine. The spoken list then holds 2 texts: the
        // earlier reading and this one.
        assertTrue(shadowOf(detail.tts).isStopped)
        assertEquals(2, shadowOf(detail.tts).spokenTextList.size)
        tts.performClick()
        // A third reading is started so 下一个 can be tried while it is in progress.
        untilReading { detail.isSpeaking }
        val word = detail.currentWord
        detail.requireView().findViewById<View>(R.id.btn_next).performClick()
        assertTrue(shadowOf(detail.tts).isStopped)
        // 下一个 stops the engine before showing another word.
        assertFalse(word == detail.currentWord)
        detail.dismiss()
        paid(true)
        val vip = study()
        // Waits for the VIP state as in the idiom test.
        repeat(50) { if (!vip.isVip) idle(200) }
        val first = readAloud(vip)
        // Auto-play goes on from word to word: the second text read is the next word
        awaitSecondSpoken(vip.tts)
        assertFalse(first == vip.currentWord)
        // The second text is not the first word's, so auto-play moved on and read the next word.
        assertFalse(shadowOf(vip.tts).spokenTextList[1].startsWith(first.word))
        paid(false)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job46And47And55TheListsRandomSearchAndCloseTakeAFingersTap() {
        paid(false)
        indigoTheme()
        val main = main()
        val fm = main.supportFragmentManager
        // Idioms: search shows its field and hides it again, a row's arrow learns it (the top row's too, with the
        // list at its top: the fast scroller's strip lies beside the rows), 随机 opens ten to learn, ✕ closes
        val idioms = open<IdiomDialogFragment>(main, "成语学习", "IdiomLearning")
        idle(500)
        tap(idioms, R.id.btn_search)
        assertTrue(idioms.requireView().findViewById<View>(R.id.et_search).isShown)
        tap(idioms, R.id.btn_search)
        // The arrow of the top row is tapped at its centre. The 智力 +2 toast comes after work off
        // the main thread, hence the real-time wait.
        tapAtCentre(idioms.requireView().findViewById<RecyclerView>(R.id.recycler_idiom_list).getChildAt(0).findViewById(R.id.tv_arrow))
        awaitInRealTime { ShadowToast.showedToast("完成学习！智力 +2") }
        assertTrue(ShadowToast.showedToast("完成学习！智力 +2"))
        tap(idioms, R.id.btn_random)
        (idioms.childFragmentManager.findFragmentByTag("idiom_detail") as IdiomDetailDialogFragment).also {
            // The learning detail's previous, next and close words must read on its panel before
            // it is dismissed.
            panelAndWords(it, R.id.btn_previous, R.id.btn_next, R.id.btn_close)
        }.dismiss()
        idle(300)
        tap(idioms, R.id.btn_close)
        assertNull(fm.findFragmentByTag("IdiomLearning"))

        // Words: search focuses its field, the heart checks the favourites' chip and back, ✕ closes
        val words = open<EnglishWordDialogFragment>(main, "英语学习", "EnglishLearning")
        idle(500)
        tap(words, R.id.btn_search)
        // The search button focuses the field as well as showing it.
        assertTrue(words.requireView().findViewById<View>(R.id.et_search).hasFocus())
        val levels = words.requireView().findViewById<android.view.ViewGroup>(R.id.chip_group_level)
        tap(words, R.id.btn_favorite_quick)
        // The heart leaves only the last level chip checked, which is the favourites' chip.
        assertEquals(listOf(levels.childCount - 1), (0 until levels.childCount).filter { (levels.getChildAt(it) as android.widget.Checkable).isChecked })
        tap(words, R.id.btn_favorite_quick)
        // A second tap goes back to the first chip alone.
        assertEquals(listOf(0), (0 until levels.childCount).filter { (levels.getChildAt(it) as android.widget.Checkable).isChecked })
        tap(words, R.id.btn_close)
        assertNull(fm.findFragmentByTag("EnglishLearning"))
        // 随机 opens a word in place of the list
        tap(open<EnglishWordDialogFragment>(main, "英语学习", "EnglishLearning"), R.id.btn_random)
        panelAndWords(fm.findFragmentByTag("english_word_random_study") as EnglishWordDetailDialogFragment, R.id.btn_previous, R.id.btn_next, R.id.btn_close)

        // Tongue twisters on the long ones (高级): 随机 opens a group to practise, ✕ closes
        val twisters = open<TongueTwisterDialogFragment>(main, "绕口令", "TongueTwister")
        idle(500)
        // The third chip (index 2) is 高级.
        tapAtCentre(twisters.chipGroupLevel.getChildAt(2))
        idle(500)
        assertEquals(listOf("高级"), checked(twisters.chipGroupLevel))
        panelAndWords(twisters, R.id.btn_close)
        tap(twisters, R.id.btn_random)
        idle(500)
        (twisters.childFragmentManager.findFragmentByTag("practice") as TongueTwisterPracticeDialogFragment).also {
            panelAndWords(it, R.id.btn_previous, R.id.btn_next, R.id.btn_close)
        }.dismiss()
        idle(300)
        tap(twisters, R.id.btn_close)
        assertNull(fm.findFragmentByTag("TongueTwister"))
    }

    @Test
    fun job49ColorMatchCountsTheInksColourAndEndsAfterThirtySecondsInItsResult() {
        val main = main()
        val game = open<ColorMatchGameDialogFragment>(main, "颜色匹配", "ColorMatch")
        // Maps each ink colour, parsed to its int, to the colour name an answer button shows.
        val inks = mapOf("#E53935" to "红色", "#43A047" to "绿色", "#1E88E5" to "蓝色", "#FDD835" to "黄色", "#8E24AA" to "紫色", "#FB8C00" to "橙色")
            .mapKeys { android.graphics.Color.parseColor(it.key) }
        val answers = listOf(game.btnAnswer1, game.btnAnswer2, game.btnAnswer3, game.btnAnswer4)
        game.btnStart.performClick()
        // The right answer is the name of the word's text colour, not the word itself.
        val ink = { inks[game.tvColorWord.currentTextColor] }
        // A wrong name keeps the score at 0; the right one then makes it 1.
        answers.first { it.text != ink() }.performClick()
        assertEquals(0, game.score)
        answers.first { it.text == ink() }.performClick()
        assertEquals(1, game.score)

        // 32 s covers the 30 s round. The question line then shows the final score.
        idle(32_000)
        assertEquals("最终得分: 1", game.tvQuestion.text.toString())
        assertEquals("1", app.getSharedPreferences("color_match_records", 0).getString("history", ""))
        val award = award("颜色匹配训练，30秒内答对1题")!!
        assertEquals(listOf<Any>(AttributeType.AGILITY, 1), listOf(award.attributeType, award.expGained))
        // The round ends in a result dialog tagged ScoreResultDialogFragment.
        assertNotNull(main.supportFragmentManager.findFragmentByTag("ScoreResultDialogFragment"))
    }

    @Test
    fun job50WhackAMoleRoundEndsInItsResultWithRecordAndAgility() {
        val game = open<WhackAMoleGameDialogFragment>(main(), "眼手配练习", "WhackAMole")
        // 困难 gives 25 holes.
        game.chipHard.performClick()
        assertEquals(25, game.moles.size)
        game.btnStart.performClick()
        // Pressing 简单 after the start changes nothing: the difficulty stays 3 and the holes stay
        // 25 during a round.
        game.chipEasy.performClick()
        assertEquals(listOf(3, 25), listOf(game.difficulty, game.moles.size))
        game.requireView().findViewById<View>(R.id.btn_close).performClick()
        // Cancelling the close alert keeps the round going.
        assertEquals("提示 训练正在进行中，确定要退出吗？", cancelAlert())
        // Each of 47 passes waits 1 s and then clicks every child tagged "mole" in every hole,
        // which scores the visible moles. A final second follows, 48 s in all.
        repeat(47) {
            idle(1000)
            game.moles.flatMap { cell -> (0 until cell.childCount).map { cell.getChildAt(it) } }
                .filter { it.tag == "mole" }.forEach { it.performClick() }
        }
        idle(1000)
        assertTrue(game.hitCount > 0)
        // The history key carries the difficulty number, here 3, which matches the (高级) in the
        // award.
        assertTrue(app.getSharedPreferences("whack_a_mole_records", 0).getString("difficulty_3_history", "")!!.isNotEmpty())
        assertEquals(AttributeType.AGILITY, award("眼手配练习挑战(高级)")!!.attributeType)
    }

    @Test
    fun job54MeditationGivesOneMentalityPerMinute() {
        val game = open<MeditationGuideDialogFragment>(main(), "冥想引导", "MeditationGuide")
        game.btnStart.performClick()
        // 181 s covers three whole minutes, so the award is 3 mentality.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181))
        val award = award("冥想练习，持续3分钟")!!
        assertEquals(listOf<Any>(AttributeType.MENTALITY, 3), listOf(award.attributeType, award.expGained))

        // Stopped after 150 s: the two whole minutes are kept.
        game.btnStart.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150))
        game.btnStart.performClick()
        assertEquals(2, award("冥想练习，持续2分钟")!!.expGained)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job54And56MeditationsDurationsAndTheClickSpeedAreaTakeAFingersTap() {
        val main = main()
        val meditation = open<MeditationGuideDialogFragment>(main, "冥想引导", "MeditationGuide")
        // The third duration button sets the timer to 10:00.
        tapAtCentre(meditation.durationButtons.getChildAt(2))
        idle(300)
        assertEquals("10:00", meditation.requireView().findViewById<TextView>(R.id.tv_timer).text.toString())
        panelAndWords(meditation, R.id.btn_close)
        tap(meditation, R.id.btn_close)

        // The click-speed game is shown directly with its own tag rather than opened from the hub.
        val clicks = ClickSpeedGameDialogFragment()
        clicks.show(main.supportFragmentManager, "ClickSpeed")
        idle(500)
        repeat(3) { tapAtCentre(clicks.clickArea); idle(100) }
        // Three centred taps count 3, so the area takes a finger's tap.
        assertEquals(3, clicks.clickCount)
    }

    @Test
    fun job55TongueTwisterPracticeGivesTwoCharisma() {
        paid(false)
        val game = open<TongueTwisterDialogFragment>(main(), "绕口令", "TongueTwister")
        val rv = game.requireView().findViewById<RecyclerView>(R.id.recycler_twister_list)
        idle(500)
        // One level chip at a time: 高级 then 初级 shows the beginners' list again
        val chips = game.chipGroupLevel
        // Clicking 高级 leaves only it checked; 初级 then replaces it.
        chips.getChildAt(2).performClick()
        assertEquals(listOf("高级"), checked(chips))
        chips.getChildAt(0).performClick()
        assertEquals(listOf("初级"), checked(chips))
        // Back on 初级, the list equals the level-1 twisters.
        assertEquals(TongueTwisterData.getTwistersByLevel(1), game.twisters)
        fun practice(): TongueTwisterPracticeDialogFragment {
            idle(500)
            return game.childFragmentManager.findFragmentByTag("practice") as TongueTwisterPracticeDialogFragment
        }
        /** Reads the shown twister aloud (the engine up first); what the engine was given by 700 ms on. */
        fun readAloud(practice: TongueTwisterPracticeDialogFragment): List<String> {
            shadowOf(practice.tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            practice.requireView().findViewById<View>(R.id.btn_tts).performClick()
            // By 700 ms the engine has been given the first text.
            idle(700)
            return shadowOf(practice.tts).spokenTextList
        }
        // A tapped row opens its twister's practice; read aloud, a non-VIP stays on it
        rv.getChildAt(1).performClick()
        val single = practice()
        assertEquals(game.twisters[1], single.currentTwister)
        // A non-VIP's reading gives the engine only the shown twister's content, and the twister
        // does not change.
        assertEquals(listOf(game.twisters[1].content), readAloud(single))
        assertEquals(game.twisters[1], single.currentTwister)
        single.dismiss()

        // 随机 opens a group of ten: all ten viewed, 完成练习 gives +2
        game.requireView().findViewById<View>(R.id.btn_random).performClick()
        val group = practice().requireView()
        // Nine 下一个 clicks reach the tenth twister before 完成练习.
        repeat(9) { group.findViewById<View>(R.id.btn_next).performClick() }
        group.findViewById<View>(R.id.btn_complete).performClick()
        val award = award("绕口令练习：初级 - ")!!
        assertEquals(listOf<Any>(AttributeType.CHARISMA, 2), listOf(award.attributeType, award.expGained))
        // One finished group counts 1 in total_count.
        assertEquals(1, app.getSharedPreferences("tongue_twister_records", 0).getInt("total_count", 0))

        // A VIP's reading goes on to the next twister of the group and reads it
        paid(true)
        game.requireView().findViewById<View>(R.id.btn_random).performClick()
        val vip = practice()
        // Waits for the VIP state before reading, as in the other tests.
        repeat(50) { if (!vip.isVipUser) idle(200) }
        readAloud(vip)
        awaitSecondSpoken(vip.tts)
        // The first two texts read are the group's first two twisters in order.
        assertEquals(vip.twisterList!!.take(2).map { it.content }, shadowOf(vip.tts).spokenTextList.take(2))
        paid(false)
    }

    @Test
    fun job56ClickSpeedRoundGivesAgilityAndTetrisEndsInItsResult() {
        val main = main()
        val clicks = ClickSpeedGameDialogFragment()
        clicks.show(main.supportFragmentManager, "ClickSpeed")
        idle(500)
        // 30 clicks in the round; 12 s lets it end and be recorded.
        repeat(30) { clicks.clickArea.performClick() }
        idle(12_000)
        // The history holds one entry, 3.0 clicks per second, matching the award's "CPS: 3.00".
        assertEquals(3.0, com.obvetro.grownup.utils.ClickSpeedRecordManager.getHistory(app).single(), 0.0)
        assertEquals(AttributeType.AGILITY, award("手速点击挑战，CPS: 3.00")!!.attributeType)

        val tetris = TetrisDialogFragment()
        tetris.show(main.supportFragmentManager, "Tetris")
        idle(500)
        tetris.requireView().findViewById<View>(R.id.btn_new_game).performClick()
        val drop = tetris.requireView().findViewById<View>(R.id.btn_drop)
        // Up to 200 drops, 100 ms apart, until running turns false; drops pile pieces until the
        // game ends.
        repeat(200) { if (tetris.running) { drop.performClick(); idle(100) } }
        assertFalse(tetris.running)
        // The game over shows a dialog that is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-night")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sudokusWordsThePuzzlesTilesAndTwentyFoursButtonsReadAtNight() {
        val main = main()
        // Night mode is set by the qualifiers, so each checked view must contrast with a dark
        // background.
        val sudoku = open<SudokuGameDialogFragment>(main, "数独", "SudokuGame")
        // the digit buttons, nine in a row, draw their digits (as by day)
        listOf(R.id.tv_difficulty, R.id.btn_number_1, R.id.btn_number_9).forEach { assertStandsOut(sudoku.requireView().findViewById(it)) }
        sudoku.dismiss()
        val puzzle = SlidingPuzzleDialogFragment()
        puzzle.show(main.supportFragmentManager, "SlidingPuzzle")
        idle(500)
        // a numbered tile: the shuffle may put the empty one first
        assertStandsOut((0 until puzzle.gameBoard.childCount).map { puzzle.gameBoard.getChildAt(it) as TextView }.first { it.text.isNotEmpty() })
        puzzle.dismiss()
        idle(300)
        // a filled button the code gives white words
        assertStandsOut(open<TwentyFourGameDialogFragment>(main, "24点", "TwentyFourGame").requireView().findViewById(R.id.btn_new_game))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job56TetrisShowsItsPanelWithItsNewGameAndCloseWordsReadable() {
        // Indigo is set first, as the Tetris buttons take the theme colour too.
        indigoTheme()
        val tetris = TetrisDialogFragment()
        tetris.show(main().supportFragmentManager, "Tetris")
        idle(500)
        panelAndWords(tetris, R.id.btn_new_game, R.id.btn_close)
    }

    @Test
    fun job56SlidingPuzzleSolvedGivesIntelligenceAndAPracticedComplimentGivesCharisma() {
        val main = main()
        val puzzle = SlidingPuzzleDialogFragment()
        puzzle.show(main.supportFragmentManager, "SlidingPuzzle")
        idle(500)
        // Two moves from solved, as a shuffle can leave it.
        puzzle.tiles = intArrayOf(1, 2, 3, 4, 5, 6, 0, 7, 8)
        puzzle.emptyIndex = 6
        puzzle.updateBoard()
        // Clicking index 7 moves 7 left into the gap, which leaves the gap at 7. Clicking index 8
        // moves 8, so the board ends 1..8 with the gap last: solved in 2 moves.
        puzzle.gameBoard.getChildAt(7).performClick()
        puzzle.gameBoard.getChildAt(8).performClick()
        assertFalse(puzzle.isPlaying)
        // The 2 moves are saved as the easy best, and the award gives 2 intelligence.
        assertEquals(2, app.getSharedPreferences("sliding_puzzle", 0).getInt("best_moves_EASY", 0))
        val solved = award("滑块拼图简单,用2步完成")!!
        assertEquals(listOf<Any>(AttributeType.INTELLIGENCE, 2), listOf(solved.attributeType, solved.expGained))

        val compliments = ComplimentGeneratorDialogFragment()
        compliments.show(main.supportFragmentManager, "ComplimentGenerator")
        idle(500)
        // The compliment shown is read before 已练习, since the award's description must include it.
        val text = compliments.tvCompliment.text.toString()
        compliments.requireView().findViewById<View>(R.id.btn_practiced).performClick()
        // One press makes today's practice count 1.
        assertEquals("今日已练习 1 次", compliments.tvPracticeCount.text.toString())
        val practiced = award("赞美练习：$text")!!
        assertEquals(listOf<Any>(AttributeType.CHARISMA, 1), listOf(practiced.attributeType, practiced.expGained))
    }
}
