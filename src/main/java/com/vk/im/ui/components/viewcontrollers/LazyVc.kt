package com.vk.im.ui.components.viewcontrollers

import android.view.View
import android.view.ViewStub
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.im.ui.components.dialogs_list.vc_impl.EmptyMainVc
import com.vk.im.ui.components.dialogs_list.vc_impl.EmptyUnreadVc

/** A view controller whose view is inflated from the ViewStub vcId of rootView when first needed. */
abstract class LazyVc(private val vcId: Int, private val rootView: View) {
    lateinit var view: View
    /**
     * view must not be read before this is true.
     */
    val isInflated get() = ::view.isInitialized

    /** Inflates the view unless done before. */
    fun onStubInflated() {
        if (isInflated) return
        // A ViewStub can inflate only once; the check above keeps to that.
        view = rootView.findViewById<ViewStub>(vcId).inflate()
        onInflate(view)
    }

    abstract fun onInflate(view: View)

    /** Shows the view (inflating it) or hides it. */
    fun setVisible(visible: Boolean) {
        if (visible) {
            onStubInflated()
            view.show()
        } else if (isInflated) view.hide()
    }

    /** Shows the message requests count on the empty states that have it. */
    fun bind(requestsCount: Int) {
        // Other subclasses ignore the count.
        if (this is EmptyMainVc) setCount(requestsCount) else if (this is EmptyUnreadVc) setCount(requestsCount)
    }
}
