/*
 * Runs one of three jobs for a MemoryMatchGameDialogFragment, chosen by `mode`: 0 resolves the two
 * cards currently flipped, 1 builds the card grid, and any other value calls showBoard. It reads
 * and writes the fragment's state directly (flippedCards, matchedPairs, cards, handler, gameBoard)
 * and touches views, which Android requires on the main thread. When the last pair is matched,
 * mode 0 stops the timer, saves history, the all-time best and the daily best to the
 * "memory_match_records" preferences, then launches saveIntelligenceRecord and shows a result
 * dialog. If the container is not measured yet, mode 1 posts a mode 2 instance to run 100 ms
 * later.
 */
package com.obvetro.grownup.ui.games

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.MemoryMatchRecordManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * 为 MemoryMatchGameDialogFragment 提供 Runnable 实现的辅助类
 */
class MemoryMatchRunnable(
    private val fragment: MemoryMatchGameDialogFragment,
    private val mode: Int
) : Runnable {
    
    /**
     * Dispatches on `mode` once per run; each branch works on the fragment's current state, so
     * reusing an instance repeats the same job.
     */
    override fun run() {
        when (mode) {
            // Acts only when exactly two cards are flipped; with any other count nothing happens
            // and flippedCards is left untouched.
            0 -> {
                // MATCH_CHECK
                if (fragment.flippedCards.size == 2) {
                    val card1 = fragment.flippedCards[0]
                    val card2 = fragment.flippedCards[1]
                    
                    // Two cards form a pair when their text is equal; each branch below ends by
                    // clearing flippedCards.
                    if (card1.text == card2.text) {
                        // Match found
                        card1.isMatched = true
                        card2.isMatched = true
                        fragment.matchedPairs++
                        
                        // Visual feedback
                        fragment.updateCard(card1)
                        fragment.updateCard(card2)
                        
                        // Check win condition
                        if (fragment.matchedPairs == fragment.cards.size / 2) {
                            // The game is won when matched pairs reach half the card count, e.g.
                            // 16 cards need 8 pairs.
                            fragment.isFinished = true
                            // Removing the timer callback stops elapsedMillis from advancing; the
                            // duration is then cut to whole seconds, e.g. 45,900 ms gives 45.
                            fragment.timerRunnable?.let { fragment.handler.removeCallbacks(it) }
                            val duration = (fragment.elapsedMillis / 1000).toInt()
                            
                            // Save record
                            fragment.context?.let { ctx ->
                                val difficultyKey = fragment.difficulty.key()
                                // All record writes go through this one editor and are committed
                                // together by apply() further down.
                                val prefs = ctx.getSharedPreferences("memory_match_records", Context.MODE_PRIVATE)
                                val editor = prefs.edit()

                                // History is capped at 50 entries by dropping the oldest, then
                                // stored as a comma-joined string, e.g. [30, 28] plus 25 becomes
                                // "30,28,25".
                                val history = MemoryMatchRecordManager.getHistory(ctx, difficultyKey).toMutableList()
                                history.add(duration)
                                if (history.size > 50) {
                                    history.removeAt(0)
                                }
                                val historyStr = history.joinToString(",")
                                editor.putString("history_$difficultyKey", historyStr)

                                // A stored value of -1 means no best time yet; the best is
                                // replaced only by a strictly shorter time, so a tie keeps the old
                                // value.
                                val currentBest = ctx.getSharedPreferences("memory_match_records", Context.MODE_PRIVATE).getInt("best_time_$difficultyKey", -1)
                                if (currentBest == -1 || duration < currentBest) {
                                    editor.putInt("best_time_$difficultyKey", duration)
                                    println("记忆翻牌记录：更新${difficultyKey}难度历史最短记录为${duration}秒")
                                }

                                // 保存今日最短记录（每天0点清空）
                                val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                                // The daily best is keyed by the date in the device's default
                                // locale at finish time. If no date is stored or it differs from
                                // today, this game's time becomes today's best without comparison.
                                val lastDate = prefs.getString("today_date_$difficultyKey", "")
                                
                                if (lastDate != today) {
                                    // 新的一天，清空今日最短记录
                                    editor.putInt("today_best_time_$difficultyKey", duration)
                                    editor.putString("today_date_$difficultyKey", today)
                                    println("记忆翻牌记录：更新${difficultyKey}难度今日最短记录为${duration}秒（新的一天）")
                                } else {
                                    // 同一天，比较今日最短记录
                                    val todayBest = MemoryMatchRecordManager.getTodayBestTime(ctx, difficultyKey)
                                    // On the same day, the time replaces today's best only when no
                                    // best exists (-1) or it is strictly shorter.
                                    if (todayBest == -1 || duration < todayBest) {
                                        editor.putInt("today_best_time_$difficultyKey", duration)
                                        println("记忆翻牌记录：更新${difficultyKey}难度今日最短记录为${duration}秒")
                                    }
                                }

                                // apply() saves asynchronously; onGameFinished runs only when the
                                // fragment still has a context.
                                editor.apply()
                                fragment.onGameFinished()
                            }

                            // 计算平均水平（在保存记录之后，所有难度都需要显示）
                            var compareText = ""
                            // The result dialog and the intelligence record depend on a context,
                            // so neither happens once the fragment is detached.
                            fragment.context?.let { ctx ->
                                // 所有难度都显示对比信息
                                val difficultyKey = fragment.difficulty.key()
                                // 优先使用本地记录判断是否是历史最短时间
                                val localBestTime = MemoryMatchRecordManager.getBestTime(ctx, difficultyKey)
                                // -1 from getBestTime counts as meeting the level, otherwise the
                                // time must not exceed the best, e.g. best 40 s: 40 passes, 41
                                // does not.
                                val isAboveAverage = if (localBestTime == -1) {
                                    // 如果没有本地记录，默认为达到平均水平
                                    true
                                } else {
                                    // 比较当前用时和本地最短时间
                                    duration <= localBestTime
                                }
                                // Fetched with the same call and key as localBestTime, so the text
                                // labelled as average shows the best time.
                                val averageTime = MemoryMatchRecordManager.getBestTime(ctx, fragment.difficulty.key())
                                // 行数为3的难度不给予经验值
                                val expGained = if (isAboveAverage && fragment.rowCount != 3) 1 else 0

                                // 保存到行为记录（所有难度都记录）
                                fragment.context?.let { ctx ->
                                    fragment.lifecycleScope.launch {
                                        // Runs in the fragment's lifecycleScope, so it is
                                        // cancelled if that lifecycle ends. It is launched
                                        // whatever expGained is, while expGained is 1 only when
                                        // the level is met and rowCount is not 3.
                                        saveIntelligenceRecord(fragment, isAboveAverage, ctx)
                                    }
                                }

                                // 显示对比信息
                                if (averageTime > 0) {
                                    // Comparison text is added only for a positive best time, so a
                                    // -1 (no record) shows none.
                                    compareText = if (isAboveAverage) {
                                        "表现优秀！达到或超过平均水平(${MemoryMatchRecordManager.formatTime(averageTime)})"
                                    } else {
                                        "加油！未达到平均水平(${MemoryMatchRecordManager.formatTime(averageTime)})"
                                    }
                                }

                                // Show completion dialog
                                val message = buildString {
                                    // For 45 s and 20 moves the base message is three lines:
                                    // success, "用时: 45秒", "步数: 20"; the comparison and EXP lines
                                    // follow only when present.
                                    append("全部配对成功！\n")
                                    append("用时: ${duration}秒\n")
                                    append("步数: ${fragment.moves}")
                                    if (compareText.isNotEmpty()) {
                                        append("\n\n$compareText")
                                    }
                                    // 显示经验值自动记录提示
                                    if (expGained > 0) {
                                        append("\n\n已自动记录智力活动 +${expGained} EXP")
                                    }
                                }
                                // Not cancelable, so back or outside taps do not close it; the
                                // positive button dismisses the whole fragment.
                                val builder = AlertDialog.Builder(ctx)
                                builder.setTitle("🎉 恭喜你！")
                                builder.setMessage(message)
                                builder.setCancelable(false)
                                // 显示经验值提示
                                if (expGained > 0) {
                                    // The toast appears centred at the top, offset 200 px down,
                                    // before the dialog is shown.
                                    Toast.makeText(ctx, "+${expGained}EXP", Toast.LENGTH_LONG).apply {
                                        setGravity(android.view.Gravity.CENTER_HORIZONTAL or android.view.Gravity.TOP, 0, 200)
                                        show()
                                    }
                                }
                                builder.setPositiveButton("再来一局") { _, _ -> fragment.dismiss() }
                                val dialog = builder.create()
                                // The window feature is requested before show(), as Android
                                // requires features to be set before content is added.
                                dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
                                dialog.show()

                                // 添加右上角 X 按钮
                                dialog.window?.decorView?.let { decorView ->
                                    if (decorView is ViewGroup) {
                                        // The close button is placed in the dialog's decor view
                                        // only when that view is a ViewGroup; padding and margins
                                        // are raw pixels, not dp.
                                        val closeButton = TextView(fragment.requireContext()).apply {
                                            text = "✕"
                                            textSize = 20f
                                            setTextColor(Color.parseColor("#666666"))
                                            setPadding(16, 16, 16, 16)
                                            background = null
                                            setOnClickListener {
                                                // Closes only the dialog, leaving the fragment open,
                                                // unlike the positive button, which dismisses the
                                                // fragment.
                                                dialog.dismiss()
                                            }
                                            setOnHoverListener(HoverAlphaListener(this))
                                        }
                                        val layoutParams = FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.WRAP_CONTENT,
                                            FrameLayout.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            gravity = android.view.Gravity.TOP or android.view.Gravity.END
                                            marginEnd = 48
                                            topMargin = 32
                                        }
                                        decorView.addView(closeButton, layoutParams)
                                    }
                                }
                            }
                        }
                    } else {
                        // No match
                        card1.isFaceUp = false
                        // A mismatch turns both cards face down again and redraws them;
                        // flippedCards is cleared just after.
                        card2.isFaceUp = false
                        fragment.updateCard(card1)
                        fragment.updateCard(card2)
                    }
                    // Clearing lets the next two taps form a new pair; it happens for both match
                    // and mismatch.
                    fragment.flippedCards.clear()
                }
            }
            // Returns silently when the fragment has no view or the container is missing.
            1 -> {
                // SETUP_BOARD
                val boardContainer = (fragment.view ?: return).findViewById<FrameLayout>(R.id.game_board_container) ?: return

                val containerWidth = boardContainer.width
                val containerHeight = boardContainer.height

                // A zero width or height means layout has not run yet; the mode 2 instance posted
                // here calls showBoard after 100 ms.
                if (containerWidth == 0 || containerHeight == 0) {
                    println("记忆翻牌: 容器尺寸为0，延迟重新计算")
                    fragment.gameBoard.postDelayed(MemoryMatchRunnable(fragment, 2), 100)
                    return
                }

                // 计算格子大小
                // 减去内边距（16dp）
                val paddingPixels = (16 * fragment.resources.displayMetrics.density).toInt()
                // 16 dp turned into pixels, e.g. density 2.0 gives 32 px subtracted from each
                // dimension.
                val availableWidth = containerWidth - paddingPixels
                val availableHeight = containerHeight - paddingPixels

                // 计算每个格子可以分配的空间
                // 考虑到Grid间距（ perCell has margins）
                val marginPixels = 8  // 每个格子的边距 (4px left + 4px right)

                // The 8 px matches the 4 px margins set on each side of a cell. E.g. container
                // 720x960 at density 2, 4 columns, 5 rows: width 688/4 - 8 = 164, height 928/5 - 8
                // = 177, so cells are 164 px square.
                val maxCellWidth = (availableWidth / fragment.columnCount) - marginPixels
                val maxCellHeight = (availableHeight / fragment.rowCount) - marginPixels

                // 使用较小的值以保持正方形格子
                var cellSize = maxCellWidth
                if (maxCellHeight < cellSize) {
                    cellSize = maxCellHeight
                }

                println("记忆翻牌: 容器=${containerWidth}x${containerHeight}, 可用=${availableWidth}x${availableHeight}, 行列=${fragment.rowCount}x${fragment.columnCount}, 格子=${cellSize}")
                
                // 检查当前模式
                val isNight = ThemeUtils.isNightModeEnabled(fragment.requireContext())

                // 背面颜色：日间模式为绿色，夜间模式为深色
                val backColor = Color.parseColor(if (isNight) "#2A2A2A" else "#4CAF50")
                // 正面颜色：日间模式为白色，夜间模式为稍深的颜色
                val frontColor = if (isNight) Color.parseColor("#404040") else Color.WHITE

                // 创建格子视图
                for ((index, card) in fragment.cards.withIndex()) {
                    // Cards are laid out row by row, e.g. index 6 with 4 columns is row 1, column
                    // 2.
                    val row = index / fragment.columnCount
                    val col = index % fragment.columnCount
                    
                    val cardView = TextView(fragment.requireContext()).apply {
                        layoutParams = GridLayout.LayoutParams().apply {
                            width = cellSize
                            height = cellSize
                            rowSpec = GridLayout.spec(row)
                            columnSpec = GridLayout.spec(col)
                            setMargins(4, 4, 4, 4)
                        }
                        gravity = android.view.Gravity.CENTER
                        textSize = 24f
                        // 夜间模式下文字为白色，日间模式下文字为黑色
                        setTextColor(if (isNight) Color.WHITE else Color.BLACK)
                        
                        // Face text follows the card state: matched and face-up cards show their
                        // text, others show "?". Matched cards are also drawn at half opacity.
                        when {
                            card.isMatched -> {
                                text = card.text
                                setBackgroundColor(Color.parseColor("#CCCCCC"))
                                alpha = 0.5f
                            }
                            card.isFaceUp -> {
                                text = card.text
                                setBackgroundColor(frontColor)
                            }
                            else -> {
                                text = "?"
                                setBackgroundColor(backColor)
                            }
                        }

                        // The tinted circle set as background replaces the solid colour set just
                        // above; its tint follows the same three states.
                        val circleDrawable = fragment.requireContext().getDrawable(R.drawable.circle_background_primary)
                        if (circleDrawable != null) {
                            circleDrawable.setTint(when {
                                card.isMatched -> Color.parseColor("#CCCCCC")
                                card.isFaceUp -> frontColor
                                else -> backColor
                            })
                        }
                        background = circleDrawable
                    }
                    
                    cardView.setOnClickListener(GameClickListener(5, fragment, card))
                    
                    // Linking each card to its view lets later code reach the view through the
                    // card.
                    card.view = cardView
                    // Cells are placed by their row and column specs, not by the order in which
                    // they are added.
                    fragment.gameBoard.addView(cardView)
                }
            }
            else -> {
                // DELAY_DISPLAY
                fragment.showBoard()
            }
        }
    }
}
