package com.obvetro.grownup.ui.record;

import com.obvetro.grownup.data.model.FavoriteQuote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Forwards a quote row action to one of the adapter's callbacks: mode 0 is chip, 1 is delete, any
 * other value is item click. Always returns Unit.
 */
public final class QuoteActionCallback implements Function0<Unit> {
    public final int mode;
    public final FavoriteQuotesAdapter adapter;
    public final FavoriteQuote quote;

    public QuoteActionCallback(FavoriteQuotesAdapter favoriteQuotesAdapter, FavoriteQuote favoriteQuote, int i) {
        this.mode = i;
        this.adapter = favoriteQuotesAdapter;
        this.quote = favoriteQuote;
    }

    @Override
    public final Unit invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        FavoriteQuote favoriteQuote = this.quote;
        FavoriteQuotesAdapter favoriteQuotesAdapter = this.adapter;
        switch (i) {
            case 0:
                favoriteQuotesAdapter.getOnChipClick().invoke(favoriteQuote);
                return unit;
            case 1:
                favoriteQuotesAdapter.getOnDeleteClick().invoke(favoriteQuote);
                return unit;
            default:
                favoriteQuotesAdapter.getOnItemClick().invoke(favoriteQuote);
                return unit;
        }
    }
}
