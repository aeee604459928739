/*
 * Binds a StateList's dialogs into rows and forwards clicks and long clicks through
 * Adapter.Callback to the DialogsListVc. A StateComposing overrides a row's text with a typing
 * label. Setting either state rebinds every row. RecyclerScrollListener asks the vc on every
 * scroll whether more dialogs should be loaded.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl

import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.setVisible
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import java.text.DateFormat

/** The dialogs' rows: title, last message (or who types), its time and the unread count. */
class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
    interface Callback {
        fun onClick(dialog: Dialog)

        fun onLongClick(dialog: Dialog)
    }

    var callback: Callback? = null
    private var list: StateList? = null
    private var composing: StateComposing? = null

    fun setStateList(list: StateList?) {
        this.list = list
        // Any new state rebinds every row, with no diffing.
        notifyDataSetChanged()
    }

    fun setStateComposing(composing: StateComposing?) {
        this.composing = composing
        notifyDataSetChanged()
    }

    /**
     * Zero rows without a state list, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount() = list?.dialogs?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, type: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.vkim_dialog_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Safe only because getItemCount returns 0 while list is null.
        val state = list!!
        val d = state.dialogs[position]
        val v = holder.itemView
        fun text(id: Int) = v.findViewById<TextView>(id)
        text(R.id.vkim_dialog_title).text = DisplayNameFormatter().format(d, state.profiles)
        text(R.id.vkim_dialog_text).text =
            if (composing?.composing?.get(d.id).isNullOrEmpty()) d.lastMsg?.body else v.context.getString(R.string.vkim_typing)
        text(R.id.vkim_dialog_time).text = d.lastMsg?.let {
            // Shows only the time for a message from today, otherwise a short date. With no last
            // message, the field is set to null.
            DateUtils.formatSameDayTime(it.time, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
        }
        // The badge is hidden when the unread count is zero.
        text(R.id.vkim_dialog_unread).apply { text = d.unreadCount.toString() }.setVisible(d.unreadCount > 0)
        // Listeners are set again on each bind, so a recycled row always acts on its current
        // dialog.
        v.setOnClickListener { callback?.onClick(d) }
        // The long click counts as handled only while a callback is set.
        v.setOnLongClickListener { callback?.onLongClick(d) != null }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}

class AdapterCallbackImpl(private val vc: DialogsListVc) : Adapter.Callback {
    override fun onClick(dialog: Dialog) = vc.onDialogClick(dialog)

    override fun onLongClick(dialog: Dialog) = vc.onDialogSelected(dialog)
}

/** Checks, as the list scrolls, whether more dialogs are to be loaded. */
class RecyclerScrollListener(private val vc: DialogsListVc) : RecyclerView.OnScrollListener() {
    /**
     * Fires on every scroll step, including tiny ones. The vc decides whether to load.
     */
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = vc.checkScrollPosition("Scrolled")
}
