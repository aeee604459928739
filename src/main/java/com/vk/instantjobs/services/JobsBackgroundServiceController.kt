package com.vk.instantjobs.services

import java.util.concurrent.CopyOnWriteArrayList

/** Whether the jobs background service runs; the service sets [serviceExists] and listeners hear each change. */
object JobsBackgroundServiceController {
    /**
     * Copy-on-write, so listeners can be added while another thread is notifying.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    var serviceExists = false
        set(value) {
            // Listeners hear only real changes. Setting the same value again notifies no one.
            if (field == value) return
            field = value
            listeners.forEach { it.onServiceStateChanged(value) }
        }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    interface Listener {
        fun onServiceStateChanged(isRunning: Boolean)
    }
}
