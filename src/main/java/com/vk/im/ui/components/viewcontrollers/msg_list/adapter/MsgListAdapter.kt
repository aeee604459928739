/*
 * Makes one row per AdapterEntry: the view type picks a part holder, whose view is wrapped in a
 * FrameLayout so that bind can set its gravity. Bind fills MsgPartHolderBindArgs from the entry,
 * the selection and UploadVc's shared progress arrays. It then reapplies a running upload's
 * progress, so a recycled row shows it at once.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.FrameLayout
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.*
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry

/** Each row by the part holder of its type; the user's own messages at the end side. */
class MsgListAdapter(private val callback: MsgListAdapterCallback) : RecyclerView.Adapter<MsgListAdapter.Holder>() {
    class Holder(val part: MsgPartHolderBase, view: View) : RecyclerView.ViewHolder(view)

    var entries: List<AdapterEntry> = emptyList()
    /**
     * Compared with each row's msg.localId, so every row of that message is bound as selected.
     */
    var selectedMsgId = 0

    fun isLastPosition(pos: Int) = pos == entries.size - 1

    /**
     * Returns null instead of throwing when pos is out of range.
     */
    fun getEntry(pos: Int) = entries.getOrNull(pos)

    override fun getItemCount() = entries.size

    override fun getItemViewType(pos: Int) = entries[pos].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Both DOC types share one holder; any type not listed, TEXT included, gets the text
        // holder.
        val part = when (viewType) {
            AdapterEntry.DOC, AdapterEntry.DOC_FLAT -> MsgPartDocPreviewHolder()
            AdapterEntry.GIFT_STICKERS -> MsgPartGiftStickersLargeHolder()
            AdapterEntry.DATE -> MsgPartDateHolder()
            else -> MsgPartTextHolder()
        }
        val frame = FrameLayout(parent.context)
        frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frame.addView(part.createView(LayoutInflater.from(parent.context), frame))
        return Holder(part, frame)
    }

    override fun onBindViewHolder(holder: Holder, pos: Int) {
        val e = entries[pos]
        // With no current account the uid is null, so no message counts as the user's own.
        val out = e.msg.fromId == VKAccountManager.getCurrent()?.uid
        ((holder.itemView as ViewGroup).getChildAt(0).layoutParams as FrameLayout.LayoutParams).gravity =
            if (!e.isMsg()) Gravity.CENTER else if (out) Gravity.END else Gravity.START
        holder.part.bind(MsgPartHolderBindArgs().also {
            it.msg = e.msg
            it.nestedMsg = e.nestedMsg
            it.attach = e.attach
            it.callback = callback
            // DOC_FLAT, an attachment of a message with no text, is drawn outside a bubble.
            it.inBubble = e.viewType == AdapterEntry.TEXT || e.viewType == AdapterEntry.DOC
            it.alignCorners = it.inBubble
            it.selected = e.msg.localId == selectedMsgId
            it.uploadProgressValues = UploadVc.getCurrentArray()
            it.uploadProgressMaxValues = UploadVc.getTotalArray()
        })
        val id = e.attach?.localId ?: return
        // An id with no flag reads false, so only uploads marked running get progress here.
        if (UploadVc.getUploadFlags()[id]) holder.part.updateProgress(id, UploadVc.getCurrentArray()[id], UploadVc.getTotalArray()[id])
    }
}
