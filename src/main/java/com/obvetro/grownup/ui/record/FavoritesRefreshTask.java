/*
 * Two callbacks for FavoritesDialogFragment, chosen by mode. Mode 0 reloads the favorite
 * activities list and logs a notice. Any other mode redraws the fragment's simpleExampleAdapter,
 * then runs its profile-state handler.
 */
package com.obvetro.grownup.ui.record;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FavoritesRefreshTask implements Function0<Unit> {
    public final int mode;
    public final FavoritesDialogFragment fragment;

    public FavoritesRefreshTask(FavoritesDialogFragment favoritesDialogFragment, int i) {
        this.mode = i;
        this.fragment = favoritesDialogFragment;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0:
                FavoritesDialogFragment fragment = this.fragment;
                // The reload runs in the fragment's lifecycle scope. The log line below prints
                // before the reload is known to finish.
                fragment.showFavoriteActivities();
                System.out.println((Object) "🔄 [FavoritesDialog] 收到收藏状态改变通知，已重新加载列表");
                return Unit.INSTANCE;
            default:
                FavoritesDialogFragment fragment2 = this.fragment;
                // The adapter may be null; the redraw is then skipped, but the handler below still
                // runs.
                RecyclerView.Adapter adapter = fragment2.simpleExampleAdapter;
                if (adapter != null) {
                    // Every row is rebound, since this task does not know which favorites changed.
                    adapter.notifyDataSetChanged();
                }
                // The handler is optional; without one, only the redraw happens.
                RecordFragmentActionHandler recordFragmentActionHandler = fragment2.getProfileState();
                if (recordFragmentActionHandler != null) {
                    recordFragmentActionHandler.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
