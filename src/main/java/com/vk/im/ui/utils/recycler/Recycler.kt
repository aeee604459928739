package com.vk.im.ui.utils.recycler

import android.support.v7.widget.RecyclerView

/** A view pool that keeps every row recycled (the default keeps 5 of a type). */
class GrowingRecycledViewPool : RecyclerView.RecycledViewPool() {
    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        // Raising the cap to the count plus one before each put means no scrap is ever discarded.
        // The pool grows without bound.
        setMaxRecycledViews(scrap.itemViewType, getRecycledViewCount(scrap.itemViewType) + 1)
        super.putRecycledView(scrap)
    }
}

/** Sums a list's vertical scroll and tells each time it passes threshold px down or up, and whether the user drags it. */
abstract class OnThresholdSumScrollListener(private val threshold: Int) : RecyclerView.OnScrollListener() {
    private var sum = 0

    open fun onThresholdDown(dragging: Boolean) {}

    open fun onThresholdUp(dragging: Boolean) {}

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        val dragging = rv.scrollState == RecyclerView.SCROLL_STATE_DRAGGING
        // A change of direction restarts the sum at this dy. For example, a sum of 30 followed by
        // dy -5 gives -5, not 25.
        sum = if (sum * dy < 0) dy else sum + dy
        if (sum > threshold) onThresholdDown(dragging) else if (sum < -threshold) onThresholdUp(dragging) else return
        // Only a crossing resets the sum. Below the threshold it keeps adding up.
        sum = 0
    }
}
