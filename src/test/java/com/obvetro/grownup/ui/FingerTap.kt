package com.obvetro.grownup.ui

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertTrue

/**
 * A finger's tap on what a user sees of [view]: a scrolling parent first brings it into view, then it
 * must have a size and its centre must lie in its window, where the press and release are sent, so
 * whatever the window has at that point takes them; [whileHeld] runs between the two (a long press
 * idles past its timeout there). Tests that use it run at
 * `@Config(qualifiers = "w411dp-h891dp")` (a phone) with `@GraphicsMode(NATIVE)`.
 */
fun tapAtCentre(view: View, whileHeld: () -> Unit = {}) {
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
    assertTrue("$name has no size (${view.width}x${view.height})", view.width > 0 && view.height > 0 && view.isShown)
    val xy = IntArray(2).also { view.getLocationInWindow(it) }
    val root = view.rootView
    val x = xy[0] + view.width / 2f
    val y = xy[1] + view.height / 2f
    assertTrue("$name's centre ($x, $y) lies outside its window (${root.width}x${root.height})",
        x > 0 && y > 0 && x < root.width && y < root.height)
    val time = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    whileHeld()
    root.dispatchTouchEvent(MotionEvent.obtain(time, maxOf(time + 50, SystemClock.uptimeMillis()), MotionEvent.ACTION_UP, x, y, 0))
}
