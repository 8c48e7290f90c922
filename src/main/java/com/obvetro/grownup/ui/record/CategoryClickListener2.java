/*
 * Click handler shared by two adapters, chosen by mode. Mode 0 marks a subcategory as selected in
 * CategoryAdapter and reports its category and subcategory names to the adapter's listener. Any
 * other mode passes a Task to TaskSelectionAdapter's sub-task callback.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.grownup.data.model.Task;

public final class CategoryClickListener2 implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final Object data;

    /**
     * The adapter and data must match the mode, or the casts in onClick throw ClassCastException.
     * Mode 0 needs a CategoryAdapter and a DisplayItem.Subcategory, and other modes need a
     * TaskSelectionAdapter and a Task.
     */
    public CategoryClickListener2(RecyclerView.Adapter adapter, Object obj, int i) {
        this.mode = i;
        this.adapter = adapter;
        this.data = obj;
    }

    @Override
    public final void onClick(View view) {
        final Object obj = this.data;
        final RecyclerView.Adapter adapter = this.adapter;
        switch (this.mode) {
            case 0:
                final CategoryAdapter categoryAdapter = (CategoryAdapter) adapter;
                final CategoryAdapter.DisplayItem.Subcategory subcategory = (CategoryAdapter.DisplayItem.Subcategory) obj;
                String str = subcategory.getSubcategoryName();
                categoryAdapter.setSelectedSubcategoryName(str);
                // Every row is rebound because the previous selection is known here only by name,
                // not by row position.
                categoryAdapter.notifyDataSetChanged();
                categoryAdapter.getSubcategoryListener().invoke(subcategory.getCategoryName(), str);
                return;
            default:
                final TaskSelectionAdapter taskSelectionAdapter = (TaskSelectionAdapter) adapter;
                final Task task = (Task) obj;
                taskSelectionAdapter.getOnSubTaskSelected().invoke(task);
                return;
        }
    }
}
