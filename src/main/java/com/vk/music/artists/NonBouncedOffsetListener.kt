/*
 * Adapts NonBouncedAppBarLayout's offset callback to a plain function of the offset, dropping the
 * layout argument.
 */
package com.vk.music.artists

import android.support.design.widget.NonBouncedAppBarLayout

internal class NonBouncedOffsetListener(private val callback: (verticalOffset: Int) -> Unit) :
    NonBouncedAppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(layout: NonBouncedAppBarLayout, verticalOffset: Int) {
        callback.invoke(verticalOffset)
    }
}
