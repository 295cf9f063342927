/*
 * Converts between pixels and dp using the display density, and reads the display size in pixels
 * from the default display of the window manager.
 */
@file:JvmName("UtilsKt")

package com.solneto.xbqad.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun Context.px2dp(pxValue: Int): Int {
    val scale = resources.displayMetrics.density;
    // Adding 0.5 before truncating rounds to the nearest value: at density 2.75, 1080 px gives
    // 392.7 plus 0.5, which becomes 393 dp.
    return (pxValue / scale + 0.5f).toInt();
}

fun Context.screenWidthDp() = px2dp(screenWidthPx())

fun Context.screenWidthPx(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outPoint = Point()
    wm.defaultDisplay.getSize(outPoint)
    return outPoint.x
}

fun Context.screenSizePx(): Point {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outPoint = Point()
    wm.defaultDisplay.getSize(outPoint)
    return outPoint
}

fun Context.screenSizeDp(): Point {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outPoint = Point()
    wm.defaultDisplay.getSize(outPoint)
    // Each axis is converted separately, for example 1080x2340 px at density 3 gives 360x780 dp.
    return Point(px2dp(outPoint.x), px2dp(outPoint.y))
}
