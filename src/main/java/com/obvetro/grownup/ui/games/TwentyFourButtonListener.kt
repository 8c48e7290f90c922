/*
 * A single click listener drives the buttons of the 24-point dialog. Each instance holds the
 * dialog fragment and an integer action code, and onClick branches on that code. Most codes edit
 * the fragment's etAnswer field, and others start a new problem or dismiss the dialog. Checking an
 * answer compares the numbers typed with the fragment's numbers, evaluates the text with
 * parseWholeExpression, sets answerChecked, launches rewardCorrectAnswer and posts
 * generateNewProblem. The hint code searches every ordering, operator choice and grouping of the
 * four numbers for results of 24, using applyOperator to evaluate and orderOperands to drop
 * duplicate solutions.
 */
package com.obvetro.grownup.ui.games

import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import kotlinx.coroutines.launch

/**
 * One instance is bound to one button. Action codes 0 to 14 have their own branches, and any other
 * value, 15 or a negative number included, falls through to the else branch and appends "/".
 */
class TwentyFourButtonListener(
    val fragment: TwentyFourGameDialogFragment,
    val action: Int) : View.OnClickListener {
    /**
     * Every branch reads or writes the fragment's state directly, so the fragment's views and
     * numbers must already be set when a button is clicked.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Leading and trailing spaces are trimmed, so an answer made only of spaces counts
                // as empty and is rejected before any other check.
                val answer = this.fragment.etAnswer.getText().toString().trim()
                if (answer.isEmpty()) {
                    Toast.makeText(this.fragment.requireContext(), "请输入算式", Toast.LENGTH_SHORT).show()
                    return
                }
                // Once a problem has been solved, further checks are refused. Nothing in this
                // listener clears the flag, so clearing it is left to the fragment.
                if (this.fragment.answerChecked) {
                    Toast.makeText(this.fragment.requireContext(), "这道题已经答对了，请点击「新题目」按钮", Toast.LENGTH_SHORT).show()
                    return
                }
                // The check button is disabled for the length of the check. Every failure branch
                // below enables it again straight away, and the success branch enables it only
                // inside the delayed callback.
                val btnCheck = this.fragment.getView()?.findViewById<MaterialButton>(R.id.btn_check)
                if (btnCheck != null) {
                    btnCheck.setEnabled(false)
                }
                // Each run of digits counts as one number. For "3*8*(2-1)" the list is [3, 8, 2,
                // 1], sorted to [1, 2, 3, 8]. Typing 1 and 2 side by side gives 12, and "1.5"
                // gives 1 and 5, so both fail the match.
                val nums = Regex("\\d+").findAll(answer).map { it.value.toInt() }.toList().sorted()
                // The values are copied into a new array before sorting, so the order of
                // fragment.numbers, which the digit buttons rely on, is left unchanged.
                val sortedNumbers = this.fragment.numbers.toTypedArray()
                if (sortedNumbers.size > 1) {
                    sortedNumbers.sort()
                }
                // List equality checks both length and values after sorting. Repeated numbers such
                // as [4, 4, 6, 1] must therefore appear exactly twice, and any extra or missing
                // number fails here before parsing.
                if (nums != sortedNumbers.asList()) {
                    this.fragment.tvResult.setText("❌ 请使用所有四个数字，且每个数字只能用一次")
                    this.fragment.tvResult.setTextColor(Color.parseColor("#D32F2F"))
                    // Passing 0 to setVisibility is View.VISIBLE. It is needed because the result
                    // text may still be hidden when the first message is shown.
                    this.fragment.tvResult.setVisibility(0)
                    if (btnCheck != null) {
                        btnCheck.setEnabled(true)
                        return
                    }
                    return
                }
                try {
                    // Spaces are removed before parsing. Any exception thrown while parsing, or
                    // text left over after it, is reported by the catch below as a format error.
                    val result = TwentyFourGameDialogFragment.parseWholeExpression(answer.replace(" ", ""))
                    // A tolerance is used because division is done in floating point. For example,
                    // 8/(3-8/3) comes out slightly off 24 and would fail an exact comparison.
                    if (!(Math.abs(result - 24.0) < 1.0E-6)) {
                        // The wrong result is shown rounded to two decimals, so a value such as
                        // 23.9999 is displayed as "24.00" while still being rejected.
                        this.fragment.tvResult.setText("❌ 计算结果是 " + String.format("%.2f", result) + "，不等于24")
                        this.fragment.tvResult.setTextColor(Color.parseColor("#D32F2F"))
                        this.fragment.tvResult.setVisibility(0)
                        if (btnCheck != null) {
                            btnCheck.setEnabled(true)
                            return
                        }
                        return
                    }
                    // The flag is set before the reward coroutine and the delayed reset start, so
                    // a second click during the two-second delay is stopped by the guard above.
                    this.fragment.answerChecked = true
                    this.fragment.tvResult.setText("🎉 正确！答案是 " + answer + " = 24\n+1 智力经验值")
                    this.fragment.tvResult.setTextColor(Color.parseColor("#388E3C"))
                    this.fragment.tvResult.setVisibility(0)
                    Toast.makeText(this.fragment.requireContext(), "恭喜你答对了！+1 智力经验值", Toast.LENGTH_LONG).show()
                    // The reward runs in a coroutine tied to the fragment's lifecycle. The trimmed
                    // answer text, spaces included, is passed to it.
                    this.fragment.lifecycleScope.launch {
                        this@TwentyFourButtonListener.fragment.rewardCorrectAnswer(answer)
                    }
                    // The next problem is posted on the fragment's view, which has to be non-null
                    // when the answer is accepted. If it is null, no new problem is scheduled.
                    val view2 = this.fragment.getView()
                    if (view2 != null) {
                        // Move on to a new problem shortly after a correct answer
                        view2.postDelayed({
                            // Two seconds after a correct answer a new problem is generated and
                            // the check button is enabled again.
                            this.fragment.generateNewProblem()
                            btnCheck?.setEnabled(true)
                        }, 2000L)
                        return
                    }
                    return
                } catch (e: Exception) {
                    // Any exception from parsing, or from the result check above, is shown as a
                    // format error and lets the user try again.
                    this.fragment.tvResult.setText("❌ 算式格式错误，请检查")
                    this.fragment.tvResult.setTextColor(Color.parseColor("#D32F2F"))
                    this.fragment.tvResult.setVisibility(0)
                    if (btnCheck != null) {
                        btnCheck.setEnabled(true)
                        return
                    }
                    return
                }
            }
            1 -> {
                // A new problem can be requested at any time, including while the delayed reset
                // from a correct answer is still pending.
                this.fragment.generateNewProblem()
                return
            }
            2 -> {
                this.fragment.appendToAnswer("(")
                return
            }
            3 -> {
                this.fragment.appendToAnswer(")")
                return
            }
            4 -> {
                this.fragment.appendToAnswer("^")
                return
            }
            5 -> {
                // Backspace removes one character from the end, whatever the cursor position.
                // "3*8" becomes "3*". A number such as 12 therefore loses only its last digit.
                val current = this.fragment.etAnswer.getText()?.toString() ?: ""
                if (current.length > 0) {
                    val newStr = current.substring(0, current.length - 1)
                    this.fragment.etAnswer.setText(newStr)
                    // The cursor is moved back to the end, because setText would otherwise leave
                    // it at the start.
                    this.fragment.etAnswer.setSelection(newStr.length)
                    return
                }
                return
            }
            6 -> {
                // Codes 6 to 9 append fragment.numbers[0] to numbers[3] as decimal text. Clicking
                // the same button twice inserts that number twice, which the check above then
                // rejects.
                this.fragment.appendToAnswer(this.fragment.numbers[0].toString())
                return
            }
            7 -> {
                this.fragment.appendToAnswer(this.fragment.numbers[1].toString())
                return
            }
            8 -> {
                this.fragment.appendToAnswer(this.fragment.numbers[2].toString())
                return
            }
            9 -> {
                this.fragment.appendToAnswer(this.fragment.numbers[3].toString())
                return
            }
            10 -> {
                // Closing the dialog ends nothing else here, so a delayed new problem that is
                // already posted may still run.
                this.fragment.dismiss()
                return
            }
            11 -> {
                // The search runs only when the fragment marks the problem as solvable. Otherwise
                // a fixed message is shown without any search.
                if (this.fragment.solvable) {
                    val numList = this.fragment.numbers.toList()
                    // solutions holds the text shown to the user and validSolutions holds
                    // canonical keys. A text is stored only when its key is new.
                    val solutions = linkedSetOf<String>()
                    val ops = listOf("+", "-", "*", "/")
                    // Repeated numbers produce identical permutations. Those give identical
                    // expressions and keys, which the sets remove.
                    val allPatterns = TwentyFourGameDialogFragment.permutations(numList)
                    val validSolutions = linkedSetOf<String>()
                    for (permutation in allPatterns) {
                        for (op1 in ops) {
                            for (op2 in ops) {
                                for (op3 in ops) {
                                    // The five strings are the five ways to group four operands
                                    // with three binary operators: ((a b) c) d, (a (b c)) d, a ((b
                                    // c) d), a (b (c d)) and (a b) (c d).
                                    val expression1 = "((" + permutation[0] + " " + op1 + " " + permutation[1] + ") " + op2 + " " + permutation[2] + ") " + op3 + " " + permutation[3]
                                    val expression2 = "(" + permutation[0] + " " + op1 + " (" + permutation[1] + " " + op2 + " " + permutation[2] + ")) " + op3 + " " + permutation[3]
                                    val expression3 = "" + permutation[0] + " " + op1 + " ((" + permutation[1] + " " + op2 + " " + permutation[2] + ") " + op3 + " " + permutation[3] + ")"
                                    val expression4 = "" + permutation[0] + " " + op1 + " (" + permutation[1] + " " + op2 + " (" + permutation[2] + " " + op3 + " " + permutation[3] + "))"
                                    val expression5 = "(" + permutation[0] + " " + op1 + " " + permutation[1] + ") " + op2 + " (" + permutation[2] + " " + op3 + " " + permutation[3] + ")"
                                    // The pattern number links each string to the evaluation
                                    // branch and the key branch below, so the three must follow
                                    // the same grouping.
                                    val expressions = listOf(Pair(expression1, 1), Pair(expression2, 2), Pair(expression3, 3), Pair(expression4, 4), Pair(expression5, 5))
                                    val opArray = listOf(op1, op2, op3)
                                    for (entry in expressions) {
                                        val expr = entry.component1()
                                        val pattern = entry.component2()
                                        // Evaluate the numbers in the grouping described by the pattern
                                        val result = try {
                                            // Each branch applies the operators in the same
                                            // nesting as its string. For 8/(3-8/3), for example,
                                            // pattern 4 computes 8/3, then 3 minus that, then 8
                                            // divided by the result.
                                            when (pattern) {
                                                1 -> {
                                                    val inner = TwentyFourGameDialogFragment.applyOperator(permutation[0].toDouble(), permutation[1].toDouble(), opArray[0])
                                                    val middle = TwentyFourGameDialogFragment.applyOperator(inner, permutation[2].toDouble(), opArray[1])
                                                    TwentyFourGameDialogFragment.applyOperator(middle, permutation[3].toDouble(), opArray[2])
                                                }
                                                2 -> {
                                                    val inner = TwentyFourGameDialogFragment.applyOperator(permutation[1].toDouble(), permutation[2].toDouble(), opArray[1])
                                                    val middle = TwentyFourGameDialogFragment.applyOperator(permutation[0].toDouble(), inner, opArray[0])
                                                    TwentyFourGameDialogFragment.applyOperator(middle, permutation[3].toDouble(), opArray[2])
                                                }
                                                3 -> {
                                                    val inner = TwentyFourGameDialogFragment.applyOperator(permutation[1].toDouble(), permutation[2].toDouble(), opArray[1])
                                                    val middle = TwentyFourGameDialogFragment.applyOperator(inner, permutation[3].toDouble(), opArray[2])
                                                    TwentyFourGameDialogFragment.applyOperator(permutation[0].toDouble(), middle, opArray[0])
                                                }
                                                4 -> {
                                                    val inner = TwentyFourGameDialogFragment.applyOperator(permutation[2].toDouble(), permutation[3].toDouble(), opArray[2])
                                                    val middle = TwentyFourGameDialogFragment.applyOperator(permutation[1].toDouble(), inner, opArray[1])
                                                    TwentyFourGameDialogFragment.applyOperator(permutation[0].toDouble(), middle, opArray[0])
                                                }
                                                5 -> {
                                                    val left = TwentyFourGameDialogFragment.applyOperator(permutation[0].toDouble(), permutation[1].toDouble(), opArray[0])
                                                    val right = TwentyFourGameDialogFragment.applyOperator(permutation[2].toDouble(), permutation[3].toDouble(), opArray[2])
                                                    TwentyFourGameDialogFragment.applyOperator(left, right, opArray[1])
                                                }
                                                else -> 0.0
                                            }
                                        } catch (ignored: Exception) {
                                            // A combination whose evaluation throws is skipped and
                                            // has no effect on the others.
                                            continue
                                        }
                                        // The tolerance matches the one used for user answers, so
                                        // any expression offered as a hint would also pass the
                                        // check.
                                        if (!(Math.abs(result - 24.0) < 1.0E-6)) {
                                            continue
                                        }
                                        // Canonical key so equivalent solutions are listed only once
                                        val opString = when (pattern) {
                                            // Each key sorts the operands of the innermost pair
                                            // with orderOperands and ends with the pattern number.
                                            // Forms such as 3*8 and 8*3 can then share a key,
                                            // while different groupings never do.
                                            1 -> {
                                                val first1 = TwentyFourGameDialogFragment.orderOperands(permutation[0], permutation[1], opArray[0])
                                                "${first1.first}${opArray[0]}${first1.second}_${opArray[1]}${permutation[2]}_${opArray[2]}${permutation[3]}_p1"
                                            }
                                            2 -> {
                                                val first1 = TwentyFourGameDialogFragment.orderOperands(permutation[1], permutation[2], opArray[1])
                                                "${permutation[0]}${opArray[0]}_${first1.first}${opArray[1]}${first1.second}_${opArray[2]}${permutation[3]}_p2"
                                            }
                                            3 -> {
                                                val first1 = TwentyFourGameDialogFragment.orderOperands(permutation[1], permutation[2], opArray[1])
                                                "${permutation[0]}${opArray[0]}_${first1.first}${opArray[1]}${first1.second}${opArray[2]}${permutation[3]}_p3"
                                            }
                                            4 -> {
                                                val first1 = TwentyFourGameDialogFragment.orderOperands(permutation[2], permutation[3], opArray[2])
                                                "${permutation[0]}${opArray[0]}_${permutation[1]}${opArray[1]}_${first1.first}${opArray[2]}${first1.second}_p4"
                                            }
                                            5 -> {
                                                val first1 = TwentyFourGameDialogFragment.orderOperands(permutation[0], permutation[1], opArray[0])
                                                val second21 = TwentyFourGameDialogFragment.orderOperands(permutation[2], permutation[3], opArray[2])
                                                // For + and * at the top of pattern 5, the two
                                                // halves are sorted as strings, so (1+2)*(3+5) and
                                                // (3+5)*(1+2) get the same key. For - and / the
                                                // order is kept because swapping changes the result.
                                                if (opArray[1] == "+" || opArray[1] == "*") {
                                                    val part1 = "${first1.first}${opArray[0]}${first1.second}"
                                                    val part2 = "${second21.first}${opArray[2]}${second21.second}"
                                                    val sortedParts = listOf(part1, part2).sorted()
                                                    "${sortedParts[0]}_${opArray[1]}_${sortedParts[1]}_p5"
                                                } else {
                                                    "${first1.first}${opArray[0]}${first1.second}_${opArray[1]}_${second21.first}${opArray[2]}${second21.second}_p5"
                                                }
                                            }
                                            else -> "unknown"
                                        }
                                        // The first expression found for a key is the one kept.
                                        // The order it is found in depends on the permutation
                                        // order and the operators + - * /.
                                        if (!validSolutions.contains(opString)) {
                                            validSolutions.add(opString)
                                            solutions.add(expr)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Solutions are sorted as plain strings, so the five listed are the first five
                    // alphabetically, not the simplest ones.
                    val solutionList = solutions.toList().sorted()
                    if (!solutionList.isEmpty()) {
                        val hintText = StringBuilder("💡 所有可能的解法：\n")
                        var count = 1
                        for (solution in solutionList.take(5)) {
                            hintText.append("${count}. $solution\n")
                            count++
                        }
                        // The hint shows how many solutions were left out, for example "还有 3 个解法"
                        // when eight were found.
                        if (solutionList.size > 5) {
                            hintText.append("... 还有 ${solutionList.size - 5} 个解法")
                        }
                        this.fragment.tvResult.setText(hintText.toString())
                        this.fragment.tvResult.setTextColor(Color.parseColor("#1976D2"))
                        this.fragment.tvResult.setVisibility(0)
                        return
                    }
                    // If the problem is marked solvable but no grouping of +, -, *, / reaches 24,
                    // only this fixed message is shown.
                    this.fragment.tvResult.setText("💡 正在计算解法...")
                    this.fragment.tvResult.setTextColor(Color.parseColor("#1976D2"))
                    this.fragment.tvResult.setVisibility(0)
                    return
                }
                this.fragment.tvResult.setText("💡 当前题目有解，继续思考！")
                this.fragment.tvResult.setTextColor(Color.parseColor("#1976D2"))
                this.fragment.tvResult.setVisibility(0)
                return
            }
            12 -> {
                // Codes 12 to 14 append +, - and *, and the else branch appends /. The ^ from code
                // 4 is also offered, so parseWholeExpression is the only place that decides
                // whether it is accepted.
                this.fragment.appendToAnswer("+")
                return
            }
            13 -> {
                this.fragment.appendToAnswer("-")
                return
            }
            14 -> {
                this.fragment.appendToAnswer("*")
                return
            }
            else -> {
                this.fragment.appendToAnswer("/")
                return
            }
        }
    }
}
