/*
 * Adapts AppBarLayout's offset callback to a plain function taking only the vertical offset.
 */
package com.vk.music.artists

import android.support.design.widget.AppBarLayout

internal class OffsetChangeListener(private val callback: (verticalOffset: Int) -> Unit) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        callback.invoke(verticalOffset)
    }
}
