package com.vk.profile.ui.header

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** A profile's header: the cover with the overlay over it, and the name; hasParallax when the toolbar lies over it. */
open class BaseHeaderView(context: Context) : FrameLayout(context) {
    @JvmField
    var groupCover: View? = null

    @JvmField
    var overlay: View? = null

    lateinit var profileName: View
    /**
     * The cover alone decides parallax; set groupCover only when a cover is laid out.
     */
    val hasParallax get() = groupCover != null
}
