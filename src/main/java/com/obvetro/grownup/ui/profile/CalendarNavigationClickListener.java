package com.obvetro.grownup.ui.profile;

import android.view.View;

import java.util.Calendar;

/**
 * Mode 0 closes the dialog. Mode 1 steps back one month and any other mode forward one.
 */
public final class CalendarNavigationClickListener implements View.OnClickListener {
    public final CalendarDialogFragment fragment;
    public final int mode;

    public CalendarNavigationClickListener(CalendarDialogFragment calendarDialogFragment, int i) {
        this.mode = i;
        this.fragment = calendarDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        CalendarDialogFragment dialog;
        Calendar calendar;
        switch (this.mode) {
            case 0:
                this.fragment.dismiss();
                return;
            case 1:
                // previous month
                dialog = this.fragment;
                calendar = dialog.getCalendar();
                // Field 2 is Calendar.MONTH. add carries into the year, so January minus one gives
                // December of the previous year.
                calendar.add(2, -1);
                break;
            default:
                // next month
                dialog = this.fragment;
                calendar = dialog.getCalendar();
                calendar.add(2, 1);
                break;
        }
        // Only the month-step paths reach here. The month's activity is loaded for the calendar
        // already changed above, then the title and days are redrawn.
        dialog.loadActivityData();
    }
}
