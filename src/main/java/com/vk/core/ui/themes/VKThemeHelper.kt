package com.vk.core.ui.themes

import com.dalsaza.lite.ViewUtils
import com.vk.core.util.AppContextHolder

object VKThemeHelper {
    /** The colour a theme attribute holds in the app's theme. */
    fun resolveAttr(attr: Int) = ViewUtils.resolveColor(AppContextHolder.context, attr)
}
