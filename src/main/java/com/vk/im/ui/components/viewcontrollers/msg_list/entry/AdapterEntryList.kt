package com.vk.im.ui.components.viewcontrollers.msg_list.entry

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import java.util.TimeZone

/** A row: a message's text or attachment, or the date of its day. */
class AdapterEntry(val viewType: Int, val msg: Msg, val attach: Attach? = null, val nestedMsg: NestedMsg? = null) {
    companion object {
        const val TEXT = 1
        const val DOC = 2
        const val DATE = 3
        const val UNREAD = 4
        const val SERVICE = 5
        const val DOC_FLAT = 52
        const val GIFT_STICKERS = 53
    }

    fun isMsg() = viewType != DATE && viewType != UNREAD

    fun isDateSeparator() = viewType == DATE

    fun isUnreadSeparator() = viewType == UNREAD

    fun isService() = viewType == SERVICE
}

/** The rows of messages, with a date row where a day starts. */
class AdapterEntryList(val list: ArrayList<AdapterEntry> = ArrayList()) {
    companion object {
        /** oldList (the rows replaced) is not needed to build them. */
        fun from(state: MsgHistory, oldList: AdapterEntryList? = null) =
            AdapterEntryList().also { it.add(state.list) }

        /**
         * Days since the epoch in the device's zone. At +3 h, 22:00 UTC becomes 01:00 and falls on
         * the next day.
         */
        private fun day(time: Long) = (time + TimeZone.getDefault().getOffset(time)) / 86_400_000
    }

    /**
     * A new list holding the same entries.
     */
    fun copy() = AdapterEntryList(ArrayList(list))

    /**
     * The state's list is left as it was. Dates are compared with the last row, so the sent
     * messages must be the newest.
     */
    fun copyWithMsgsAddedFromSendingEvent(msgs: List<Msg>) = copy().also { it.add(msgs) }

    private fun add(msgs: List<Msg>) {
        for (m in msgs) {
            val last = list.lastOrNull()?.msg
            if (last == null || day(last.time) != day(m.time)) list.add(AdapterEntry(AdapterEntry.DATE, m))
            // Every message must be WithUserContent, or the cast throws.
            val attaches = (m as WithUserContent).attachList
            val gift = attaches.any { it is AttachGiftStickersProduct }
            // the text goes in a bubble above the attachments; a gift card shows it itself
            if (m.body.isNotEmpty() && !gift) list.add(AdapterEntry(AdapterEntry.TEXT, m))
            for (a in attaches) {
                // For example, text with a photo gives TEXT then DOC, a photo alone gives
                // DOC_FLAT, and a gift gives GIFT_STICKERS with no TEXT row.
                val type = if (a is AttachGiftStickersProduct) AdapterEntry.GIFT_STICKERS else if (m.body.isEmpty()) AdapterEntry.DOC_FLAT else AdapterEntry.DOC
                list.add(AdapterEntry(type, m, a))
            }
        }
    }
}
