package com.vk.im.ui.themes

import com.vk.im.ui.R

class ImThemeHelper {
    /** The messages screens' theme. */
    fun c() = R.style.VkIm_Theme

    companion object {
        @JvmField
        val b = ImThemeHelper()
    }
}
