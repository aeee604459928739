package com.vk.im.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView

/** A list's empty state: its text with an icon above. */
class EmptyViewForList(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    var icon: Drawable? = null
        set(value) {
            field = value
            // Null removes the icon. A drawable is drawn at its intrinsic size above the text.
            setCompoundDrawablesWithIntrinsicBounds(null, value, null, null)
        }
}
