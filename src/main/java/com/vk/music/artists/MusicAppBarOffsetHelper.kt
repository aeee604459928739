/*
 * Moves a list of views vertically, and notifies listeners, in step with an app bar's scroll
 * offset. offset is half the space left after subtracting the collapsed height and the theme's
 * action bar height from toolbarHeight. setupAppBarWithHeight places the views at -offset and
 * attaches a change listener. After that, each app bar event moves them to -offset -
 * verticalOffset / 2. On large screens, app bar expansion is blocked instead and no offset is
 * applied. setVerticalOffset replaces toolbarHeight and recomputes offset, which the attached
 * callback reads on its next event.
 */
package com.vk.music.artists

import android.content.Context
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.NonBouncedAppBarLayout
import android.util.TypedValue
import android.view.View
import com.vk.core.util.Screen

class MusicAppBarOffsetHelper(private val ctx: Context,
                              private var toolbarHeight: Int,
                              private val viewsToOffset: List<View>,
                              private val listeners: List<MusicAppBarOffsetListener> = emptyList()) {

    private var offsetLocked = false
    private var screenLarge = false
    private var offset = 0f
    private var collapsedHeight = 0

    private fun updateOffset(context: Context) {
        // Example: toolbarHeight 300, collapsedHeight 24 and an action bar of 56 give (300 - 24 -
        // 56) / 2 = 110.
        offset = (toolbarHeight.toFloat() - collapsedHeight - getActionBarHeight(context)) / 2
    }

    private fun getActionBarHeight(ctx: Context): Int {
        val value = TypedValue()
        // Falls back to 0 when the theme does not define actionBarSize.
        return if (ctx.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, ctx.resources.displayMetrics)
        } else {
            0
        }
    }


    private fun attachOffsetListener(view: View) {
        offsetLocked = true

        // The views move at half the scroll speed. With offset 110 and verticalOffset -100, the
        // result is -110 + 50 = -60.
        val callback: (verticalOffset: Int) -> Unit = { verticalOffset ->
            val resultOffset = (-offset - verticalOffset / 2f)
            viewsToOffset.forEach { view ->
                view?.translationY = resultOffset
            }
            listeners.forEach { listener ->
                listener.onOffsetChanged(resultOffset)
            }
        }

        // The two type checks are independent. A view that is neither type receives no listener.
        if (view is AppBarLayout) {
            view.addOnOffsetChangedListener(OffsetChangeListener(callback))
        }

        if (view is NonBouncedAppBarLayout) {
            view.addOnOffsetChangedListener(NonBouncedOffsetListener(callback))
        }

    }

    fun setVerticalOffset(verticalOffset: Int) {
        toolbarHeight = verticalOffset
        updateOffset(context = ctx)
    }

    fun setupAppBar(appbar : View) {
        screenLarge = Screen.isLargeScreen(ctx)
        if (screenLarge) {
            val params = appbar.layoutParams as CoordinatorLayout.LayoutParams
            when (appbar) {
                is AppBarLayout -> { params.behavior = BlockingScrollBehaviour() }
                is NonBouncedAppBarLayout -> { appbar.setExpandingBlocked(true) }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Only non-large screens below Lollipop get this automatic setup, with a fixed
                // 24dp collapsed height.
                setupAppBarWithHeight(appbar, Screen.dp(24))
        }
    }

    fun setupAppBarWithHeight(appbar: View, collapse: Int) {
        if (screenLarge) {
            return
        }

        // Once a listener is attached, later calls return early, so no second listener is added
        // and collapsedHeight is not changed.
        if (offsetLocked) {
            return
        }

        collapsedHeight = collapse
        updateOffset(context = ctx)

        // Applies the starting position right away, before any offset event arrives.
        viewsToOffset.forEach { it?.translationY = -offset }
        listeners.forEach { it.onOffsetChanged(-offset) }

        attachOffsetListener(appbar)
    }
}
