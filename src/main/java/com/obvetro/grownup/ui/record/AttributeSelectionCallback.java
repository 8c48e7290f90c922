/*
 * Runs when an attribute row is chosen in AttributeSelectionAdapter. It moves the adapter's
 * selected index to the tapped holder's position and redraws the old and new rows. It then passes
 * the chosen AttributeType to the adapter's listener and logs its display name.
 */
package com.obvetro.grownup.ui.record;

import com.obvetro.grownup.data.model.AttributeType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AttributeSelectionCallback implements Function0<Unit> {
    public final AttributeSelectionAdapter.AttributeViewHolder holder;
    public final AttributeSelectionAdapter adapter;
    public final AttributeType type;

    public AttributeSelectionCallback(AttributeSelectionAdapter attributeSelectionAdapter, AttributeSelectionAdapter.AttributeViewHolder attributeViewHolder, AttributeType attributeType) {
        this.adapter = attributeSelectionAdapter;
        this.holder = attributeViewHolder;
        this.type = attributeType;
    }

    @Override
    public final Unit invoke() {
        final AttributeSelectionAdapter adapter = this.adapter;
        // The old index is read before it is overwritten, so that row can be redrawn without its
        // selection mark.
        int previousIndex = adapter.getSelectedIndex();
        final AttributeSelectionAdapter.AttributeViewHolder attributeViewHolder = this.holder;
        // The position is read at click time, so it matches the adapter even if rows moved after
        // the holder was bound.
        adapter.setSelectedIndex(attributeViewHolder.getBindingAdapterPosition());
        // Only two rows are rebound, not the whole list. Tapping the already selected row makes
        // both calls hit the same row.
        adapter.notifyItemChanged(previousIndex);
        adapter.notifyItemChanged(adapter.getSelectedIndex());
        RecordFragmentValueHandler recordFragmentValueHandler = adapter.getListener();
        final AttributeType type = this.type;
        recordFragmentValueHandler.invoke(type);
        String message = "选中维度: " + type.getDisplayName();
        System.out.println((Object) message);
        return Unit.INSTANCE;
    }
}
