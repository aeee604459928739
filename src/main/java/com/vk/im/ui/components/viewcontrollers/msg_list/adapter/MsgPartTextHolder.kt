/*
 * Two part holders: one shows text on a coloured background with its HH:mm time and sends a long
 * tap to the callback, the other shows a date row. createView must run before bind, since bind
 * uses the views it keeps.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.text.format.DateUtils
import android.view.*
import android.widget.TextView
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.im.ui.R

/** A message's text in a bubble with its time; a long tap goes to the callback. */
class MsgPartTextHolder : MsgPartHolderBase() {
    private lateinit var view: View
    private lateinit var text: TextView
    private lateinit var time: TextView

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        view = inflater.inflate(R.layout.vkim_msg_part_text, parent, false)
        text = view.findViewById<TextView>(R.id.text)!!
        time = view.findViewById<TextView>(R.id.time)!!
        return view
    }

    override fun bind(args: MsgPartHolderBindArgs) {
        val msg = args.msg
        text.text = msg.body
        bindTime(args, time)
        // The selection colour overrides both the outgoing and incoming colours.
        val color = when {
            args.selected -> R.color.vkim_selected
            // With no current account the message is drawn as incoming.
            msg.fromId == VKAccountManager.getCurrent()?.uid -> R.color.vkim_bubble_out
            else -> R.color.vkim_bubble_in
        }
        view.setBackgroundResource(color)
        // Returning true consumes the long tap.
        view.setOnLongClickListener { args.callback.onMsgLongClick(msg); true }
    }
}

/** The date row above a day's first message. */
class MsgPartDateHolder : MsgPartHolderBase() {
    private lateinit var view: TextView

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
        TextView(parent.context).also { view = it }

    override fun bind(args: MsgPartHolderBindArgs) {
        // Shows the date only, with no time.
        view.text = DateUtils.formatDateTime(view.context, args.msg.time, DateUtils.FORMAT_SHOW_DATE)
    }
}
