/*
 * Connects a RecyclerView to MsgListAdapter and the component. show replaces every row, and
 * scrolling near either end asks the component for the next page in that direction. Upload
 * progress is pushed into the rows on screen. currentScrollParams and scrollTo save and restore
 * the position by message id and pixel offset rather than by row index, so it survives rows being
 * added above.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry

/** The row of message msgId at offset px from the top. */
class MsgScrollParams(val msgId: Int, val offset: Int)

/** The message list: newest at the bottom; scrolling near an end loads more there. */
class MsgListVc(private val component: MsgListComponent, private val list: RecyclerView) {
    val adapter = MsgListAdapter(component)
    /**
     * The list fills from the bottom, so a short history sits at the bottom edge.
     */
    private val layout = LinearLayoutManager(list.context).apply { stackFromEnd = true }

    init {
        list.layoutManager = layout
        list.adapter = adapter
        list.addItemDecoration(ItemDecorationImpl(adapter))
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Every scroll, even by one pixel, rechecks whether to load.
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = checkLoadMore()
        })
    }

    fun show(entries: List<AdapterEntry>) {
        // Every row is rebound; to stay on the same message, take currentScrollParams before and
        // pass it to scrollTo after.
        adapter.entries = entries
        adapter.notifyDataSetChanged()
    }

    fun currentScrollParams(): MsgScrollParams? {
        val pos = layout.findFirstVisibleItemPosition()
        // With no row laid out the position is -1 and no view exists, so the result is null.
        val view = layout.findViewByPosition(pos) ?: return null
        return MsgScrollParams(adapter.entries[pos].msg.localId, view.top)
    }

    fun scrollTo(params: MsgScrollParams) {
        // Date rows carry their day's first message, so a message that starts a day matches its
        // date row first.
        val pos = adapter.entries.indexOfFirst { it.msg.localId == params.msgId }
        if (pos >= 0) layout.scrollToPositionWithOffset(pos, params.offset)
    }

    fun scrollToNewest() = layout.scrollToPosition(adapter.itemCount - 1)

    fun showError(e: Throwable) = NotifyIdUtils.showError(e)

    fun select(msgId: Int) {
        adapter.selectedMsgId = msgId
        adapter.notifyDataSetChanged()
    }

    /**
     * Example with 60 rows: first visible 3 loads before the first message; otherwise last visible
     * 56 (at least 55) loads after the last one. Older history wins when both apply.
     */
    fun checkLoadMore() {
        val h = component.state.history
        if (component.loading || h.list.isEmpty()) return
        if (h.hasHistoryBefore && layout.findFirstVisibleItemPosition() in 0..4) component.load(Direction.BEFORE, h.list.first().id)
        else if (h.hasHistoryAfter && layout.findLastVisibleItemPosition() >= adapter.itemCount - 5) component.load(Direction.AFTER, h.list.last().id)
    }

    /**
     * Posted so it runs after the next layout, when the visible positions reflect the new rows.
     */
    fun checkLoadMoreLater() = list.post { checkLoadMore() }

    fun onUploadProgress(attach: Attach, current: Int, total: Int) {
        val running = UploadVc.onProgress(attach, current, total)
        // Only attached rows are updated here; the rest pick up progress from UploadVc when they
        // are bound.
        for (i in 0 until list.childCount) {
            val part = (list.getChildViewHolder(list.getChildAt(i)) as MsgListAdapter.Holder).part
            if (running) part.updateProgress(attach.localId, current, total) else part.hideProgress(attach.localId)
        }
    }
}
