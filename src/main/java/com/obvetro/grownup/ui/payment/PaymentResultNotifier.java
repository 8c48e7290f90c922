/*
 * Reports a payment that did not complete, picked by mode. Mode 0 sends a fixed pending message to
 * the callback's onPaymentPending and toasts the same text. Any other mode calls onPaymentCanceled
 * and toasts a fixed message. Both branches read the callback and context straight from the
 * captured PaymentManager when they run.
 */
package com.obvetro.grownup.ui.payment;

import android.widget.Toast;

public final class PaymentResultNotifier implements Runnable {
    public final PaymentManager manager;
    public final int mode;

    public PaymentResultNotifier(PaymentManager paymentManager, int i) {
        this.mode = i;
        this.manager = paymentManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    PaymentManager paymentManager = this.manager;
                    PaymentManager.PaymentCallback callback = paymentManager.callback;
                    // A null callback skips the notification but the toast still shows, so the
                    // user sees the result even when no listener is set.
                    if (callback != null) {
                        callback.onPaymentPending("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b");
                    }
                    Toast.makeText(paymentManager.context,
                            "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b", 0).show();
                    return;
                }
            default:
                {
                    PaymentManager paymentManager = this.manager;
                    PaymentManager.PaymentCallback callback = paymentManager.callback;
                    if (callback != null) {
                        callback.onPaymentCanceled();
                    }
                    // Duration 0 is Toast.LENGTH_SHORT, as in the pending branch.
                    Toast.makeText(paymentManager.context, "\u652f\u4ed8\u5df2\u53d6\u6d88", 0).show();
                    return;
                }
        }
    }
}
