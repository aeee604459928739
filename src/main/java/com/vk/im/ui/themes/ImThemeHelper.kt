package com.vk.im.ui.themes

import com.vk.im.ui.R

/**
 * This theme is separate from the VkIm_Chat style that ChatFragment applies over the activity's
 * theme.
 */
object ImThemeHelper {
    /** The messages screens' theme. */
    fun getThemeRes() = R.style.VkIm_Theme
}
