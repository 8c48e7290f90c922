/*
 * Toggle-group listener that maps the statistics time-range buttons to a TimeFilter and reloads
 * the statistics through the fragment's view model.
 */
package com.obvetro.grownup.ui.statistics;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.obvetro.grownup.R;

public final class TimeFilterToggleListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final com.obvetro.grownup.ui.statistics.StatisticsFragment fragment;

    public TimeFilterToggleListener(com.obvetro.grownup.ui.statistics.StatisticsFragment statisticsFragment) {
        this.fragment = statisticsFragment;
    }

    @Override // com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecking a button is ignored; only a newly checked button picks a filter and starts a
        // reload.
        if (isChecked) {
            TimeFilter filter;
            if (checkedId == R.id.btn_week) {
                filter = TimeFilter.THIS_WEEK;
            } else if (checkedId == R.id.btn_month) {
                filter = TimeFilter.THIS_MONTH;
            } else if (checkedId == R.id.btn_all) {
                filter = TimeFilter.ALL_TIME;
            } else {
                // An id that matches none of the three known buttons falls back to the weekly
                // filter.
                filter = TimeFilter.THIS_WEEK;
            }
            // The filter and the loading flag are set before loadStatistics is called, so
            // observers see the new range and the loading state before the load is requested.
            StatisticsViewModel viewModel = this.fragment.getViewModel();
            viewModel.timeFilter.setValue(filter);
            viewModel.isLoading.setValue(Boolean.TRUE);
            viewModel.loadStatistics(filter);
        }
    }

}
