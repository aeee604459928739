package com.vk.extensions

import android.support.v4.view.ViewCompat
import android.view.View

object ViewExt {
    /** Runs action after each layout of the view. */
    @JvmStatic
    fun addOnLayoutListener(view: View, action: () -> Unit) = view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> action() }

    /** Runs action now if the view is laid out, else once after its next layout. */
    @JvmStatic
    fun doOnLayout(view: View, action: () -> Unit) {
        // A pending layout may change the size, so an already laid-out view still waits for it.
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) return action()
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                // Removed before the action runs, so it fires once even if the action triggers
                // another layout.
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }

    /**
     * For Java callers; Kotlin code can call setOnClickListener itself.
     */
    @JvmStatic
    fun setClickListener(view: View, listener: View.OnClickListener) = view.setOnClickListener(listener)
}
