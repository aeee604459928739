/*
 * Hands a sync error, together with its context and intent, to
 * NotificationActionsHandler.handleError.
 */
package com.vk.pushes

import android.content.Context
import android.content.Intent

import io.reactivex.functions.Consumer

internal class SyncErrorConsumer(val context: Context, val intent: Intent) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        NotificationActionsReceiver.NotificationActionsHandler.handleError(context, intent, e)
    }

}
