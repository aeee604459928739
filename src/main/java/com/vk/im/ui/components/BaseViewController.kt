package com.vk.im.ui.components

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A part of a screen with its own view, made for a parent and torn down with it. */
abstract class BaseViewController {
    protected abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View

    protected open fun onStart() {}

    protected open fun onStop() {}

    protected open fun onDestroyView() {}

    /** Makes the view for parent (not added to it) and starts it. */
    fun create(parent: ViewGroup) = createView(LayoutInflater.from(parent.context), parent).also { onStart() }

    /** Stops it and tears its view down. */
    fun destroy() {
        // This is the reverse of create's order: it stops before the view is torn down, and
        // subclasses may rely on that.
        onStop()
        onDestroyView()
    }
}
