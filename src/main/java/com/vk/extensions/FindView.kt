package com.vk.extensions

import android.view.View

/** The child view with that id, of the type the caller expects. */
fun <T : View> View.findView(id: Int): T = findViewById<T>(id)
