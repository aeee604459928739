/*
 * Inserts just-sent messages into the open message list as a UI queue task. onExecute takes copies
 * of the component's history and entry list. It builds the new pair on ImExecutors.scheduler and
 * delivers it on the main thread through bindToUiQueue. onSuccess swaps the result into
 * component.state, refreshes and notifies the component, and then adds the messages to storage.
 * The task is never retried.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.core.util.RxUtil
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.utils.collection.IntCollectionExt
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.bindToUiQueue
import io.reactivex.android.schedulers.AndroidSchedulers

class AddMsgFromSendEventTask(private val component: MsgListComponent,
        private val msgList: List<Msg>) :
    UiQueueTask<Pair<MsgHistory, AdapterEntryList>>() {

    private fun buildNewState(history: MsgHistory, list: AdapterEntryList): Pair<MsgHistory, AdapterEntryList> {
        // Build a new state: with more history after the loaded part, start over from the sent msgs
        return if (history.hasHistoryAfter) {
            val newHistory = MsgHistory(
                list = msgList,
                chatsToLoad = IntCollectionExt.empty(),
                hasHistoryAfter = false,
                isHistoryAfterFinished = true,
                hasHistoryBefore = true,
                isHistoryBeforeFinished = false
            )
            val newList = AdapterEntryList.from(newHistory)
            newHistory to newList
        } else {
            // The history passed in is copied before append and not changed in place.
            val newHistory = history.copy()
            newHistory.append(msgList)
            // Only the new messages are added to the existing entries; the list is not rebuilt
            // from history.
            val newList = list.copyWithMsgsAddedFromSendingEvent(msgList)
            newHistory to newList
        }
    }

    override fun onExecute() {
        // The background build works on these copies instead of component.state. A null entry list
        // becomes an empty AdapterEntryList.
        val history = component.state.history.copy()
        val list = component.state.entryList?.copy() ?: AdapterEntryList()
        val single = RxUtil.toSingle { buildNewState(history, list) }
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
        single.bindToUiQueue(this)
    }

    override fun onSuccess(result: Pair<MsgHistory, AdapterEntryList>) {
        component.state .also { state ->
            val (newHistory, newList) = result
            state.history.replace(newHistory)
            state.entryList = newList
            state.scrollToMsgVkId = -1
        }
        component.refresh(task = this, invalidate = true)
        component.onMsgsUpdated(msgList)
        // The messages reach storage only after the UI state has been replaced and refreshed.
        component.imEngine.environment().storage().msgs().addAll(msgList)
    }

    override fun allowsRetry() = false

    override fun toString()= "TaskAddMsgFromSendEvent(msgs=$msgList)"
}
