package com.vk.newsfeed.holders.zhukov

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.dto.common.Attachment

/** A holder of one attachment: bindItem keeps it and binds it; a tap opens it. */
abstract class BaseHolder(itemView: View, i: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private var item: Attachment? = null

    /**
     * Throws if called before the first bindItem.
     */
    fun getItem(): Attachment = item!!

    fun bindItem(item: Attachment) {
        // Stored before bind, so bind and later taps see the same item.
        this.item = item
        bind(item)
    }

    abstract fun bind(item: Attachment)

    override fun onClick(view: View?) = getItem().open(itemView.context)
}
