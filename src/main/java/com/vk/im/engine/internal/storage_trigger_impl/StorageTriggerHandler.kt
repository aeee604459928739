/*
 * Runs refreshes caused by storage changes on one background thread and pushes their results as
 * events through the ImEnvironment. Calls may come from any thread; the volatile enabled and
 * stopped flags are read when work is queued, and shutdown ends the queue for good.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.account.AccountInfoGetCmd
import com.vk.im.engine.events.OnMsgRequestChangedEvent
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.DialogsFilter

import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class StorageTriggerHandler(
    private val env: ImEnvironment
) {

    @Volatile
    private var enabled: Boolean = true

    @Volatile
    private var stopped: Boolean = false

    /**
     * A single thread, so queued tasks run one at a time in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor(HandlerThreadFactory)

    private fun isActive() = enabled && !stopped

    private fun submitTask(task: () -> Unit) {
        try {
            executor.submit(Runnable {
                try {
                    task()
                } catch (e: Exception) {
                    // A failing task goes to env.handleError instead of ending the worker thread.
                    env.handleError(e)
                }
            })
        } catch (e: RejectedExecutionException) {
            // Shut down meanwhile: the task is dropped, as after shutdown.
        }
    }

    fun shutdown() {
        // Set before shutdownNow so later invalidateDialogsCount calls return early instead of
        // reaching the closed executor.
        this.stopped = true
        executor.shutdownNow()
    }

    fun notifyRequestChanged(dialogId: Int, oldStatus: MsgRequestStatus, newStatus: MsgRequestStatus) {
        // Sent straight on the caller's thread, not queued, whatever enabled or stopped hold.
        env.sendEvent(this, OnMsgRequestChangedEvent(null, dialogId, oldStatus, newStatus))
    }

    fun invalidateDialogs(filters: Collection<DialogsFilter>) {
        filters.forEach { invalidateDialogsCount(it) }
    }

    fun invalidateDialogsCount(filter: DialogsFilter) {
        // Only this path checks the flags; invalidateAccountInfo still queues while disabled,
        // until shutdown makes submission fail.
        if (!isActive()) {
            return
        }

        submitTask(
            invalidateDialogsCountTask(
                handler = this,
                filter = filter
            )
        )
    }

    fun invalidateAccountInfo() {
        submitTask {
            // Reads account info from the cache synchronously on the worker thread, then sends the
            // result as an event.
            val info = env.submitSyncNow(this, AccountInfoGetCmd(Source.CACHE))

            env.eventHelper.send(this, info)
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
