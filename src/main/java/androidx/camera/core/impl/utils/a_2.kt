/*
 * Bundles many small callbacks into one Runnable: the kind field picks the branch that run
 * executes, with kinds 0 to 16 plus a fallback for every other value. Each branch casts payload
 * and extra to the types it expects, so a wrong pairing fails with ClassCastException when run is
 * called, not when the object is built. The branches cover audio-source calls, queueing onto a
 * DispatchQueue, a Room transaction step, ad SDK setup, dialog UI tweaks, a payment error report,
 * launching an intent and then ending the process, a strict-mode penalty, and a welcome-screen
 * text view.
 */
package androidx.camera.core.impl.utils

import android.content.Intent
import android.graphics.Typeface
import android.os.Process
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.video.internal.BufferProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.games.EnglishWordDialogFragment
import com.obvetro.grownup.ui.games.FitnessChallengeDialogFragment
import com.obvetro.grownup.ui.games.TwentyFourGameDialogFragment
import com.obvetro.grownup.ui.payment.PaymentManager
import com.obvetro.grownup.ui.welcome.WelcomePageFragment
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

// Runs one of several deferred tasks, chosen by kind, on the given payload and extra.
class a_2(val kind: Int, val payload: Any?, val extra: Any?) : Runnable {

    /**
     * Builds the kind 6 task. The runnable becomes payload and the queue becomes extra, which
     * matches the casts in that branch.
     */
    constructor(queue: DispatchQueue, runnable: Runnable) : this(6, runnable, queue)

    override fun run() {
        // Any kind outside 0 to 16, including negative values, falls through to the welcome-page
        // branch at the end.
        when (kind) {
            0 -> Threads.a(payload as Runnable, extra as CountDownLatch)
            1 -> AudioSource.d(payload as AudioSource, extra as BufferProvider)
            2 -> AudioSource.c(payload as AudioSource.AudioSourceCallback, extra as Throwable)
            3 -> AudioSource.f(payload as AudioSource, extra as CallbackToFutureAdapter.Completer<*>)
            4 -> AudioSource.i(payload as AudioSource, extra as AudioSource.AudioSourceCallback)
            5 -> (payload as ResourcesCompat.FontCallback).c(extra as Typeface?)
            6 -> {
                val queue = extra as DispatchQueue
                val runnable = payload as Runnable
                // offer returns false instead of blocking when d refuses the runnable. A full
                // queue therefore raises IllegalStateException, and queue.a is skipped.
                if (!queue.d.offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                queue.a()
            }
            7 -> {
                val tables = extra as Array<String>
                // Static field read; only forces class initialization.
                `MultiInstanceInvalidationClient$callback$1`.a
                tables.copyOf()
                throw NullPointerException()
            }
            8 -> {
                val task = payload as Runnable
                val executor = extra as TransactionExecutor
                // The finally block makes executor.a run even when the task throws, and the task's
                // exception still propagates after it.
                try {
                    task.run()
                } finally {
                    executor.a()
                }
            }
            9 -> {
                val activity = payload as MainActivity
                val config = extra as BDConvertConfig
                // Any Exception from init or from the config getters is logged and printed, not
                // rethrown, so the calling thread carries on. The success lines go to standard
                // output only after init has returned.
                try {
                    BDConvert.init(activity.getApplication(), config, activity)
                    println("✅ [ByteDance] SDK初始化调用完成 (传入Activity)")
                    println("   - Context: Application")
                    println("   - Activity: MainActivity")
                    println("   - 自动发送启动事件: ${config.getAutoSendLaunchEvent()}")
                    println("   - 调试日志已开启: ${config.getEnableLog()}")
                    println("   - 心跳事件已开启: ${config.getPlaySessionEnable()}")
                    println("   - OAID采集已开启: ${config.getEnableOAID()}")
                    println("   - 已配置自定义Android ID回调")
                    println("   - 已配置自定义OAID回调")
                } catch (e: Exception) {
                    Log.e("MainActivity", "❌ [ByteDance] 子线程初始化异常", e)
                    println("❌ [ByteDance] 子线程初始化异常: ${e.message}")
                    e.printStackTrace()
                }
            }
            10 -> {
                val activity = payload as MainActivity
                val attr = extra as AttributeType
                // If referenceFragment is null, no navigation happens.
                activity.referenceFragment?.navigateToDimension(attr)
            }
            11 -> {
                val chip = payload as Chip
                val dialog = extra as EnglishWordDialogFragment
                val level = chip.getX().toInt()
                val width = chip.getWidth()
                // This centres the chip in the scroll view. For example, with chip x 300, chip
                // width 100 and scroll view width 400, the target is 300 - 200 + 50 = 150.
                val targetScrollX = level - (dialog.scrollViewLevel.getWidth() / 2) + width / 2
                dialog.scrollViewLevel.smoothScrollTo(targetScrollX, 0)
            }
            12 -> {
                val fragment = payload as FitnessChallengeDialogFragment
                val input = extra as EditText
                // The as? cast with a safe call means a missing or differently typed service does
                // nothing instead of throwing. Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                val service = fragment.requireContext().getSystemService("input_method")
                (service as? InputMethodManager)?.showSoftInput(input, 1)
            }
            13 -> {
                val fragment = payload as TwentyFourGameDialogFragment
                val btn = extra as MaterialButton?
                fragment.generateNewProblem()
                btn?.setEnabled(true)
            }
            // If the exception has a null message, the reported string ends with the text null.
            14 -> (payload as PaymentManager).notifyError("支付异常: " + (extra as Exception).message)
            15 -> {
                val activity = payload as FragmentActivity
                activity.startActivity(extra as Intent)
                // startActivity only requests the launch, so it has to come before the kill.
                // Nothing after this line runs in this process.
                Process.killProcess(Process.myPid())
            }
            16 -> {
                val tag = payload as String
                val violation = extra as Violation
                // Static field read; only forces class initialization.
                FragmentStrictMode.a
                // The violation is logged before it is thrown, so its message reaches logcat even
                // if the throw ends the thread.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $tag", violation)
                throw violation
            }
            else -> {
                val fragment = payload as WelcomePageFragment
                val container = extra as FrameLayout
                val ctx = fragment.getContext()
                // A fragment with no context gets no text view, and the branch does nothing.
                if (ctx != null) {
                    val textView = TextView(ctx).apply {
                        this.setText("")
                        this.setTextSize(24f)
                        this.setTextColor(ctx.getColor(R.color.gold))
                        this.setTypeface(null, 1)
                        // Gravity 17 is CENTER for the text. Layout gravity 81 is BOTTOM or
                        // CENTER_HORIZONTAL, and -2 is WRAP_CONTENT for both dimensions.
                        this.setGravity(17)
                        this.setLayoutParams(
                            FrameLayout.LayoutParams(-2, -2).apply {
                                this.gravity = 81
                                this.bottomMargin = fragment.dp(30)
                            }
                        )
                        this.setAlpha(1f)
                    }
                    container.addView(textView)
                    // A fresh IntRef, starting at 0, is passed to typeWriter along with the view,
                    // and the view is then kept in animatedViews.
                    WelcomePageFragment.typeWriter(Ref.IntRef(), fragment, textView)
                    fragment.animatedViews.add(textView)
                }
            }
        }
    }
}
