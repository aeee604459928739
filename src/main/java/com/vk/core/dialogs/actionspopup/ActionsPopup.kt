package com.vk.core.dialogs.actionspopup

import android.view.Gravity
import android.view.View
import android.widget.PopupMenu

/** A small menu of actions at an anchor view. */
class ActionsPopup {
    class Builder(anchor: View, alignEnd: Boolean) {
        /**
         * The gravity aligns the menu with the anchor's end or start edge.
         */
        private val popup = PopupMenu(anchor.context, anchor, if (alignEnd) Gravity.END else Gravity.START)

        /**
         * Items appear in the order added; returning true marks the click as handled.
         */
        fun addItem(title: String, action: () -> Unit) = apply { popup.menu.add(title).setOnMenuItemClickListener { action(); true } }

        /** Shows the menu (the platform's popup always animates). */
        fun show(animate: Boolean) = popup.show()
    }
}
