/*
 * Runs after a phone number is bound, logging a masked copy of the number and telling the user to
 * reopen the screen. Kind 0 words the log and toast for deep study, and any other kind words them
 * for activity detail.
 */
package com.obvetro.grownup.ui.record;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * 手机号绑定成功后的回调函数，显示Toast提示
 */
public final class PhoneBindToastCallback implements Function1<String, Unit> {

    public final int kind;
    public final FragmentActivity activity;

    public PhoneBindToastCallback(FragmentActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String obj) {
        switch (this.kind) {
            case 0:
                String raw = obj;
                // Only the first three characters are logged, followed by "****". A shorter input
                // is kept whole, so "12" logs as "12****".
                String maskedValue = StringsKt.take(raw, 3);
                String n = "📱 [DeepStudy] 手机号绑定成功: " + maskedValue + "****，请重新打开深度研读";
                System.out.println((Object) n);
                FragmentActivity activity = this.activity;
                // The toast is skipped when no activity was supplied. A duration of 0 is
                // Toast.LENGTH_SHORT.
                if (activity != null) {
                    Toast.makeText(activity, "手机号绑定成功，请重新打开深度研读", 0).show();
                }
                return Unit.INSTANCE;
            default:
                String raw2 = obj;
                String maskedValue2 = StringsKt.take(raw2, 3);
                String n2 = "📱 [DetailExplanation] 手机号绑定成功: " + maskedValue2 + "****，请重新打开活动详情";
                System.out.println((Object) n2);
                FragmentActivity activity2 = this.activity;
                if (activity2 != null) {
                    Toast.makeText(activity2, "手机号绑定成功，请重新打开活动详情", 0).show();
                }
                return Unit.INSTANCE;
        }
    }
}
