/*
 * Starts a payment order for the chosen VIP package, using the current user id and the selected
 * payment channel. If fetching the id fails, it restores the purchase button and shows a toast.
 */
package com.obvetro.grownup.ui.vip

import com.obvetro.grownup.data.model.VipPackage

private suspend fun VipDialogFragment.confirmAgreementPurchase(vipPackage: VipPackage) {
        try {
            val userAccountInfo = userService.getUserAccountInfo()
            // When the account info or its userId is null, id 1 is used.
            val currentUserId = userAccountInfo?.userId?.toInt() ?: 1
            println("💳 [VipDialogFragment] 使用用户ID: $currentUserId 创建支付订单")
            val paymentMethod = selectedPaymentMethod // 使用用户选择的支付方式
            viewModel.createPayment(
                packageId = vipPackage.id,
                userId = currentUserId,
                channel = paymentMethod
            )
        } catch (e: Exception) {
            println("❌ [VipDialogFragment] 获取支付用户ID失败: ${e.message}")
            btnPurchase.isEnabled = true
            updatePurchaseButton()
            android.widget.Toast.makeText(requireContext(), "获取用户信息失败", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
