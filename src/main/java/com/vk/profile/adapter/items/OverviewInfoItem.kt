/*
 * Inflates layoutId, whose root must be a TextView or the cast throws, and fills it with the text,
 * an optional colour, a start icon and an optional click. A colour of 0 keeps the layout's own
 * colour, and an icon id of 0 sets no drawable.
 */
package com.vk.profile.adapter.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem

/** A row of text (a TextView of layoutId) with an icon and a colour, each 0 for none. */
class OverviewInfoItem(
    private val icon: DrawableIcon,
    private val text: String,
    private val color: Int,
    private val click: View.OnClickListener?,
    private val layoutId: Int,
    private val type: Int = -3
) : BaseInfoItem() {
    class DrawableIcon(val id: Int)

    override fun getViewType() = type

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false) as TextView
        view.text = text
        if (color != 0) view.setTextColor(color)
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon.id, 0, 0, 0)
        click?.let(view::setOnClickListener)
        return view
    }
}
