/*
 * Kotlin no-argument callback for the three buttons of the phone options dialog, chosen by type.
 * Type 0 only closes the dialog. Type 1 reports "change_binding" and any other value reports
 * "unbind" through the fragment's onOptionSelected callback, then closes the dialog. The callback
 * is optional: when it is null, the dialog still dismisses and no choice is reported. invoke
 * returns Unit.INSTANCE on every path, as Function0<Unit> requires.
 */
package com.obvetro.grownup.ui.settings;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PhoneOptionsAction implements Function0<Unit> {
    public final int type;
    public final PhoneOptionsDialogFragment fragment;

    public PhoneOptionsAction(PhoneOptionsDialogFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.type) {
            case 0:
                {
                    Log.d("PhoneOptionsDialog", "\u7528\u6237\u70b9\u51fb\u5173\u95ed\u6309\u94ae");
                    this.fragment.dismiss();
                    break;
                }
            case 1:
                {
                    Log.d("PhoneOptionsDialog", "\u7528\u6237\u9009\u62e9\u66f4\u6362\u7ed1\u5b9a");
                    PhoneOptionsDialogFragment fragment = this.fragment;
                    Function1<String, Unit> callback = fragment.getOnOptionSelected();
                    if (callback != null) {
                        // The callback runs before dismiss, so it gets the choice while the dialog
                        // fragment is still showing.
                        callback.invoke("change_binding");
                    }
                    fragment.dismiss();
                    break;
                }
            default:
                {
                    Log.d("PhoneOptionsDialog", "\u7528\u6237\u9009\u62e9\u89e3\u7ed1");
                    PhoneOptionsDialogFragment fragment = this.fragment;
                    Function1<String, Unit> callback = fragment.getOnOptionSelected();
                    if (callback != null) {
                        callback.invoke("unbind");
                    }
                    fragment.dismiss();
                    break;
                }
        }
        return Unit.INSTANCE;
    }

}
