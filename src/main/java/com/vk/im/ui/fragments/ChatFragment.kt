/*
 * Shows one dialog's chat. MsgListComponent holds the state and MsgListVc draws the messages. Two
 * delegates sharing a PopupScheduler show the pin and bar popups. Each change of the component
 * calls render, which updates the pin item, the pinned panel and the bar. Pin, unpin and bar
 * hiding each show a progress popup, run a command through submit and close the popup when it
 * ends. The latest run is kept in work, so cancelling the popup or leaving the view disposes it.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.*
import android.widget.*
import com.dalsaza.lite.fragments.messages.chat.ChatSettingsFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.ImCmd
import com.vk.im.engine.commands.dialogs.*
import com.vk.im.engine.commands.messages.MsgSendCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.dialogs.*
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.popup.*
import com.vk.navigation.Navigator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The chat of the dialog "dialog_id" (at the message "msg_id" if given): messages, a field to send one, the pinned
 * message, the conversation bar; the message chosen by a long tap is pinned from the toolbar.
 */
class ChatFragment : FragmentImpl() {
    /**
     * onCreateView reads these arguments under the same keys; a missing msg_id reads as 0.
     */
    class Builder : Navigator(ChatFragment::class.java) {
        fun setDialogId(dialogId: Int) = apply { args.putInt("dialog_id", dialogId) }

        fun setDialog(dialog: com.vk.im.engine.models.dialogs.DialogExt) = setDialogId(dialog.dialog.id)

        fun setMsgId(msgId: Int) = apply { args.putInt("msg_id", msgId) }

        /** Where the chat is opened from. */
        fun setEntryPoint(entryPoint: String) = apply { args.putString("entry_point", entryPoint) }
    }

    private lateinit var component: MsgListComponent
    private lateinit var pinned: DelegatePinnedMsg
    private lateinit var bar: DelegateConversationBar
    /**
     * Holds only the latest command; a new one replaces it without disposing the old one.
     */
    private var work: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = activity!!
        // Applied before inflating, so the layout picks up the chat style's attributes.
        ctx.theme.applyStyle(R.style.VkIm_Chat, true)
        val v = inflater.inflate(R.layout.vkim_chat, container, false)
        val id = arguments!!.getInt("dialog_id")
        component = MsgListComponent(ctx, ImEngineHolder.get(), id, arguments!!.getInt("msg_id"))
        component.msgListVc = MsgListVc(component, v.find(R.id.vkim_list))
        // One scheduler serves both delegates.
        val scheduler = PopupScheduler()
        pinned = DelegatePinnedMsg(ctx, scheduler)
        bar = DelegateConversationBar(ctx, scheduler)
        v.find<Toolbar>(R.id.vkim_toolbar).menu.add(0, R.id.vkim_pin, 0, R.string.vkim_pin).setOnMenuItemClickListener {
            // Read when the item is tapped, so the message pinned is the one selected then, even
            // if the selection changes before confirming.
            val msg = component.selected
            pinned.showAttachSubmit {
                pinned.showAttachProgress(::cancel, true)
                work = submit(MsgPinCmd(id, msg!!.id)) { pinned.dismissAttachProgress() }
                component.select(null)
            }
            true
        }
        // Settings are offered only for dialog ids above 2000000000.
        if (id > 2000000000) v.find<Toolbar>(R.id.vkim_toolbar).menu.add(0, R.id.vkim_chat_settings, 0, R.string.vkim_chat_settings).setOnMenuItemClickListener {
            // Before the dialog has loaded, a bare Dialog holding just the id is passed.
            val dialog = DialogExt(component.state.dialog.value ?: Dialog(null, null, id), component.state.profiles)
            Navigator(ChatSettingsFragment::class.java).apply { args.putParcelable("dialog_ext", dialog) }.open(ctx)
            true
        }
        // Unpinning is done by pinning message id 0.
        v.find<View>(R.id.vkim_pinned_unpin).setOnClickListener {
            pinned.showDetachSubmit(onConfirm = {
                pinned.showDetachProgress(::cancel, true)
                work = submit(MsgPinCmd(id, 0)) { pinned.dismissDetachProgress() }
            })
        }
        v.find<View>(R.id.vkim_bar_hide).setOnClickListener {
            bar.showHideProgress(::cancel, true)
            // Same flow as pinning, but without a confirmation step.
            work = submit(DialogBarHideCmd(id)) { bar.dismissHideProgress() }
        }
        v.find<View>(R.id.vkim_send).setOnClickListener {
            val input = v.find<EditText>(R.id.vkim_input)
            // Input that is only whitespace is cleared and not sent.
            val text = input.text.toString().trim()
            input.setText("")
            // Sends are not kept in work, so neither cancel nor leaving the view disposes them.
            if (text.isNotEmpty()) submit(MsgSendCmd(id, text)) {}
        }
        component.onChange = { render(v) }
        component.start()
        render(v)
        return v
    }

    private fun render(v: View) {
        // The pin item shows only while a message is selected.
        v.find<Toolbar>(R.id.vkim_toolbar).menu.findItem(R.id.vkim_pin).isVisible = component.selected != null
        val dialog = component.state.dialog.value
        v.find<TextView>(R.id.vkim_pinned_text).text = dialog?.pinnedMsg?.body
        // The panel is gone when nothing is pinned.
        v.find<View>(R.id.vkim_pinned).visibility = if (dialog?.pinnedMsg != null) View.VISIBLE else View.GONE
        v.find<TextView>(R.id.vkim_bar_text).text = dialog?.barText
        v.find<View>(R.id.vkim_bar).visibility = if (dialog?.barText != null) View.VISIBLE else View.GONE
    }

    /** Runs the command off the main thread, then done (and a failure shown). */
    private fun submit(cmd: ImCmd<*>, done: () -> Unit): Disposable =
        RxUtil.toSingle { component.imEngine.submitWithCancelReturn(this, cmd) }.subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ done() }, { done(); component.msgListVc?.showError(it) })

    /**
     * Throws if the id is missing from the view instead of returning null.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun cancel() {
        // Disposes only the last pin, unpin or bar command.
        work?.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        component.destroy()
        pinned.dismissAll()
        bar.dismissAll()
        work?.dispose()
    }
}
