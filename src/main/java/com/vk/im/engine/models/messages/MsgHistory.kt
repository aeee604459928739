/*
 * Holds a mutable message list plus paging flags; copy makes a new history with its own list, and
 * replace overwrites this one's list and flags in place.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.utils.collection.IntArrayList

/** A loaded stretch of a dialog's messages, oldest first; older (before) or newer (after) ones may exist beyond it. */
class MsgHistory(
    list: List<Msg> = emptyList(),
    var chatsToLoad: IntArrayList = IntArrayList(),
    var hasHistoryAfter: Boolean = false,
    var isHistoryAfterFinished: Boolean = true,
    var hasHistoryBefore: Boolean = false,
    var isHistoryBeforeFinished: Boolean = true
) {
    val list: MutableList<Msg> = ArrayList(list)

    /**
     * The constructor copies the list, but chatsToLoad is shared with the copy.
     */
    fun copy() = MsgHistory(list, chatsToLoad, hasHistoryAfter, isHistoryAfterFinished, hasHistoryBefore, isHistoryBeforeFinished)

    fun append(msgs: List<Msg>) {
        list.addAll(msgs)
    }

    /**
     * The list is refilled rather than shared, so later changes to o's list do not reach this one;
     * chatsToLoad is taken by reference.
     */
    fun replace(o: MsgHistory) {
        list.clear()
        list.addAll(o.list)
        chatsToLoad = o.chatsToLoad
        hasHistoryAfter = o.hasHistoryAfter
        isHistoryAfterFinished = o.isHistoryAfterFinished
        hasHistoryBefore = o.hasHistoryBefore
        isHistoryBeforeFinished = o.isHistoryBeforeFinished
    }
}
