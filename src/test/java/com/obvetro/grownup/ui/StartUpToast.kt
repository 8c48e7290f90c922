package com.obvetro.grownup.ui

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * MainActivity's start shows "数据库和分类初始化完成" once its database work on another thread ends,
 * which on a slow machine can come after the toast a test reads; tests that read the latest toast
 * wait for it first (up to 10 s).
 */
fun awaitStartUpToast() = repeat(100) {
    if (ShadowToast.showedToast("数据库和分类初始化完成")) return
    Thread.sleep(100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
