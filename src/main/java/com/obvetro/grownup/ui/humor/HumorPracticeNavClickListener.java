/*
 * Handles the humor practice navigation buttons: mode 0 moves to the next question or finishes,
 * mode 1 asks to exit, and any other mode goes back one question. Moving forward saves the current
 * selection first, then either advances the index and redraws, or, on the last question, counts
 * unanswered questions. If any are unanswered it asks for confirmation, with
 * HumorPracticeClickListener mode 0 submitting; otherwise it submits at once.
 */
package com.obvetro.grownup.ui.humor;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public final class HumorPracticeNavClickListener implements View.OnClickListener {
    public final int mode;
    public final HumorPracticeDialogFragment fragment;

    public HumorPracticeNavClickListener(HumorPracticeDialogFragment humorPracticeDialogFragment, int i) {
        this.mode = i;
        this.fragment = humorPracticeDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    System.out.println("\ud83c\udfad \u70b9\u51fb\u4e86\u4e0b\u4e00\u9898\u6309\u94ae");
                    HumorPracticeDialogFragment fragment = this.fragment;
                    // Saved before the index changes, so the selection is recorded for the
                    // question being left.
                    fragment.saveSelectedAnswer();
                    int index = fragment.getQuestionIndex();
                    List questions = fragment.getQuestions();
                    // With 5 questions, indexes 0 to 3 advance and index 4 takes the finish path;
                    // an empty list gives size 4 minus... rather -1, so every index goes to the
                    // finish path.
                    if (index < questions.size() - 1) {
                        int current = fragment.getQuestionIndex();
                        String s = "\ud83c\udfad \u5207\u6362\u5230\u4e0b\u4e00\u9898: " + current + " -> " + (current + 1);
                        System.out.println(s);
                        fragment.setQuestionIndex(current + 1);
                        fragment.showQuestion();
                    } else {
                        System.out.println("\ud83c\udfad \u5df2\u662f\u6700\u540e\u4e00\u9898,\u5b8c\u6210\u7b54\u9898");
                        fragment.saveSelectedAnswer();
                        // Treats each entry in selectedAnswers as one answered question; with 5
                        // questions and 3 answers this gives 2, and any result of zero or less
                        // submits with no prompt.
                        int unanswered = questions.size() - fragment.getSelectedAnswers().size();
                        if (unanswered > 0) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                            builder.setTitle("\u63d0\u793a");
                            builder.setMessage("\u8fd8\u6709" + unanswered
                                    + "\u9053\u9898\u672a\u4f5c\u7b54\uff0c\u786e\u5b9a\u8981\u63d0\u4ea4\u5417\uff1f");
                            builder.setPositiveButton("\u63d0\u4ea4", new HumorPracticeClickListener(fragment, 0));
                            // A null listener only closes the prompt and leaves the user on the
                            // last question.
                            builder.setNegativeButton("\u8fd4\u56de\u68c0\u67e5", null);
                            builder.show();
                        } else {
                            fragment.submitQuiz();
                        }
                    }
                    return;
                }
            case 1:
                this.fragment.showExitConfirmation();
                return;
            default:
                {
                    HumorPracticeDialogFragment fragment = this.fragment;
                    int index = fragment.getQuestionIndex();
                    // At index 0 nothing happens; the index never wraps around to the last
                    // question.
                    if (index > 0) {
                        index--;
                        fragment.setQuestionIndex(index);
                        fragment.showQuestion();
                    }
                    return;
                }
        }
    }
}
