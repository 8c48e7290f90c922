/*
 * Routes the buttons of the daily reflection dialog through one listener class, keyed by action.
 * Actions 0, 1, 9 and any other value pick a ReflectionPerspective, 2 opens the history dialog, 3
 * closes, 4 to 6 record a YES, NO or NA answer, and 7 and 8 step back and forward through the
 * question list. Closing during question mode, and stepping back from the first question, both ask
 * for confirmation first. The confirming button is a ReflectionDialogListener that dismisses
 * (action 1) or returns to perspective selection (action 2).
 */
package com.obvetro.grownup.ui.reflection;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvetro.grownup.data.model.AnswerType;
import com.obvetro.grownup.data.model.ReflectionPerspective;
import com.obvetro.grownup.data.model.ReflectionQuestion;

public final class ReflectionClickListener implements View.OnClickListener {
    // Selects which button of the reflection dialog this listener handles
    public final int action;
    public final DailyReflectionDialogFragment fragment;

    public ReflectionClickListener(DailyReflectionDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onPerspectiveSelected(ReflectionPerspective.BUDDHIST);
                return;
            }
            case 1: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onPerspectiveSelected(ReflectionPerspective.TAOIST);
                return;
            }
            case 2: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                // The history dialog is shown on the parent FragmentManager under the tag
                // ReflectionHistory, making it a sibling of this dialog, not a child.
                new ReflectionHistoryDialogFragment().show(reflectionFragment.getParentFragmentManager(), "ReflectionHistory");
                return;
            }
            case 3: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                // Outside question mode there is no progress to lose, so the dialog closes at
                // once.
                if (reflectionFragment.getInQuestionMode()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(reflectionFragment.requireContext());
                    builder.setTitle("\u786e\u8ba4\u9000\u51fa");
                    builder.setMessage("\u5f53\u524d\u8fdb\u5ea6\u5c06\u4e0d\u4f1a\u4fdd\u5b58\uff0c\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f");
                    builder.setPositiveButton("\u786e\u5b9a", new ReflectionDialogListener(reflectionFragment, 1));
                    // A null negative listener still closes the confirmation but leaves the
                    // reflection dialog open.
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.show();
                    return;
                }
                reflectionFragment.dismiss();
                return;
            }
            case 4: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onAnswer(AnswerType.YES);
                return;
            }
            case 5: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onAnswer(AnswerType.NO);
                return;
            }
            case 6: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onAnswer(AnswerType.NA);
                return;
            }
            case 7: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                // At the first question there is nothing to step back to, so going back means
                // leaving the questions for perspective selection once confirmed.
                if (reflectionFragment.getQuestionIndex() == 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(reflectionFragment.requireContext());
                    builder.setTitle("\u786e\u8ba4\u8fd4\u56de");
                    builder.setMessage("\u8fd4\u56de\u540e\u5f53\u524d\u8fdb\u5ea6\u5c06\u4e22\u5931\uff0c\u786e\u5b9a\u8981\u8fd4\u56de\u5417\uff1f");
                    builder.setPositiveButton("\u786e\u5b9a", new ReflectionDialogListener(reflectionFragment, 2));
                    builder.setNegativeButton("\u53d6\u6d88", null);
                    builder.show();
                } else {
                    // Stepping back from index 3 moves to index 2, then removes question 2's text
                    // from both trait collections, so its earlier answer is dropped and it can be
                    // answered again.
                    reflectionFragment.setQuestionIndex(reflectionFragment.getQuestionIndex() - 1);
                    ReflectionQuestion currentQuestion = reflectionFragment.getQuestions().get(reflectionFragment.getQuestionIndex());
                    reflectionFragment.getNegativeTraits().remove(currentQuestion.getText());
                    reflectionFragment.getPositiveTraits().remove(currentQuestion.getText());
                    reflectionFragment.showCurrentQuestion();
                }
                return;
            }
            case 8: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                // Moves forward only while a later question exists: with 5 questions, index 4 is
                // not below 4, so the click does nothing. No answer is recorded on this path.
                if (reflectionFragment.getQuestionIndex() < reflectionFragment.getQuestions().size() - 1) {
                    reflectionFragment.setQuestionIndex(reflectionFragment.getQuestionIndex() + 1);
                    reflectionFragment.showCurrentQuestion();
                    return;
                }
                return;
            }
            case 9: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onPerspectiveSelected(ReflectionPerspective.GENERAL);
                return;
            }
            default: {
                DailyReflectionDialogFragment reflectionFragment = this.fragment;
                reflectionFragment.onPerspectiveSelected(ReflectionPerspective.CONFUCIAN);
                return;
            }
        }
    }
}
