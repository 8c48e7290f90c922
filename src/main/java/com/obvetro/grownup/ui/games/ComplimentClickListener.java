/*
 * Handles the three buttons of the compliment dialog in one listener class, with the type choosing
 * the action. Every action works on state held by the shared fragment. Marking a compliment as
 * practiced does these steps in order: it raises the fragment's in-memory count, saves that count
 * under today's date, refreshes the count label, records the practice, and moves on to the next
 * compliment.
 */
package com.obvetro.grownup.ui.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ComplimentClickListener implements View.OnClickListener {
    // 0: mark as practiced, 1: close, otherwise next compliment
    public final int type;
    public final ComplimentGeneratorDialogFragment fragment;

    public ComplimentClickListener(ComplimentGeneratorDialogFragment complimentGeneratorDialogFragment, int i) {
        this.type = i;
        this.fragment = complimentGeneratorDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        ComplimentGeneratorDialogFragment complimentGeneratorDialogFragment = this.fragment;
        switch (i) {
            case 0:
                // The count goes up before it is saved, so the stored value already includes this
                // click. The fragment's value is written as it stands, so its starting value
                // decides the day's total.
                complimentGeneratorDialogFragment.practiceCount++;
                Context context = complimentGeneratorDialogFragment.getContext();
                if (context != null) {
                    // Mode 0 is MODE_PRIVATE. When the fragment has no context, only the save is
                    // skipped; the label, record, toast and next-compliment steps below still run.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("compliment_practice", 0);
                    // the practice count is stored per day
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
                    // The key is the current day in yyyy-MM-dd form, so each day keeps its own
                    // entry and earlier days stay in the file. apply() writes in the background.
                    sharedPreferences.edit().putInt(today, complimentGeneratorDialogFragment.practiceCount).apply();
                }
                complimentGeneratorDialogFragment.updatePracticeCountText();
                // currentCompliment is read before showNextCompliment replaces it, so the recorded
                // text names the compliment that was just practiced.
                String str = "赞美练习：" + complimentGeneratorDialogFragment.currentCompliment.getText();
                complimentGeneratorDialogFragment.recordPractice(str);
                Toast.makeText(complimentGeneratorDialogFragment.requireContext(), "很好！继续练习赞美技巧", 0).show();
                complimentGeneratorDialogFragment.showNextCompliment();
                return;
            case 1:
                complimentGeneratorDialogFragment.dismiss();
                return;
            default:
                complimentGeneratorDialogFragment.showNextCompliment();
                return;
        }
    }
}
