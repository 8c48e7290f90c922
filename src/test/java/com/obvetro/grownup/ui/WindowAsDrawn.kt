package com.obvetro.grownup.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertTrue

/**
 * Windows as a user sees them (tests at `w411dp-h891dp` with `@GraphicsMode(NATIVE)`): the window
 * that holds a view, drawn with native graphics over a solid colour that stands for the screen below
 * it (a transparent window lets that colour through).
 */
private fun windowOver(view: View, below: Int): Bitmap {
    val root = view.rootView
    return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also {
        Canvas(it).apply { drawColor(below); root.draw(this) }
    }
}

private fun boxInWindow(view: View): Rect {
    val xy = IntArray(2).also { view.getLocationInWindow(it) }
    val box = Rect(xy[0], xy[1], xy[0] + view.width, xy[1] + view.height)
    return if (box.intersect(0, 0, view.rootView.width, view.rootView.height)) box else Rect()
}

private fun name(view: View) = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())

private fun shownLeaves(view: View): List<View> = when {
    !view.isShown || view.width == 0 || view.height == 0 -> emptyList()
    view is ViewGroup && view.childCount > 0 -> (0 until view.childCount).flatMap { shownLeaves(view.getChildAt(it)) }
    else -> listOf(view)
}

/**
 * [panel] is the window's solid panel: every control and text shown in the window lies in its box,
 * and drawn over black and over white, its box (rounded corners aside: under 2% of it) shows
 * nothing of the screen below.
 */
fun assertSolidPanel(panel: View) {
    val box = boxInWindow(panel)
    assertTrue("${name(panel)} is not on screen", !box.isEmpty && panel.isShown)
    shownLeaves(panel.rootView).map { it to boxInWindow(it) }.filter { !it.second.isEmpty }.forEach { (leaf, leafBox) ->
        assertTrue("${name(leaf)} $leafBox lies outside the panel ${name(panel)} $box", box.contains(leafBox))
    }
    val overBlack = windowOver(panel, Color.BLACK)
    val overWhite = windowOver(panel, Color.WHITE)
    var seeThrough = 0
    for (y in box.top until box.bottom) for (x in box.left until box.right) {
        if (overBlack.getPixel(x, y) != overWhite.getPixel(x, y)) seeThrough++
    }
    val share = seeThrough.toDouble() / (box.width() * box.height())
    assertTrue("${name(panel)} shows the screen below in ${"%.0f".format(share * 100)}% of its box", share < 0.02)
}

private fun luminance(color: Int): Double = listOf(Color.red(color), Color.green(color), Color.blue(color))
    .map { it / 255.0 }.map { if (it <= 0.03928) it / 12.92 else Math.pow((it + 0.055) / 1.055, 2.4) }
    .let { (r, g, b) -> 0.2126 * r + 0.7152 * g + 0.0722 * b }

private fun contrast(a: Int, b: Int) = (maxOf(luminance(a), luminance(b)) + 0.05) / (minOf(luminance(a), luminance(b)) + 0.05)

/**
 * The words of a TextView, or the image of an ImageView, read against what lies behind them (its
 * own background and the window's, over a white screen): drawn with and without them, some pixel
 * of the view's box changes by a contrast of at least 3:1.
 */
fun assertStandsOut(view: View) {
    val box = boxInWindow(view)
    assertTrue("${name(view)} is not on screen", !box.isEmpty && view.isShown)
    val shown = windowOver(view, Color.WHITE)
    val hidden = when (view) {
        is TextView -> view.textColors.let { colors ->
            view.setTextColor(Color.TRANSPARENT)
            windowOver(view, Color.WHITE).also { view.setTextColor(colors) }
        }
        is ImageView -> view.imageAlpha.let { alpha ->
            view.imageAlpha = 0
            windowOver(view, Color.WHITE).also { view.imageAlpha = alpha }
        }
        else -> error("${name(view)} is neither a text nor an image")
    }
    var best = 1.0
    for (y in box.top until box.bottom) for (x in box.left until box.right) {
        best = maxOf(best, contrast(shown.getPixel(x, y), hidden.getPixel(x, y)))
    }
    assertTrue("${name(view)} reads at ${"%.2f".format(best)}:1 against its background", best >= 3.0)
}
