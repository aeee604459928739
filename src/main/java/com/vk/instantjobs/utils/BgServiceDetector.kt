/*
 * Bridges JobsBackgroundServiceController's service-state notifications to a plain Boolean
 * callback. It registers a nested listener at construction and forwards every state change.
 * isServiceRunning reads the controller's serviceExists flag directly instead of caching it.
 */
package com.vk.instantjobs.utils

import com.vk.instantjobs.services.JobsBackgroundServiceController

internal class BgServiceDetector(private val listener: (Boolean) -> Unit) {

    private val serviceListener = BgServiceListener(this)

    init {
        JobsBackgroundServiceController.addListener(serviceListener)
    }

    private fun dispatchServiceState(isRunning: Boolean) {
        listener(isRunning)
    }

    fun isServiceRunning(): Boolean = JobsBackgroundServiceController.serviceExists

    private class BgServiceListener(private val detector: BgServiceDetector) :
            JobsBackgroundServiceController.Listener {
        override fun onServiceStateChanged(isRunning: Boolean) {
            detector.dispatchServiceState(isRunning)
        }
    }
}
