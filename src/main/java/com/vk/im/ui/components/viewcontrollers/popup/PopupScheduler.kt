package com.vk.im.ui.components.viewcontrollers.popup

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Shows a screen's popups on the main thread, each under its token so that a show still pending can be cancelled:
 * at once, or after a short delay so that an operation done quickly shows none.
 */
class PopupScheduler {
    private val handler = Handler(Looper.getMainLooper())

    /** dismissOnHide: at once (true), or after the delay (false). */
    fun schedule(runnable: Runnable, token: Any, dismissOnHide: Boolean) {
        // Posted for uptime plus 300 ms. cancel(token) before then drops it, while a popup shown
        // at once has nothing to cancel.
        if (dismissOnHide) runnable.run() else handler.postAtTime(runnable, token, SystemClock.uptimeMillis() + 300)
    }

    fun scheduleAction(runnable: () -> Unit, token: Any, dismissOnHide: Boolean) = schedule(Runnable(runnable), token, dismissOnHide)

    /**
     * now is passed as dismissOnHide, so true shows at once.
     */
    fun scheduleRunnable(runnable: Runnable, token: Any, now: Boolean) = schedule(runnable, token, now)

    fun cancel(token: Any) = handler.removeCallbacksAndMessages(token)
}
