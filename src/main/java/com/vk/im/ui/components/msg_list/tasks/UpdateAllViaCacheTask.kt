/*
 * Rebuilds the component's message-list state for its dialog from the local cache only. onExecute
 * runs loadFromCache on ImExecutors.scheduler, bound to the UI queue. The load fetches the dialog,
 * the history before the current weight and the delete-for-all flag, then combines them into a new
 * StateHistory. onSuccess copies that state into the component and refreshes with the saved scroll
 * position. A missing dialog yields an empty Optional and leaves the state alone. Errors are
 * logged and shown in the list view, and cancel disposes the subscription.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.core.util.Optional
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgHistoryExtGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.StateHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.bindToUiQueue
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class UpdateAllViaCacheTask(private val component: MsgListComponent) :
    UiQueueTask<Optional<StateHistory>>() {

    companion object {
        private val logger = MsgListComponent.logger
    }

    /**
     * Assigned in onExecute. It stays null until then, so cancel before execution does nothing.
     */
    private var disposable: Disposable? = null

    private fun loadSingle(engine: ImEngine, history: StateHistory): Single<Optional<StateHistory>> {
        return RxUtil.toSingle {
            loadFromCache(engine, history)
        }
    }

    private fun loadFromCache(engine: ImEngine, history: StateHistory): Optional<StateHistory> {
        val dialogId = component.dialogId
        // The current weight serves as the start message id, and messages before it are loaded.
        val startMsgId = history.weight
        // At least as many messages as are loaded now, and never fewer than 20. For example, 5
        // loaded gives 20 and 35 loaded gives 35.
        val limit = maxOf(history.history.list.size, 20)
        val dialogs = engine.submitWithCancelReturn(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId)))
        // With no cached dialog, an empty Optional is returned and nothing else is queried.
        if (dialogs.isMissing(dialogId)) {
            return Optional(null)
        }
        val ext = engine.submitWithCancelReturn(this, MsgHistoryExtGetCmd(
            MsgHistoryGetArgs
                .Builder()
                .setDialogId(dialogId)
                .setStartMsgId(startMsgId, Direction.BEFORE)
                .setCount(limit)
                .setSource(Source.CACHE)
                .build()
        ))
        val deleteForAllChecked = engine.submitWithCancelReturn(this, DialogsDeleteForAllFlagGetCmd())
        // Starts from a copy of the current state, then replaces the dialog, history, profiles and
        // flag. Entries are rebuilt with the old entries passed as oldList.
        val newState = StateHistory().also {
            it.copyFrom(history)
            it.dialog.join(dialogs.getValue(dialogId))
            it.history = ext.history
            it.profiles = ext.profiles
            it.deleteForAllChecked = deleteForAllChecked
            val list = AdapterEntryList.from(state = it.history, oldList = history.entries)
            it.entryList = list
        }
        return Optional(newState)
    }

    override fun onExecute() {
        val single = loadSingle(component.imEngine, component.state)
            .subscribeOn(ImExecutors.scheduler)
        disposable = single.bindToUiQueue(this)
    }

    override fun onSuccess(newStateValue: Optional<StateHistory>) {
        // An empty result from a missing dialog makes success a no-op.
        val newState = newStateValue.value ?: return

        val vc = component.msgListVc
        val scrollState = vc
            ?.currentScrollParams() // Save scroll position before replacing the state

        component.state.copyFrom(newState) // Replace current state with a new state

        // Called after the copy, so it sees the new state, and before refresh.
        component.onStateReplaced()

        // Passing the saved scroll parameters lets the list keep its position across the state
        // replacement.
        component.refresh(task = this, scrollParams = scrollState)
        component.onMsgsUpdated(newState.history.list)
    }

    override fun onError(error: Throwable) {
        logger.error(error) // Send errors to log
        val vc = component.msgListVc
        // The list view may be absent, in which case the error is only logged.
        vc?.showError(error)
    }

    override fun cancel() {
        disposable?.dispose() // Cancel the subscription on killing task
    }

    override fun toString() = "TaskUpdateAllViaCache()"
}
