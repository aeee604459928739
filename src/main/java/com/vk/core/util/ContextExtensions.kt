/*
 * Kotlin Context extensions for theme dimensions and drawables; ContextExt.getDimenFromAttr calls
 * resolveDimensionAttr.
 */
package com.vk.core.util

import android.content.Context
import android.util.TypedValue

/** A theme attribute's dimension, in pixels. */
fun Context.resolveDimensionAttr(attr: Int): Int {
    val value = TypedValue()
    // true follows references to the final value.
    theme.resolveAttribute(attr, value, true)
    return TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
}

fun Context.drawableCompat(id: Int) = android.support.v4.content.ContextCompat.getDrawable(this, id)
