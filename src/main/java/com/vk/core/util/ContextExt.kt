package com.vk.core.util

import android.content.Context
import android.support.annotation.DimenRes

/** A dimension in whole pixels. */
fun Context.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
