package com.vk.im.ui.utils.ui_queue_task

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayDeque

/** Work run in turn by a UiQueue: onExecute starts it; its Single's result (bindToUiQueue) comes to onSuccess or onError. */
abstract class UiQueueTask<T> {
    internal var uiQueue: UiQueue? = null
    /**
     * Set on the first failure and never reset, so a task runs at most twice.
     */
    internal var retried = false

    abstract fun onExecute()

    open fun onSuccess(result: T) {}

    open fun onError(error: Throwable) {}

    open fun cancel() {}

    /** Whether a failed run is run once more before its error is taken. */
    open fun allowsRetry() = true
}

/** Runs its tasks one at a time, in the order submitted. */
class UiQueue {
    private val tasks = ArrayDeque<UiQueueTask<*>>()
    private var running: UiQueueTask<*>? = null

    fun submit(task: UiQueueTask<*>) {
        task.uiQueue = this
        tasks.add(task)
        next()
    }

    private fun next() {
        // Only one task runs at a time. The next starts when finish clears running.
        if (running == null) running = tasks.poll()?.also { it.onExecute() }
    }

    internal fun <T> finish(task: UiQueueTask<T>, result: T?, error: Throwable?) {
        // Results for a task that is not running, because it was cleared or already finished, are
        // ignored.
        if (running !== task) return
        if (error != null && task.allowsRetry() && !task.retried) {
            task.retried = true
            task.onExecute()
            return
        }
        // running is cleared before the callback, so a task submitted from onSuccess or onError
        // starts at once.
        running = null
        @Suppress("UNCHECKED_CAST")
        if (error == null) task.onSuccess(result as T) else task.onError(error)
        next()
    }

    fun clear() {
        // Only the running task gets cancel. Queued tasks are dropped without it.
        running?.cancel()
        running = null
        tasks.clear()
    }
}

/** The task gets the result on the main thread. */
fun <T> Single<T>.bindToUiQueue(task: UiQueueTask<T>): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe({ task.uiQueue?.finish(task, it, null) }, { task.uiQueue?.finish(task, null, it) })
