/*
 * Reports a finished payment to PaymentManager's callback and to the user, picked by mode. Mode 0
 * passes the stored string to onPaymentSuccess and toasts it with a fixed suffix. Any other mode
 * passes it to onPaymentError and toasts it unchanged. Toast.makeText needs a thread with a
 * Looper, so running this on a plain background thread would throw.
 */
package com.obvetro.grownup.ui.payment;

import android.widget.Toast;

public final class PaymentOutcomeNotifier implements Runnable {
    public final PaymentManager manager;
    public final int mode;

    public final String message;

    public PaymentOutcomeNotifier(PaymentManager paymentManager, String str, int i) {
        this.mode = i;
        this.manager = paymentManager;
        this.message = str;
    }

    @Override
    public final void run() {
        String productName = this.message;
        PaymentManager paymentManager = this.manager;
        switch (this.mode) {
            case 0:
                {
                    // The callback may be unset; then only the toast appears.
                    PaymentManager.PaymentCallback callback = paymentManager.callback;
                    if (callback != null) {
                        callback.onPaymentSuccess(productName);
                    }
                    Toast.makeText(paymentManager.context, productName + "\u652f\u4ed8\u6210\u529f", 0).show();
                    return;
                }
            default:
                {
                    PaymentManager.PaymentCallback callback = paymentManager.callback;
                    if (callback != null) {
                        callback.onPaymentError(productName);
                    }
                    Toast.makeText(paymentManager.context, productName, 0).show();
                    return;
                }
        }
    }
}
