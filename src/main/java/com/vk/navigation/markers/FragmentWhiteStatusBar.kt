package com.vk.navigation.markers

import android.graphics.Color

/** A screen drawn under a white status bar. */
interface FragmentWhiteStatusBar {
    /**
     * A screen may override this to use another color instead of white.
     */
    fun getStatusBarColor(): Int = Color.WHITE
}

/** A screen shown without the app's bottom menu. */
interface FragmentWithoutBottomMenuBar
