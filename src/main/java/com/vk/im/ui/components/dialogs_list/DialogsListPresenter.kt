/*
 * Loads a filter's dialogs from the engine in pages of 20 and hands each growing snapshot to a
 * DialogsListVc. Requests come from the vc through DialogsListVcCallback: load more, filter
 * changes, clicks, long presses and chosen actions. The presenter forwards clicks, widget requests
 * and most filter changes to the screen's DialogsListCallback. Loading state lives in the dialogs
 * list, profiles, total and the requests count. Each reload clears them and starts again from
 * offset 0. attachVc starts the first load, so setFilter must come before it. onShow/onHide bound
 * the typing subscription, and stop disposes every running job.
 */
package com.vk.im.ui.components.dialogs_list

import android.content.Context
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImApiCallCmd
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.events.OnDialogTypingEvent
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.bridges.ImUiBridge
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogAction.*
import com.vk.im.ui.components.common.DialogsFilterChangeSource
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVcCallback
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo
import com.vk.im.ui.reporters.DialogsListReporter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** OPEN: a click opens the dialog; CHOOSE: it picks the dialog. */
enum class SelectionMode { OPEN, CHOOSE }

class DialogsListConfig(context: Context, val engine: ImEngine, bridge: ImUiBridge, val mode: SelectionMode)

/** What the dialogs list tells its screen. */
interface DialogsListCallback {
    fun onDialogClick(dialog: DialogExt, profiles: ProfilesSimpleInfo, entryPoint: String)

    fun onAddToWidget(dialogId: Int)

    /** A filter chosen in the list (its empty state's switch to all), for the screen to apply. */
    fun onFilterChanged(filter: DialogsFilter, source: DialogsFilterChangeSource)
}

/** A filter's dialogs, a page at a time from the engine; typing in them while visible; a long press's actions (when opening). */
class DialogsListPresenter(private val config: DialogsListConfig) : DialogsListVcCallback {
    private var callback: DialogsListCallback? = null
    private var vc: DialogsListVc? = null
    private var filter = DialogsFilter.MAIN
    /**
     * Grows by one page per load and is emptied on reload. Its size is the next page's offset.
     */
    private val dialogs = ArrayList<Dialog>()
    private var profiles = ProfilesSimpleInfo()
    /**
     * Count of dialogs under the REQUESTS filter, fetched from the network with the first page
     * only.
     */
    private var requests = 0
    private var total = 0
    private var loading: Disposable? = null
    private var work: Disposable? = null
    private var events: Disposable? = null
    /**
     * Typing per dialog id. Entries are only put, never removed, and the whole map is sent to the
     * vc on each event.
     */
    private val composing = HashMap<Int, List<MsgComposing>>()

    fun setCallback(callback: DialogsListCallback?) {
        this.callback = callback
    }

    fun setFilter(filter: DialogsFilter) {
        this.filter = filter
    }

    fun attachVc(vc: DialogsListVc) {
        this.vc = vc
        vc.setCallback(this)
        // Loads as soon as a vc is attached, with the filter set at that moment.
        reload()
    }

    fun getFilter() = filter

    fun changeFilter(filter: DialogsFilter) {
        this.filter = filter
        // Unlike setFilter, this throws away the loaded pages and starts again from offset 0.
        reload()
    }

