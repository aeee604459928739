package com.vk.im.engine.internal.storage_trigger_impl

import java.util.concurrent.ThreadFactory

/** Makes the storage trigger handler's worker: a daemon thread, so it never keeps the process alive. */
object HandlerThreadFactory : ThreadFactory {
    /**
     * Each call makes a new thread, all named alike.
     */
    override fun newThread(r: Runnable) = Thread(r, "im-storage-triggers").apply { isDaemon = true }
}
