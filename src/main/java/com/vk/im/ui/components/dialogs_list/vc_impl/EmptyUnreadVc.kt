/*
 * Drives the lazily inflated empty state of the unread dialogs filter, with a request-count label
 * and a control to switch to all dialogs. Clicks on both go to the callback. setCount stores the
 * count and updates the label only after inflation. onInflate then applies the stored value.
 * updateVisibility calls onStubInflated before showing and hides the view only if it is inflated.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.view.View
import com.vk.extensions.hide
import com.vk.extensions.setDebounceOnClickListener
import com.vk.extensions.show
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.LazyVc
import com.vk.im.ui.views.msg.MsgRequestCountLabelView

class EmptyUnreadVc(
    vcId: Int,
    rootView: View,
    private val callback: EmptyUnreadVcCallback
) : LazyVc(vcId, rootView) {

    /**
     * Kept so that a value passed before inflation is applied in onInflate.
     */
    private var count: Int = 0

    private lateinit var labelView: MsgRequestCountLabelView
    private lateinit var switchView: View

    private fun updateLabel() {
        // labelView is lateinit and unset until onInflate runs.
        if (!isInflated) return

        // A count of 0 or less hides the label completely.
        val visible = count > 0
        labelView.visibility = if (visible) View.VISIBLE else View.GONE
        labelView.count = count
    }

    fun setCount(count: Int) {
        this.count = count
        updateLabel()
    }

    override fun onInflate(view: View) {
        labelView = view.findViewById(R.id.label)
        labelView.setDebounceOnClickListener {
            callback.onLabelClick()
        }
        updateLabel()

        switchView = view.findViewById(R.id.dialogs_empty_switch_to_all)
        switchView.setDebounceOnClickListener {
            callback.onSwitchClick()
        }
    }

    fun updateVisibility(visible: Boolean) {
        if (visible) {
            onStubInflated()
            view.show()
        } else {
            // When hidden before ever being shown, no inflation takes place.
            if (isInflated) {
                view.hide()
            }
        }
    }

    interface EmptyUnreadVcCallback {
        fun onLabelClick()

        fun onSwitchClick()
    }
}
