/*
 * Reacts to privacy agreement by starting third-party SDKs, launching user system initialization
 * in the activity's lifecycle scope, and posting code 4 to the main looper after 500 ms to show
 * the welcome guide or daily quote.
 */
package com.obvetro.grownup.ui

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.ui.privacy.PrivacyAgreementDialogFragment
import kotlinx.coroutines.launch

class PrivacyAgreedListener(private val activity: MainActivity) : PrivacyAgreementDialogFragment.OnPrivacyAgreementListener {
    override fun onPrivacyAgreed() {
        println("用户同意隐私协议，开始初始化")

        // 启动第三方SDK初始化
        activity.initThirdPartySdks()

        // 初始化用户系统
        activity.lifecycleScope.launch {
            activity.initializeUserSystem()
        }

        // 延迟触发每日语录显示
        Handler(Looper.getMainLooper()).postDelayed(MainActivityDelayedTask(activity, 4), 500)
    }
}
