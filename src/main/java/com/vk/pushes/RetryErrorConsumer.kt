/*
 * Passes a retry's Throwable, together with its context and intent, to
 * NotificationActionsHandler.handleError.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class RetryErrorConsumer(val context: Context, val intent: Intent) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        NotificationActionsReceiver.NotificationActionsHandler.handleError(context, intent, throwable)
    }
}
