/*
 * Sends a failed notification action's Throwable, together with its context and intent, to
 * NotificationActionsHandler.handleError.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class ActionFailureConsumer(val context: Context, val intent: Intent) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        NotificationActionsReceiver.NotificationActionsHandler.handleError(context, intent, error)
    }
}
