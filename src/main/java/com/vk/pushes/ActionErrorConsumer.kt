/*
 * Turns an RxJava error into a call to NotificationActionsHandler.handleError, passing along the
 * notification action's context and intent.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class ActionErrorConsumer(val context: Context, val intent: Intent) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        NotificationActionsReceiver.NotificationActionsHandler.handleError(context, intent, error)
    }
}
