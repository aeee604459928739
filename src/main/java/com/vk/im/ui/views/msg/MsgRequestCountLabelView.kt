/*
 * A text label that rebuilds its text from the vkim_msg_requests format each time count is set.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.vk.im.ui.R

/** How many message requests wait for an answer. */
class MsgRequestCountLabelView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    var count = 0
        set(value) {
            field = value
            // The initial 0 never runs this setter, so the text stays as inflated until count is
            // first assigned.
            text = context.getString(R.string.vkim_msg_requests, value)
        }
}