    /** Visible: typing is shown. */
    fun onShow() {
        // Each OnDialogTypingEvent replaces that dialog's entry and passes the whole map to the vc
        // on the main thread.
        events = config.engine.observeEvents().ofType(OnDialogTypingEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { vc?.updateComposing(composing.apply { put(it.dialogId, it.composing) }) }
    }

    fun onHide() {
        events?.dispose()
    }

    fun stop() {
        // Also ends the typing subscription, then cancels any page load and any running dialog
        // action.
        onHide()
        loading?.dispose()
        work?.dispose()
    }

    fun detach() {
        vc?.setCallback(null)
        vc = null
        callback = null
    }

    fun scrollToTop() = vc?.scrollToTop()

    private fun reload() {
        // Disposing first keeps a page from an earlier filter from being appended to the cleared
        // list.
        loading?.dispose()
        dialogs.clear()
        vc?.resetToProgress()
        load()
    }

    /** The next page; with the first, the message requests count. */
    private fun load() {
        val engine = config.engine
        val offset = dialogs.size
        loading = RxUtil.toSingle {
            // The requests count is only asked with the first page. If the engine returns null,
            // the count is 0.
            if (offset == 0) requests = engine.submitWithCancelReturn(this, DialogsCountGetCmd(DialogsFilter.REQUESTS, Source.NETWORK)) ?: 0
            // For example, with 40 dialogs loaded the next request asks for 20 dialogs from offset
            // 40.
            engine.submitWithCancelReturn(this, DialogsGetCmd(filter, offset, 20))
        }.subscribeOn(ImExecutors.scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe({ page ->
            dialogs.addAll(page.dialogs)
            // Names accumulate across pages, so rows from earlier pages keep their names.
            profiles.names.putAll(page.profiles.names)
            total = page.total
            // A copy of the list is passed, so later pages added here do not change what the vc
            // already holds.
            vc?.applyInfo("Loaded", DialogsListInfo(ArrayList(dialogs), filter, profiles, requests))
        }, { vc?.onError(it) })
    }

    override fun onLoadMore(cause: Any?) {
        // Loads only when no load is held or the held one reports disposed, and only while fewer
        // dialogs are loaded than the server's total.
        if (loading?.isDisposed != false && dialogs.size < total) load()
    }

    /** The screen applies a filter but the message requests, which only this list shows. */
    override fun onFilterChanged(filter: DialogsFilter, source: DialogsFilterChangeSource) {
        val screen = callback
        // REQUESTS is applied here even when a screen is attached. With no screen, every filter is
        // applied here.
        if (screen != null && filter != DialogsFilter.REQUESTS) return screen.onFilterChanged(filter, source)
        // Reports the old filter against the new one before it is replaced.
        DialogsListReporter.reportFilterChange(this.filter, filter, source)
        changeFilter(filter)
    }

    override fun onDialogClick(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        callback?.onDialogClick(DialogExt(dialog, profiles), profiles, "dialogs_list")
    }

    override fun onDialogSelected(dialog: Dialog) {
        // In CHOOSE mode a long press offers no actions.
        if (config.mode == SelectionMode.CHOOSE) return
        // For example, a muted chat that was left, and is not a channel, gets CREATE_SHORTCUT,
        // NOTIFICATIONS_ON, CLEAR_HISTORY and RETURN. With no chatSettings, only the first three
        // are offered.
        val actions = mutableListOf(CREATE_SHORTCUT, if (dialog.muted) NOTIFICATIONS_ON else NOTIFICATIONS_OFF, CLEAR_HISTORY)
        val chat = dialog.chatSettings
        if (chat != null && chat.left) actions += if (dialog.isChannel()) RETURN_TO_CHANNEL else RETURN
        else if (chat != null) actions += if (dialog.isChannel()) listOf(LEAVE_CHANNEL) else listOf(LEAVE, CLEAR_HISTORY_AND_LEAVE)
        vc?.showPopupWithActions(dialog, actions)
    }

    override fun onDialogAction(dialog: Dialog, action: DialogAction, period: Long) {
        val id = dialog.id
        // The shortcut goes to the screen and sends no API call. The Unit covers a missing
        // callback.
        if (action == CREATE_SHORTCUT) return callback?.onAddToWidget(id) ?: Unit
        val me = VKAccountManager.getCurrent().uid
        val clear = ImApiCallCmd("messages.deleteConversation", "peer_id", id)
        val leave = ImApiCallCmd("messages.removeChatUser", "chat_id", id - 2000000000, "member_id", me)
        val cmds = when (action) {
            // period arrives in ms and is sent in seconds when positive, so 3600000 becomes 3600.
            // Zero and -1 pass unchanged.
            NOTIFICATIONS_ON, NOTIFICATIONS_OFF -> listOf(ImApiCallCmd("account.setSilenceMode", "peer_id", id, "time", if (period > 0) period / 1000 else period))
            CLEAR_HISTORY -> listOf(clear)
            LEAVE, LEAVE_CHANNEL -> listOf(leave)
            // Runs in this order, so history is deleted before leaving.
            CLEAR_HISTORY_AND_LEAVE -> listOf(clear, leave)
            else -> listOf(ImApiCallCmd("messages.addChatUser", "chat_id", id - 2000000000, "user_id", me)) // the returns
        }
        vc?.showPopup(dialog)
        // Commands run one after another on the engine's scheduler. An error in one skips the
        // rest. The progress is hidden on success or error, and only success reloads the list.
        work = RxUtil.toSingle { cmds.forEach { config.engine.submitWithCancelReturn(this, it) } }.subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread()).doFinally { vc?.hidePopup(dialog) }.subscribe({ reload() }, { vc?.onError(it) })
    }
}
