/*
 * Listener that stores a non-empty OAID in the shared list and always counts the latch down, so a
 * thread waiting on it resumes even when no OAID arrives.
 */
package com.obvetro.grownup.utils

import android.util.Log
import com.umeng.commonsdk.listener.OnGetOaidListener
import java.util.concurrent.CountDownLatch

class OaidCallback(
    private val oaidList: ArrayList<String>,
    private val latch: CountDownLatch
) : OnGetOaidListener {
    override fun onGetOaid(oaid: String?) {
        Log.d("DeviceInfoUtil", "友盟SDK返回OAID: $oaid")
        if (!oaid.isNullOrEmpty()) {
            oaidList.add(oaid)
        }
        latch.countDown()
    }
}
