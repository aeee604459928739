package com.vk.music.artists

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.view.View

/** The app bar's behaviour with its scrolling blocked: it takes no nested scroll and can't be dragged. */
class BlockingScrollBehaviour : AppBarLayout.Behavior() {
    init {
        setDragCallback(object : DragCallback() {
            // Without this, the bar can still be dragged by touching it directly.
            override fun canDrag(appBarLayout: AppBarLayout) = false
        })
    }

    /**
     * Refusing every nested scroll keeps content scrolls from collapsing or expanding the bar.
     */
    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View,
                                     target: View, nestedScrollAxes: Int, type: Int) = false
}
