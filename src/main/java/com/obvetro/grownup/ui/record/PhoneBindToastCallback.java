package com.obvetro.grownup.ui.record;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * 手机号绑定成功后的回调函数，显示Toast提示
 */
public final class PhoneBindToastCallback implements Function1 {

    /**
     * 0 shows the deep-study message; any other value shows the activity-detail message.
     */
    public final int kind;
    public final FragmentActivity activity;

    public PhoneBindToastCallback(FragmentActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String raw = (String) obj;
                String maskedValue = StringsKt.M(3, raw);
                String n = androidx.activity.result.a_2.n("📱 [DeepStudy] 手机号绑定成功: ", maskedValue, "****，请重新打开深度研读");
                System.out.println((Object) n);
                FragmentActivity activity = this.activity;
                // With a null activity the log line still prints but no Toast appears.
                if (activity != null) {
                    Toast.makeText(activity, "手机号绑定成功，请重新打开深度研读", 0).show();
                }
                // Both branches return Unit, as a Kotlin Function1 caller expects.
                return Unit.INSTANCE;
            default:
                String raw2 = (String) obj;
                String maskedValue2 = StringsKt.M(3, raw2);
                String n2 = androidx.activity.result.a_2.n("📱 [DetailExplanation] 手机号绑定成功: ", maskedValue2, "****，请重新打开活动详情");
                System.out.println((Object) n2);
                FragmentActivity activity2 = this.activity;
                if (activity2 != null) {
                    Toast.makeText(activity2, "手机号绑定成功，请重新打开活动详情", 0).show();
                }
                return Unit.INSTANCE;
        }
    }
}
