/*
 * All four PaymentManager callback methods have empty bodies, so success, error, cancel and
 * pending reports sent here have no effect.
 */
package com.obvetro.grownup.ui.vip

import com.obvetro.grownup.ui.payment.PaymentManager

// onDestroy 中使用的空回调，忽略所有支付结果
private class VipPaymentCallback : PaymentManager.PaymentCallback {
    override fun onPaymentSuccess(paymentMethod: String) {
    }
    
    override fun onPaymentError(message: String) {
    }
    
    override fun onPaymentCanceled() {
    }
    
    override fun onPaymentPending(message: String) {
    }
}
