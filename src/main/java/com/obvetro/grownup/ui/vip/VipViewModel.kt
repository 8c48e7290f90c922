/*
 * Loads VIP packages and creates payment orders through VipService, and exposes the results, a
 * loading flag and error text as LiveData. Each request launches a coroutine in viewModelScope
 * that clears the error, sets loading to true and resets it in finally. The server signals success
 * with code "0". A failed package load writes errorMessage, but every payment response goes to
 * paymentResult whatever its code, and only exceptions set errorMessage there.
 */
package com.obvetro.grownup.ui.vip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvetro.grownup.data.model.PaymentResponse
import com.obvetro.grownup.network.VipService

import kotlinx.coroutines.launch

/**
 * 会员页面ViewModel
 */
class VipViewModel(
    private val vipService: VipService
) : ViewModel() {
    
    private val _vipPackages = MutableLiveData<List<com.obvetro.grownup.data.model.VipPackage>>()
    /**
     * The UI observes this read-only view, and only this class writes the mutable backing field.
     */
    val vipPackages: LiveData<List<com.obvetro.grownup.data.model.VipPackage>> = _vipPackages

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    /**
     * Null means no error. It is cleared at the start of each request and by clearError.
     */
    val errorMessage: LiveData<String?> = _errorMessage

    private val _paymentResult = MutableLiveData<PaymentResponse?>()
    /**
     * Carries failed responses too, so observers must check code themselves. It is null after
     * clearPaymentResult.
     */
    val paymentResult: LiveData<PaymentResponse?> = _paymentResult

    /**
     * 加载会员套餐
     */
    fun loadVipPackages(userId: String) {
        viewModelScope.launch {
            try {
                // viewModelScope uses the main dispatcher, so assigning value directly here is
                // allowed.
                _isLoading.value = true
                _errorMessage.value = null
                println("🔄 [VipViewModel] 开始加载会员套餐 - userId: $userId")

                val response = vipService.getVipPackages(userId)
                
                // 服务器返回 code="0" 表示成功
                if (response.code == "0") {
                    // Replaced only on success; after a failed load, observers keep the previous
                    // list.
                    _vipPackages.value = response.obj
                    println("✅ [VipViewModel] 会员套餐加载成功 - 共${response.obj.size}个套餐")
                } else {
                    val errMsg = "加载套餐失败: ${response.reason}"
                    _errorMessage.value = errMsg
                    println("❌ [VipViewModel] $errMsg")
                }
            } catch (e: Exception) {
                val errMsg = "网络错误: ${e.message}"
                _errorMessage.value = errMsg
                println("💥 [VipViewModel] 加载套餐异常: ${e.message}")
                e.printStackTrace()
            } finally {
                // Runs after success, a server error and an exception alike, so the loading flag
                // always returns to false.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 创建支付订单
     */
    fun createPayment(packageId: Int, userId: Int, channel: String) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null
                println("💳 [VipViewModel] 开始创建支付订单 - packageId: $packageId, userId: $userId, channel: $channel")

                val response = vipService.createPayment(packageId, userId, channel)
                // Published before code is checked. A non-"0" response is only logged, and
                // errorMessage stays null.
                _paymentResult.value = response
                
                if (response.code == "0") {
                    println("✅ [VipViewModel] 支付订单创建成功")
                } else {
                    val errMsg = "支付订单创建失败: ${response.msg}"
                    println("❌ [VipViewModel] $errMsg")
                }
            } catch (e: Exception) {
                val errMsg = "支付订单创建失败: ${e.message}"
                _errorMessage.value = errMsg
                println("💥 [VipViewModel] 创建支付订单异常: ${e.message}")
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 清除错误消息
     */
    fun clearError() {
        // LiveData replays its latest value to new observers, so clearing stops an already shown
        // error from reappearing.
        _errorMessage.value = null
    }

    /**
     * 清除支付结果
     */
    fun clearPaymentResult() {
        // Clearing keeps a handled payment result from being delivered again to a re-subscribing
        // observer.
        _paymentResult.value = null
    }
}
