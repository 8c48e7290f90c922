/*
 * Packs one of two deferred UI jobs into a Runnable, chosen by action. Action 0 scrolls a
 * RecyclerView so a stored position sits in the vertical middle, then logs the result; action 1
 * passes a VIP package view holder, its adapter, a context and a position to
 * VipPackageAdapter.Companion.cacheRecyclerViewWidth. run() casts the four Object fields to the
 * types each action expects, so a caller must pair the action with matching objects or the cast
 * throws ClassCastException. The second constructor fixes action at 1 and fills the fields in that
 * action's order.
 */
package com.obvetro.grownup.ui.record;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.grownup.ui.vip.VipPackageAdapter;

public final class RecordActionRunnable implements Runnable {
    // Selects which of the deferred actions run() performs
    public final int action;
    /**
     * The RecyclerView for action 0, the view holder for action 1.
     */
    public final Object target;
    /**
     * The LinearLayoutManager for action 0, the adapter for action 1.
     */
    public final Object helper;
    public final int position;
    /**
     * A String label that action 0 only logs; the Context for action 1.
     */
    public final Object payload;

    public RecordActionRunnable(int position, int action, Object target, Object helper, Object payload) {
        this.action = action;
        this.target = target;
        this.helper = helper;
        this.position = position;
        this.payload = payload;
    }

    public RecordActionRunnable(VipPackageAdapter.VipPackageViewHolder holder, VipPackageAdapter adapter, Context context, int position) {
        this.action = 1;
        this.target = holder;
        this.helper = adapter;
        this.payload = context;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view;
        switch (this.action) {
            case 0: {
                RecyclerView rv = (RecyclerView) this.target;
                LinearLayoutManager llm = (LinearLayoutManager) this.helper;
                int pos = this.position;
                String lastQuery = (String) this.payload;
                int rvHeight = rv.getHeight();
                int centerOffset = rvHeight / 2;
                // This 150 is kept unless the list has a first child view to measure.
                int itemHeight = 150;
                // The first attached child's height is used as the height of every row.
                if (llm.getChildCount() > 0 && (view = llm.getChildAt(0)) != null) {
                    itemHeight = view.getHeight();
                }
                // The offset is half the list height minus half the item height, so the item's
                // centre meets the list's centre: a 1000 px list with 150 px items gives 500 - 75
                // = 425. Integer division drops odd pixels, and an item taller than the list gives
                // a negative offset.
                int offsetFromTop = centerOffset - (itemHeight / 2);
                System.out.println("\ud83d\udcd0 [ExamplesDialog] RecyclerView\u9ad8\u5ea6=" + rvHeight + ", \u4e2d\u592e\u504f\u79fb=" + offsetFromTop);
                llm.scrollToPositionWithOffset(pos, offsetFromTop);
                System.out.println("\u2705 [ExamplesDialog] \u6eda\u52a8\u5230\u4e0a\u6b21\u9605\u8bfb\u4f4d\u7f6e(\u5c45\u4e2d): position=" + pos + ", example=" + lastQuery);
                return;
            }
            case 1: {
                VipPackageAdapter.VipPackageViewHolder holder = (VipPackageAdapter.VipPackageViewHolder) this.target;
                VipPackageAdapter adapter = (VipPackageAdapter) this.helper;
                Context context = (Context) this.payload;
                int position = this.position;
                VipPackageAdapter.Companion.cacheRecyclerViewWidth(holder, adapter, context, position);
                return;
            }
            // Every other action was the welcome page's tool-bubble float-up, whose data class is
            // local to WelcomePageFragment.setupPage4; that page runs the animation itself, so the
            // branch is left out here.
            default:
                return;
        }
    }
}
