package com.vk.core.extensions

import android.app.Activity

/**
 * Takes an ARGB colour value, not a resource id, and writes it straight to the window.
 */
fun Activity.setStatusBarColor(color: Int) {
    window.statusBarColor = color
}
