/*
 * Sets the bottom gap under each message-list row based on the kind of that row and the kind of
 * the row below it. getItemOffsets sorts the current entry into a TypeTop and the next entry into
 * a TypeBottom. For the lower row, whether it is a message also depends on isGroupedWith, which
 * checks for the same from value and a time gap under two minutes. Each type's index then picks a
 * cell in spacingTable, which holds pixel values converted from dp once when the class loads. Two
 * cases get no gap: the last row, and a pair of messages with equal localId.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import java.util.concurrent.TimeUnit

internal class ItemDecorationImpl(private val adapter: MsgListAdapter) : RecyclerView.ItemDecoration() {

    private companion object {
        /**
         * This is 120000; isGroupedWith needs the time gap to be strictly below it, so entries
         * exactly 120000 apart are not grouped.
         */
        private val groupingIntervalMs = TimeUnit.MINUTES.toMillis(2)

        /**
         * The index value, not the declaration order, picks the spacingTable column.
         */
        private enum class TypeTop(val index: Int) {
            ETC(0), MSG_FLAT(1), MSG_BUBBLE(2), UNREAD(3), SERVICE(4), DATE(5)
        }

        /**
         * The index values follow the table's row order, not the declaration order here, so
         * changing an index means moving the matching table row too.
         */
        private enum class TypeBottom(val index: Int) {
            ETC(0), MSG_FLAT_ANY(3), MSG_BUBBLE_ANY(1), MSG_FLAT_GROUP(4),
            MSG_BUBBLE_GROUP(2), UNREAD(5), SERVICE(6), DATE(7)
        }

        /**
         * Multiplies dp by the system display density and truncates, e.g. 5 at density 1.5 gives
         * 7. It runs only while the companion builds the table.
         */
        private fun spacing(v: Int): Int {
            return (v * Resources.getSystem().displayMetrics.density).toInt()
        }

        // Rows are indexed by TypeBottom, columns by TypeTop
        private val spacingTable = arrayOf(
                intArrayOf(
                        spacing(0), spacing(0), spacing(0), spacing(0), spacing(0), spacing(0) // ETC,
                ),
                intArrayOf(
                        spacing(0), spacing(5), spacing(8), spacing(8), spacing(0), spacing(8) // MSG_BUBBLE_ANY,
                ),
                intArrayOf(
                        spacing(0), spacing(1), spacing(4), spacing(8), spacing(0), spacing(8) // MSG_BUBBLE_GROUP,
                ),
                intArrayOf(
                        spacing(0), spacing(5), spacing(8), spacing(8), spacing(0), spacing(8) // MSG_FLAT_ANY,
                ),
                intArrayOf(
                        spacing(0), spacing(1), spacing(4), spacing(8), spacing(0), spacing(8) // MSG_FLAT_GROUP,
                ),
                intArrayOf(
                        spacing(0), spacing(5), spacing(5), spacing(0), spacing(0), spacing(0) // UNREAD,
                ),
                intArrayOf(
                        spacing(0), spacing(5), spacing(5), spacing(0), spacing(0), spacing(0) // SERVICE,
                ),
                intArrayOf(
                        spacing(0), spacing(5), spacing(5), spacing(0), spacing(0), spacing(0) // DATE,
                )
        )
    }

    private fun isBubble(entry: AdapterEntry): Boolean {
        return !isFlat(entry)
    }

    /**
     * True only when both entries are messages with equal localId values; getItemOffsets then
     * leaves the gap untouched.
     */
    private fun isSameSender(entry: AdapterEntry, otherEntry: AdapterEntry): Boolean {
        return entry.isMsg()
                && otherEntry.isMsg()
                && entry.msg!!.localId == otherEntry.msg!!.localId
    }

    /**
     * Entries with no msg, or with a nestedMsg, are never flat, so isBubble is true for them.
     */
    private fun isFlat(entry: AdapterEntry): Boolean {
        val msg = entry.msg
        if (msg != null && entry.nestedMsg == null) {
            // view types of messages drawn without a bubble
            return entry.viewType == 52
                    || entry.viewType == 53
                    || entry.viewType == 56
                    || entry.viewType == 57
                    || entry.viewType == 65
                    || entry.viewType == 72
        }
        return false
    }

    /**
     * Math.abs makes the result the same in either argument order; it is false when either entry
     * lacks a msg.
     */
    private fun isGroupedWith(entry: AdapterEntry, otherEntry: AdapterEntry): Boolean {
        val msg = entry.msg
        val otherMsg = otherEntry.msg
        return if (msg == null || otherMsg == null) {
            false
        } else {
            msg.from == otherMsg.from
                    && Math.abs(msg.time - otherMsg.time) < groupingIntervalMs
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos: Int = parent.getChildAdapterPosition(view)
        // These early returns leave outRect as RecyclerView passed it, so no bottom gap is added.
        if (pos == RecyclerView.NO_POSITION) return
        // The last row has nothing below it to compare with, and this guard keeps getEntry(pos +
        // 1) in range.
        if (adapter.isLastPosition(pos)) return

        val entry = adapter.getEntry(pos)!!
        val otherEntry = adapter.getEntry(pos + 1)!!
        if (isSameSender(entry, otherEntry)) return

        // The separator checks run in order, so an entry that is both an unread and a date
        // separator counts as UNREAD.
        val typeTop = if (entry.isMsg()) {
            when {
                isBubble(entry) -> TypeTop.MSG_BUBBLE
                else -> TypeTop.MSG_FLAT
            }
        } else {
            when {
                entry.isUnreadSeparator() -> TypeTop.UNREAD
                entry.isDateSeparator() -> TypeTop.DATE
                entry.isService() -> TypeTop.SERVICE
                else -> TypeTop.ETC
            }
        }

        // Only the lower row carries the grouping result. For example, a bubble message followed
        // within the interval by a bubble with the same from value gives MSG_BUBBLE_GROUP.
        val typeBottom = if (otherEntry.isMsg()) {
            val isBubble = isBubble(otherEntry)
            val isGroupedWith = isGroupedWith(entry, otherEntry)
            when {
                isBubble -> when {
                    isGroupedWith -> TypeBottom.MSG_BUBBLE_GROUP
                    else -> TypeBottom.MSG_BUBBLE_ANY
                }
                else -> when {
                    isGroupedWith -> TypeBottom.MSG_FLAT_GROUP
                    else -> TypeBottom.MSG_FLAT_ANY
                }
            }
        } else {
            when {
                otherEntry.isUnreadSeparator() -> TypeBottom.UNREAD
                otherEntry.isDateSeparator() -> TypeBottom.DATE
                otherEntry.isService() -> TypeBottom.SERVICE
                else -> TypeBottom.ETC
            }
        }
        // Only the bottom inset is set. Bubble over grouped bubble reads row 2, column 2, which is
        // spacing(4), or 8 px at density 2; if they are not grouped it reads row 1, spacing(8), or
        // 16 px.
        outRect.bottom = spacingTable[typeBottom.index][typeTop.index]
    }
}
