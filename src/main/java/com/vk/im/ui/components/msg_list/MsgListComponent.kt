/*
 * Keeps one chat's message history and drives a MsgListVc from it. Engine events, API page loads
 * and cache refreshes are all submitted as tasks to a UiQueue, which destroy clears. start
 * subscribes to events and picks the first page: around startMsgId when one is given, otherwise
 * from the newest after showing the cache. Loads add pages before or after the current history.
 * Non-initial loads rebuild the entry list and call refresh, keeping the scroll where it was. Long
 * clicks select or deselect one message, and onChange is invoked on selection changes and on
 * onStateReplaced.
 */
package com.vk.im.ui.components.msg_list

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dalsaza.lite.utils.L
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.*
import com.vk.im.engine.commands.messages.*
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.events.*
import com.vk.im.engine.models.*
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.*
import com.vk.im.ui.components.msg_list.tasks.*
import com.vk.im.ui.components.viewcontrollers.msg_list.*
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.*
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** A chat's messages: from the cache, then the API (around startMsgId if given), more at either end, sent ones added. */
class MsgListComponent(val context: Context, val imEngine: ImEngine, val dialogId: Int, private val startMsgId: Int) :
    MsgListAdapterCallback {

    companion object {
        val logger = Logger()
    }

    class Logger {
        fun error(e: Throwable) = L.e("MsgListComponent", e)
    }

    val state = StateHistory()
    var msgListVc: MsgListVc? = null
    var onChange: (() -> Unit)? = null
    var selected: Msg? = null
    /**
     * True from the start of load until its success or error.
     */
    var loading = false
    private val queue = UiQueue()
    private var events: Disposable? = null

    fun start() {
        events = imEngine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe { e ->
            when {
                // Only the first sent message's peerId is checked against this dialog.
                e is OnMsgSendEvent && e.msgs[0].peerId == dialogId -> queue.submit(AddMsgFromSendEventTask(this, e.msgs))
                e is OnCacheInvalidatedEvent && e.dialogId == dialogId -> queue.submit(UpdateAllViaCacheTask(this))
                e is OnAttachUploadProgressEvent -> msgListVc?.onUploadProgress(e.attach, e.current, e.total)
            }
        }
        // With a start message, the first refresh scrolls to it and the cache is not shown first.
        if (startMsgId > 0) state.scrollToMsgVkId = startMsgId else queue.submit(UpdateAllViaCacheTask(this))
        // Without a start message, Int.MAX_VALUE asks for the page before the newest, i.e. the
        // latest messages.
        load(Direction.BEFORE, if (startMsgId > 0) startMsgId + 1 else Int.MAX_VALUE, true)
    }

    fun destroy() {
        events?.dispose()
        queue.clear()
    }

    /** Loads a page from the API before or after start; the first (init) also the dialog, then the page after startMsgId. */
    fun load(direction: Direction, start: Int, init: Boolean = false) {
        // Set on submit, before the task runs. It is cleared only in onSuccess or onError.
        loading = true
        queue.submit(object : UiQueueTask<MsgHistoryExt>() {
            override fun onExecute() {
                RxUtil.toSingle {
                    // The dialog is fetched first but its result is not used here. Only the
                    // history is the Single's value.
                    if (init) imEngine.submitWithCancelReturn(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, Source.NETWORK)))
                    imEngine.submitWithCancelReturn(this, MsgHistoryExtGetCmd(MsgHistoryGetArgs.Builder().setDialogId(dialogId)
                        .setStartMsgId(start, direction).setSource(Source.NETWORK).build()))
                }.subscribeOn(ImExecutors.scheduler).bindToUiQueue(this)
            }

            override fun onSuccess(result: MsgHistoryExt) {
                loading = false
                val h = state.history
                val r = result.history
                when {
                    // The first page replaces everything, including both hasHistory flags.
                    init -> h.replace(r)
                    // Older messages go in front, and only the before-flag is taken from the page.
                    direction == Direction.BEFORE -> h.list.addAll(0, r.list).also { h.hasHistoryBefore = r.hasHistoryBefore }
                    else -> h.list.addAll(r.list).also { h.hasHistoryAfter = r.hasHistoryAfter }
                }
                if (init) {
                    // The page after startMsgId is requested only after the page before it has
                    // arrived, so both are in order.
                    if (startMsgId > 0) load(Direction.AFTER, startMsgId)
                    queue.submit(UpdateAllViaCacheTask(this@MsgListComponent))
                } else {
                    // Scroll is read before the entry list is rebuilt, so refresh can restore the
                    // same position.
                    val scroll = msgListVc?.currentScrollParams()
                    // Passes the old entry list along with the updated history.
                    state.entryList = AdapterEntryList.from(h, state.entryList)
                    refresh(this, scrollParams = scroll)
                }
            }

            override fun onError(error: Throwable) {
                loading = false
                msgListVc?.showError(error)
            }
        })
    }

    /** Shows the rows at scrollParams, else at scrollToMsgVkId, else (invalidate: messages added) at the newest. */
    fun refresh(task: UiQueueTask<*>, invalidate: Boolean = false, scrollParams: MsgScrollParams? = null) {
        L.debug("MsgListComponent: refresh by", task)
        // Nothing is shown while no vc is attached, and scrollToMsgVkId stays pending until one
        // is.
        val vc = msgListVc ?: return
        vc.show(state.entryList?.list.orEmpty())
        when {
            // For example, with scrollParams null and scrollToMsgVkId 57, the list scrolls to
            // message 57 at offset 0. Later refreshes then skip this case.
            scrollParams != null -> vc.scrollTo(scrollParams)
            // Resets to -1, so the start message is scrolled to only once.
            state.scrollToMsgVkId > 0 -> vc.scrollTo(MsgScrollParams(state.scrollToMsgVkId, 0)).also { state.scrollToMsgVkId = -1 }
            invalidate -> vc.scrollToNewest()
        }
    }

    fun onMsgsUpdated(msgs: List<Msg>) {
        // The messages are not used. The vc is only asked to check later whether more should load.
        msgListVc?.checkLoadMoreLater()
    }

    fun onStateReplaced() {
        onChange?.invoke()
    }

    fun select(msg: Msg?) {
        selected = msg
        // With nothing selected, the vc is told 0.
        msgListVc?.select(msg?.localId ?: 0)
        onChange?.invoke()
    }

    /**
     * A long click on the message already selected clears the selection. Any other message
     * replaces it.
     */
    override fun onMsgLongClick(msg: Msg) = select(if (selected?.id == msg.id) null else msg)

    override fun onAttachClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(attach.url)))

    override fun onAttachLongClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) = onMsgLongClick(msg)

    override fun onAttachUploadClick(msg: Msg, nestedMsg: NestedMsg?, attach: Attach) {
        // Reports progress 0 of 0 for the attach to the vc.
        msgListVc?.onUploadProgress(attach, 0, 0)
    }
}
