package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.widget.FrameLayout

/** The frame around an attachment's preview: taps go to the listener, selection shows in its background. */
class AttachmentPreviewFrame(private val frame: FrameLayout, listener: View.OnClickListener) {
    init {
        frame.setOnClickListener(listener)
    }

    fun setSelected(selected: Boolean) {
        // Only the view's selected state changes; the listener is told of taps alone.
        frame.isSelected = selected
    }
}
