/*
 * Forwards one example String to a callback of SimpleExampleAdapter, chosen by mode: 0 calls the
 * item-click callback, and any other mode calls the long-click callback.
 */
package com.obvetro.grownup.ui.record;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SimpleExampleCallback implements Function0<Unit> {
    public final int mode;
    public final SimpleExampleAdapter adapter;
    public final String text;

    public SimpleExampleCallback(SimpleExampleAdapter simpleExampleAdapter, String str, int i) {
        this.mode = i;
        this.adapter = simpleExampleAdapter;
        this.text = str;
    }

    @Override
    public final Unit invoke() {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        String str = this.text;
        SimpleExampleAdapter simpleExampleAdapter = this.adapter;
        switch (i) {
            case 0:
                simpleExampleAdapter.getOnItemClick().invoke(str);
                return unit;
            default:
                Function1<String, Unit> function1 = simpleExampleAdapter.getOnItemLongClick();
                // The long-click callback is optional, and when it is null a long press does
                // nothing here.
                if (function1 != null) {
                    function1.invoke(str);
                    return unit;
                }
                return unit;
        }
    }
}
