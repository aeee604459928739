package com.vk.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen

fun View.setVisible(visible: Boolean) {
    // Hidden means GONE, taking no space; invisible() keeps the space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Adds a line of text that runs click when tapped. */
fun ViewGroup.addTextRow(text: String, click: () -> Unit) = addView(TextView(context).apply {
    this.text = text
    setPadding(Screen.dp(12f), Screen.dp(10f), Screen.dp(12f), Screen.dp(10f))
    setOnClickListener { click() }
})

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * The defaults keep the current padding, so updatePadding(top = 8) changes only the top.
 */
fun View.updatePadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) = setPadding(left, top, right, bottom)

fun View.show() = setVisible(true)

fun View.hide() = setVisible(false)

/** Runs action on a click, skipping clicks that come within 400 ms of the last. */
fun View.setDebounceOnClickListener(action: (View) -> Unit) {
    // The time of the last accepted click, kept per call; a new call starts a fresh window.
    var last = 0L
    setOnClickListener {
        val now = android.os.SystemClock.uptimeMillis()
        // The first click always runs. Skipped clicks don't move the window: clicks at 1000, 1300
        // and 1450 ms run at 1000 and 1450. uptimeMillis ignores wall-clock changes.
        if (last == 0L || now - last >= 400) action(it).also { last = now }
    }
}
