package com.vk.music.artists

/** Told the offset MusicAppBarOffsetHelper gives its views each time the app bar moves. */
interface MusicAppBarOffsetListener {
    /**
     * offset is whatever MusicAppBarOffsetHelper computes; this interface sets no range on it.
     */
    fun onOffsetChanged(offset: Float)
}
