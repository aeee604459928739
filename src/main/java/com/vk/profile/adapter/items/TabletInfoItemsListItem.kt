/*
 * Stacks the given items' views vertically in one LinearLayout with view type -4, creating each
 * child with that layout as its parent.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.profile.adapter.BaseInfoItem

/** Rows shown as one block. */
class TabletInfoItemsListItem(private val items: List<BaseInfoItem>) : BaseInfoItem() {
    override fun getViewType() = -4

    override fun createView(parent: ViewGroup) = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        items.forEach { addView(it.createView(this)) }
    }
}
