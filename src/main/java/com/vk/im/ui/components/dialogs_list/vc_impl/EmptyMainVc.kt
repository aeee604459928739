/*
 * Shows and manages the lazily inflated empty state of the main dialogs list, with a request-count
 * label and an empty-list icon. The count can be set at any time: it is stored, and pushed to the
 * label only once the views exist. onInflate binds the views and applies any count stored before
 * inflation. updateVisibility calls onStubInflated before showing and hides only an inflated view.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.core.util.drawableCompat
import com.vk.extensions.hide
import com.vk.extensions.setDebounceOnClickListener
import com.vk.extensions.show
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.LazyVc
import com.vk.im.ui.views.EmptyViewForList
import com.vk.im.ui.views.msg.MsgRequestCountLabelView

class EmptyMainVc(
    vcId: Int,
    rootView: View,
    private val callback: EmptyMainVcCallback
) : LazyVc(vcId, rootView) {

    /**
     * Survives until inflation, so a count set early is still applied by onInflate.
     */
    private var count: Int = 0

    private lateinit var labelView: MsgRequestCountLabelView
    private lateinit var emptyView: EmptyViewForList

    private fun updateLabel() {
        // Before inflation the lateinit label is unset and touching it would throw, so only the
        // stored count changes.
        if (!isInflated) return

        // For example, count 0 sets the label GONE and count 3 makes it visible with 3.
        val visible = count > 0
        labelView.visibility = if (visible) View.VISIBLE else View.GONE
        labelView.count = count
    }

    fun setCount(count: Int) {
        this.count = count
        updateLabel()
    }

    override fun onInflate(view: View) {
        val context = view.context
        labelView = view.findViewById(R.id.label)
        labelView.setDebounceOnClickListener {
            callback.onEmptyClick()
        }
        updateLabel()

        emptyView = view.findViewById(R.id.empty)
        emptyView.icon = context.drawableCompat(R.drawable.vkim_empty_chats_list)
    }

    fun updateVisibility(visible: Boolean) {
        if (visible) {
            onStubInflated()
            view.show()
        } else {
            // Hiding is skipped when nothing is inflated, so hiding never triggers inflation.
            if (isInflated) {
                view.hide()
            }
        }
    }

    interface EmptyMainVcCallback {
        fun onEmptyClick()
    }
}
